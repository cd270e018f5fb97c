package com.calvivio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.imc.R;
import com.calvivio.imc.adapter.HomeAdapter;
import com.calvivio.imc.base.BaseFragment;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.base.Network;
import com.calvivio.imc.bean.ChatRoom;
import com.calvivio.imc.bean.HomeBean;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.ui.MainActivity;
import com.calvivio.imc.ui.PostActivity;
import com.calvivio.imc.widget.XListView;

/**
 * Home tab at index 0. It lists chat rooms and posts from the home data cached in IMC. Pull-down
 * refresh is on and pull-up loading is off.
 */
public class Home extends BaseFragment implements Network.OnNetworkReturn,AdapterView.OnItemClickListener,XListView.IXListViewListener {


    private String TAG = "Home";
    private View mView;
    private TextView mTitle;
    private ImageButton mCreatePost;
    private ImageButton mReturn;
    private XListView mListView;
    private HomeAdapter mAdapter;
    private Network mNetwork;


    public Home(ViewGroup container) {
        super.setTitle("home");
        super.setIndex(MainActivity.INDEX_HOME);
    }

    /** The system makes the fragment anew through this one, after a rotation for example. */
    public Home() {
        this(null);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {//fragment被调用时执行
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_home, container,false);
        mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
        mCreatePost = (ImageButton) getActivity().findViewById(R.id.btn_createpost);
        mReturn = (ImageButton) getActivity().findViewById(R.id.btn_return);
        mListView = (XListView) mView.findViewById(R.id.lv_rooms_and_posts);
        //setup listeners
        mListView.setPullLoadEnable(false);//上拉加载
        mListView.setPullRefreshEnable(true);//下拉刷新
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is shown on resume only when this page is the current tab and on screen. Tab
        // switches are handled in setUserVisibleHint.
        if(getUserVisibleHint() && isVisible()){
            showData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {//判断是否处于可见状态并返回
        if(getActivity() != null && isVisibleToUser){
            // This can run before onCreateView, so the shared header views are looked up here when
            // still null.
            if(mTitle == null){
                mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
                mCreatePost = (ImageButton) getActivity().findViewById(R.id.btn_createpost);
                mReturn = (ImageButton) getActivity().findViewById(R.id.btn_return);
            }
            mTitle.setText(getString(R.string.home));
            mReturn.setVisibility(View.GONE);
            mCreatePost.setVisibility(View.GONE);
            // Without its list yet, onResume shows the data.
            if(mListView != null){
                showData();
            }
        }
    }

    private void loadData() {//向服务器请求数据
        if(mNetwork == null){
            mNetwork = new Network(getActivity());
        }
        popupProgressDialog("正在加载，请稍候...");
        mNetwork.loadHome(this);

    }
    private void showData() {//显示数据
        HomeBean homeBean = IMC.getInstance().getHomeBean();
        if(homeBean != null){//有数据
            // The adapter is created once from the cached home data. Later calls only notify it of
            // changes.
            if(mAdapter == null){
                mAdapter = new HomeAdapter(getActivity(),IMC.getInstance().getHomeBean());
                mListView.setAdapter(mAdapter);
            }else{
                mAdapter.notifyDataSetChanged();
            }
        }else{//没有数据
            loadData();
        }

    }


    @Override
    public void onReturn(boolean result, String errorMsg) {//网络连接返回数据时的回调方法
        // A fragment the system has already replaced (after a rotation, say) drops a late answer.
        if(getActivity() == null){
            return;
        }
        cancelProgressDialog();
        // Both list indicators are stopped after every response, successful or not.
        onLoad();
        if(result){
            // After a successful load the list returns to the top.
            mListView.setSelection(0);
            // HomeAdapter keeps the bean it was made with, so new data (the server's answer after
            // the cache's, a refresh) gets a new adapter for IMC's current bean.
            mAdapter = null;
            showData();
        }else{
            Toast.makeText(getActivity(), errorMsg==null?"未知错误,请重试!":errorMsg, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {//为列表项添加事件
        //判断列表项是否为空
        HomeBean mBean = IMC.getInstance().getHomeBean();
        // A refresh clears the home data until its answer arrives; a tap meanwhile does nothing.
        if(mBean == null){
            return;
        }
        if(!mBean.getRooms().isEmpty()){//找到元素有聊天室
            // XListView's header is list position 0, so the position is first shifted down by one
            // to the adapter's. Room rows are then positions below rooms.size()+2. For example, with
            // 3 rooms adapter positions 0 to 4 are read as rooms and 5 onward as posts.
            position--;
            if(position<mBean.getRooms().size()+2){//在聊天室列表内查找
                ChatRoom room = (ChatRoom)mAdapter.getItem(position);
                Toast.makeText(getActivity(), room.getName()+"", Toast.LENGTH_SHORT).show();
            }else{
                Post post = (Post)mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), PostActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("POST", post);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }

        }else if(!mBean.getPosts().isEmpty()){//没有聊天室但有帖子的情况
            // With no rooms, the position is shifted down by one. For example, position 1 reads
            // adapter item 0.
            Post post = (Post)mAdapter.getItem(position-1);
            Intent intent = new Intent(getActivity(), PostActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("POST", post);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The cached home data is cleared before a new request is sent.
        IMC.getInstance().setHomeBean(null);
        loadData();
    }

    @Override
    public void onLoadMore() {// 载入更多
    }
    private void onLoad() {
        mListView.stopLoadMore();
        mListView.stopRefresh();//刷新完成

    }

    @Override
    public void onPause() {
        cancelProgressDialog();
        super.onPause();
    }
}
