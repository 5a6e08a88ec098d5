/*
 * Implements pull-to-refresh by moving one value: the top margin of the header bar, the first
 * child of this vertical LinearLayout. At minus the header height the header is hidden above the
 * top. Raising the margin toward 0 reveals it, and pushing it below that rest value lifts the
 * whole column, content included, so the footer after the content comes into view.
 * onInterceptTouchEvent decides whether a drag belongs to the content or to this view and records
 * its direction in mPullState. onTouchEvent then drags the margin and, on release, either starts
 * refreshing or springs back; while header or footer is REFRESHING no new pull is taken.
 */
package com.gardatra.egou.shixian;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.util.PixelUtils;

/**
 * Holds one scrolling view. Pulling it down past its top shows a header and, once released past
 * the header's height, calls OnHeaderRefreshListener; pulling it up past its bottom does the same
 * with a footer and OnFooterRefreshListener. The listener ends the refresh with
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * PULL_UP_STATE and PULL_DOWN_STATE are stored only in mPullState; the other three are stored
     * only in mHeaderState and mFooterState.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;

    private View mContentView;
    private View mHeaderView;
    private View mFooterView;
    private ImageView mHeaderImageView;
    private ImageView mFooterImageView;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private TextView mHeaderUpdateTextView;
    private ProgressBar mHeaderProgressBar;
    private ProgressBar mFooterProgressBar;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    /**
     * Direction of the drag being handled, set when isRefreshViewScroll takes a gesture; it starts
     * at 0, which is PULL_UP_STATE.
     */
    private int mPullState;
    /**
     * Last raw screen y seen; each move is measured from it, so the margin follows the finger step
     * by step.
     */
    private int mLastMotionY;
    private int mTouchSlop;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Moves shorter than the system touch slop are left to the content, so taps and small
        // jitters are not taken.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Both bars are 60dp rounded to whole pixels; the footer threshold used below is the sum
        // of the two heights.
        mHeaderViewHeight = (int) (PixelUtils.dp2px(context, 60) + 0.5f);
        mFooterViewHeight = mHeaderViewHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The single scrolling child from the layout must already be at index 0; the header is
        // then inserted before it and the footer appended after it.
        mContentView = getChildAt(0);

        mHeaderImageView = new ImageView(getContext());
        mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        mHeaderProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView = new TextView(getContext());
        mHeaderTextView.setText("下拉刷新");
        mHeaderUpdateTextView = new TextView(getContext());
        mHeaderUpdateTextView.setVisibility(View.GONE);
        LinearLayout headerTexts = new LinearLayout(getContext());
        headerTexts.setOrientation(VERTICAL);
        headerTexts.setGravity(Gravity.CENTER);
        headerTexts.addView(mHeaderTextView);
        headerTexts.addView(mHeaderUpdateTextView);
        mHeaderView = createBar(mHeaderImageView, mHeaderProgressBar, headerTexts);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // The header sits above the top edge until it is pulled into view.
        headerParams.topMargin = -mHeaderViewHeight;
        // Index 0 puts the header above the content, which becomes child 1.
        addView(mHeaderView, 0, headerParams);

        mFooterImageView = new ImageView(getContext());
        mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_up);
        mFooterProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView = new TextView(getContext());
        mFooterTextView.setText("上拉加载更多");
        mFooterView = createBar(mFooterImageView, mFooterProgressBar, mFooterTextView);
        // The footer gets no negative margin; it follows the content in the column and shows only
        // when the header margin goes below its rest value and lifts the column.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
    }

    /**
     * Builds one centred row of icon, progress bar and text. Only one of arrow and spinner is
     * visible at a time, and the spinner gets a copy of the icon's params, so both have the same
     * 10dp right margin.
     */
    private View createBar(ImageView arrow, ProgressBar progressBar, View text) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int margin = (int) (PixelUtils.dp2px(getContext(), 10) + 0.5f);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.rightMargin = margin;
        bar.addView(arrow, iconParams);
        bar.addView(progressBar, new LayoutParams(iconParams));
        bar.addView(text);
        return bar;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw screen coordinates are used so readings stay comparable while this view and its
        // content move under the finger.
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true sends the rest of the gesture to onTouchEvent. The baseline
                // resets here, so the slop already travelled is not added to the first drag step.
                if (isRefreshViewScroll(y - mLastMotionY)) {
                    mLastMotionY = y;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * True when the move pulls past the content's top or bottom, so this view takes the gesture.
     */
    private boolean isRefreshViewScroll(int deltaY) {
        // During a refresh every move is left to the content, and a move within the slop decides
        // nothing yet.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING
                || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        // canScrollVertically(-1) is false when the content is at its top, so a downward move
        // there pulls the header; e.g. deltaY +20 with slop 16 and the list at its first item
        // becomes PULL_DOWN_STATE.
        if (deltaY > 0 && !mContentView.canScrollVertically(-1)) {
            mPullState = PULL_DOWN_STATE;
            return true;
        }
        // Likewise, an upward move with the content at its bottom is taken as a footer pull.
        if (deltaY < 0 && !mContentView.canScrollVertically(1)) {
            mPullState = PULL_UP_STATE;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move shifts the margin by the step since the last event, not by the whole
                // drag.
                int deltaY = y - mLastMotionY;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else {
                    footerPrepareToRefresh(deltaY);
                }
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release only the margin decides; for a header pull, 0 or more means the
                // header is fully shown.
                int topMargin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN_STATE) {
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else {
                    // For a footer pull the margin must reach minus both heights added; e.g. with
                    // both at 120 px, -240 or lower starts loading while -200 springs back to
                    // -120.
                    if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                break;
        }
        // Returns true for every event, so a gesture that reaches this method stays with this
        // view.
        return true;
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // Text and arrow change only when the margin crosses 0; the state checks stop a steady
        // drag from resetting the same text on every move. The arrow turns 180 degrees while a
        // release would refresh and back to 0 when the pull falls short.
        if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderTextView.setText("松开后刷新");
            mHeaderImageView.setRotation(180);
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
            mHeaderTextView.setText("下拉刷新");
            mHeaderImageView.setRotation(0);
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int deltaY) {
        // Uses the same header margin, now negative, against the same combined height as the
        // release check in onTouchEvent, so the label and the release outcome agree.
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
                && mFooterState != RELEASE_TO_REFRESH) {
            mFooterTextView.setText("松开后加载");
            mFooterImageView.setRotation(180);
            mFooterState = RELEASE_TO_REFRESH;
        } else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight
                && mFooterState != PULL_TO_REFRESH) {
            mFooterTextView.setText("上拉加载更多");
            mFooterImageView.setRotation(0);
            mFooterState = PULL_TO_REFRESH;
        }
    }

    /**
     * Moves the header, and everything below it, by a third of the finger's travel. A pull never
     * moves past the header's resting place in the other direction.
     */
    private int changingHeaderViewTopMargin(int deltaY) {
        // The margin moves 0.3 of the finger's step; e.g. margin -120 and a 50 px step give
        // (int)(-120 + 15.0) = -105.
        int newTopMargin = (int) (getHeaderTopMargin() + deltaY * 0.3f);
        if (mPullState == PULL_DOWN_STATE) {
            // Clamping keeps each pull on its own side of rest; e.g. in a header pull, margin -120
            // with a -50 step gives -135, clamped back to -120.
            newTopMargin = Math.max(newTopMargin, -mHeaderViewHeight);
        } else {
            newTopMargin = Math.min(newTopMargin, -mHeaderViewHeight);
        }
        setHeaderTopMargin(newTopMargin);
        return newTopMargin;
    }

    /**
     * Snaps the header fully into view at margin 0 and swaps the arrow for the spinner before
     * calling the listener. The listener must later call onHeaderRefreshComplete; until then the
     * header stays shown and no new pull is taken.
     */
    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        setHeaderTopMargin(0);
        mHeaderImageView.setVisibility(View.GONE);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderTextView.setText("正在刷新...");
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        // Holds the column lifted by exactly one footer height past rest, so the whole footer
        // stays in view while loading.
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mFooterImageView.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterTextView.setText("正在加载...");
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * Hides the header and shows lastUpdated under its text.
     */
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        // Once set, the update line stays visible under the header text on later pulls.
        mHeaderUpdateTextView.setText(lastUpdated);
        mHeaderUpdateTextView.setVisibility(View.VISIBLE);
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderImageView.setRotation(0);
        mHeaderImageView.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView.setText("下拉刷新");
        mHeaderState = PULL_TO_REFRESH;
    }

    public void onFooterRefreshComplete() {
        // Returning the margin to rest lowers the column again, which hides the footer.
        setHeaderTopMargin(-mHeaderViewHeight);
        mFooterImageView.setRotation(0);
        mFooterImageView.setVisibility(View.VISIBLE);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView.setText("上拉加载更多");
        mFooterState = PULL_TO_REFRESH;
    }

    private int getHeaderTopMargin() {
        // The cast relies on the header keeping the LinearLayout params it was added with in
        // onFinishInflate.
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params again requests a new layout, so the changed margin takes effect;
        // editing the object alone would not redraw.
        mHeaderView.setLayoutParams(params);
    }
}
