// Stand-in for 47deg android-swipelistview's BaseSwipeListViewListener: the callback the app overrides.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /**
     * A row was swiped open; toRight tells the direction.
     */
    public void onOpened(int position, boolean toRight) {
    }
}
