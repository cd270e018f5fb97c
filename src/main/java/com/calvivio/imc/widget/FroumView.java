/*
 * Shows one forum's header (cover, name, description, post count) above a pull-to-refresh list of
 * its posts. `showData` reads the forum by id from the IMC singleton. The list adapter is created
 * on the first call and refreshed on later ones. Load-more is enabled only while the forum's page
 * info is not at EOF. Refresh and load-more events go to the listener passed in. The caller then
 * calls `onLoad` to stop both indicators. Tapping a post opens PostActivity with the Post
 * serialized under "POST".
 */
package com.calvivio.imc.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calvivio.imc.R;
import com.calvivio.imc.adapter.ForumHomeAdapter;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.Froum;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.ui.PostActivity;

public class FroumView extends FrameLayout implements AdapterView.OnItemClickListener {
    private XListView   listView; //文章列表
    private ForumHomeAdapter mAdapter;  //数据源
    private Context mContext; //上下文
    private IMC mAppInfo;  //软件信息
    private final static String TAG = "FroumView";
    private NetworkImageView iv_forum_cover;
    private TextView tv_forum_name, tv_forum_description,tv_post_count;
    private View mView;

    private XListView.IXListViewListener mListener; //列表项监听器
    private Froum mForum;

    /**
     * This constructor leaves `mListener` null when `initView` runs, so no list listener is
     * registered.
     */
    public FroumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mAppInfo = IMC.getInstance();
        initView();
    }

    public FroumView(Context mContext, XListView.IXListViewListener mListener) {
        super(mContext);
        this.mContext = mContext;
        this.mListener = mListener;
        mForum = null;
        mAppInfo = IMC.getInstance();
        initView();
    }
    /**
     * Stops both the load-more and the refresh indicator, so it works after either kind of request
     * finishes.
     */
    public void onLoad(){
        listView.stopLoadMore();
        listView.stopRefresh();
    }


    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_forum,null,false);

        tv_forum_description = (TextView) mView.findViewById(R.id.tv_forum_description);
        tv_forum_name = (TextView) mView.findViewById(R.id.tv_forum_name);
        tv_post_count = (TextView) mView.findViewById(R.id.tv_post_count);
        iv_forum_cover = (NetworkImageView) mView.findViewById(R.id.iv_forum_cover);

        listView = (XListView) mView.findViewById(R.id.lv_forum_post_list);
        // Load-more stays off until `showData` learns whether more pages exist. Pull-to-refresh is
        // always on.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(mListener);

        removeAllViews();
        addView(mView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps ancestor containers from intercepting gestures that start inside this view,
        // including scrolls of the post list.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public void showData(int forumId){
        // A null result means nothing is stored for this id, and the view keeps whatever it showed
        // before.
        mForum = mAppInfo.getmFroumsPost(forumId);
        if (null != mForum){
            tv_forum_description.setText(mForum.getForum().getShortDres()+"");
            tv_forum_name.setText(mForum.getForum().getName()+"");
            tv_post_count.setText(mForum.getForum().getTalkNum()+"");

            //将图像加入视图
            iv_forum_cover.setDefaultImageResId(R.drawable.onloading_face_big);
            iv_forum_cover.setErrorImageResId(R.drawable.onloading_face_big);
            String url = mForum.getForum().getIcon();
            // The URL must be non-null, not the text "null" and longer than 10 characters.
            // Otherwise no image request is made.
            if (null != url && !url.equals("null") && 10 < url.length()){
                Log.i(TAG,"版块封面图："+url);
                iv_forum_cover.setImageUrl(url+"",mAppInfo.getmImageLoader());
            }

            // The adapter and item click listener are created once. Later calls pass the new Froum
            // to the same adapter's `refresh`, so the binding is not repeated.
            if (null == mAdapter){
                mAdapter = new ForumHomeAdapter(mContext,mForum);
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(this);
            }else {
                mAdapter.refresh(mForum);
            }

            if (mForum.getPageInfo().isEOF()){
                listView.setPullLoadEnable(false);
            }else listView.setPullLoadEnable(true);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is reduced by one before indexing the adapter, so list position 1 maps
        // to the adapter's first post.
        Post post = (Post) mAdapter.getItem(position - 1);
        if (null != post) {
            Intent toNotice = new Intent(mContext, PostActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("POST", post);
            toNotice.putExtras(bundle);
            mContext.startActivity(toNotice);
        }
    }

    private void setListStat(){

    }

}
