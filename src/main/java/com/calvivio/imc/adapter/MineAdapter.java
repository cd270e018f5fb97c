/*
 * Binds a list of Dynamic entries to a list view and picks one of three row layouts for each entry
 * from its view type. show swaps in the whole list and asks the view to redraw. getView reads the
 * entry, switches on its type and hands it to a handler for that type. The handler inflates the
 * layout and stores its TextViews in a holder kept as the view's tag, or reuses the holder of a
 * recycled row, and then writes the entry's fields as text.
 */
package com.calvivio.imc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivio.imc.R;
import com.calvivio.imc.bean.Dynamic;

import java.util.ArrayList;

public class MineAdapter extends BaseAdapter {

	/**
	 * These values come back from getItemViewType, so they must stay in the range 0 to
	 * getViewTypeCount() - 1; the list uses them to index its pools of recycled rows.
	 */
	public static final int TYPE_PUBLISH = 0;
	public static final int TYPE_REPLY = 1;
	public static final int TYPE_MESSAGE = 2;
	public static final int ERROR_TYPE = -1;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Stays null until show is first called, and getCount and getItem treat null as an empty list.
	 */
	private ArrayList<Dynamic> mDynamics;

	public MineAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The new list replaces the old one, so callers pass the full set of entries each time.
	 */
	public void show(ArrayList<Dynamic> dynamics) {
		mDynamics = dynamics;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// One recycle pool for each of TYPE_PUBLISH, TYPE_REPLY and TYPE_MESSAGE.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the entry, so a convertView that the list hands back for this
		// position was built for the same type, and each handler's cast of the tag to its holder
		// class holds.
		Dynamic dynamic = (Dynamic) getItem(position);
		return dynamic.getViewType();
	}

	@Override
	public int getCount() {
		return mDynamics == null ? 0 : mDynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return mDynamics == null ? null : mDynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Dynamic dynamic = (Dynamic) getItem(position);

		if (dynamic != null) {
			// The same type value drives both the dispatch here and getItemViewType, so the layout
			// chosen and the recycle pool used stay in step.
			switch (dynamic.getViewType()) {
				case TYPE_PUBLISH:
					convertView = handlePublish(dynamic, convertView, parent);
					break;
				case TYPE_REPLY:
					convertView = handleReply(dynamic, convertView, parent);
					break;
				case TYPE_MESSAGE:
					convertView = handleMessage(dynamic, convertView, parent);
					break;
				default:
					break;
			}
		}
		return convertView;
	}

	private View handlePublish(Dynamic dynamic, View convertView,
							   ViewGroup parent) {
		PublishViewHolder viewHolder = null;
		// The row is inflated with attachToRoot set to false, so it takes the parent's layout
		// params while the list itself does the attaching.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_dynamic_publish,
					parent, false);
			viewHolder = new PublishViewHolder();
			viewHolder.tv_forum_name = (TextView) convertView
					.findViewById(R.id.tv_forum_name);
			viewHolder.tv_post_replycount = (TextView) convertView
					.findViewById(R.id.tv_post_replycount);
			viewHolder.tv_post_time = (TextView) convertView
					.findViewById(R.id.tv_post_time);
			viewHolder.tv_post_title = (TextView) convertView
					.findViewById(R.id.tv_post_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PublishViewHolder) convertView.getTag();
		}
		// Appending "" turns each value into a String, so a null shows as the text "null" and a
		// number is displayed instead of going to setText(int), which takes a resource id.
		viewHolder.tv_forum_name.setText(dynamic.getForumName() + "");
		viewHolder.tv_post_replycount.setText(dynamic.getReplyNum() + "");
		viewHolder.tv_post_time.setText(dynamic.getInsertTime() + "");
		viewHolder.tv_post_title.setText(dynamic.getTalkTitle() + "");
		return convertView;
	}

	private View handleReply(Dynamic dynamic, View convertView,
							 ViewGroup parent) {
		ReplyViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_dynamic_reply,
					parent, false);
			viewHolder = new ReplyViewHolder();

			viewHolder.tv_forum_name = (TextView) convertView
					.findViewById(R.id.tv_forum_name);
			viewHolder.tv_post_owner = (TextView) convertView
					.findViewById(R.id.tv_post_owner);
			viewHolder.tv_post_replycount = (TextView) convertView
					.findViewById(R.id.tv_post_replycount);
			viewHolder.tv_post_time = (TextView) convertView
					.findViewById(R.id.tv_post_time);
			viewHolder.tv_post_title = (TextView) convertView
					.findViewById(R.id.tv_post_title);
			viewHolder.tv_replay_content = (TextView) convertView
					.findViewById(R.id.tv_replay_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ReplyViewHolder) convertView.getTag();
		}
		viewHolder.tv_forum_name.setText(dynamic.getForumName() + "");
		// Reply rows show the acting user through getUserName, which falls back to the owner's
		// name, while message rows below read getUserName from the entry directly.
		viewHolder.tv_post_owner.setText(getUserName(dynamic) + "");
		viewHolder.tv_post_replycount.setText(dynamic.getReplyNum() + "");
		viewHolder.tv_post_time.setText(dynamic.getInsertTime() + "");
		viewHolder.tv_post_title.setText(dynamic.getTalkTitle() + "");
		viewHolder.tv_replay_content.setText(dynamic.getCont() + "");

		return convertView;
	}

	private View handleMessage(Dynamic dynamic, View convertView,
							   ViewGroup parent) {
		MessageViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_message_reply_by_other, parent, false);
			viewHolder = new MessageViewHolder();
			viewHolder.tv_forum_name = (TextView) convertView
					.findViewById(R.id.tv_forum_name);
			viewHolder.tv_post_owner = (TextView) convertView
					.findViewById(R.id.tv_post_owner);
			viewHolder.tv_post_replycount = (TextView) convertView
					.findViewById(R.id.tv_post_replycount);
			viewHolder.tv_post_time = (TextView) convertView
					.findViewById(R.id.tv_post_time);
			viewHolder.tv_post_title = (TextView) convertView
					.findViewById(R.id.tv_post_title);
			viewHolder.tv_replay_content = (TextView) convertView
					.findViewById(R.id.tv_replay_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) convertView.getTag();
		}
		viewHolder.tv_forum_name.setText(dynamic.getForumName() + "");
		viewHolder.tv_post_owner.setText(dynamic.getUserName() + "");
		viewHolder.tv_post_replycount.setText(dynamic.getReplyNum() + "");
		viewHolder.tv_post_time.setText(dynamic.getInsertTime() + "");
		viewHolder.tv_post_title.setText(dynamic.getTalkTitle() + "");
		viewHolder.tv_replay_content.setText(dynamic.getCont() + "");

		return convertView;
	}

	/**
	 * The holder is filled once when its row is inflated, so recycled rows skip findViewById.
	 */
	class PublishViewHolder {
		private TextView tv_forum_name;
		private TextView tv_post_title;
		private TextView tv_post_time;
		private TextView tv_post_replycount;
	}

	class ReplyViewHolder {
		private TextView tv_forum_name;
		private TextView tv_post_title;
		private TextView tv_post_owner;
		private TextView tv_post_time;
		private TextView tv_post_replycount;
		private TextView tv_replay_content;
	}

	class MessageViewHolder {
		private TextView tv_forum_name;
		private TextView tv_post_title;
		private TextView tv_post_owner;
		private TextView tv_post_time;
		private TextView tv_post_replycount;
		private TextView tv_replay_content;
	}

	/**
	 * Picks the name to show for a reply row.
	 */
	private String getUserName(Dynamic dynamic) {
		// The operator name counts as missing when it is null, empty, or the literal text "null".
		// For example, "null" returns getUserName(), and "Ana" returns "Ana".
		if (dynamic.getOperUserName() == null || dynamic.getOperUserName().equals("") || dynamic.getOperUserName().equals("null")) {
			return dynamic.getUserName();
		} else {
			return dynamic.getOperUserName();
		}
	}

}
