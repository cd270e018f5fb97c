/*
 * Shows a ranking of users: the first as a featured card with face, badge, post and room counts
 * and name, and the rest as small faces in a horizontal strip. The layout is inflated at
 * construction and stays hidden until showData fills it. The card and every face carry their User
 * as tag, and a click hands that user to IMC and asks the hosting MainActivity to show the user
 * center.
 */
package com.calvivio.imc.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.User;
import com.calvivio.imc.ui.MainActivity;

import java.util.ArrayList;

public class SuperStar extends FrameLayout implements View.OnClickListener{

	private Context mContext;
	private ArrayList<User> mUsers;
	private ArrayList<NetworkImageView> mFaceImage;
	private SuperStarViewHold hold;
	private RelativeLayout mTop1;
	private MainActivity mainActivity;
	public SuperStar(Context context) {
		super(context);
		this.mContext = context;
		hold = new SuperStarViewHold();
		// Stays hidden until showData has users to show.
		setVisibility(View.GONE);
		initView();
	}
	
	/**
	 * users must hold at least one entry, since index 0 is read without a check.
	 */
	public void showData(ArrayList<User> users){
		mUsers = users;
		User user = mUsers.get(0);
		hold.iv_userface.setDefaultImageResId(R.drawable.onloading_face_big);
		hold.iv_userface.setErrorImageResId(R.drawable.onloading_face_big);
		if(user.getHeadImg()!=null && !user.getHeadImg().isEmpty() && !user.getHeadImg().equalsIgnoreCase("null")){
			hold.iv_userface.setImageUrl(user.getHeadImg(), IMC.getInstance().getmImageLoader());
		}
		// 1 shows the server badge and 2 the master badge. Other values show neither; a badge
		// from an earlier call is hidden first.
		hold.tv_rank_server.setVisibility(View.GONE);
		hold.tv_rank_master.setVisibility(View.GONE);
		if(1 == user.getIsServerActor()){
			hold.tv_rank_server.setVisibility(View.VISIBLE);
		}else if(2 == user.getIsServerActor()){
			hold.tv_rank_master.setVisibility(View.VISIBLE);
		}
		
		// Appending an empty string yields a String, so setText never takes its int resource-id
		// overload.
		hold.tv_postcount.setText(user.getTalkNum()+"");
		hold.tv_roomcount.setText(user.getHomeNum()+"");
		hold.tv_username.setText(user.getNike()+"");
		mTop1.setTag(user);
		mTop1.setOnClickListener(this);
		// The strip is built only when there are two or more users; mFaceImage is sized for
		// everyone but the first.
		if(mUsers.size()>1){
			mFaceImage = new ArrayList<NetworkImageView>(users.size()-1);
			showOtherUser();
		}
		setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_superstars, null);
		addView(view);
		mTop1 = (RelativeLayout) view.findViewById(R.id.rl_Top1);
		hold.iv_userface = (NetworkImageView) view.findViewById(R.id.iv_userface);
		hold.hsv_superstars = (HorizontalScrollView) view.findViewById(R.id.hsv_superstars);
		hold.ll_superstars = (LinearLayout) view.findViewById(R.id.ll_superstars);
		hold.tv_postcount = (TextView) view.findViewById(R.id.tv_postcount);
		hold.tv_roomcount = (TextView) view.findViewById(R.id.tv_roomcount);
		hold.tv_username = (TextView) view.findViewById(R.id.tv_username);
		hold.tv_rank_server = (TextView) view.findViewById(R.id.tv_rank_server);
		hold.tv_rank_master = (TextView) view.findViewById(R.id.tv_rank_master);
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stops parents such as a scrolling list from intercepting, so the horizontal strip can
		// scroll; normal dispatch to children still happens.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
	private void showOtherUser(){
		// Starts at 1 because index 0 is the featured user; the faces of an earlier call go first.
		hold.ll_superstars.removeAllViews();
		for(int i = 1;i<mUsers.size(); i++){
			// each face gets its own params so the margins stay per position
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(IMC.dip2px(45), IMC.dip2px(45));
			// Margins are 10 raw pixels on the sides facing neighbours. With 4 users, face 1 gets
			// right 10, face 2 both sides and face 3 left 10. With 2 users the single face takes
			// the first branch.
			if(1 == i){
				lp.setMargins(0, 0, 10, 0);
			}else if(mUsers.size()-1 == i){
				lp.setMargins(10, 0, 0, 0);
			}else{
				lp.setMargins(10, 0, 10, 0);
			}
			NetworkImageView imageView = new NetworkImageView(mContext);
			imageView.setLayoutParams(lp);
			imageView.requestLayout();
			imageView.setDefaultImageResId(R.drawable.onloading_face_small);
			imageView.setErrorImageResId(R.drawable.onloading_face_small);
			// Null and the literal text null leave the placeholder.
			if(mUsers.get(i).getHeadImg()!=null && !mUsers.get(i).getHeadImg().equalsIgnoreCase("null")){
				imageView.setImageUrl(mUsers.get(i).getHeadImg(), IMC.getInstance().getmImageLoader());
				}
			imageView.setOnClickListener(this);
			imageView.setTag(mUsers.get(i));
			hold.ll_superstars.addView(imageView);
			mFaceImage.add(imageView);
		}
		hold.hsv_superstars.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Views without a User tag do nothing, and the cast requires the context passed in to be
		// MainActivity.
		User user = (User) v.getTag();
		if(user != null){
			IMC.getInstance().setShowUserCenter(true,user);
			((MainActivity)mContext).showUserCenter();
		}
	}
	
	/**
	 * Holds the views found once in initView, so showData and showOtherUser reach them without
	 * lookups.
	 */
	class SuperStarViewHold{
		NetworkImageView iv_userface;
		HorizontalScrollView hsv_superstars;
		LinearLayout  ll_superstars;
		TextView tv_postcount;
		TextView tv_roomcount;
		TextView tv_username;
		TextView tv_rank_server;
		TextView tv_rank_master;
	}
}
