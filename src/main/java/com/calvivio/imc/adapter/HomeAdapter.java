/*
 * Builds the home screen list from a HomeBean: a banner row, a chat-room section under its own
 * header, a hot-post section under its own header, and a featured-users row. getItemViewType and
 * getItem derive each row's kind and data from the sizes of the bean's room and post lists.
 * getView sends each kind to a handler that creates or reuses the row and binds it. The room
 * header's two action views report clicks to this adapter's onClick. The banner and featured-user
 * rows read their data only when they are first created.
 */
package com.calvivio.imc.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.ChatRoom;
import com.calvivio.imc.bean.HomeBean;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.widget.MyBanners;
import com.calvivio.imc.widget.SuperStar;

public class HomeAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private HomeBean mBean;
    private LayoutInflater mInflater;
    /**
     * The loader comes from the singleton and is shared by the room owner images and the post
     * cover images.
     */
    private ImageLoader mLoader;
    /**
     * The six type values run from 0 to 5 without gaps, as getViewTypeCount's 6 requires.
     */
    private static final int TYPE_ADS = 0;
    private static final int TYPE_ROOM_HEADER = 1;
    private static final int TYPE_ROOM = 2;
    private static final int TYPE_HOTPOST_HEADER = 3;
    private static final int TYPE_HOTPOST = 4;
    private static final int TYPE_SUPERSTAR = 5;
    /**
     * Set only in handleADS when the banner view is first created.
     */
    private MyBanners mBanners;


    public HomeAdapter(Context context, HomeBean bean) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mBean = bean;
        mLoader = IMC.getInstance().getmImageLoader();
    }

    @Override
    public int getCount() {
        // With no rooms the count is posts + 3. For 5 posts that is 8 rows: positions 0 to 7. With
        // rooms it is the sizes of getHomeTalk and getTalk plus 4.
        return mBean == null ? 0 : mBean.getRooms().isEmpty() ? mBean.getPosts().size() + 3 :
                mBean.getHomeTalk().size() + mBean.getTalk().size() + 4;
    }

    @Override
    public int getViewTypeCount() {
        //{TYPE_ADS,TYPE_ROOM_HEADER,TYPE_ROOM,TYPE_HOTPOST_HEADER,TYPE_HOTPOST,TYPE_SUPERSTAR}
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // With no rooms: 0 banner, 1 hot-post header, 2 to posts + 1 posts, then featured users.
        // With 3 rooms and 5 posts: 0 banner, 1 room header, 2 to 4 rooms, 5 hot-post header, 6 to
        // 10 posts, and 11 onward featured users.
        if (mBean.getRooms().isEmpty()) {
            return position == 0 ? TYPE_ADS : 1 == position ? TYPE_HOTPOST_HEADER
                    : mBean.getPosts().size() + 2 > position ? TYPE_HOTPOST : TYPE_SUPERSTAR;
        } else {
            return position == 0 ? TYPE_ADS : 1 == position ? TYPE_ROOM_HEADER
                    : mBean.getRooms().size() + 2 > position ? TYPE_ROOM
                    : mBean.getRooms().size() + 2 == position ? TYPE_HOTPOST_HEADER :
                    mBean.getRooms().size() + 3 + mBean.getPosts().size() > position ? TYPE_HOTPOST : TYPE_SUPERSTAR;
        }
    }

    @Override
    public Object getItem(int position) {
        // Indices are shifted past the rows above each list. With 3 rooms and 5 posts, position 3
        // gives room 1 and position 6 gives post 6 - 3 - 3 = 0. Header and featured-user rows fall
        // through to null.
        if (mBean.getRooms().isEmpty()) {
            if (1 < position && position < mBean.getPosts().size() + 2) {
                return mBean.getPosts().get(position - 2);
            }
        } else {
            if (1 < position && position < mBean.getRooms().size() + 2) {
                return mBean.getRooms().get(position - 2);
            } else if (mBean.getRooms().size() + 2 < position && position < mBean.getRooms().size() + mBean.getPosts().size()
                    + 3) {
                return mBean.getPosts().get(position - 3 - mBean.getRooms().size());
            }
        }
        // Position 0 is the banner row, so it returns the bean's banner data.
        return position == 0 ? mBean.getBanner() : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_ADS:
                convertView = handleADS(position, convertView, parent);
                break;
            case TYPE_ROOM_HEADER:
                convertView = handleRoomHeader(position, convertView, parent);
                break;
            case TYPE_ROOM:
                convertView = handleRoom(position, convertView, parent);
                break;
            case TYPE_HOTPOST_HEADER:
                convertView = handleHotpostHeader(position, convertView, parent);
                break;
            case TYPE_HOTPOST:
                convertView = handleHotpost(position, convertView, parent);
                break;
            case TYPE_SUPERSTAR:
                convertView = handleSuperstar(position, convertView, parent);
                break;
            default:
                break;
        }
        return convertView;
    }


    /**
     * The banner data is read only when the view is built, so a recycled banner row keeps showing
     * what it was first given.
     */
    private View handleADS(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new MyBanners(mContext);
            ((MyBanners) convertView).init(mBean.getBanner());
            mBanners = (MyBanners) convertView;
        }
        return convertView;
    }

    private View handleRoomHeader(int position, View convertView, ViewGroup parent) {
        RoomHeaderViewHold hold;
        if (convertView == null) {
            hold = new RoomHeaderViewHold();
            convertView = mInflater.inflate(R.layout.section_rooms, parent, false);
            hold.tv_rooms = (TextView) convertView.findViewById(R.id.tv_rooms);
            hold.tv_roomscount = (TextView) convertView.findViewById(R.id.tv_roomscount);
            hold.tv_population = (TextView) convertView.findViewById(R.id.tv_population);
            hold.tv_discovery = (TextView) convertView.findViewById(R.id.tv_discovery);
            hold.tv_create = (TextView) convertView.findViewById(R.id.tv_create);
            // Both action views send clicks to onClick, which tells them apart by view id.
            hold.tv_discovery.setOnClickListener(this);
            hold.tv_create.setOnClickListener(this);
            convertView.setTag(hold);
        } else {
            hold = (RoomHeaderViewHold) convertView.getTag();
        }

        String temp = mContext.getString(R.string.tv_roomscount);
        // The string resource is a format pattern, and the count is filled into it before
        // coloring.
        temp = String.format(temp, mBean.getRoomCount());
        // getColorString colors the text from index 2 up to 2 characters before the end.
        hold.tv_roomscount.setText(getColorString(temp, 2, 2));
        temp = mContext.getString(R.string.tv_population);
        temp = String.format(temp, mBean.getPeopleCount());
        hold.tv_population.setText(getColorString(temp, 2, 1));

        return convertView;
    }

    private View handleRoom(int position, View convertView, ViewGroup parent) {
        ChatRoom room = (ChatRoom) getItem(position);
        RoomViewHold hold;
        if (convertView == null) {
            hold = new RoomViewHold();
            convertView = mInflater.inflate(R.layout.item_room, parent, false);
            hold.iv_ownerface = (NetworkImageView) convertView.findViewById(R.id.iv_ownerface);
            hold.tv_owner = (TextView) convertView.findViewById(R.id.tv_owner);
            hold.tv_population = (TextView) convertView.findViewById(R.id.tv_population);
            hold.tv_roomname = (TextView) convertView.findViewById(R.id.tv_roomname);
            convertView.setTag(hold);
        } else {
            hold = (RoomViewHold) convertView.getTag();
        }

        // The owner image is requested on every bind, so a recycled row switches to the new room's
        // image.
        hold.iv_ownerface.setImageUrl(room.getHeadImg(), mLoader);
        hold.tv_owner.setText(room.getUseNum());
        hold.tv_population.setText(room.getAllNum());
        hold.tv_roomname.setText(room.getName());

        return convertView;
    }

    private View handleHotpostHeader(int position, View convertView, ViewGroup parent) {
        return convertView == null ? mInflater.inflate(R.layout.section_posts, parent, false) : convertView;
    }

    private View handleHotpost(int position, View convertView, ViewGroup parent) {
        Post post = (Post) getItem(position);
        PostViewHold hold;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_post_with_pic, parent, false);
            hold = new PostViewHold();
            hold.iv_postcover = (NetworkImageView) convertView.findViewById(R.id.iv_postcover);
            hold.tv_groupname = (TextView) convertView.findViewById(R.id.tv_groupname);
            hold.tv_posttime = (TextView) convertView.findViewById(R.id.tv_posttime);
            hold.tv_posttitle = (TextView) convertView.findViewById(R.id.tv_posttitle);
            hold.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
            convertView.setTag(hold);
        } else {
            hold = (PostViewHold) convertView.getTag();
        }
        // The placeholder is set on every bind and is shown both while loading and after a failed
        // load.
        hold.iv_postcover.setDefaultImageResId(R.drawable.onloading_post);
        hold.iv_postcover.setErrorImageResId(R.drawable.onloading_post);
        // A missing URL, an empty URL or the text "null" in any letter case counts as no cover,
        // and no request is made; a recycled row shows the placeholder again.
        if (post.getMobilePic() != null && !post.getMobilePic().isEmpty()
                && !post.getMobilePic().equalsIgnoreCase("null")) {
            hold.iv_postcover.setImageUrl(post.getMobilePic(), mLoader);
        } else {
            hold.iv_postcover.setImageUrl(null, mLoader);
        }
        // Hot posts show the forum name in the name field.
        hold.tv_groupname.setText(post.getForumName());
        hold.tv_posttime.setText(post.getReplyTime());
        hold.tv_posttitle.setText(post.getTalkTitle());
        hold.tv_reply.setText(post.getReplyCount());

        return convertView;
    }

    private View handleSuperstar(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SuperStar(mContext);
            // Featured users are shown only when the list is non-empty, and only when the view is
            // first created; a recycled row is not rebound.
            if (!mBean.getUser().isEmpty()) {
                ((SuperStar) convertView).showData(mBean.getUser());
            }
        }
        return convertView;
    }

    /**
     * Colors str from index start up to endWid characters before its end. A 10-character string
     * with start 2 and endWid 2 gets indices 2 to 7 colored. If start is past str.length() -
     * endWid, setSpan throws.
     */
    private SpannableStringBuilder getColorString(String str, int start, int endWid) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources()
                .getColor(R.color.font_green));
        style.setSpan(span, start, str.length() - endWid, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }


    @Override
    public void onClick(View v) {
        // Only the two header views register this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_discovery:
                // Shows a short toast for the discovery action.
                Toast.makeText(mContext, "发现", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_create:
                // Shows a short toast for the create action.
                Toast.makeText(mContext, "创建", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * One holder per recycled room header keeps its child lookups, including the two clickable
     * views.
     */
    class RoomHeaderViewHold {
        TextView tv_rooms, tv_roomscount, tv_population, tv_discovery, tv_create;
    }

    class RoomViewHold {
        NetworkImageView iv_ownerface;
        TextView tv_roomname, tv_owner, tv_population;
    }

    class PostViewHold {
        NetworkImageView iv_postcover;
        TextView tv_groupname, tv_posttime, tv_posttitle, tv_reply;
    }
}
