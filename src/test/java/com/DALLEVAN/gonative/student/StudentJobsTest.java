/*
 * Drives the student's screens through the app against the test backend. Helpers sign up teachers
 * through the app's own API calls, optionally online and with free half-hour slots, then sign in a
 * student and open MainActivity. Each test clicks through lists, dialogs and detail screens,
 * checking both what is shown and what the server stored. A random tag is added to names so that
 * searches and list counts only match people made by the running test. The last test sets static
 * payment hooks on PaymentActivity and BackendServer and resets them in a finally block.
 */
package com.DALLEVAN.gonative.student;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneResponse;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.service.CurrentCall;
import com.DALLEVAN.gonative.service.api.SinchWrapper;
import com.DALLEVAN.gonative.ui.activities.CallScreenActivity;
import com.DALLEVAN.gonative.ui.activities.StudentAccountActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.TopicsActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.UserDetailActivity;
import com.DALLEVAN.gonative.ui.adapters.LanguageAdapter;
import com.DALLEVAN.gonative.ui.adapters.ScheduleTimeAdapter;
import com.DALLEVAN.gonative.ui.fragments.dialogs.StudentScheduleTimeDialog;
import com.DALLEVAN.gonative.ui.fragments.newdis.FavoritesFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.FindNativesFirstFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.LanguagesFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.NativesFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.ProfileFragment;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's jobs J11-J14, J16 and J25, from MainActivity as a signed-in student. */
public class StudentJobsTest extends AppTest {

    private static NativeApi api() {
        return NativeApi.getSharedInstance();
    }

    /** An activated English teacher signed up through the app's calls, online (status 1) if asked, with free half-hours. */
    private static PersoneModel teacher(String name, boolean online, long... slots) {
        // Made while this teacher is the newest user, so the online and availability calls below
        // act for that teacher's account. Each slot goes out as its decimal millisecond string,
        // and the availability call is skipped when no slots are given.
        PersoneModel t = newUser(name, false);
        if (online) call(PersoneModel.class, l -> api().putUserOnline(t.getId(), "1", l));
        String[] times = new String[slots.length];
        for (int i = 0; i < slots.length; i++) times[i] = String.valueOf(slots[i]);
        if (slots.length > 0) call(SuccessModel.class, l -> api().addMyTimeAvailableForReservation(times, l));
        return t;
    }

    private static String tag() {
        // Eight lowercase hex digits from a random UUID. Tests append them to names so that
        // results from earlier tests cannot match.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static MainActivity home(String name) {
        signedIn(name, true);
        MainActivity main = launch(MainActivity.class, null);
        // Waiting for the settings here means screens opened afterwards find them already in
        // Storage.
        waitFor("the settings", () -> Storage.getInstance().getSettings() != null);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Idling first runs pending fragment transactions, so the container holds the fragment
        // that the last click asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_MainActivity);
    }

    /** The list once its adapter holds rows. */
    private static ListView loaded(Activity a, int id) {
        // A non-null adapter alone is not enough; at least one laid-out child shows the rows
        // exist. The resource name only labels the wait.
        waitFor("the list " + a.getResources().getResourceEntryName(id), () -> {
            ListView list = (ListView) a.findViewById(id);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return (ListView) a.findViewById(id);
    }

    private static void clickRow(ListView list, int position) {
        // performItemClick needs the child view, and children are indexed from the first visible
        // row. For example, position 3 with first visible position 2 passes child 1, with position
        // and id both 3.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the type,
     * or null if the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void findNativeFromLanguagesWithSearchToDetailAndBack() {
        String tag = tag();
        // Both teachers carry the tag, so the upper-case query below matches two people, but only
        // Anna is online and rated.
        PersoneModel anna = teacher("Anna" + tag, true);
        teacher("Boris" + tag, false);
        MainActivity main = home("Stu");
        // Rated after home has signed in the student, so the 4 stars come from that student.
        call(PersoneModel.class, l -> api().rateTeacher(anna.getId(), 4, "Clear", l));

        main.findViewById(R.id.findNativeButton).performClick();
        assertTrue(shown(main) instanceof LanguagesFragment);
        ListView langs = loaded(main, R.id.listViewLanguagesFragment);
        // The flag of the first row loads later than the row itself, so the test waits for its
        // drawable.
        waitFor("a flag", () -> ((ImageView) langs.getChildAt(0).findViewById(R.id.image_item_language)).getDrawable() != null);
        LanguageAdapter languages = (LanguageAdapter) langs.getAdapter();
        // Walks the adapter's items until it reaches English, whose position is then clicked.
        int english = 0;
        while (!languages.getItem(english).getName().equals("English")) english++;
        clickRow(langs, english);
        assertTrue(shown(main) instanceof NativesFragment);
        ListView natives = loaded(main, R.id.listViewNativesFragment);

        // Clicking the search action expands its SearchView in the action bar, so the view is
        // found by walking the whole window.
        main.findViewById(R.id.action_search).performClick();
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // The tag is lowercase hex, so getting two matches from its upper-case form shows the
        // search ignores case.
        search.setQuery(tag.toUpperCase(), false);
        waitFor("both teachers of this test", () -> natives.getAdapter().getCount() == 2);
        search.setQuery("anna" + tag, false);
        // The check also requires exactly one laid-out child, so that child 0 is Anna's row and
        // not a leftover row from the wider search.
        waitFor("Anna alone", () -> natives.getAdapter().getCount() == 1 && natives.getChildCount() == 1
                && text(natives.getChildAt(0), R.id.userName_NativesAdapter).equals("Anna" + tag));
        View row = natives.getChildAt(0);
        assertEquals("Ireland", text(row, R.id.userCountry_NativesAdapter));
        // The status icon must come from online_icon, since only Anna was put online.
        assertEquals(R.drawable.online_icon, shadowOf(((ImageView) row.findViewById(R.id.userStatusOnline_NativesAdapter)).getDrawable()).getCreatedFromResId());
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.userRatingBar_NativesAdapter)).getRating(), 0.01);

        clickRow(natives, 0);
        // The row click only records the started intent; the test launches the detail screen from
        // it.
        UserDetailActivity detail = launch(UserDetailActivity.class, nextStarted(main));
        assertEquals("Anna" + tag, ((TextView) detail.findViewById(R.id.profileName_FavoriteUserInfoActivity)).getText().toString());

        // The first back press pops NativesFragment and the second pops LanguagesFragment.
        main.onBackPressed();
        assertTrue(shown(main) instanceof LanguagesFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof FindNativesFirstFragment);
    }

    private static boolean isFavourite(String id) {
        // Asks the server for the current user's favourites and matches by id.
        for (PersoneModel p : call(PersoneResponse.class, l -> api().getFavorites(l))) if (p.getId().equals(id)) return true;
        return false;
    }

    @Test
    public void detailShowsTeacherAndFavouriteFollowsStoredProfile() throws Exception {
        String tag = tag();
        // Cora's text fields and photo are saved while she is the newest user. signedIn then
        // switches to the student who rates her, and the detail screen gets her as the server
        // returns her.
        PersoneModel cora = teacher("Cora" + tag, true);
        cora.setAbout("Teacher from Cork");
        cora.setInterest("Chess");
        cora.setNativeExperience("Ten years");
        call(PersoneModel.class, l -> api().saveMyProfile(cora, l));
        // An 8 by 8 PNG file whose path is uploaded as the profile photo.
        String photo = png(8, 8).getPath();
        call(PersoneModel.class, l -> api().profilePhoto(photo, l));
        signedIn("Stu", true);
        call(PersoneModel.class, l -> api().rateTeacher(cora.getId(), 5, "Great lesson", l));
        PersoneModel shown = call(PersoneModel.class, l -> api().getUser(cora.getId(), l));

        UserDetailActivity detail = launch(UserDetailActivity.class, UserDetailActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), shown));
        ImageView photoView = (ImageView) detail.findViewById(R.id.profilePhoto_FavoriteUserInfoActivity);
        waitFor("the photo", () -> photoView.getDrawable() instanceof BitmapDrawable);
        View header = detail.getWindow().getDecorView();
        assertEquals("Cora" + tag, text(header, R.id.profileName_FavoriteUserInfoActivity));
        assertEquals("$30.00/hr", text(header, R.id.profileTax_FavoriteUserInfoActivity));
        assertEquals("Ireland", text(header, R.id.profileLocation_FavoriteUserInfoActivity));
        assertEquals("English", text(header, R.id.profileLanguage_FavoriteUserInfoActivity));
        assertEquals("Teacher from Cork", text(header, R.id.editUserAbout_FavoriteUserInfoActivity));
        assertEquals("Chess", text(header, R.id.interests_UserDetailActivity));
        assertEquals("Ten years", text(header, R.id.expirienceEdit_UserDetailActivity));
        assertEquals(5f, ((RatingBar) header.findViewById(R.id.profileRatingBar_FavoriteUserInfoActivity)).getRating(), 0.01);
        // The video button only shows a toast here and starts no activity.
        header.findViewById(R.id.btnVideo_FavoriteUserInfoActivity).performClick();
        assertEquals(detail.getString(R.string.favorite_user_toast_video), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(detail));
        ((ListView) detail.findViewById(R.id.commentList_UserDetailActivity)).setSelection(1); // scrolled down to the reviews
        // Review rows are created only once the list has scrolled to them, so the test waits for
        // the comment view to exist.
        waitFor("the review", () -> detail.findViewById(R.id.coments_UserCommentsAdapter) != null);
        // Lookups through the window's decor view also reach the rows inside the comment list.
        assertEquals("Great lesson", text(header, R.id.coments_UserCommentsAdapter));
        assertEquals("Stu", text(header, R.id.name_UserCommentsAdapter));

        // Each tap flips the menu item's title and the server's favourites list, so after two taps
        // Cora is no longer a favourite.
        detail.findViewById(R.id.menuFavoriteFlag).performClick();
        waitFor("the remove icon", () -> "Remove favorite".equals(text(header, R.id.menuFavoriteFlag)));
        assertTrue(isFavourite(cora.getId()));
        detail.findViewById(R.id.menuFavoriteFlag).performClick();
        waitFor("the add icon", () -> "Add favorite".equals(text(header, R.id.menuFavoriteFlag)));
        assertTrue(!isFavourite(cora.getId()));

        // Opened by id (a chat message's sender) for a person the server does not know.
        UserDetailActivity unknown = launch(UserDetailActivity.class,
                UserDetailActivity.getLaunchIntentWithLoading(RuntimeEnvironment.getApplication(), "no-such-user"));
        // For an id the server does not know, the screen shows a toast and finishes.
        waitFor("the screen to close", unknown::isFinishing);
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesFromProfileTabOpenDetailAndBackToProfile() {
        String tag = tag();
        // Eva is added first and is expected as row 0, with Finn, the online one, as row 1.
        PersoneModel eva = teacher("Eva" + tag, false), finn = teacher("Finn" + tag, true);
        MainActivity main = home("Stu");
        call(PersoneModel.class, l -> api().addFavorite(eva.getId(), l));
        call(PersoneModel.class, l -> api().addFavorite(finn.getId(), l));

        main.findViewById(R.id.myProfile_MainActivity).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
        main.findViewById(R.id.favorite_ProfileFragment).performClick();
        assertTrue(shown(main) instanceof FavoritesFragment);
        ListView favourites = loaded(main, R.id.listViewFavoritesFragment);
        assertEquals(2, favourites.getAdapter().getCount());
        assertEquals("Eva" + tag, text(favourites.getChildAt(0), R.id.userName_NativesAdapter));
        clickRow(favourites, 1);
        UserDetailActivity detail = launch(UserDetailActivity.class, nextStarted(main));
        assertEquals("Finn" + tag, text(detail.getWindow().getDecorView(), R.id.profileName_FavoriteUserInfoActivity));

        // Back from the detail flow returns the main screen from the favourites list to the
        // profile tab.
        main.onBackPressed();
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    /** Tomorrow at the given local time. */
    private static long tomorrowAt(int hour, int minute) {
        // Adds one day to now, then fixes the hour and minute with seconds and milliseconds
        // zeroed. Two calls therefore differ by exactly the time asked for: tomorrowAt(10, 30) is
        // 1 800 000 ms after tomorrowAt(10, 0).
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int slot(ScheduleTimeAdapter times, long time) {
        // Linear search for the cell whose time equals the given milliseconds exactly.
        int i = 0;
        while (times.getItem(i).getTime() != time) i++;
        return i;
    }

    private static boolean offered(GridView grid, int position) {
        // Renders a fresh cell through the adapter and counts black text as offered; any other
        // colour means not bookable.
        TextView cell = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.time);
        return cell.getCurrentTextColor() == grid.getResources().getColor(android.R.color.black);
    }

    private static ReservationModel booking(ReservationResponse list, long time) {
        // Reservation times come as strings and are compared as longs. Returns null when nothing
        // is booked at that time.
        for (ReservationModel r : list.getReservations()) if (Long.parseLong(r.getTime()) == time) return r;
        return null;
    }

    @Test
    public void bookLessonFromCalendarThroughFreeSlotAndTopic() {
        // Gus offers 10:00 and 10:30, and another student books 10:30 first, so only 10:00 should
        // stay bookable for Stu.
        long ten = tomorrowAt(10, 0), halfPast = tomorrowAt(10, 30);
        PersoneModel gus = teacher("Gus" + tag(), true, ten, halfPast);
        signedIn("Other", true);
        call(ReservationModel.class, l -> api().createReservation(gus.getId(), "Family", String.valueOf(halfPast), l));
        MainActivity main = home("Stu");
        UserDetailActivity detail = launch(UserDetailActivity.class, UserDetailActivity.getLaunchIntent(main, gus));

        detail.findViewById(R.id.userCalendar_FavoriteUserInfoActivity).performClick();
        // Tapping the calendar first shows the price notice, and only its positive button leads to
        // the date picker.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A reservation costs $2.00. Choose a date?", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) detail.getSupportFragmentManager().findFragmentByTag("UserDetailActivity.DIALOG_DATEPICKER_TAG");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(ten);
        // Selects the day of the 10:00 slot through the picker's own callback and confirms with
        // Done. The schedule dialog exists after the looper idles.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        StudentScheduleTimeDialog times = (StudentScheduleTimeDialog) detail.getSupportFragmentManager().findFragmentByTag("UserDetailActivity.DIALOG_SCHEDULE_TIME");
        GridView grid = (GridView) times.getDialog().findViewById(R.id.gridViewTimesScheduleDialog);
        waitFor("the teacher's half-hours", () -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
        ScheduleTimeAdapter slots = (ScheduleTimeAdapter) grid.getAdapter();
        int atTen = slot(slots, ten), atHalfPast = slot(slots, halfPast);
        assertTrue(offered(grid, atTen));
        assertTrue("booked by another student", !offered(grid, atHalfPast));
        // Two cells after 10:00 lies past both offered slots, so it must not be shown as offered.
        assertTrue(!offered(grid, atTen + 2));
        // Tapping the taken slot gives a toast; tapping the free one starts the topics screen.
        grid.performItemClick(null, atHalfPast, atHalfPast);
        assertEquals("This time is not available", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, atTen, atTen);

        TopicsActivity topics = launch(TopicsActivity.class, nextStarted(detail));
        ExpandableListView list = (ExpandableListView) topics.findViewById(R.id.topicsList_TopicsActivity);
        waitFor("the topics", () -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The topic is read before the click so it can be compared with the stored bookings.
        String topic = (String) list.getExpandableListAdapter().getChild(0, 1);
        // With group 0 expanded, flat row 0 is the group, row 1 its first child and row 2 its
        // second child, so this clicks the topic read above.
        list.performItemClick(list.getChildAt(2), 2, 1);
        topics.findViewById(R.id.topicsBtnSelect_TopicsActivity).performClick();
        waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Lesson booked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The booking must show the chosen topic in both the student's and the teacher's
        // reservation lists.
        ReservationModel mine = booking(call(ReservationResponse.class, l -> api().getMyReservations(l)), ten);
        assertEquals(topic, mine.getTopic());
        assertEquals(gus.getId(), mine.getPerson().getId());
        assertEquals(topic, booking(call(ReservationResponse.class, l -> api().getTeacherReservations(gus.getId(), l)), ten).getTopic());
    }

    /** The student's Reservations tab once it lists the given bookings, made through the app's call. */
    private static ListView reservationsTab(MainActivity main, PersoneModel teacher, long... times) {
        // The bookings are made through the API before the tab opens, so the list holds them once
        // it loads.
        for (long t : times) call(ReservationModel.class, l -> api().createReservation(teacher.getId(), "Hobbies", String.valueOf(t), l));
        main.findViewById(R.id.reservations_MainActivity).performClick();
        return loaded(main, R.id.listViewReservationsFragment);
    }

    /** The name shown once UserDetailActivity has loaded the person of the started intent. */
    private static String detailName(Activity from) {
        UserDetailActivity detail = launch(UserDetailActivity.class, nextStarted(from));
        TextView name = (TextView) detail.findViewById(R.id.profileName_FavoriteUserInfoActivity);
        // The detail screen loads the person after opening, so the name is read only once it is
        // non-empty.
        waitFor("the loaded person", () -> name.getText().length() > 0);
        return name.getText().toString();
    }

    @Test
    public void reservationsTabShowsBookingsCallsAndOpensEachRowsPerson() {
        long ten = tomorrowAt(10, 0), eleven = tomorrowAt(11, 0);
        String tag = tag();
        PersoneModel ian = teacher("Ian" + tag, true, ten), jo = teacher("Jo" + tag, true, eleven);
        MainActivity main = home("Stu");
        // Jo's 11:00 booking is made before Ian's 10:00 one, and row 0 is expected to be Jo's.
        call(ReservationModel.class, l -> api().createReservation(jo.getId(), "Travel", String.valueOf(eleven), l));
        ListView list = reservationsTab(main, ian, ten);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Jo" + tag, text(row, R.id.TextView_name_reservation));
        assertEquals("Travel", text(row, R.id.TextView_topic_reservation));
        // Formatted in the default locale, as the row is expected to be.
        assertEquals(new SimpleDateFormat("MMM. dd. hh:mmaa").format(new Date(eleven)), text(row, R.id.TextView_time_reservation));
        View callButton = row.findViewById(R.id.callNative_ReservationsAdapter);
        assertEquals(View.VISIBLE, callButton.getVisibility());
        assertEquals(1f, callButton.getAlpha(), 0);

        // With SinchWrapper stopped, the tap must still open the call screen and store a call to
        // Jo that carries the booking's topic in its call_topic header.
        SinchWrapper.getInstance().stop();
        callButton.performClick();
        started(main, CallScreenActivity.class);
        assertEquals(jo.getId(), CurrentCall.currentCall.getRemoteUserId());
        assertEquals("Travel", CurrentCall.currentCall.getHeaders().get("call_topic"));

        row.findViewById(R.id.ImageView_photo_reservation).performClick();
        assertEquals("Jo" + tag, detailName(main));
        // Rebinding row 0's view to booking 1 makes the same photo click open Ian, which checks
        // that the click follows the row's current booking.
        list.getAdapter().getView(1, row, list); // the list reuses the row for the next booking
        row.findViewById(R.id.ImageView_photo_reservation).performClick();
        assertEquals("Ian" + tag, detailName(main));
    }

    /** Taps the call button of a new student's only booking, who got the given free minutes and balance. */
    private static MainActivity callWith(PersoneModel teacher, long time, String freeMinutes, String balance) {
        // withNewUserSettings gives the student signed up inside home the given free minutes and
        // balance.
        MainActivity main = withNewUserSettings(freeMinutes, balance, () -> home("Stu"));
        reservationsTab(main, teacher, time).getChildAt(0).findViewById(R.id.callNative_ReservationsAdapter).performClick();
        return main;
    }

    @Test
    public void callNeedsBalanceAboveMinimumOrFreeMinutes() {
        long nine = tomorrowAt(9, 0), half = tomorrowAt(9, 30), ten = tomorrowAt(10, 0);
        PersoneModel kim = teacher("Kim" + tag(), true, nine, half, ten);
        SinchWrapper.getInstance().stop();
        // The two cases are no free minutes with no balance, and 0.33 free minutes with balance
        // 1.0. Each must show "Not enough funds". Each case books its own slot, 9:00 and then
        // 9:30, because a new student is signed in each time.
        for (String[] c : new String[][]{{"0", "0"}, {"0.33", "1.0"}}) {
            callWith(kim, c[0].equals("0") ? nine : half, c[0], c[1]);
            AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(pay.isShowing());
            assertEquals("Not enough funds", ((TextView) pay.findViewById(R.id.alertTitle)).getText().toString());
            pay.dismiss();
        }
        // A balance of 5 with no free minutes must reach the call screen.
        MainActivity main = callWith(kim, ten, "0", "5");
        // Each poll takes the next started intent until the call screen's appears.
        waitFor("the call screen", () -> { Intent i = nextStarted(main); return i != null && i.getComponent().getClassName().equals(CallScreenActivity.class.getName()); });
    }

    /** Enters an amount, taps Done and runs the PayPal stand-in on the started payment; its answer goes back. */
    private static void topUp(StudentAccountActivity account, String amount) {
        ((EditText) account.findViewById(R.id.editStudentAmount_StudentAccountActivity)).setText(amount);
        account.findViewById(R.id.buttonStudentDone_StudentAccountActivity).performClick();
        // Done starts the payment activity for a result. The test runs it and hands its result
        // code and intent back to the account screen, as the system would.
        Intent payment = shadowOf(account).getNextStartedActivityForResult().intent;
        PaymentActivity paypal = launch(PaymentActivity.class, payment);
        shadowOf(account).receiveResult(payment, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
    }

    private static double balance() {
        // Read from the server's copy of the profile, not from local storage.
        return call(PersoneModel.class, l -> api().getMyProfile(l)).getBalance();
    }

    @Test
    public void topUpNeedsMinimumAndIsChargedOnlyWhenPayPalVerifies() {
        MainActivity main = home("Stu");
        main.findViewById(R.id.myProfile_MainActivity).performClick();
        shown(main);
        main.findViewById(R.id.account_ProfileFragment).performClick();
        StudentAccountActivity account = launch(StudentAccountActivity.class, nextStarted(main));
        // A dialog is already showing when the account screen opens.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("$0.00", text(account.getWindow().getDecorView(), R.id.textStudentAmmount_StudentAccountActivity));
        assertEquals("Minimum amount: $5.00", text(account.getWindow().getDecorView(), R.id.textStudentMinimalAmount_StudentAccountActivity));

        ((EditText) account.findViewById(R.id.editStudentAmount_StudentAccountActivity)).setText("4.99");
        account.findViewById(R.id.buttonStudentDone_StudentAccountActivity).performClick();
        assertEquals("Please enter a larger amount", ShadowToast.getTextOfLatestToast());
        // Below the minimum, only a toast appears and no payment is started.
        assertEquals(null, nextStarted(account));

        topUp(account, "5");
        // Without a test confirmation, the payment activity returns a cancel, and the balance
        // stays 0.
        assertEquals("The user canceled.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, balance(), 0);

        // With a confirmation id, the app first reports the payment as pending. Ten seconds of
        // looper time let its status poll run, and without an approved amount the backend refuses
        // it.
        PaymentActivity.testConfirmation = new PaymentConfirmation("PAY-" + tag());
        try {
            topUp(account, "20");
            waitFor("the pending answer", () -> "Your payment is being processed".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor("the status poll's refusal", () -> !"Your payment is being processed".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, balance(), 0);
            assertTrue(!account.isFinishing());

            // A test alone plays PayPal approving the payment: the poll verifies it and the screen closes.
            BackendServer.testPayPalAmount = 20;
            // Now the poll sees a verified payment of 20, the screen finishes and the server
            // balance becomes 20.
            topUp(account, "20");
            waitFor("the pending answer", () -> "Your payment is being processed".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor("the verified top-up", account::isFinishing);
            assertEquals(20, balance(), 0);
        } finally {
            // The static hooks are reset even when an assertion fails, so other tests start
            // without a confirmation or an approved amount.
            PaymentActivity.testConfirmation = null;
            BackendServer.testPayPalAmount = 0;
        }
    }
}
