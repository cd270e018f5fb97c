/*
 * Binds a paged list of equipage posts into item_publish rows and forwards taps to
 * OnItemClickListener. addData replaces or appends a page and records the gang owner's id.
 * bindOwner compares that id with each poster's id to pick the first or second type_Distinction
 * string. The adapter listens to both the whole row and its owner strip. The row carries its
 * Equipage and the strip its BaseUser as view tags, and onClick tells them apart by view id.
 */
package com.calvivio.imc.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvivio.imc.Bean.BaseUser;
import com.calvivio.imc.Bean.Equipage;
import com.calvivio.imc.Bean.EquipageListBean;
import com.calvivio.imc.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 帮派的装备列表
 */
public class EquipageAdapter extends RecyclerView.Adapter<EquipageAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClicked(Equipage equipage);

        void onUserClicked(BaseUser user);
    }

    private Context context;
    private OnItemClickListener listener;
    private ArrayList<Equipage> equipages = new ArrayList<>();
    /**
     * Replaced on every addData, so all rows, those of earlier pages included, are labelled
     * against the latest id.
     */
    private long ownerId;//帮主的id

    public EquipageAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 第一页替换原有数据，之后的页追加；ownerId是帮主的id，发布者是帮主时标为帮主
     */
    public void addData(EquipageListBean bean, long ownerId) {
        this.ownerId = ownerId;
        // A page number of 1 or below starts over. For example, pages 1, 2, 2 in a row hold the
        // first page plus the second one twice, because appends are not checked for duplicates.
        if (bean.getPage().getPage() <= 1) {
            equipages.clear();
        }
        equipages.addAll(bean.getEquipages());
        // Every row is rebound, as the owner labels can change with ownerId as well as with the
        // list.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_publish, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Equipage equipage = equipages.get(position);
        Glide.with(context).load(equipage.getCover()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile).into(holder.cover);
        holder.name.setText(equipage.getName());
        holder.describe.setText(equipage.getDescribe());
        holder.needCount.setText(context.getString(R.string.detailed_needCount, equipage.getNeedsCount()));
        // A null type, or one outside these three cases, sets no icon.
        if (equipage.getType() != null) {
            switch (equipage.getType()) {
                case EXCHANGE:
                    holder.typeIcon.setImageResource(R.mipmap.ic_type_exchange);
                    break;
                case GIVE:
                    holder.typeIcon.setImageResource(R.mipmap.ic_type_give);
                    break;
                case WANTED:
                    holder.typeIcon.setImageResource(R.mipmap.ic_type_need);
                    break;
            }
        }
        bindOwner(context, holder, equipage.getOwner(), ownerId);
        // Read back in onClick when the row itself is tapped.
        holder.itemView.setTag(R.id.tag_equipage, equipage);
    }

    /**
     * 发布者一栏（装备和悬赏共用）：头像、昵称，发布者是帮主时标为帮主
     */
    static void bindOwner(Context context, ViewHolder holder, BaseUser owner, long ownerId) {
        // With a null owner the texts are left as they were, but the strip's tag below is still
        // set, to null, so a tap reports no user.
        if (owner != null) {
            Glide.with(context).load(owner.getPortrait()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile)
                    .bitmapTransform(new CropCircleTransformation(context)).into(holder.ownerCover);
            holder.ownerName.setText(owner.getNickname());
            String[] distinction = context.getResources().getStringArray(R.array.type_Distinction);
            // For example, with ownerId 7 a poster whose id is 7 gets distinction[0], and a poster
            // with id 9 gets distinction[1].
            holder.ownerDistinction.setText(owner.getId() == ownerId ? distinction[0] : distinction[1]);
        }
        holder.owner.setTag(R.id.tag_user, owner);
    }

    @Override
    public int getItemCount() {
        return equipages.size();
    }

    @Override
    public void onClick(View v) {
        // The owner strip has its own click listener, so a tap on it is reported as a user click
        // rather than as a tap on the row.
        if (v.getId() == R.id.owner) {
            listener.onUserClicked((BaseUser) v.getTag(R.id.tag_user));
        } else {
            listener.onItemClicked((Equipage) v.getTag(R.id.tag_equipage));
        }
    }

    /**
     * Static so bindOwner can fill it without an adapter instance; the listener passed in receives
     * taps on both the row and the owner strip.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView typeIcon;
        TextView name;
        TextView needCount;
        TextView describe;
        View owner;
        ImageView ownerCover;
        TextView ownerName;
        TextView ownerDistinction;

        ViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            typeIcon = (ImageView) itemView.findViewById(R.id.typeIcon);
            name = (TextView) itemView.findViewById(R.id.name);
            needCount = (TextView) itemView.findViewById(R.id.needCount);
            describe = (TextView) itemView.findViewById(R.id.describe);
            owner = itemView.findViewById(R.id.owner);
            ownerCover = (ImageView) itemView.findViewById(R.id.ownerCover);
            ownerName = (TextView) itemView.findViewById(R.id.ownerName);
            ownerDistinction = (TextView) itemView.findViewById(R.id.ownerDistinction);
            itemView.setOnClickListener(listener);
            owner.setOnClickListener(listener);
        }
    }
}
