/*
 * Home screen for one gang. A header shows the gang's cover, owner portrait, name, server, member
 * count and applicant count above one list that a radio group switches between the gang's equipage
 * and the wanted list. Each list has its own Page cursor and its own adapter, created on first
 * data, and isShowEquipageList decides which list the load, refresh, load-more and cancel steps
 * act on. onSuccess updates the matching cursor and hands the data to showEquipage or showWanted.
 * These only put an adapter on screen when its list is selected or nothing is shown yet.
 */
package com.calvivio.imc.UI.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.calvivio.imc.Adapter.EquipageAdapter;
import com.calvivio.imc.Adapter.WantedAdapter;
import com.calvivio.imc.Bean.BaseUser;
import com.calvivio.imc.Bean.Equipage;
import com.calvivio.imc.Bean.EquipageListBean;
import com.calvivio.imc.Bean.GangInfo;
import com.calvivio.imc.Bean.Page;
import com.calvivio.imc.Bean.Wanted;
import com.calvivio.imc.Bean.WantedListBean;
import com.calvivio.imc.R;
import com.calvivio.imc.UI.Activity.DetailedActivity;
import com.calvivio.imc.Utils.GangItemDecoration;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.umeng.analytics.MobclickAgent;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 装备/悬赏列表主界面
 */
public class MainFragment extends BaseFragment implements EquipageAdapter.OnItemClickListener,
        WantedAdapter.OnItemClickListener, NetDataEngine.OnNetResponseListener, RadioGroup.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private ImageView cover;
    private ImageView ownerCover;
    private TextView name;
    private TextView slogan;
    private TextView serverName;
    private TextView memberCount;
    private TextView applyCount;
    private SuperRecyclerView recyclerView;
    private Page equipagePage = new Page(20);
    private Page wantedPage = new Page(20);
    private EquipageAdapter equipageAdapter;
    private WantedAdapter wantedAdapter;
    private GangInfo gangInfo;
    /**
     * Which list is selected. It is set from the radio group and read by showData, loadData,
     * stopLoad, onRefresh and onMoreAsked.
     */
    private boolean isShowEquipageList = true;

    private static final String ARGNAME = "GANGINFO";

    public MainFragment() {
        // Required empty public constructor
        mTitle = "首页";
    }

    /**
     * The gang is stored as a Serializable argument only when it is non-null; onCreateView reads
     * it back.
     */
    public static MainFragment newInstance(GangInfo gangInfo) {
        MainFragment fragment = new MainFragment();
        if (gangInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ARGNAME, gangInfo);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void setGangInfo(GangInfo gangInfo) {
        this.gangInfo = gangInfo;
        // While the fragment is hidden the header is left alone; showData fills it in when the
        // fragment is shown again.
        if (!isHidden()) {
            showGangInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            initView();
        }

        // Arguments are read on every onCreateView, so they replace any gang set earlier through
        // setGangInfo.
        if (getArguments() != null) {
            gangInfo = (GangInfo) getArguments().getSerializable(ARGNAME);
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showData();
        }
    }

    private void initView() {
        cover = (ImageView) rootView.findViewById(R.id.cover);
        ownerCover = (ImageView) rootView.findViewById(R.id.owner);
        name = (TextView) rootView.findViewById(R.id.name);
        serverName = (TextView) rootView.findViewById(R.id.serverName);
        slogan = (TextView) rootView.findViewById(R.id.slogan);
        memberCount = (TextView) rootView.findViewById(R.id.memberCount);
        applyCount = (TextView) rootView.findViewById(R.id.applyCount);
        recyclerView = (SuperRecyclerView) rootView.findViewById(R.id.recyclerView);
        RadioGroup group = (RadioGroup) rootView.findViewById(R.id.type);
        group.setOnCheckedChangeListener(this);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GangItemDecoration(getActivity(), GangItemDecoration.TYPE_SPACE));
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
    }

    private void showGangInfo() {
        // The cover's view tag holds the gang last drawn, so the cover is reloaded only when its
        // icon URL differs, compared case-insensitively.
        GangInfo info = (GangInfo) cover.getTag(R.id.tag_gang);
        if (info == null || !info.getIcon().equalsIgnoreCase(gangInfo.getIcon())) {
            Glide.with(this).load(gangInfo.getIcon())
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loadfaile)
                    .into(cover);
            cover.setTag(R.id.tag_gang, gangInfo);
        }
        // The portrait check reads the same tag set with the cover, since none is set here. The
        // portrait is cropped to a circle.
        if (info == null || !info.getOwner().getPortrait().equalsIgnoreCase(gangInfo.getOwner().getPortrait())) {
            Glide.with(this).load(gangInfo.getOwner().getPortrait())
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loadfaile)
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(ownerCover);
        }
        name.setText(gangInfo.getName());
        serverName.setText(gangInfo.getServer());
        // The counts become strings by concatenation, because setText with an int would be taken
        // as a string resource id.
        memberCount.setText("" + gangInfo.getMemberCount());
        applyCount.setText("" + gangInfo.getNewMember());
        slogan.setText(gangInfo.getSlogan());
    }

    private void showData() {
        if (gangInfo != null) {
            showGangInfo();
        }

        // Only the selected list is shown, or requested if it has never loaded.
        if (isShowEquipageList) {
            showEquipage(null);
        } else {
            showWanted(null);
        }
    }

    private void showEquipage(EquipageListBean data) {
        // With no data, this call either starts the first load or, when this list loaded before
        // and another adapter is on screen, puts this adapter back along with its cursor's EOF
        // state.
        if (data == null) {
            if (equipageAdapter == null) {
                loadData();
            } else if (recyclerView.getAdapter() != null && !(recyclerView.getAdapter() instanceof EquipageAdapter)) {
                recyclerView.setAdapter(equipageAdapter);
                recyclerView.setLoadingMore(equipagePage.isEOF());
            }
        } else {
            if (equipageAdapter == null) {
                equipageAdapter = new EquipageAdapter(rootView.getContext(), this);
            }
            // A late answer while the wanted list is selected only fills the adapter.
            if (recyclerView.getAdapter() == null || (isShowEquipageList && recyclerView.getAdapter() instanceof WantedAdapter)) {
                // Views laid out for the previous adapter are removed from the layout manager
                // before the swap.
                recyclerView.getRecyclerView().getLayoutManager().removeAllViews();
                recyclerView.setAdapter(equipageAdapter);
            }
            // gangInfo is set by now, because the equipage list is only loaded with it.
            equipageAdapter.addData(data, gangInfo.getOwnerId());
            // The load-more state follows this list only while it is the one displayed.
            if (recyclerView.getAdapter() == equipageAdapter) {
                recyclerView.setLoadingMore(equipagePage.isEOF());
            }
        }
    }

    private void showWanted(WantedListBean data) {
        if (data == null) {
            if (wantedAdapter == null) {
                loadData();
            } else if (recyclerView.getAdapter() != null && !(recyclerView.getAdapter() instanceof WantedAdapter)) {
                recyclerView.setAdapter(wantedAdapter);
                recyclerView.setLoadingMore(wantedPage.isEOF());
            }
        } else {
            if (wantedAdapter == null) {
                wantedAdapter = new WantedAdapter(rootView.getContext(), this);
            }
            // Mirrors showEquipage: the adapter is swapped in only if nothing is shown or if the
            // wanted list is selected while the equipage adapter is on screen.
            if (recyclerView.getAdapter() == null || (!isShowEquipageList && recyclerView.getAdapter() instanceof EquipageAdapter)) {
                recyclerView.getRecyclerView().getLayoutManager().removeAllViews();
                recyclerView.setAdapter(wantedAdapter);
            }
            // The wanted list loads without gangInfo; no owner is marked then.
            wantedAdapter.addData(data, gangInfo == null ? 0 : gangInfo.getOwnerId());
            if (recyclerView.getAdapter() == wantedAdapter) {
                recyclerView.setLoadingMore(wantedPage.isEOF());
            }
        }
    }

    /**
     * The equipage request needs the gang id, so with no gangInfo this branch sends nothing. The
     * wanted list needs no gang.
     */
    private void loadData() {
        if (isShowEquipageList) {
            if (gangInfo != null) {
                NetDataEngine.loadEquipageList(gangInfo.getId(), equipagePage.getNextPage(), this);
            }
        } else {
            NetDataEngine.loadWantedList(wantedPage.getNextPage(), this);
        }
    }

    private void stopLoad() {
        recyclerView.setRefreshing(false);
        recyclerView.hideMoreProgress();
        // Only the selected list's request is cancelled; a request for the other list keeps
        // running.
        NetDataEngine.cacleRequest(isShowEquipageList ? NetDataEngine.ActionTag.EQUIPAGELIST : NetDataEngine.ActionTag.WANTEDLIST);
    }

    /**
     * Clicks on a user are ignored.
     */
    @Override
    public void onUserClicked(BaseUser user) {

    }

    @Override
    public void onItemClicked(Equipage equipage) {
        // Both item kinds open DetailedActivity with the item as a Serializable under the key
        // DATA.
        Intent intent = new Intent(getActivity(), DetailedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", equipage);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemClicked(Wanted wanted) {
        Intent intent = new Intent(getActivity(), DetailedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", wanted);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSuccess(NetDataEngine.ActionTag tag, Object data) {
        // Other tags are ignored. The cursor is updated before the list is shown, so
        // setLoadingMore reads a cursor already updated from this response.
        switch (tag) {
            case EQUIPAGELIST:
                EquipageListBean equipageListBean = (EquipageListBean) data;
                equipagePage.update(equipageListBean.getPage());
                showEquipage(equipageListBean);
                break;
            case WANTEDLIST:
                WantedListBean wantedListBean = (WantedListBean) data;
                wantedPage.update(wantedListBean.getPage());
                showWanted(wantedListBean);
                break;
        }
    }

    @Override
    public void onFaile(String msg) {
        stopLoad();
        // The retry action reloads whichever list is selected when it is tapped, which may not be
        // the list that failed.
        showError(msg, "重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Only the selected list's cursor is reset and reloaded.
        if (isShowEquipageList) {
            MobclickAgent.onEvent(getContext(), "refreshEquipageList");
            equipagePage.reset();
        } else {
            MobclickAgent.onEvent(getContext(), "refreshWantedList");
            wantedPage.reset();
        }
        loadData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // For example, with equipage selected and its cursor at EOF, reaching the end only stops
        // the spinners; otherwise the next equipage page is requested.
        if (isShowEquipageList ? equipagePage.isEOF() : wantedPage.isEOF()) {
            stopLoad();
        } else
            loadData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        //根据单选框的选项显示对应的悬赏/装备列表
        isShowEquipageList = checkedId == R.id.type_equipage;
        switch (checkedId) {
            case R.id.type_equipage:
                showEquipage(null);
                break;
            case R.id.type_wanted:
                showWanted(null);
                break;
        }
    }
}
