package com.calvivio.imc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.imc.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is list position 0,
 * so list positions are one ahead of the adapter's items. Pulling the header down past its height
 * and letting go calls onRefresh; pulling up at the end of the list, or tapping the footer, calls
 * onLoadMore. stopRefresh and stopLoadMore end them.
 */
public class XListView extends ListView {
    /** The header follows the finger at this fraction of the move. */
    private static final float PULL_RATIO = 0.5f;

    private IXListViewListener mListener;
    private TextView mHeaderHint;
    private View mFooterView;
    private TextView mFooterHint;
    private boolean mFooterAdded;
    private final int mTriggerHeight;
    private float mLastY = -1;
    /** How far the finger has pulled up at the end of the list. */
    private float mPullUp;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter, so that it stays the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * The footer shows only while loading more is enabled (its container shrinks to nothing).
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            mFooterHint.setText(mPullLoading ? R.string.xlistview_loading : R.string.xlistview_footer_hint_normal);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    private int getHeaderHeight() {
        return mHeaderHint.getLayoutParams().height;
    }

    private void setHeaderHeight(float height) {
        ViewGroup.LayoutParams params = mHeaderHint.getLayoutParams();
        params.height = (int) Math.max(0, height);
        mHeaderHint.setLayoutParams(params);
        if (!mPullRefreshing) {
            mHeaderHint.setText(params.height > mTriggerHeight ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderHeight(mTriggerHeight);
        mHeaderHint.setText(R.string.xlistview_loading);
        if (null != mListener) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText(R.string.xlistview_loading);
            if (null != mListener) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && 0 == getFirstVisiblePosition()
                        && (deltaY > 0 || getHeaderHeight() > 0)) {
                    // At the top: the header grows with the pull and the list stays at its start.
                    setHeaderHeight(getHeaderHeight() + deltaY * PULL_RATIO);
                    setSelection(0);
                    return true;
                }
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    mPullUp -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && getHeaderHeight() > mTriggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // The list saw no move of this pull, so it ends as a cancel, not a tap on a row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                if (mPullUp > mTriggerHeight / 2) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Receives the pull-to-refresh and load-more requests.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
