/*
 * Shows a paged list of gangs and lets the user open one or apply to join it. Pages come from
 * NetDataEngine through onSuccess, which appends each page to the adapter and then updates the
 * shared Page cursor. Pull-to-refresh resets that cursor, and load-more asks for the next page
 * until the cursor reports EOF. The adapter is created with the first page, so a null adapter
 * means nothing has loaded yet. A join answer arrives through the same onSuccess and is told apart
 * by its ActionTag.
 */
package com.calvivio.imc.UI.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.calvivio.imc.Adapter.GangAdapter;
import com.calvivio.imc.Bean.GangInfo;
import com.calvivio.imc.Bean.GangListBean;
import com.calvivio.imc.Bean.Page;
import com.calvivio.imc.Gang;
import com.calvivio.imc.R;
import com.calvivio.imc.UI.Activity.GangActivity;
import com.calvivio.imc.Utils.GangItemDecoration;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.umeng.analytics.MobclickAgent;

public class GangListFragment extends BaseFragment implements GangAdapter.OnItemClickListener, NetDataEngine.OnNetResponseListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private SuperRecyclerView recyclerView;
    private GangAdapter adapter;
    /**
     * Paging state shared by loadData, onRefresh and onMoreAsked, and updated by onSuccess from
     * each list response.
     */
    private Page page = new Page(20);
    /**
     * The gang last applied to, which onSuccess stores in the user once the join succeeds. A
     * second apply made before the first answer arrives replaces it.
     */
    private GangInfo gangInfo;
    public GangListFragment() {
        // Required empty public constructor
        mTitle = "帮派";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gang_list, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown, showData(null) loads the first page if no adapter exists yet and
        // otherwise does nothing.
        if (!hidden) {
            showData(null);
        }
    }

    private void initView() {
        recyclerView = (SuperRecyclerView) rootView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.addItemDecoration(new GangItemDecoration(getActivity(), GangItemDecoration.TYPE_SPACE));
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
        recyclerView.hideProgress();
    }

    private void showData(GangListBean data) {
        if (data == null) {
            if (adapter == null) {
                loadData();
            }
        } else {
            if (adapter == null) {
                adapter = new GangAdapter(getContext(), this);
                recyclerView.setAdapter(adapter);
            }
            adapter.addData(data);
            recyclerView.setLoadingMore(data.getPage().isEOF());
        }

    }

    private void loadData() {
        NetDataEngine.loadGangList(page.getNextPage(), this);
    }

    private void stopLoad(){
        // Cancels the pending list request and clears both the refresh spinner and the load-more
        // spinner. It runs on any failure and when no pages remain.
        NetDataEngine.cacleRequest(NetDataEngine.ActionTag.GANGList);
        recyclerView.setRefreshing(false);
        recyclerView.hideMoreProgress();
    }


    @Override
    public void onItemClicked(GangInfo gangInfo) {
        // Null entries are ignored. The chosen gang reaches GangActivity as a Serializable under
        // the key DATA.
        if (gangInfo != null) {
            Intent intent = new Intent(getActivity(), GangActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DATA", gangInfo);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onApplyClciked(GangInfo gangInfo) {
        MobclickAgent.onEvent(getContext(), "joinGang");
        // Kept for onSuccess, since the join response itself is not read.
        this.gangInfo = gangInfo;
        NetDataEngine.joinGang(gangInfo.getId(), this);
    }

    @Override
    public void onSuccess(NetDataEngine.ActionTag tag, Object data) {
        // Any tag other than JOINGANG is treated as a gang list page and cast to GangListBean.
        if (tag.equals(NetDataEngine.ActionTag.JOINGANG)) {
            MobclickAgent.onEvent(getContext(), "joinGang_S");
            Gang application = Gang.instence;
            application.getUser().setGangInfo(gangInfo);
            // The gang id is kept with the gang; publishing and the request headers read it.
            application.getUser().setGangId(gangInfo.getId());
            application.saveUser();
            showMessage("成功加入帮派");
        } else {
            GangListBean bean = (GangListBean) data;
            // The page is shown before the cursor is updated, so showData takes the EOF flag from
            // the response itself, not from page.
            showData(bean);
            page.update(bean.getPage());
        }
    }

    @Override
    public void onFaile(String msg) {
        // Any failure, including a failed join, stops list loading and shows the message with no
        // retry action.
        stopLoad();
        showError(msg, null, null);
    }

    @Override
    public void onRefresh() {
        MobclickAgent.onEvent(getContext(), "refreshGangList");
        // The cursor is reset before loadData, so the request starts from the reset position
        // rather than from the next unread page.
        page.reset();
        loadData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // At EOF no request is sent; only the spinners are stopped.
        if (page.isEOF()) {
            stopLoad();
        } else
            loadData();
    }
}
