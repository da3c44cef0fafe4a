package com.DALLEVAN.gonative.profile;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationModel;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.fortysevendeg.swipelistview.SwipeListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class NotificationsTest extends ProfileTestBase {

    @Test @org.robolectric.annotation.Config(qualifiers = "h1000dp")
    public void notificationsShowByTypeAndSwipeMarksRead() throws Exception {
        PersoneModel teacher = filledTeacher("Tess");
        newUser("Stu", true);
        call(PersoneModel.class, l -> API.addFavorite(teacher.getId(), l));
        call(PersoneModel.class, l -> API.rateTeacher(teacher.getId(), 4, "Good", l));
        call(SuccessModel.class, l -> API.sendMissedCallNotification(teacher.getId(), l));
        call(SuccessModel.class, l -> API.sendTeacherMessagingRequest(teacher.getId(), "Hi", l));
        signInAs(teacher);
        NotificationResponse all = call(NotificationResponse.class, l -> API.getNotifications(l));

        ActivityController<MainActivity> main = profileTab();
        MainActivity activity = main.get();
        View badge = activity.findViewById(R.id.textViewProfileBadge_TabItem);
        activity.findViewById(R.id.notifications_ProfileFragment).performClick();
        SwipeListView[] found = new SwipeListView[1];
        waitFor("four rows", () -> (found[0] = activity.findViewById(R.id.listNotifications_NotificationsFragment)) != null
                && found[0].getChildCount() == 4);
        SwipeListView list = found[0];
        // Newest first: call request, missed call, rating, favourite.
        int[] parts = {R.id.btnCallRequest_NotificationsAdapter, R.id.btnMissedCall_NotificationsAdapter,
                R.id.layoutRatingBar_NotificationsFragment, R.id.favorite_NotificationsFragment};
        for (int row = 0; row < 4; row++) {
            View v = list.getChildAt(row);
            assertEquals("Stu", ((TextView) v.findViewById(R.id.name_NotificationsAdapter)).getText().toString());
            assertEquals(new SimpleDateFormat("MMM. dd. hh:mmaa").format(new Date(Long.parseLong(all.get(row).getCreated()))),
                    ((TextView) v.findViewById(R.id.time_NotificationsAdapter)).getText().toString());
            for (int part : parts)
                assertEquals(part == parts[row], v.findViewById(part).getVisibility() == View.VISIBLE);
        }
        assertEquals(4f, ((RatingBar) list.getChildAt(2).findViewById(R.id.ratingBar_NotificationsFragment)).getRating(), 0);

        swipe(list, 1);
        waitFor("the row gone", () -> list.getChildCount() == 3);
        NotificationResponse left = call(NotificationResponse.class, l -> API.getNotifications(l));
        assertEquals("[2, 4, 3]", Arrays.toString(left.stream().mapToInt(NotificationModel::getType).toArray()));

        // The badge shows while any is unread: with all read, it goes on the next resume.
        assertEquals(View.VISIBLE, badge.getVisibility());
        List<String> ids = left.stream().map(NotificationModel::getmId).collect(Collectors.toList());
        call(SuccessModel.class, l -> API.markNotificationAsread(ids, l));
        main.pause().resume();
        waitFor("the badge hidden", () -> badge.getVisibility() == View.INVISIBLE);
    }

    /** A finger drags the row two thirds of the list's width to the right. */
    private static void swipe(SwipeListView list, int row) {
        View v = list.getChildAt(row);
        float y = v.getTop() + v.getHeight() / 2f, x = 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + list.getWidth() * 2 / 3f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + list.getWidth() * 2 / 3f, y, 0));
    }
}
