package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for the pull-to-refresh library (not available to this build), written from this app's calls only.
// A pull down at the top refreshes from the header, a pull up at the end from the footer.
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only three modes exist here, while the library's Mode also has DISABLED and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mTouchSlop;
    private final float mReleaseDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private float mDownY;
    /** 正在拉动的一端 / 正在刷新的一端, null 表示没有 */
    private LoadingLayout mPulling;
    private LoadingLayout mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseDistance = 60 * getResources().getDisplayMetrics().density;
        mHeader = new LoadingLayout(context, "下拉刷新", "正在刷新...", "松开刷新");
        mFooter = new LoadingLayout(context, "上拉加载", "正在加载...", "松开加载");
        mRefreshableView = createRefreshableView(context, mHeader);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** header 由子类放进可刷新的 View 的顶端 */
    abstract T createRefreshableView(Context context, View header);

    abstract boolean isReadyForPullStart();

    abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeader.mPullLabel = label;
                if (includeEnd) mFooter.mPullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeader.mRefreshingLabel = label;
                if (includeEnd) mFooter.mRefreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeader.mReleaseLabel = label;
                if (includeEnd) mFooter.mReleaseLabel = label;
            }
        };
    }

    /** 刷新是从顶部下拉开始的 */
    public boolean isShownHeader() {
        return mRefreshing == mHeader;
    }

    /** 刷新是从底部上拉开始的 */
    public boolean isShownFooter() {
        return mRefreshing == mFooter;
    }

    /**
     * Hides both labels at once, while the library scrolls the loading layout back out of view.
     */
    public void onRefreshComplete() {
        mRefreshing = null;
        mHeader.show(null);
        mFooter.show(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRefreshing == null) {
            float dy = ev.getY() - mDownY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    mPulling = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mPulling == null) {
                        if (dy > mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                            mPulling = mHeader;
                        } else if (-dy > mTouchSlop && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                            mPulling = mFooter;
                        }
                    }
                    if (mPulling != null) {
                        mPulling.show(pulled(dy) ? mPulling.mReleaseLabel : mPulling.mPullLabel);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPulling != null) {
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled(dy)) {
                            mRefreshing = mPulling;
                            mRefreshing.show(mRefreshing.mRefreshingLabel);
                            if (mOnRefreshListener != null) {
                                mOnRefreshListener.onRefresh(this);
                            }
                        } else {
                            mPulling.show(null);
                        }
                        mPulling = null;
                    }
                    break;
            }
        }
        // Every event still goes on to the list, even during a pull, whereas the library
        // intercepts the gesture once a pull starts and slides the header or footer into view
        // itself.
        return super.dispatchTouchEvent(ev);
    }

    private boolean pulled(float dy) {
        return (mPulling == mHeader ? dy : -dy) > mReleaseDistance;
    }

    /** 头部/尾部的提示行: 不拉动时高度为0 */
    static class LoadingLayout extends FrameLayout {
        final TextView mLabel;
        CharSequence mPullLabel;
        CharSequence mRefreshingLabel;
        CharSequence mReleaseLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence refreshing, CharSequence release) {
            super(context);
            mPullLabel = pull;
            mRefreshingLabel = refreshing;
            mReleaseLabel = release;
            mLabel = new TextView(context);
            mLabel.setGravity(Gravity.CENTER);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            mLabel.setPadding(0, padding, 0, padding);
            mLabel.setVisibility(GONE);
            addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Shows the label by switching its visibility at once, with none of the library's
         * scrolling of the loading layout into view.
         */
        void show(CharSequence label) {
            mLabel.setText(label);
            mLabel.setVisibility(label == null ? GONE : VISIBLE);
        }
    }
}
