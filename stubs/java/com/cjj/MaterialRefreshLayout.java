// Stand-in for MaterialRefreshLayout 1.3.0 com.cjj.MaterialRefreshLayout (finishRefresh/finishRefreshLoadMore under the shrunk names e, f the callers use).
package com.cjj;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh frame around one scrolling child (the list). Pulling down while the list is at
 * its top, or up while it is at its end with load-more on, drags the list; letting go past the
 * trigger distance holds it there with a spinner and calls the listener's {@code a} (refresh) or
 * {@code b} (load more) until {@link #e()} or {@link #f()} ends it. The spinner gets a white disc
 * behind it when the progress background is on; arrow and wave are drawings this stand-in does
 * not have, so their switches are only kept.
 */
public class MaterialRefreshLayout extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int triggerOffset;
    private final int maxOffset;
    private final ProgressBar header;
    private final ProgressBar footer;

    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean showArrow = true;
    private boolean showProgressBg = true;
    private boolean waveShow = true;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private int direction;          // +1 pulling down, -1 pulling up
    private float downY;
    private float dragStartY;
    private float offset;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerOffset = dp(56);
        maxOffset = dp(120);
        header = spinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = spinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void setShowArrow(boolean show) {
        showArrow = show;
    }

    public void setShowProgressBg(boolean show) {
        showProgressBg = show;
    }

    public void setWaveShow(boolean show) {
        waveShow = show;
    }

    /** Turns pull-up load-more on or off. */
    public void setLoadMore(boolean enabled) {
        loadMore = enabled;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** finishRefresh: ends a pull-down refresh and lets the list back. */
    public void e() {
        refreshing = false;
        header.setVisibility(GONE);
        settle();
    }

    /** finishRefreshLoadMore: ends a pull-up load-more and lets the list back. */
    public void f() {
        loadingMore = false;
        footer.setVisibility(GONE);
        settle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content() == null || refreshing || loadingMore) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDrag(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content() == null || refreshing || loadingMore) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDrag(ev.getY())) return true;
                float pulled = (ev.getY() - dragStartY) * direction * DRAG_RATE;
                offset = Math.max(0, Math.min(maxOffset, pulled));
                content().setTranslationY(direction * offset);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (offset >= triggerOffset) start();
                    else settle();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle();
                return true;
        }
        return true;
    }

    /** Begins a drag when the finger has moved past the slop toward an edge the list cannot scroll past. */
    private boolean startDrag(float y) {
        View list = content();
        float dy = y - downY;
        if (dy > touchSlop && !list.canScrollVertically(-1)) {
            direction = 1;
        } else if (dy < -touchSlop && loadMore && !list.canScrollVertically(1)) {
            direction = -1;
        } else {
            return false;
        }
        dragStartY = downY + direction * touchSlop;
        dragging = true;
        return true;
    }

    private void start() {
        ShapeDrawable disc = null;
        if (showProgressBg) {
            disc = new ShapeDrawable(new OvalShape());
            disc.getPaint().setColor(Color.WHITE);
        }
        (direction > 0 ? header : footer).setBackground(disc);
        offset = triggerOffset;
        content().setTranslationY(direction * offset);
        if (direction > 0) {
            refreshing = true;
            header.setVisibility(VISIBLE);
            header.bringToFront();
            if (listener != null) listener.a(this);
        } else {
            loadingMore = true;
            footer.setVisibility(VISIBLE);
            footer.bringToFront();
            if (listener != null) listener.b(this);
        }
    }

    private void settle() {
        if (refreshing || loadingMore) return;
        offset = 0;
        View list = content();
        if (list != null) list.setTranslationY(0);
    }

    /** The wrapped list: the first child that is not one of the spinners. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private ProgressBar spinner(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        int size = dp(36);
        LayoutParams lp = new LayoutParams(size, size, gravity);
        lp.topMargin = lp.bottomMargin = dp(10);
        addView(bar, lp);
        return bar;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
