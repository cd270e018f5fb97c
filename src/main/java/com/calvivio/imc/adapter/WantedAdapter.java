/*
 * Feeds pages of Wanted items into a RecyclerView, reusing the item layout and view holder of
 * EquipageAdapter. addData fills the list and records the owner id, which onBindViewHolder passes
 * to EquipageAdapter.bindOwner along with each row's publisher. Each bound row is tagged with its
 * Wanted. The adapter hands itself to every holder it creates, and onClick sends clicks back out
 * through OnItemClickListener.
 */
package com.calvivio.imc.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.calvivio.imc.Bean.BaseUser;
import com.calvivio.imc.Bean.Wanted;
import com.calvivio.imc.Bean.WantedListBean;
import com.calvivio.imc.R;

import java.util.ArrayList;

/**
 * 悬赏列表
 */
public class WantedAdapter extends RecyclerView.Adapter<EquipageAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClicked(Wanted wanted);

        void onUserClicked(BaseUser user);
    }

    private Context context;
    private OnItemClickListener listener;
    private ArrayList<Wanted> wanteds = new ArrayList<>();
    private long ownerId;//帮主的id

    public WantedAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 第一页替换原有数据，之后的页追加；ownerId是帮主的id，发布者是帮主时标为帮主
     */
    public void addData(WantedListBean bean, long ownerId) {
        // Stored before notifyDataSetChanged so every row rebinds with the newest owner id,
        // including rows kept from earlier pages.
        this.ownerId = ownerId;
        // Page numbers 0 and 1 both clear the list, so a reload from page 1 replaces it, while
        // page 2 and later append.
        if (bean.getPage().getPage() <= 1) {
            wanteds.clear();
        }
        wanteds.addAll(bean.getWanteds());
        notifyDataSetChanged();
    }

    @Override
    public EquipageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_publish, parent, false);
        // The adapter passes itself so the holder can report clicks to onClick below.
        return new EquipageAdapter.ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(EquipageAdapter.ViewHolder holder, int position) {
        Wanted wanted = wanteds.get(position);
        Glide.with(context).load(wanted.getCover()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile).into(holder.cover);
        holder.typeIcon.setImageResource(R.mipmap.ic_wanted_normal);
        holder.name.setText(wanted.getGameId());
        holder.describe.setText(wanted.getDescribe());
        holder.needCount.setText(context.getString(R.string.detailed_needCount, wanted.getNeedCount()));
        EquipageAdapter.bindOwner(context, holder, wanted.getOwner(), ownerId);
        // onClick casts the tag of any clicked view other than the owner view to Wanted, so the
        // clicked view needs this tag.
        holder.itemView.setTag(R.id.tag_wanted, wanted);
    }

    @Override
    public int getItemCount() {
        return wanteds.size();
    }

    @Override
    public void onClick(View v) {
        // A click on the owner view reports the BaseUser held under tag_user; every other click
        // counts as a row click.
        if (v.getId() == R.id.owner) {
            listener.onUserClicked((BaseUser) v.getTag(R.id.tag_user));
        } else {
            listener.onItemClicked((Wanted) v.getTag(R.id.tag_wanted));
        }
    }
}
