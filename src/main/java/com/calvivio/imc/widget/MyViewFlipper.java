/*
 * Shows banners as full-width image pages that flip every three seconds and respond to swipes and
 * taps. init builds one image view per banner, loads each image once, reports the first page to
 * the listener and starts the timer. Every touch is fed to a GestureDetector: a tap opens the post
 * of the shown banner, and a long enough, mostly horizontal fling flips one page with the timer
 * paused. showNext and showPrevious report page indices to the listener before animating.
 */
package com.calvivio.imc.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.Banner;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.ui.PostActivity;

import java.util.ArrayList;

public class MyViewFlipper extends ViewFlipper implements android.view.GestureDetector.OnGestureListener{
	private DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics() ;
	/**
	 * Minimum horizontal travel for a fast fling to flip. densityDpi is dots per inch, so this is
	 * 0.408 inch, about 65 px at 160 dpi.
	 */
	private float JUDGE_DISTANCE = (float) (0.408 * mDisplayMetrics.densityDpi)  ;//gesture judgments flip rolling distance
	/**
	 * Travel that flips at any speed: 0.816 inch, about 131 px at 160 dpi.
	 */
	private float TRIGGER_DISTANCE = (float) (0.816 * mDisplayMetrics.densityDpi);//a definite distance
	private int TRIGGER_SPEED = 200 ;
	private static final int FILP_INTERVAL = 3000 ;//auto flip interval

	private boolean isReady = true ;
	
	private boolean isDraging = false ;
	private boolean isSlipping = false ;
	private onViewFlipping mOnViewFlipping = null ;
	private Animation mLeftIn ;
	private Animation mLeftOut ;
	private Animation mRightIn ;
	private Animation mRightOut ;
	private Context mContext ;

	private ImageLoader mLoader ;
	private GestureDetector mGestureDetector  ;
	private int size;
	private ArrayList<NetworkImageView> mBannerViews ;
	private ArrayList<Banner> mBannerList ;
	private String TAG = "MyViewFlipper" ;
	/**
	 * Must be set before init, showNext or showPrevious run, since they call the listener without
	 * a null check.
	 */
	public void setOnViewFlippingListener (onViewFlipping listener){
		mOnViewFlipping = listener ;
	}
	public MyViewFlipper(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(this) ;
		this.mContext = context ;
	}
	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context ;
		mGestureDetector = new GestureDetector(this) ;
	}
	
	public void init(ArrayList<Banner> banners) {
		if(banners != null && banners.size()>0){

			mLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
			mLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
			mRightIn = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
			mRightOut = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
			mBannerList = banners ;
			size = mBannerList.size();
			mLoader = IMC.getInstance().getmImageLoader();
			// Banner height is half the screen width.
			int height = (int) (0.5*IMC.getInstance().getScreenWidth());
			FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

			mBannerViews = new ArrayList<NetworkImageView>(size);
			// Rebuilds from scratch, so calling init again replaces the children and child index i
			// keeps matching mBannerList index i.
			removeAllViews() ;
			for (int i = 0; i < size; i++) {
				NetworkImageView  view = new NetworkImageView(mContext) ;
				view.setLayoutParams(mParams);
				view.setClickable(true);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mGestureDetector.onTouchEvent(event) ;
						return false;
					}
				});
				mBannerViews.add(view) ;
				addView(view) ;
			}
			// Reports the first page as both from and to, so the listener can mark the start
			// before any flip.
			mOnViewFlipping.onViewFlipping(0, 0); 
			loadBanner();
			setFlipInterval(FILP_INTERVAL);
			startFlipping();
		}
		
	}
	@Override
	public void showNext() {
		// The wrapped target is computed only for the listener, since the parent class wraps on
		// its own. With 3 banners on page 2, to becomes 0. The ViewFlipper timer also calls this
		// method, so auto flips are reported too.
		int from =getDisplayedChild() ;
		int to = from+1 ;
		if(to == size){
			to = 0 ;
		}
		mOnViewFlipping.onViewFlipping( from ,to) ;
		setInAnimation(mLeftIn);
		setOutAnimation(mLeftOut);
		super.showNext();
	}
	@Override
	public void showPrevious() {
		// Wraps backward: on page 0 of 3 the target is 2.
		int from =getDisplayedChild() ;
		int to = from-1 ;
		if(to <0){
			to = size-1 ;
		}
		mOnViewFlipping.onViewFlipping( from ,to) ;
		setInAnimation(mRightIn);
		setOutAnimation(mRightOut);
		super.showPrevious();
	}
	
	private void loadBanner(){
		for (int i = 0; i < mBannerViews.size(); i++) {
			NetworkImageView  mImageView = mBannerViews.get(i);
			// A tag marks a view already set up, so each view gets its banner and image request
			// only once. The tag is set even without a usable URL, which leaves the placeholder
			// shown.
			if(mImageView.getTag() == null){
				mImageView.setDefaultImageResId(R.drawable.onloading_banner);
				mImageView.setErrorImageResId(R.drawable.onloading_banner);
				// Null, empty and the literal text null in any case are skipped.
				if(mBannerList.get(i)!=null && mBannerList.get(i).getImgUrl()!= null && !mBannerList.get(i).getImgUrl().isEmpty() && !mBannerList.get(i).getImgUrl().equalsIgnoreCase("null")){
					mImageView.setImageUrl(mBannerList.get(i).getImgUrl(),mLoader);
				}
				mImageView.setTag(mBannerList.get(i));
				
			}
		}
	}
	public interface onViewFlipping{
		 void onViewFlipping(int from, int to) ; 
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Keeps scrolling parents from taking the gesture. super is not called, so all touch
		// handling runs through the gesture detector, and returning true claims the whole event
		// stream.
		getParent().requestDisallowInterceptTouchEvent(true);
		mGestureDetector.onTouchEvent(ev) ;
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The child index matches the banner index because init adds views in list order. Only the
		// id is copied into the Post passed under the key POST.
		if(e.getAction() == MotionEvent.ACTION_UP){
			Post post = new Post();
			post.setId(mBannerList.get(getDisplayedChild()).getId());
			Intent intent = new Intent(mContext,PostActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("POST", post);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = mBannerViews.get(getDisplayedChild()) ;
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float xFrom = e1.getX();
		float xTo = e2.getX();
		float yFrom = e1.getY();
		float yTo = e2.getY();
		
		float tx = Math.abs(xFrom-xTo);
		float ty = Math.abs(yFrom-yTo);
		Log.e(TAG, "velocityX="+velocityX);
		// Travel past JUDGE_DISTANCE needs more than 100 px/s of speed, and travel past
		// TRIGGER_DISTANCE needs none. At 160 dpi, an 80 px swipe at 500 px/s passes, and a 70 px
		// swipe at 50 px/s does not.
		if(tx>JUDGE_DISTANCE && Math.abs(velocityX) > 100 || tx>TRIGGER_DISTANCE){
			isSlipping = true ;
			// only mostly horizontal flings flip the banner
			if(tx>(2*ty)){
				// A right-to-left swipe shows the next page; 80 px across with 30 px of drift
				// qualifies because 80 > 60. The timer is stopped and restarted so the next auto
				// flip comes a full interval later.
				if(xFrom>xTo){
					stopFlipping();
					showNext() ;
					isSlipping= false ;
					startFlipping();
				}else{
					isSlipping = true ;
					stopFlipping() ;
					showPrevious() ;
					isSlipping= false ;
					startFlipping();
				}
				return true ;
			}
		}
		return false;
	}
}
