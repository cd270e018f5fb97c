/*
 * Builds a block of forum entries from a list of FroumInfo. Each entry is inflated from its own
 * layout and shows a cover icon, a name and a post count. Each entry's FroumInfo is stored as its
 * view tag. The single click handler reads the tag back and passes the forum to the
 * OnForumClickListener given at construction. Every touch event asks the parent chain not to
 * intercept, so gestures inside the block stay with it.
 */
package com.calvivio.imc.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.FroumInfo;

import java.util.ArrayList;

/**
 * 一个通用的多板块显示组件,要求传入的参数是ArrayList<FroumInfo>
 */
public class FroumListInCommunity extends FrameLayout implements View.OnClickListener {
    private LinearLayout ll_forum;
    private Context mContext;
    private ImageLoader mImageLoader;
    private View mElementView;

    private OnForumClickListener mListener;

    public FroumListInCommunity(Context context,OnForumClickListener listener) {
        super(context);
        mContext = context;
        mImageLoader = IMC.getInstance().getmImageLoader();

        // The parent is null, so the attach flag has no effect, and the view is added explicitly
        // below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_community_forum,null,true);

        ll_forum = (LinearLayout) view.findViewById(R.id.ll_forum);
        mListener = listener;

        addView(view);
    }

    public void showData(ArrayList<FroumInfo> forums){
        // A null or empty list returns early, leaving the previously shown entries in place.
        // Otherwise the old entries are removed before the new ones are added.
        if (null != forums && 0 < forums.size()) {
            ll_forum.removeAllViews();

            for (int i = 0; i < forums.size(); i++) {
                ll_forum.addView(getItemView(forums.get(i),i,forums.size()));
            }
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sent on every event, which stops scrolling ancestors such as pagers or lists from taking
        // over a gesture that starts here.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    private View getItemView(FroumInfo forum,int position,int sum){
        mElementView = LayoutInflater.from(mContext).inflate(R.layout.element_froum,null,false);

        NetworkImageView iv_cover = (NetworkImageView) mElementView.findViewById(R.id.iv_forumcover);
        TextView tv_forumname = (TextView) mElementView.findViewById(R.id.tv_forumname);
        TextView tv_postcount = (TextView) mElementView.findViewById(R.id.tv_postcount);

        // The icon is requested only if it is non-null, not the literal text "null" and not empty.
        // The placeholder is set first so it appears while loading and on failure.
        if (null != forum.getIcon() && !forum.getIcon().equals("null") && !forum.getIcon().isEmpty()) {
            iv_cover.setDefaultImageResId(R.drawable.onloading_face_small);
            iv_cover.setErrorImageResId(R.drawable.onloading_face_small);
            iv_cover.setImageUrl(forum.getIcon() + "", mImageLoader);
        }

        // Appending "" turns non-String values into text. A null name is shown as the text null.
        tv_forumname.setText(forum.getName() + "");
        tv_postcount.setText(forum.getTalkNum() + "");

        mElementView.setTag(forum);
        mElementView.setOnClickListener(this);

        return mElementView;


    }


    @Override
    public void onClick(View v) {
        // The tag set in `getItemView` links the tapped view to its forum. A missing tag shows a
        // toast, while a null listener quietly ignores the tap.
        FroumInfo forum = (FroumInfo) v.getTag();
        if (null != forum){
            if (null != mListener){
                mListener.onForumClick(forum);
            }
        }else {
            Toast.makeText(mContext,"点击了板块,但获取到的对像是空的!",Toast.LENGTH_SHORT).show();
        }
    }

    class ForumViewHolder{
        NetworkImageView iv_cover;
        TextView tv_forumname;
        TextView tv_postcount;

    }

    public interface OnForumClickListener{
        public void onForumClick(FroumInfo froum);
    }


}
