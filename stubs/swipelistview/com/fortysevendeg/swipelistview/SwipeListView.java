// Stand-in for 47deg android-swipelistview's SwipeListView: a ListView whose rows open by a horizontal swipe.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A horizontal drag moves the row's front view (id swipelist_frontview, or the whole row) and
 * uncovers the back view beneath it. Released past a third of the width, the row stays open and
 * the listener's onOpened is called; otherwise it slides back.
 */
public class SwipeListView extends ListView {

    private final int frontViewId;
    private final int touchSlop;
    private BaseSwipeListViewListener listener;
    private View frontView;
    private int downPosition;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontViewId = getResources().getIdentifier("swipelist_frontview", "id", context.getPackageName());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A recycled row comes back closed.
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                front(view).setTranslationX(0);
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    private View front(View row) {
        View front = frontViewId != 0 ? row.findViewById(frontViewId) : null;
        return front != null ? front : row;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        downPosition = pointToPosition((int) downX, (int) downY);
        frontView = downPosition == INVALID_POSITION ? null : front(getChildAt(downPosition - getFirstVisiblePosition()));
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (frontView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
            // The list stops its own scroll and click handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (action == MotionEvent.ACTION_MOVE && (swiping || startSwipe(ev))) {
            frontView.setTranslationX(ev.getX() - downX);
            return true;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
            swiping = false;
            float dx = ev.getX() - downX;
            boolean open = action == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3;
            frontView.setTranslationX(open ? Math.signum(dx) * getWidth() : 0);
            if (open && listener != null) {
                listener.onOpened(downPosition, dx > 0);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
