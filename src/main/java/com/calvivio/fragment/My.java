package com.calvivio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.calvivio.imc.R;
import com.calvivio.imc.adapter.MineAdapter;
import com.calvivio.imc.base.BaseFragment;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.base.Network;
import com.calvivio.imc.bean.MyDynamics;
import com.calvivio.imc.bean.MyMessage;
import com.calvivio.imc.bean.PageInfo;
import com.calvivio.imc.bean.User;
import com.calvivio.imc.ui.LoginActivity;
import com.calvivio.imc.ui.MainActivity;
import com.calvivio.imc.widget.XListView;

/**
 * User centre tab at index 2. It shows the logged-in user, or another user while IMC.isShowOther()
 * (a superstar, a user link in a post), with that user's dynamics and, in one's own centre, the
 * messages (replies by others), both paged in an XListView. The return button leads from another
 * user's centre back to one's own.
 */
public class My extends BaseFragment implements Network.OnNetworkReturn, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener {

    private static final String TAG = "My";
    private View mView;
    private TextView mTitle;
    private ImageButton mCreatePost;
    private ImageButton mReturn;
    private NetworkImageView mFace;
    private TextView mName;
    private TextView mGender;
    private RadioGroup mTabs;
    private RadioButton mMessageTab;
    private XListView mListView;
    private MineAdapter mAdapter;
    private Network mNetwork;
    private IMC mAppinfo;
    /** 当前显示消息，否则显示动态 */
    private boolean isShowMessage = false;
    /** The request last sent: its page, its list, and whether it is still out. */
    private int mLoadingPage;
    private boolean isLoadingMessage;
    private boolean isLoading;

    public My() {
        super.setTitle(TAG);
        super.setIndex(MainActivity.INDEX_USERCENTER);
        mAppinfo = IMC.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my, container, false);
        mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
        mCreatePost = (ImageButton) getActivity().findViewById(R.id.btn_createpost);
        mReturn = (ImageButton) getActivity().findViewById(R.id.btn_return);

        mFace = (NetworkImageView) mView.findViewById(R.id.iv_my_face);
        mName = (TextView) mView.findViewById(R.id.tv_my_name);
        mGender = (TextView) mView.findViewById(R.id.tv_my_gender);
        mTabs = (RadioGroup) mView.findViewById(R.id.rg_my);
        mMessageTab = (RadioButton) mView.findViewById(R.id.rb_message);
        mListView = (XListView) mView.findViewById(R.id.lv_my);
        mAdapter = new MineAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mTabs.setOnCheckedChangeListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && isVisible()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && isVisibleToUser && mView != null) {
            mTitle.setText(getString(R.string.my));
            mCreatePost.setVisibility(View.GONE);
            // The shared return button is this tab's while it shows; it leads back to one's own centre.
            mReturn.setVisibility(mAppinfo.isShowOther() ? View.VISIBLE : View.GONE);
            mReturn.setOnClickListener(this);
            showData();
        }
    }

    /**
     * The user this centre shows.
     */
    private User getShownUser() {
        return mAppinfo.isShowOther() ? mAppinfo.getUserToShow() : mAppinfo.getmUser();
    }

    private void showData() {
        User user = getShownUser();
        mFace.setDefaultImageResId(R.drawable.onloading_face_big);
        mFace.setErrorImageResId(R.drawable.onloading_face_big);
        mFace.setImageUrl(user.getHeadImg(), mAppinfo.getmImageLoader());
        mName.setText(user.getNike());
        mGender.setText(user.getGender());
        // Messages are the logged-in user's only, so another user's centre shows dynamics.
        mMessageTab.setVisibility(mAppinfo.isShowOther() ? View.GONE : View.VISIBLE);
        if (mAppinfo.isShowOther() && isShowMessage) {
            mTabs.check(R.id.rb_dynamic);
        } else {
            showList();
        }
    }

    /**
     * Shows the held dynamics or messages; loads page 1 when none are held, or when the held
     * dynamics are another user's.
     */
    private void showList() {
        PageInfo pageInfo;
        if (isShowMessage) {
            MyMessage message = mAppinfo.getMyMessage();
            if (null == message) {
                loadData(1);
                return;
            }
            mAdapter.show(message.getMessage());
            pageInfo = message.getPageInfo();
        } else {
            MyDynamics dynamics = mAppinfo.getMyDynamics();
            if (null == dynamics || dynamics.getUser().getId() != getShownUser().getId()) {
                mAdapter.show(null);
                loadData(1);
                return;
            }
            mAdapter.show(dynamics.getDynamic());
            pageInfo = dynamics.getPageInfo();
        }
        mListView.setPullLoadEnable(!pageInfo.isEOF());
    }

    private void loadData(int page) {
        // Nobody is logged in and no other user is shown: there is nothing to load.
        if (0 == getShownUser().getId()) {
            return;
        }
        // The same request is still out (a resume right after the tab was shown, for example).
        if (isLoading && mLoadingPage == page && isLoadingMessage == isShowMessage) {
            return;
        }
        if (mNetwork == null) {
            mNetwork = new Network(getActivity());
        }
        isLoading = true;
        mLoadingPage = page;
        isLoadingMessage = isShowMessage;
        popupProgressDialog("正在加载，请稍候...");
        if (isShowMessage) {
            mNetwork.loadMessage(this, page);
        } else {
            mNetwork.loadDynamic(this, getShownUser().getId(), page);
        }
    }

    @Override
    public void onReturn(boolean result, String errorMsg) {
        // A fragment the system has already replaced (after a rotation, say) drops a late answer.
        if (getActivity() == null) {
            return;
        }
        isLoading = false;
        cancelProgressDialog();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (result) {
            // A later page is appended to the held list, so its page info moves on to that page.
            if (1 < mLoadingPage) {
                (isLoadingMessage ? mAppinfo.getMyMessage().getPageInfo()
                        : mAppinfo.getMyDynamics().getPageInfo()).setPage(mLoadingPage);
            }
            // The header too: the dynamics' answer brings the shown user's name and gender.
            showData();
        } else {
            Toast.makeText(getActivity(), errorMsg == null ? "未知错误,请重试!" : errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        isShowMessage = R.id.rb_message == checkedId;
        showList();
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_return == v.getId()) {
            mAppinfo.setShowOther(false);
            mReturn.setVisibility(View.GONE);
            if (0 == mAppinfo.getmUser().getId()) {
                // Not logged in: one's own centre needs a login; MainActivity takes the result.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra(LoginActivity.CALL_FOR_LOGIN, true);
                getActivity().startActivityForResult(intent, LoginActivity.CALL_FOR_LOGIN_CODE);
            } else {
                showData();
            }
        }
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        MyDynamics dynamics = mAppinfo.getMyDynamics();
        MyMessage message = mAppinfo.getMyMessage();
        PageInfo pageInfo = isShowMessage ? (null == message ? null : message.getPageInfo())
                : (null == dynamics ? null : dynamics.getPageInfo());
        if (null != pageInfo && !pageInfo.isEOF()) {
            loadData(pageInfo.getNextPage());
        } else {
            mListView.stopLoadMore();
        }
    }

    @Override
    public void onPause() {
        cancelProgressDialog();
        super.onPause();
    }
}
