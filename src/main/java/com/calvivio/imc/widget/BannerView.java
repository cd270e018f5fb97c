/*
 * Shows a flipping banner with a row of dot indicators, and stays hidden until the flipper reports
 * in. The constructor inflates the layout, registers this view as the flipper's listener and sets
 * the view to GONE. `init` hands the banners to the flipper and adds one dot per banner. The
 * flipper then calls back `onViewFlipping`, which either moves the dot selection or makes the
 * banner visible. `init` must run before any callback with differing positions, because the dots
 * only exist after it.
 */
package com.calvivio.imc.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.Banner;

import java.util.ArrayList;

public class BannerView extends FrameLayout implements MyViewFlipper.onViewFlipping {
    private String TAG = "Banner";
    private View mView;
    private Context mContext;
    private LayoutInflater mInflater;

    private MyViewFlipper mBannerFlipper;
    private LinearLayout mIndicatorLayout;
    private ImageLoader mLoader;
    private int position;
    private int size;
    private static final int SHOW_PREVIOUS = 0;
    private static final int SHOW_NEXT = 1;
    private static final int SHOW_PAUSE = 2;

    private FrameLayout.LayoutParams mParams ;

    public BannerView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLoader = IMC.getInstance().getmImageLoader();

        // Inflated with no parent, so the root's layout params are not applied. `addView` below
        // gives it the FrameLayout defaults instead.
        mView = LayoutInflater.from(context).inflate(R.layout.item_ads,null,false);
        mBannerFlipper =(MyViewFlipper)mView.findViewById(R.id.vf_banner);
        mBannerFlipper.setOnViewFlippingListener(this);
        mIndicatorLayout = (LinearLayout) mView.findViewById(R.id.ll_top_position);


        mIndicatorLayout.removeAllViews();

        removeAllViews();
        addView(mView);
        // Hidden from the start. Only `onViewFlipping`, called with equal old and new positions,
        // makes it visible.
        setVisibility(GONE);
    }

    public void init(ArrayList<Banner> urls){

        // An empty list leaves the flipper, the dots and the visibility untouched.
        if (0 < urls.size()){
            mBannerFlipper.init(urls);
            for (int i = 0; i < urls.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(params);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
                mIndicatorLayout.addView(imageView);
            }
            // The first dot starts selected. Later positions from the flipper index into these
            // dots, so they must lie between 0 and the banner count minus 1.
            mIndicatorLayout.getChildAt(0).setSelected(true);
        }
    }



    /**
     * Two different positions move the selection from the old dot to the new one. Equal positions
     * only reveal the view.
     */
    @Override
    public void onViewFlipping(int oldpos, int newpos) {
        if (oldpos != newpos) {
            mIndicatorLayout.getChildAt(oldpos).setSelected(false);
            mIndicatorLayout.getChildAt(newpos).setSelected(true);
        }else {
            setVisibility(VISIBLE);
        }
    }
}
