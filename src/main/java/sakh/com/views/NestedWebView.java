/*
 * Turns the WebView's own vertical touch scrolling into nested-scroll events. On each move the
 * distance is first offered to the parent, the WebView scrolls the rest, and then what it consumed
 * and left over is reported. The parent may shift this view on screen while scrolling, so
 * mNestedOffsetY collects those shifts and each event copy is offset by them, keeping the
 * WebView's coordinates steady. All NestedScrollingChild methods forward to one helper.
 */
package sakh.com.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * A WebView that takes part in nested scrolling, so a collapsing toolbar above it follows the page.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * The helper holds the nested-scroll state, such as the enabled flag and the current parent,
     * for every interface method below.
     */
    private final NestedScrollingChildHelper mChildHelper = new NestedScrollingChildHelper(this);
    /**
     * Dispatch calls fill this with how far the view moved in its window during the step; index 1
     * is y.
     */
    private final int[] mScrollOffset = new int[2];
    /**
     * Filled with how much the parent consumed in the pre-scroll; index 1 is y.
     */
    private final int[] mScrollConsumed = new int[2];
    /**
     * The last touch y, corrected for the view's own moves, is used to get each move's delta.
     */
    private int mLastY;
    private int mNestedOffsetY;

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Works on a copy so the offset correction leaves the caller's event unchanged. The copy
        // is recycled at the end.
        MotionEvent event = MotionEvent.obtain(ev);
        // A new gesture starts with no accumulated offset.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            mNestedOffsetY = 0;
        int eventY = (int) ev.getY();
        // The copy is shifted by everything the view has moved during this gesture.
        event.offsetLocation(0, mNestedOffsetY);
        boolean result;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The delta is positive when the finger moves up: last 300 and now 280 gives 20.
                int deltaY = mLastY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    // The parent took part of the distance. For example, if 20 was wanted and the
                    // parent consumed 12 for a collapsing toolbar, 8 is left for the page.
                    deltaY -= mScrollConsumed[1];
                    // The view itself moved, so the event is shifted back by the same amount.
                    event.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }
                // Keeps the finger's y in coordinates from after the view's move, so the next
                // delta measures finger travel only.
                mLastY = eventY - mScrollOffset[1];
                int oldY = getScrollY();
                result = super.onTouchEvent(event);
                // The change in scrollY is what the WebView actually scrolled from this event.
                int consumedY = getScrollY() - oldY;
                // The rest the page could not scroll goes to the parent. For example, with 8 left
                // and the page at its top after scrolling 5, the parent is offered 3.
                if (dispatchNestedScroll(0, consumedY, 0, deltaY - consumedY, mScrollOffset)) {
                    // If the parent moved the view again, both the last y and the running offset
                    // absorb that shift.
                    mLastY -= mScrollOffset[1];
                    mNestedOffsetY += mScrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mLastY = eventY;
                // A vertical nested scroll is started on touch down so a parent is found before
                // the first move.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;
            default:
                // Every other action, including up, cancel and a second finger going down, ends
                // the nested scroll before the WebView handles the event.
                stopNestedScroll();
                result = super.onTouchEvent(event);
        }
        event.recycle();
        return result;
    }

    /**
     * This and the methods below only forward to mChildHelper, which keeps the parent and the
     * enabled state.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
