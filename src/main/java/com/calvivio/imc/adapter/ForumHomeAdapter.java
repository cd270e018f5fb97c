/*
 * Lists the posts of one forum, one plain row for each entry in the Froum's talk list. refresh
 * swaps in a new Froum only when its talk list is non-null and non-empty. Because of that, an
 * empty result leaves the rows already shown in place. getView reuses rows through a holder and
 * binds the post at each position.
 */
package com.calvivio.imc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivio.imc.R;
import com.calvivio.imc.bean.Froum;
import com.calvivio.imc.bean.Post;

public class ForumHomeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null until a forum is given, which makes the list empty.
     */
    private Froum mForum;

    public ForumHomeAdapter(Context context, Froum froum) {
        mForum = froum;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void refresh(Froum forum) {
        // A null forum or an empty talk list is ignored, with no notify and no data change.
        if (forum != null && forum.getTalkList() != null && !forum.getTalkList().isEmpty()) {
            mForum = forum;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mForum == null ? 0 : mForum.getTalkList().size();
    }

    @Override
    public Object getItem(int position) {
        return mForum == null ? null : mForum.getTalkList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_post_without_pic, parent, false);
            holder = new PostViewHolder();

            holder.tv_post_title = (TextView) convertView.findViewById(R.id.tv_post_title);
            holder.tv_post_owner = (TextView) convertView.findViewById(R.id.tv_post_owner);
            holder.tv_post_replycount = (TextView) convertView.findViewById(R.id.tv_post_replycount);
            holder.tv_post_time = (TextView) convertView.findViewById(R.id.tv_post_time);

            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }

        Post post = (Post) getItem(position);
        // The post is null only when no forum is set; the row is then returned with whatever text
        // it held before.
        if (post != null) {
            // Concatenation makes a null name show as the word "null" instead of an empty line.
            holder.tv_post_owner.setText(post.getUserName() + "");
            holder.tv_post_replycount.setText(post.getReplyCount());
            holder.tv_post_time.setText(post.getReplyTime() + "");
            holder.tv_post_title.setText(post.getTalkTitle() + "");
        }

        return convertView;
    }

    class PostViewHolder {
        TextView tv_post_owner, tv_post_title, tv_post_time, tv_post_replycount;
    }
}
