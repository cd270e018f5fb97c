/*
 * Lists the messages left under an equipage or reward post. Each item_message row shows the
 * writer's circular portrait and nickname, the content, and the time formatted as yyyy-MM-dd
 * HH:mm. addData resets the list on page 1 or lower and appends later pages. Only the portrait is
 * clickable; its tag holds the writer, and onClick hands that user to onUserClicked.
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
import com.calvivio.imc.Bean.ExchangeMessage;
import com.calvivio.imc.Bean.MessageListBean;
import com.calvivio.imc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 装备/悬赏下的留言列表
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onUserClicked(BaseUser user);
    }

    private Context context;
    private OnItemClickListener listener;
    private ArrayList<ExchangeMessage> messages = new ArrayList<>();
    /**
     * Created once and reused for every row that is bound.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public MessageAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 第一页替换原有数据，之后的页追加
     */
    public void addData(MessageListBean bean) {
        if (bean.getPage().getPage() <= 1) {
            messages.clear();
        }
        messages.addAll(bean.getMessages());
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExchangeMessage message = messages.get(position);
        BaseUser user = message.getUser();
        // Without a user, the portrait and nickname are left as they were and the portrait tag
        // below becomes null, so a tap passes null to onUserClicked.
        if (user != null) {
            Glide.with(context).load(user.getPortrait()).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile)
                    .bitmapTransform(new CropCircleTransformation(context)).into(holder.portrait);
            holder.nickname.setText(user.getNickname());
        }
        holder.content.setText(message.getContent());
        // java.util.Date takes milliseconds since the epoch. For example, a time of 0 prints as
        // 1970-01-01 08:00 in a UTC+8 zone.
        holder.time.setText(format.format(new Date(message.getTime())));
        holder.portrait.setTag(R.id.tag_user, user);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onClick(View v) {
        listener.onUserClicked((BaseUser) v.getTag(R.id.tag_user));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        TextView nickname;
        TextView content;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.portrait);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            // Only the portrait listens, so a tap elsewhere on a row does nothing.
            portrait.setOnClickListener(MessageAdapter.this);
        }
    }
}
