/*
 * Shows a paged list of gangs in item_gang rows and passes taps to OnItemClickListener: a tap on
 * the row calls onItemClicked and a tap on its apply view calls onApplyClciked. addData clears the
 * list on page 1 or lower and appends later pages. The row and its apply view carry the same
 * GangInfo tag, so onClick reads it once and chooses only the callback, by view id.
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
import com.calvivio.imc.Bean.GangInfo;
import com.calvivio.imc.Bean.GangListBean;
import com.calvivio.imc.R;

import java.util.ArrayList;

/**
 * 帮派列表
 */
public class GangAdapter extends RecyclerView.Adapter<GangAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClicked(GangInfo gangInfo);

        void onApplyClciked(GangInfo gangInfo);
    }

    private Context context;
    private OnItemClickListener listener;
    private ArrayList<GangInfo> gangInfos = new ArrayList<>();

    public GangAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 第一页替换原有数据，之后的页追加
     */
    public void addData(GangListBean bean) {
        if (bean.getPage().getPage() <= 1) {
            gangInfos.clear();
        }
        gangInfos.addAll(bean.getGangInfos());
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gang, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GangInfo gangInfo = gangInfos.get(position);
        Glide.with(context).load(gangInfo.getIcon()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile).into(holder.icon);
        holder.name.setText(gangInfo.getName());
        holder.serverName.setText(gangInfo.getServer());
        // For example, a gang with 12 members shows the main_memberCount text, a space, then 12.
        holder.memberCount.setText(context.getString(R.string.main_memberCount) + " " + gangInfo.getMemberCount());
        holder.slogan.setText(gangInfo.getSlogan());
        // Tags are set on every bind because holders are recycled; without this a tap would report
        // the gang that the row showed before.
        holder.itemView.setTag(R.id.tag_gang, gangInfo);
        holder.apply.setTag(R.id.tag_gang, gangInfo);
    }

    @Override
    public int getItemCount() {
        return gangInfos.size();
    }

    @Override
    public void onClick(View v) {
        GangInfo gangInfo = (GangInfo) v.getTag(R.id.tag_gang);
        if (v.getId() == R.id.apply) {
            listener.onApplyClciked(gangInfo);
        } else {
            listener.onItemClicked(gangInfo);
        }
    }

    /**
     * An inner class so the holder can register the enclosing adapter as its click listener; that
     * one listener serves every row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView serverName;
        TextView memberCount;
        TextView slogan;
        View apply;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            serverName = (TextView) itemView.findViewById(R.id.serverName);
            memberCount = (TextView) itemView.findViewById(R.id.memberCount);
            slogan = (TextView) itemView.findViewById(R.id.slogan);
            apply = itemView.findViewById(R.id.apply);
            // Listeners are attached once per holder, not on each bind, because the tapped
            // GangInfo comes from the tag rather than from the holder's position.
            itemView.setOnClickListener(GangAdapter.this);
            apply.setOnClickListener(GangAdapter.this);
        }
    }
}
