/*
 * Walks the tutorial pager. It checks the page count and the first page's text, then checks that
 * the skip button and reaching the last page each start AuthActivity, while the page before the
 * last does not.
 */
package com.DALLEVAN.gonative;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.TutorialActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TutorialTest extends AppTest {

    @Test
    public void fivePagesThenSkipOrLastPageOpenSignIn() {
        TutorialActivity tutorial = launch(TutorialActivity.class, null);
        ViewPager pager = tutorial.findViewById(R.id.viewflow);
        assertEquals(5, pager.getAdapter().getCount());
        // The page shows the first arrayInfo entry in upper case, so the expected text is built
        // the same way from the resources.
        String first = tutorial.getResources().getStringArray(R.array.arrayInfo)[0].toUpperCase();
        assertEquals(first, ((TextView) pager.getChildAt(0).findViewById(R.id.text_viewv_info)).getText().toString());

        tutorial.findViewById(R.id.button_view_info_skip).performClick();
        assertEquals(AuthActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());

        pager.setCurrentItem(3, false);
        // A condition that is already true only runs the main looper once, so the page change
        // settles before the check.
        waitFor("the fourth page", () -> true);
        // nextStarted already consumed the skip button's intent, so null here means turning to
        // page 4 started nothing.
        assertNull(nextStarted(tutorial));
        pager.setCurrentItem(4, false);
        waitFor("sign-in after the last page", () -> {
            android.content.Intent next = nextStarted(tutorial);
            return next != null && next.getComponent().getClassName().equals(AuthActivity.class.getName());
        });
    }
}
