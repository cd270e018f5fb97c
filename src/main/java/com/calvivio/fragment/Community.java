package com.calvivio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.imc.R;
import com.calvivio.imc.adapter.CommunityAdapter;
import com.calvivio.imc.base.BaseFragment;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.base.Network;
import com.calvivio.imc.bean.ActivityBean;
import com.calvivio.imc.bean.CommunityBean;
import com.calvivio.imc.bean.Froum;
import com.calvivio.imc.bean.FroumInfo;
import com.calvivio.imc.bean.PageInfo;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.ui.MainActivity;
import com.calvivio.imc.ui.PostActivity;
import com.calvivio.imc.ui.PublishPostActivity;
import com.calvivio.imc.widget.FroumListInCommunity;
import com.calvivio.imc.widget.FroumView;
import com.calvivio.imc.widget.XListView;

import java.util.Iterator;

/**
 * Community tab at index 1. It shows either the community list or one forum panel. isShow says
 * which one, and isChangeView says whether showData must rebuild that view.
 */
public class Community extends BaseFragment implements Network.OnNetworkReturn,AdapterView.OnItemClickListener,FroumListInCommunity.OnForumClickListener,View.OnClickListener,XListView.IXListViewListener {
    private static final String TAG = "Community";

    private static final int IS_SHOW_COMMUNITY = 0;//社区界面
    private static final int IS_SHOW_FROUM = 1;//板块界面

    private RelativeLayout mFroumView;//板块界面
    private ListView mListView;//社区界面

    private TextView mTitle;
    private ImageButton mSearch;
    private ImageButton mCreatePost;
    private ImageButton mReturn;

    private Froum mFroum = null;//当前板块

    private Network mNetwork;
    private int isShow = IS_SHOW_COMMUNITY;//当前显示界面
    private CommunityAdapter mAdapter;//社区界面列表适配器
    /**
     * When true, showData rebuilds the view for isShow. It is cleared once that view is built, or
     * after a failed request unless the community list was never built.
     */
    private boolean isChangeView = true;//是否切换界面
    private IMC mAppinfo;//投入的Application

    public Community() {
        super.setTitle(TAG);
        super.setIndex(MainActivity.INDEX_FORUM);
        mAppinfo = IMC.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View myView = inflater.inflate(R.layout.fragment_community, container,false);

        mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
        mSearch = (ImageButton) getActivity().findViewById(R.id.btn_search);
        mCreatePost = (ImageButton) getActivity().findViewById(R.id.btn_createpost);
        mReturn = (ImageButton) getActivity().findViewById(R.id.btn_return);

        mListView = (ListView) myView.findViewById(R.id.ll_post);
        mFroumView = (RelativeLayout) myView.findViewById(R.id.froumview);

        mReturn.setOnClickListener(this);
        mCreatePost.setOnClickListener(this);
        return myView;
    }
    /**
     * Only the first call sends a request. Once mNetwork exists, later calls do nothing, until a
     * failed request drops it. The result arrives in onReturn, which calls showData again.
     */
    private  void loadData() {// 进入 发现 的时候 加载 数据
        Log.e(TAG, "ready to load");
        if (getActivity() != null && mNetwork == null) {
            mNetwork = new Network(getActivity());

            Log.e(TAG, "loading");
            popupProgressDialog("正在加载，请稍候...");
            mNetwork.loadCommunity(this);
        }

    }
    /**
     * Needs mFroum with a forum and page info set. mNetwork is made here when loadData made none
     * (the community data came from IMC). With reFresh the paging restarts; otherwise the next
     * page is requested.
     */
    private void loadForumData(boolean reFresh) {

        isShow = IS_SHOW_FROUM;
        if(mNetwork == null){
            mNetwork = new Network(getActivity());
        }
        if(reFresh){
            mFroum.getPageInfo().resetPage();
        }
        popupProgressDialog("正在加载，请稍候...");
        mNetwork.loadFroum(this,mFroum.getForum().getId(),mFroum.getPageInfo().getNextPage());
    }
    private void showData() {//显示数据
        switch (isShow) {
            case IS_SHOW_FROUM:
                // The forum panel is rebuilt only on entering a forum. Refreshes and later pages
                // reuse the FroumView held as child 0.
                if(isChangeView){
                    mFroumView.removeAllViews();
                    FroumView view = new FroumView(getActivity(),this);
                    view.showData(mFroum.getForum().getId());
                    mFroumView.addView(view);
                    mFroumView.setVisibility(View.VISIBLE);
                    mFroumView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));
                    mReturn.setVisibility(View.VISIBLE);

                    // mFroum is replaced by the application's object for the same forum id, so
                    // later paging uses that object's page info.
                    mFroum = mAppinfo.getmFroumsPost(mFroum.getForum().getId());

                    isChangeView = false;
                    view.onLoad();
                }else{
                    FroumView view = (FroumView) mFroumView.getChildAt(0);
                    view.showData(mFroum.getForum().getId());
                    view.onLoad();
                }

                break;

            case IS_SHOW_COMMUNITY:
                // The community list is built once. If data exists, the adapter is created. If
                // not, loadData fetches it and onReturn comes back here.
                if(isChangeView){
                    mListView.setVisibility(View.VISIBLE);
                    if(mFroumView.getVisibility() == View.VISIBLE){
                        mFroumView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
                    }
                    mFroumView.setVisibility(View.GONE);
                    mReturn.setVisibility(View.INVISIBLE);

                    CommunityBean bean = IMC.getInstance().getCommunityBean();
                    if(bean != null){
                        if(mAdapter == null){
                            mAdapter = new CommunityAdapter(getActivity(), this);
                            mListView.setAdapter(mAdapter);
                            mListView.setOnItemClickListener(this);
                            isChangeView = false;
                        }
                    }else{
                        loadData();
                    }

                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The shared header is touched only while attached, visible and once onCreateView has
        // looked it up; getActivity() is null otherwise.
        if (getActivity() != null && isVisibleToUser && mListView != null) {
            mTitle.setText(getString(R.string.community));
            mCreatePost.setVisibility(View.VISIBLE);
            // The header's return button is shared with My, so this tab takes it back when shown.
            mReturn.setOnClickListener(this);
            // The return button stays visible while a forum is open, because it leads back to the
            // community list.
            if(isShow == IS_SHOW_FROUM){
                mReturn.setVisibility(View.VISIBLE);
            }
            showData();
        }
    }

    @Override
    public void onReturn(boolean result, String errorMsg) {//网络连接返回数据时的回调方法
        // A fragment the system has already replaced (after a rotation, say) drops a late answer.
        if(getActivity() == null){
            return;
        }
        cancelProgressDialog();
        if(result){
            // CommunityAdapter keeps the bean it was made with: a later community answer (the
            // server's after the cache's) gives the list a new adapter for IMC's current bean.
            if(mAdapter != null && isShow == IS_SHOW_COMMUNITY){
                mListView.setAdapter(mAdapter = new CommunityAdapter(getActivity(), this));
            }
            showData();
        }else{
            Toast.makeText(getActivity(), errorMsg==null?"未知错误,请重试!":errorMsg, Toast.LENGTH_SHORT).show();
            // A view that was to be built stays unbuilt: a forum that could not be entered leaves
            // the community list shown, and a community list that could not be loaded is asked
            // for again by the next showData. A built view is not rebuilt.
            if(isChangeView){
                isShow = IS_SHOW_COMMUNITY;
                mNetwork = null;
            }
            isChangeView = mAdapter == null;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A post or an activity opens PostActivity. Other types ignore the click.
        switch (mAdapter.getItemViewType(position)) {
            case CommunityAdapter.TYPE_POST: {// 帖子
                Post post = (Post) mAdapter.getItem(position);
                if(post != null){
                    Intent intent = new Intent(getActivity(), PostActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("POST", post);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);

                }
                break;
            }
            case CommunityAdapter.TYPE_ACTIVITY: {// 活动
                ActivityBean activityBean = (ActivityBean) mAdapter.getItem(position);
                // An activity opens in PostActivity as a Post that carries only the activity's id.
                Post pos = new Post();
                pos.setId(activityBean.getId());

                Intent intent = new Intent(getActivity(), PostActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("POST", pos);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            }

        }
    }


    @Override
    public void onForumClick(FroumInfo froumInfo) {//点击进入一条板块
        // Only a non-empty forum list is checked here. The forum actually loaded is the clicked
        // froumInfo.
        Iterator<FroumInfo> iterator = mAppinfo.getCommunityBean().getForum().iterator();
        if(iterator.hasNext()){
            iterator.next();
            isShow = IS_SHOW_FROUM;
            isChangeView = true;
            if(mFroum == null){
                mFroum = new Froum();
            }
            // Fresh page info on each entry, so paging always starts from the beginning for the
            // chosen forum.
            mFroum.setPageInfo(new PageInfo());
            mFroum.getPageInfo().initPage();
            mFroum.setForum(froumInfo);
            loadForumData(true);//加载板块数据
        }else{
            Toast.makeText(getActivity(), "你所点击的板块未找到!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches back to the community list and forces showData to rebuild it.
     */
    public void showCommunity() {//显示社区界面
        isShow = IS_SHOW_COMMUNITY;
        isChangeView = true;
        showData();
    }

    /**
     * True while the forum panel is visible.
     */
    public boolean isShowFroumHome() {
        return (mFroumView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                showCommunity();
                break;
            case R.id.btn_createpost:
                getActivity().startActivity(new Intent(getActivity(), PublishPostActivity.class));
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Refresh applies only once a forum has been chosen.
        if(mFroum != null){
            loadForumData(true);
        }
    }

    @Override
    public void onLoadMore() {
        // Further pages are requested until the page info reports EOF.
        if (!mFroum.getPageInfo().isEOF()) {
            loadForumData(false);
        }
    }

    @Override
    public void onPause() {
        // Closes any progress dialog left open by a pending request before the fragment pauses.
        cancelProgressDialog();
        super.onPause();
    }

}
