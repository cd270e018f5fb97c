/*
 * Implements an auto-playing image carousel on a ViewPager that wraps around. It holds two extra
 * pages: page 0 repeats the last banner, the final page repeats the first, and the real banners
 * sit in between. `onPageSelected` jumps from a wrap page to its real twin without animation, then
 * updates the dot indicator and title. A Handler timer advances one page every 3000 ms, driven by
 * scroll-state callbacks. Images load through Universal Image Loader, configured in the
 * constructor. A tap opens PostActivity with a Post that carries only the banner's id.
 */
package com.calvivio.imc.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.Banner;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.ui.PostActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * 自定义轮播类
 */
public class MyBanners extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Zero-based index into `mBanners` and the indicator dots for the banner now shown.
     */
    private int lastposition = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ImageView> mViews;
    private ArrayList<Banner> mBanners;
    private ViewPager mPager;
    private LinearLayout mIndicatorLayout, mInfoLayout;
    private TextView mTitle;
    private boolean isFling = false;
    /**
     * Handler message codes: START schedules the next advance, FLING performs it. TIMEINTERVAL is
     * the delay in milliseconds.
     */
    private final int START = 1;
    private final int FLING = 2;
    private final int TIMEINTERVAL = 3000;


    public MyBanners(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initImageLoader();
    }

    public void init(ArrayList<Banner> mUrlList) {
        // The list must hold at least one banner, because the first dot and the first title are
        // read without a size check.
        assert mUrlList != null;
        removeAllViews();

        mBanners = mUrlList;
        View v = mInflater.inflate(R.layout.item_banners, null, false);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mIndicatorLayout = (LinearLayout) v.findViewById(R.id.ll_Indicator);
        mInfoLayout = (LinearLayout) v.findViewById(R.id.ll_Info);
        mTitle = (TextView) v.findViewById(R.id.tv_bannerTitle);
        int width = IMC.getInstance().getScreenWidth();
        // The banner is half the screen width tall, for example 540 px on a 1080 px wide screen.
        int height = (int) (width * 0.5);
        FrameLayout.LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        v.setLayoutParams(mParams);
        addView(v);

        mIndicatorLayout.removeAllViews();
        for (int i = 0; i < mBanners.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(params);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
            mIndicatorLayout.addView(imageView);
        }
        mIndicatorLayout.getChildAt(0).setSelected(true);
        lastposition = 0;

        // Alpha 100 out of 255 leaves the info strip's background partly see-through over the
        // image.
        mInfoLayout.getBackground().setAlpha(100);

        // There is one page per banner plus two wrap pages. With 3 banners there are 5 pages: page
        // 0 shows banner 2, pages 1 to 3 show banners 0 to 2, and page 4 shows banner 0.
        mViews = new ArrayList<ImageView>(mBanners.size() + 2);
        for (int i = 0; i < mBanners.size() + 2; i++) {
            ImageView mImage = new ImageView(mContext);
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mImage.setLayoutParams(imageParams);
            mImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mImage.setOnClickListener(this);
            mViews.add(mImage);
        }
        mPager.setAdapter(new ImageAdapter());
        mPager.setOnPageChangeListener(this);
        // Starts on page 1, the first real banner, so a swipe back reaches wrap page 0.
        mPager.setCurrentItem(1);

        mTitle.setText(mBanners.get(0).getTitle());

        startPlay();
    }

    /**
     * The `isFling` guard keeps a second START from launching a parallel timer chain.
     */
    private void startPlay() {
        if (!isFling) {
            isFling = true;
            mHandler.sendEmptyMessage(START);
        }
    }

    /**
     * Clears the flag and drops any pending advance, so a user drag is not interrupted by an
     * automatic page change.
     */
    private void stopPlay() {
        isFling = false;
        mHandler.removeMessages(FLING);
    }

    /**
     * Cycle: START posts FLING after 3000 ms, and FLING moves to the next page with animation.
     * That scroll reports a settling state, so `stopPlay` runs. When the scroll becomes idle,
     * `startPlay` sends START again, which repeats the loop. The Handler uses the looper of the
     * thread that creates the view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    mHandler.sendEmptyMessageDelayed(FLING, TIMEINTERVAL);
                    break;
                case FLING:
                    int position = mPager.getCurrentItem();
                    position++;
                    mPager.setCurrentItem(position, true);
                    break;
            }
        }
    };


    private DisplayImageOptions options;

    private void initImageLoader() {
        // The loader singleton runs at reduced thread priority, serves the newest requests first
        // (LIFO) and keeps up to 50 MB on disk under MD5-named files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        // A banner placeholder covers empty URLs and failed loads. Images are stored on disk,
        // decoded as RGB_565 (2 bytes per pixel) and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.onloading_banner)
                .showImageOnFail(R.drawable.onloading_banner)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Pages are never removed from the container, so each ImageView is added at most once and
         * then reused.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mViews.get(position);
            // The image is requested only when the view is first added. A page that already has a
            // parent is returned as it is.
            if (imageView.getParent() == null) {
                ImageLoader.getInstance().displayImage(getBannerUrl(position), imageView, options);
                container.addView(imageView, 0);
            }
            return imageView;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Nothing is saved or restored for the pager's page state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Maps a page to a banner, using the same wrap rule as `onClick`. With 3 banners, page 0
         * gives banner 2, page 4 gives banner 0, and page 2 gives banner 1.
         */
        private String getBannerUrl(int position) {
            String url;
            if (position == 0)
                url = mBanners.get(mBanners.size() - 1).getImgUrl();
            else if ((mViews.size() - 1) == position)
                url = mBanners.get(0).getImgUrl();
            else
                url = mBanners.get(position - 1).getImgUrl();
            return url;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        mIndicatorLayout.getChildAt(lastposition).setSelected(false);

        // Wrap pages are mapped to their real twins. With 3 banners, page 0 becomes page 3 and
        // page 4 becomes page 1, and the jump is made without animation. The dot and title index
        // is the real page minus 1: page 3 gives index 2.
        int postion = page;
        if (0 == page)
            postion = mBanners.size();
        else if ((mBanners.size() + 1) == page)
            postion = 1;

        if (page != postion)
            mPager.setCurrentItem(postion, false);

        lastposition = postion - 1;

        mIndicatorLayout.getChildAt(lastposition).setSelected(true);

        mTitle.setText(mBanners.get(lastposition).getTitle());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The idle state resumes auto-play. Dragging or settling stops it.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                startPlay();
                break;
            default:
                stopPlay();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int position = mPager.getCurrentItem();

        // Converts the current page to a banner index with the same rule as `getBannerUrl`. On
        // wrap pages this picks the banner that page displays.
        if (0 == position)
            position = mBanners.size() - 1;
        else if ((mViews.size() - 1) == position)
            position = 0;
        else position--;

        // Only the id is copied into the new Post. PostActivity receives it under the "POST" key.
        Post post = new Post();
        post.setId(mBanners.get(position).getId());
        Intent intent = new Intent(mContext, PostActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("POST", post);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
