// Stand-in of the SwipeListView library (com.fortysevendeg.swipelistview.SwipeListView): a ListView whose
// rows open with a horizontal swipe.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Each row holds a front view (tag "front") over its back view. Swiping a row to the left slides its
 * front view left until only offsetLeft pixels of it stay on screen, which shows the right end of the back
 * view; swiping it to the right slides it back.
 */
public class SwipeListView extends ListView {

    private final int mTouchSlop;
    private float mOffsetLeft;
    private final Set<Integer> mOpenedPositions = new HashSet<>();

    private float mDownX, mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** How many pixels of an opened row's front view stay visible at its left edge. */
    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    /** Slides every opened row back. */
    public void closeOpenedItems() {
        mOpenedPositions.clear();
        for (int i = 0; i < getChildCount(); i++) {
            slide(getChildAt(i), false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    /**
     * Follows a gesture; true while it is a horizontal swipe of a row, which the list then keeps to itself.
     */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                mSwiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSwiping && mDownPosition != INVALID_POSITION
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // The list stops its own handling (tap, long press, scroll) of this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return mSwiping;
            case MotionEvent.ACTION_CANCEL:
                boolean swiping = mSwiping;
                mSwiping = false;
                return swiping;
            case MotionEvent.ACTION_UP:
                if (!mSwiping) return false;
                mSwiping = false;
                boolean open = ev.getX() < mDownX;
                if (open) {
                    mOpenedPositions.add(mDownPosition);
                } else {
                    mOpenedPositions.remove(mDownPosition);
                }
                slide(getChildAt(mDownPosition - getFirstVisiblePosition()), open);
                return true;
        }
        return mSwiping;
    }

    /** Rows are reused for other positions, so each laid-out row shows the state of its position. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            slide(getChildAt(i), mOpenedPositions.contains(getFirstVisiblePosition() + i));
        }
    }

    private void slide(View row, boolean open) {
        View front = row != null ? row.findViewWithTag("front") : null;
        if (front == null) return;
        front.setTranslationX(open ? Math.min(0, mOffsetLeft - row.getWidth()) : 0);
    }
}
