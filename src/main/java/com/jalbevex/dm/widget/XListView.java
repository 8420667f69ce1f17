/*
 * A ListView with a pull-down header that triggers a refresh and a footer that triggers loading
 * more, by pull-up or click. Touch moves grow the header's height or the footer's bottom margin by
 * the finger distance divided by 1.8. On release, a header taller than its content or a margin
 * over 50 starts onRefresh or onLoadMore. A Scroller then animates both back over 400 ms, stepped
 * from computeScroll. Callers end each phase with stopRefresh or refresh, and with stopLoadMore.
 */
package com.jalbevex.dm.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalbevex.dm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XListView
        extends ListView implements AbsListView.OnScrollListener {
    /**
     * Holds the raw Y of the previous touch event, or -1 when no gesture is tracked; it is reset
     * on every release.
     */
    private float lastY = -1.0F;

    private Scroller scroller;

    private AbsListView.OnScrollListener userScrollListener;

    private XListViewHeader headerView;

    private XListViewFooter footerView;

    private boolean pullRefreshEnabled = true;

    private boolean pullLoadEnabled;

    /**
     * True from a qualifying release until stopRefresh. While it is set, drags don't change the
     * header state and the header only shrinks back to headerContentHeight.
     */
    private boolean refreshing = false;
    private boolean loadingMore;
    RelativeLayout headerContent;
    private TextView headerTime;
    private int totalItemCount;
    /**
     * Set by HeaderHeightListener and 0 before the first layout, so until then any visible header
     * height counts as past the threshold.
     */
    int headerContentHeight;
    // 0 while the header is scrolling back, 1 while the footer is
    private int scrollTarget;
    /**
     * Makes repeated setAdapter calls add the footer only once.
     */
    private boolean footerAdded = false;
    private XListViewListener listener;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Adds delta to the header's height, which the header clamps at 0. Unless refreshing, it picks
     * release-ready (1) above headerContentHeight and normal (0) otherwise; for example, 120
     * against 100 gives 1. setSelection(0) keeps the header in view while it grows.
     */
    private void updateHeaderHeight(float delta) {
        // The (int) cast truncates, so a 5-pixel move, damped to 2.77, adds 2.
        this.headerView.setVisiableHeight((int) delta + this.headerView.getVisiableHeight());
        if ((this.pullRefreshEnabled) && (!this.refreshing)) {
            if (this.headerView.getVisiableHeight() > this.headerContentHeight) {
                this.headerView.setState(1);
            } else {
                this.headerView.setState(0);
            }
        }
        setSelection(0);
    }

    private void init(Context context) {
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        // This goes through super because this class's own setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);
        this.headerView = new XListViewHeader(context);
        this.headerContent = ((RelativeLayout) this.headerView.findViewById(R.id.xlistview_header_content));
        this.headerTime = ((TextView) this.headerView.findViewById(R.id.xlistview_header_time));
        addHeaderView(this.headerView);
        this.footerView = new XListViewFooter(context);

        // The header's content height is unknown until layout, so it is read in a global layout
        // callback.
        this.headerView.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderHeightListener(this));
    }

    /**
     * Works like updateHeaderHeight for the footer, but the state is chosen from the new margin
     * before it is applied. If the result is negative, setBottomMargin drops it and the old margin
     * stays.
     */
    private void updateFooterMargin(float delta) {
        int margin = (int) delta + this.footerView.getBottomMargin();
        if ((this.pullLoadEnabled) && (!this.loadingMore)) {
            if (margin > 50) {
                this.footerView.setState(1);
            } else {
                this.footerView.setState(0);
            }
        }
        this.footerView.setBottomMargin(margin);
    }

    /**
     * Only an XListViewScrollListener hears about header drags and reset animations; plain
     * listeners get only the forwarded scroll events.
     */
    private void notifyScrollListener() {
        if ((this.userScrollListener instanceof XListViewScrollListener)) {
            ((XListViewScrollListener) this.userScrollListener).onListViewScrolled(this);
        }
    }

    /**
     * Animates the header to 0 when idle, or to headerContentHeight when refreshing and pulled
     * beyond it; refreshing at 150 with content 100 scrolls by -50. It does nothing when the
     * header is already hidden, or when it is refreshing and no taller than its content.
     */
    final void resetHeaderHeight() {
        int height = this.headerView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        if ((this.refreshing) && (height <= this.headerContentHeight)) {
            return;
        }
        int finalHeight = 0;
        if ((this.refreshing) && (height > this.headerContentHeight)) {
            finalHeight = this.headerContentHeight;
        }
        this.scrollTarget = 0;
        this.scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    /**
     * A margin of 80 scrolls by -80 to 0 over 400 ms; a margin of 0 starts nothing.
     */
    private void resetFooterHeight() {
        int bottomMargin = this.footerView.getBottomMargin();
        if (bottomMargin > 0) {
            this.scrollTarget = 1;
            this.scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * Does nothing while a load is still running, so each load calls onLoadMore once.
     */
    final void startLoadMore() {
        if (this.loadingMore) {
            return;
        }
        this.loadingMore = true;
        this.footerView.setState(2);
        if (this.listener != null) {
            this.listener.onLoadMore();
        }
    }

    /**
     * Clears the flag before resetHeaderHeight, so the header collapses fully to 0 instead of
     * stopping at headerContentHeight.
     */
    public void stopRefresh() {
        if (this.refreshing) {
            this.refreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * Only clears the flag and resets the footer text; the margin is animated back on release.
     */
    public void stopLoadMore() {
        if (this.loadingMore) {
            this.loadingMore = false;
            this.footerView.setState(0);
        }
    }

    /**
     * Ends a pull refresh once its load has answered: the header closes and shows the time.
     */
    public void refresh() {
        stopRefresh();
        updateRefreshTime();
    }

    /**
     * Shows the current time as the header's last refresh time.
     */
    public void updateRefreshTime() {
        // HH:mm gives a 24-hour time such as 09:30, in the default locale and time zone.
        setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
    }

    /**
     * This does not turn pulling off, so a later pull or click past the threshold still calls
     * startLoadMore.
     */
    public void setNoMoreData() {
        this.footerView.setState(3);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its current value to the header height or
        // footer margin and asks for another frame. The loop ends when computeScrollOffset returns
        // false.
        if (this.scroller.computeScrollOffset()) {
            if (this.scrollTarget == 0) {
                this.headerView.setVisiableHeight(this.scroller.getCurrY());
            } else {
                this.footerView.setBottomMargin(this.scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    /**
     * The list keeps listening itself; the caller's listener gets every event passed on.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.userScrollListener = scrollListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for the last-row checks in onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (this.userScrollListener != null)
            this.userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.userScrollListener != null)
            this.userScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // lastY is still -1 if the down event was missed, so the first move then starts from its
        // own position with a delta of 0.
        if (this.lastY == -1.0F) {
            this.lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            // Covers every action except down and move, for example up and cancel.
            default:
                this.lastY = -1.0F;
                // On release at the top, a header taller than its content starts a refresh. The
                // collapse is delayed 200 ms either way.
                if (getFirstVisiblePosition() == 0) {
                    if ((this.pullRefreshEnabled) && (this.headerView.getVisiableHeight() > this.headerContentHeight)) {
                        this.refreshing = true;
                        this.headerView.setState(2);
                        if (this.listener != null) {
                            this.listener.onRefresh();
                        }
                    }
                    new Handler().postDelayed(new ResetHeaderTask(this), 200L);
                }

                // On release at the bottom, a margin over 50 starts a load, and the footer always
                // animates back. When the whole list fits on screen, both blocks can run on one
                // release.
                if (getLastVisiblePosition() == this.totalItemCount - 1) {
                    if ((this.pullLoadEnabled) && (this.footerView.getBottomMargin() > 50)) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                this.lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With the 1.8 damping, a 90-pixel drag moves the header by 50. The header wins
                // while the first row is visible and it is open or the finger moves down;
                // otherwise, at the last row, the sign is flipped so pulling up grows the margin.
                float deltaY = ev.getRawY() - this.lastY;
                this.lastY = ev.getRawY();
                if ((getFirstVisiblePosition() == 0) && ((this.headerView.getVisiableHeight() > 0) || (deltaY > 0.0F))) {
                    updateHeaderHeight(deltaY / 1.8F);
                    notifyScrollListener();
                } else if ((getLastVisiblePosition() == this.totalItemCount - 1) && ((this.footerView.getBottomMargin() > 0) || (deltaY < 0.0F))) {
                    updateFooterMargin(-deltaY / 1.8F);
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling goes on alongside the pull
        // handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!this.footerAdded) {
            this.footerAdded = true;
            addFooterView(this.footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * Disabling collapses the footer content and removes its click listener. Enabling clears
     * loadingMore, resets the footer to normal and installs a FooterClickListener.
     */
    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnabled = enable;
        if (!this.pullLoadEnabled) {
            this.footerView.hideContent();
            this.footerView.setOnClickListener(null);
        } else {
            this.loadingMore = false;
            this.footerView.showContent();
            this.footerView.setState(0);

            this.footerView.setOnClickListener(new FooterClickListener(this));
        }
    }

    /**
     * INVISIBLE keeps the content's space. The header can still be dragged, but release checks
     * pullRefreshEnabled, so no refresh starts.
     */
    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnabled = enable;
        if (!this.pullRefreshEnabled)
            this.headerContent.setVisibility(View.INVISIBLE);
        else
            this.headerContent.setVisibility(View.VISIBLE);
    }

    public void setRefreshTime(String time) {
        this.headerTime.setText(time);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public interface XListViewScrollListener extends AbsListView.OnScrollListener {
        void onListViewScrolled(View view);
    }

    /**
     * onRefresh fires once per qualifying pull release; onLoadMore fires once per startLoadMore
     * that finds no load running.
     */
    public interface XListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }
}
