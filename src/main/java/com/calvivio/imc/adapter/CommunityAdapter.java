/*
 * Feeds a ListView with the community screen, built from the CommunityBean held by the IMC
 * singleton. The rows are one forum-list widget row, a posts section header, one row per activity
 * and one row per recommended post. getCount, getItemViewType and getItem each work out the same
 * position layout from the bean's list sizes. getView dispatches on the row type to a handler that
 * creates or reuses the row and binds it. The adapter keeps its own bean reference, so refresh
 * must be called after the singleton's bean is replaced.
 */
package com.calvivio.imc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.ActivityBean;
import com.calvivio.imc.bean.CommunityBean;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.widget.FroumListInCommunity;

public class CommunityAdapter extends BaseAdapter {

    private Context mContext;
    private CommunityBean mBean;
    private LayoutInflater mInflater;
    /**
     * Handed to each FroumListInCommunity row built in handleFroum, so forum clicks reach whoever
     * created this adapter.
     */
    private FroumListInCommunity.OnForumClickListener mListener;

    /**
     * The four type values run from 0 to 3 without gaps, as ListView requires every type to be
     * below getViewTypeCount.
     */
    public static final int TYPE_FROUM = 0;
    public static final int TYPE_POST_HEADER = 1;
    public static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_POST = 3;

    public CommunityAdapter(Context context, FroumListInCommunity.OnForumClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Read once here; a bean set on the singleton later is seen only after refresh.
        mBean = IMC.getInstance().getCommunityBean();
        mListener = listener;
    }

    /**
     * Re-reads the bean from the singleton and tells the list to rebuild, so count, types and
     * items are recomputed from the new list sizes.
     */
    public void refresh() {
        mBean = IMC.getInstance().getCommunityBean();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Nothing is shown unless the bean exists and its forum list is non-empty. Example: 3
        // activities and 5 posts give 3 + 2 + 5 = 10 rows. The forum row and the posts header
        // are there with or without activities.
        int counts = 0;
        if (mBean != null && !mBean.getForum().isEmpty()) {
            if (!mBean.getHuodong().isEmpty()) {
                counts += mBean.getHuodong().size();
            }
            counts += 2;
            counts += mBean.getRecTalk().size();
        }
        return counts;
    }

    @Override
    public int getViewTypeCount() {
        // {TYPE_FROUM,TYPE_POST_HEADER,TYPE_ACTIVITY,TYPE_POST}, empty lists included: ListView
        // reads this when the adapter is attached, not on every refresh, and needs every type
        // below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With forums present the layout is: 0 forum row, 1 posts header, then activities, then
        // posts. With 3 activities, positions 2 to 4 are activities and position 5 onward are
        // posts. The forum-empty branch puts the header at 0 and shifts everything else up by one.
        if (mBean.getForum().isEmpty()) {
            if (!mBean.getHuodong().isEmpty()) {
                if (position == 0) {
                    return TYPE_POST_HEADER;
                } else if (mBean.getHuodong().size() + 1 > position) {
                    return TYPE_ACTIVITY;
                } else {
                    return TYPE_POST;
                }
            } else {
                return position == 0 ? TYPE_POST_HEADER : TYPE_POST;
            }
        } else {
            if (mBean.getHuodong().isEmpty()) {
                if (position == 0) {
                    return TYPE_FROUM;
                } else if (1 == position) {
                    return TYPE_POST_HEADER;
                } else {
                    return TYPE_POST;
                }
            } else {
                if (position == 0) {
                    return TYPE_FROUM;
                } else if (1 == position) {
                    return TYPE_POST_HEADER;
                } else if (mBean.getHuodong().size() + 2 > position) {
                    return TYPE_ACTIVITY;
                } else {
                    return TYPE_POST;
                }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Uses the same layout as getItemViewType and subtracts the rows above each list. With
        // forums and 3 activities, position 4 gives huodong item 2 and position 5 gives recTalk
        // item 5 - 2 - 3 = 0. The forum row and the header fall through to null.
        if (mBean.getForum().isEmpty()) {
            if (!mBean.getHuodong().isEmpty()) {
                if (position > 0 && position < mBean.getHuodong().size() + 1) {
                    return mBean.getHuodong().get(position - 1);
                } else if (position > mBean.getHuodong().size() + 1) {
                    return mBean.getRecTalk().get(position - 1 - mBean.getHuodong().size());
                }
            } else {
                return mBean.getRecTalk().get(position);
            }
        } else if (mBean.getHuodong().isEmpty()) {
            if (1 < position) {
                return mBean.getRecTalk().get(position - 2);
            }
        } else {
            if (1 < position && position < mBean.getHuodong().size() + 2) {
                return mBean.getHuodong().get(position - 2);
            } else {
                if (mBean.getHuodong().size() + 1 < position) {
                    return mBean.getRecTalk().get(position - 2 - mBean.getHuodong().size());
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row slot, not a particular activity or post, so it changes meaning when
        // the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView recycled from a row of the same type, so each
        // handler can cast the view or its tag without checking.
        switch (getItemViewType(position)) {
            case TYPE_FROUM:
                convertView = handleFroum(position, convertView, parent);
                break;
            case TYPE_POST_HEADER:
                convertView = handlePostHeader(convertView, parent);
                break;
            case TYPE_ACTIVITY:
                convertView = handleActivity(position, convertView, parent);
                break;
            case TYPE_POST:
                convertView = handlePost(position, convertView, parent);
                break;
            default:
                break;
        }
        return convertView;
    }

    private View handleFroum(int position, View convertView, ViewGroup parent) {
        // The forum data is bound on every call, so a recycled forum row shows the current list.
        if (convertView == null) {
            // The widget itself is the row view; its click listener is wired only when it is
            // created.
            convertView = new FroumListInCommunity(mContext, mListener);
        }
        if (mBean != null && null != mBean.getForum() && mBean.getForum().size() > 0) {
            ((FroumListInCommunity) convertView).showData(mBean.getForum());
        }
        return convertView;
    }

    private View handlePostHeader(View convertView, ViewGroup parent) {
        // The header has no data to bind, so a recycled header is returned untouched.
        return convertView == null ? mInflater.inflate(R.layout.section_posts, parent, false) : convertView;
    }

    private View handleActivity(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_activity, parent, false);
            // The holder keeps the findViewById results on the row's tag, so a recycled row is
            // bound without new lookups.
            holder = new ActivityViewHolder();
            holder.tv_postreply = (TextView) convertView.findViewById(R.id.tv_postreply);
            holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
            holder.tv_posttitle = (TextView) convertView.findViewById(R.id.tv_posttitle);
            convertView.setTag(holder);
        } else {
            holder = (ActivityViewHolder) convertView.getTag();
        }

        // The cast holds only while getItemViewType and getItem agree that this position is an
        // activity.
        ActivityBean bean = (ActivityBean) getItem(position);
        // Concatenating with an empty string turns any value into text, and a null becomes the
        // word "null".
        holder.tv_postreply.setText(bean.getReplyNum() + "");
        holder.tv_posttitle.setText(bean.getTalkTitle() + "");
        // A fixed prefix goes in front of the end time.
        holder.tv_timestamp.setText("\u622a\u6b62\uff1a" + bean.getEndTime());
        return convertView;
    }

    private View handlePost(int position, View convertView, ViewGroup parent) {
        // The post is fetched before the row is built, because the cast depends only on the
        // position.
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

        // A missing URL, an empty URL or the literal text "null" all count as no picture, and no
        // image request is made; a recycled row drops the picture it showed.
        if (post.getMobilePic() != null && !post.getMobilePic().isEmpty()
                && !post.getMobilePic().equals("null")) {
            hold.iv_postcover.setImageUrl(post.getMobilePic(), IMC.getInstance().getmImageLoader());
        } else {
            hold.iv_postcover.setImageUrl(null, IMC.getInstance().getmImageLoader());
        }
        hold.tv_groupname.setText(post.getUserName());
        // Puts the post on the name view's tag, so code holding that view can get back to the
        // post.
        hold.tv_groupname.setTag(post);
        hold.tv_posttime.setText(post.getReplyTime());
        hold.tv_posttitle.setText(post.getTalkTitle());
        hold.tv_reply.setText(post.getReplyCount());
        return convertView;
    }

    /**
     * The holders cache child views per recycled row; one class serves each row layout.
     */
    class ActivityViewHolder {
        TextView tv_postreply, tv_posttitle, tv_timestamp;
    }

    class PostViewHold {
        NetworkImageView iv_postcover;
        TextView tv_groupname, tv_posttime, tv_posttitle, tv_reply;
    }
}
