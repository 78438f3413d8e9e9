/*
 * Each overridden touch and nested-scroll callback checks the locked flag first. While the flag is
 * set, the callback neither forwards to BottomSheetBehavior nor claims the event, so gestures fall
 * through to the sheet's content. Unlocked, every call passes to the base class unchanged. The
 * flag is read on every callback, so setLocked takes effect from the next event, even mid-gesture.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bottom sheet behaviour (set from a layout's app:layout_behavior) that ignores the user's
 * drags, scrolls and flings while locked, so only code changes its state.
 */
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private boolean locked = false;

    /**
     * CoordinatorLayout uses this two-argument constructor when the behaviour is named in a layout
     * attribute.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Returning false keeps the behaviour from taking over the touch stream, so no drag of the
        // sheet begins.
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !locked && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, V child, View directTargetChild, View target, int axes, int type) {
        // Refusing at the start means the pre-scroll, stop and fling calls for that scroll do not
        // arrive normally; they are guarded too for a lock set during a scroll.
        return !locked && super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed, int type) {
        if (!locked) {
            super.onNestedPreScroll(parent, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, V child, View target, int type) {
        // A lock set during a scroll also keeps the base class from reacting when that scroll
        // ends.
        if (!locked) {
            super.onStopNestedScroll(parent, child, target, type);
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent, V child, View target, float velocityX, float velocityY) {
        // While locked, a fling is left to the scrolling child and never moves the sheet.
        return !locked && super.onNestedPreFling(parent, child, target, velocityX, velocityY);
    }
}
