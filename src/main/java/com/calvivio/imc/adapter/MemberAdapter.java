/*
 * Lists a gang's members in item_member rows, each with a circular portrait, the nickname and the
 * member's own distinction text, and reports row taps to OnItemClickListener with that member.
 * addData resets the list on page 1 or lower and appends later pages. Each row's tag holds its
 * BaseUser, which onClick reads back.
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
import com.calvivio.imc.Bean.MemberListBean;
import com.calvivio.imc.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 帮派成员列表
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClicked(BaseUser user);
    }

    private Context context;
    private OnItemClickListener listener;
    private ArrayList<BaseUser> members = new ArrayList<>();

    public MemberAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 第一页替换原有数据，之后的页追加
     */
    public void addData(MemberListBean bean) {
        // For example, loading page 1 and then page 2 keeps both, while a refresh that returns
        // page 1 drops everything held before adding it.
        if (bean.getPage().getPage() <= 1) {
            members.clear();
        }
        members.addAll(bean.getMembers());
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseUser user = members.get(position);
        Glide.with(context).load(user.getPortrait()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile)
                .bitmapTransform(new CropCircleTransformation(context)).into(holder.portrait);
        holder.nickname.setText(user.getNickname());
        // Unlike the equipage list, the distinction comes from the member itself, not from
        // comparing ids with the gang owner.
        holder.distinction.setText(user.getDistinction());
        holder.itemView.setTag(R.id.tag_user, user);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onClick(View v) {
        // Each row's tag is refreshed on bind, so the listener gets the member that the row
        // currently shows.
        listener.onItemClicked((BaseUser) v.getTag(R.id.tag_user));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        TextView nickname;
        TextView distinction;

        ViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.portrait);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            distinction = (TextView) itemView.findViewById(R.id.distinction);
            itemView.setOnClickListener(MemberAdapter.this);
        }
    }
}
