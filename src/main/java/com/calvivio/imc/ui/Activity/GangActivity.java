/*
 * Lists the members of one gang in a paged list with pull-to-refresh and load-more; the gang is a
 * GangInfo taken from the intent's "DATA" extra. onResume builds the views once, reads the gang
 * once, and requests the first page while no adapter exists. Each response appends to the adapter
 * and advances the shared Page. A failure stops all loading indicators and shows the message.
 */
package com.calvivio.imc.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.calvivio.imc.Adapter.MemberAdapter;
import com.calvivio.imc.Bean.BaseUser;
import com.calvivio.imc.Bean.GangInfo;
import com.calvivio.imc.Bean.MemberListBean;
import com.calvivio.imc.Bean.Page;
import com.calvivio.imc.R;
import com.calvivio.imc.Utils.GangItemDecoration;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.umeng.analytics.MobclickAgent;

public class GangActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener,
        NetDataEngine.OnNetResponseListener, MemberAdapter.OnItemClickListener {
    private SuperRecyclerView recyclerView;
    private GangInfo gangInfo;
    /**
     * Paging cursor shared by loadData, onRefresh, onMoreAsked and onSuccess; it is built with 20.
     */
    private Page page = new Page(20);
    private MemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gang);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are set up only on the first resume, because recyclerView stays non-null
        // afterwards.
        if (recyclerView == null) {
            initView();
        }
        Intent intent = getIntent();
        // gangInfo is read only once and kept on later resumes; loadData dereferences it, so the
        // extra must hold a GangInfo.
        if (gangInfo == null && intent != null) {
            gangInfo = (GangInfo) intent.getSerializableExtra("DATA");
        }
        showData(null);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GangItemDecoration(this, GangItemDecoration.TYPE_LINE));
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showData(MemberListBean bean) {
        if (bean == null) {
            if (adapter == null) {
                loadData();
            }
        } else {
            // The adapter is created on the first response; later responses append to it, so pages
            // accumulate.
            if (adapter == null) {
                adapter = new MemberAdapter(this, this);
                recyclerView.setAdapter(adapter);
            }
            adapter.addData(bean);
            recyclerView.setLoadingMore(bean.getPage().isEOF());
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests page.getNextPage() of this gang's members; the result returns through onSuccess
        // or onFaile.
        NetDataEngine.loadGangMember(gangInfo.getId(), page.getNextPage(), this);
    }

    /**
     * 停止数据加载
     */
    private void stopLoad() {
        NetDataEngine.cacleRequest(NetDataEngine.ActionTag.GANGMEMBERLIST);
        recyclerView.setRefreshing(false);
        recyclerView.hideMoreProgress();
        recyclerView.hideProgress();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // While pages remain, reaching the end loads the next one; at EOF the indicators are
        // hidden instead.
        if (!page.isEOF()) {
            loadData();
        } else {
            stopLoad();
        }
    }

    @Override
    public void onItemClicked(BaseUser user) {

    }

    @Override
    public void onRefresh() {
        MobclickAgent.onEvent(this, "refreshMemberList");
        // The reset comes before loading so the refresh starts again from the first page.
        page.reset();
        loadData();
    }

    @Override
    public void onSuccess(NetDataEngine.ActionTag tag, Object data) {
        // The tag is not checked, so every non-null payload is cast to MemberListBean.
        if (data != null) {
            MemberListBean bean = (MemberListBean) data;
            showData(bean);
            // The Page is advanced after showing the bean, so the next request asks for the
            // following page.
            page.update(bean.getPage());
        }
    }

    @Override
    public void onFaile(String msg) {
        stopLoad();
        showMessage(msg);
    }
}
