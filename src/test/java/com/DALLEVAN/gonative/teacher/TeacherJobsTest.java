/*
 * Drives the teacher's screens under Robolectric against the server that AppTest starts. Each test
 * signs a user in, seeds data through NativeApi, launches activities, clicks views and then checks
 * both the screen and what the server now holds. The API keeps one session, so whoever logged in
 * last is the user the next call acts for; bookingPush relies on this and ends signed in as the
 * teacher. The openDay, tap, marked and accept helpers work the schedule grid, where position p is
 * the half-hour starting at p/2 hours and (p%2)*30 minutes.
 */
package com.DALLEVAN.gonative.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationTimeResponse;
import com.DALLEVAN.gonative.io.gsonmodel.SettingsResponse;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.service.GCMIntentService;
import com.DALLEVAN.gonative.ui.activities.ScheduleActivity;
import com.DALLEVAN.gonative.ui.activities.TeacherAccountActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.ProfileEditActivity;
import com.DALLEVAN.gonative.ui.fragments.dialogs.TeacherScheduleTimeDialog;
import com.DALLEVAN.gonative.ui.fragments.newdis.ProfileFragment;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15, J17, J26, J29: the teacher's jobs from the teacher home or the reservation push. */
public class TeacherJobsTest extends AppTest {

    /**
     * One shared client and session for all calls in a test; its acting user changes with each
     * loginUser.
     */
    private final NativeApi api = NativeApi.getSharedInstance();

    // ---- J15 available times

    @Test
    public void teacherSetsAvailableTimes() {
        PersoneModel me = signedIn("Tina", false);
        // Tomorrow at midnight, so every slot of the day is in the future and can be tapped.
        Calendar day = day(1);
        // Seeds 10:00 and 11:00 on the server before the screen opens, so the grid must load them.
        call(SuccessModel.class, l -> api.addMyTimeAvailableForReservation(new String[]{slot(day, 20), slot(day, 22)}, l));
        MainActivity main = teacherHome();
        GridView grid = openDay(main, day, null);
        // 24 hours times two half-hours gives 48 cells.
        assertEquals(48, grid.getAdapter().getCount());
        assertTrue(marked(grid, 20) && marked(grid, 22) && !marked(grid, 16));
        // Tapping a marked cell unmarks it (10:00 removed) and tapping an unmarked one marks it
        // (08:00 added).
        tap(grid, 20);
        tap(grid, 16);
        accept(grid);
        Set<String> want = new HashSet<>(Arrays.asList(slot(day, 16), slot(day, 22)));
        // Accept posts in the background, so the server's set is polled until it matches.
        waitFor("the added and removed slots", () -> slotsOf(me).equals(want));
        // Passing the old grid makes openDay wait for the reopened dialog's grid, not return the
        // stale one.
        grid = openDay(main, day, grid);
        assertTrue(marked(grid, 16) && marked(grid, 22) && !marked(grid, 20));
    }

    @Test
    public void slotTapsSplitIntoAddedAndRemoved() {
        PersoneModel me = signedIn("Tara", false);
        Calendar day = day(1), yesterday = day(-1);
        call(SuccessModel.class, l -> api.addMyTimeAvailableForReservation(new String[]{slot(day, 20)}, l));
        MainActivity main = teacherHome();
        // Yesterday's cells are in the past, and the test expects taps on them to be ignored.
        GridView grid = openDay(main, yesterday, null);
        tap(grid, 20);
        assertFalse("a past slot ignores taps", marked(grid, 20));
        // Nothing changed, so this Accept must leave the server's set as it is.
        accept(grid);
        grid = openDay(main, day, grid);
        // Two taps on the same cell cancel out: 08:00 ends unmarked and 10:00 ends marked, as it
        // was.
        tap(grid, 16);
        tap(grid, 16);
        tap(grid, 20);
        tap(grid, 20);
        assertTrue(marked(grid, 20) && !marked(grid, 16));
        accept(grid);
        // No polling here: accept already waited for the waiting dialog to close, so the post is
        // done.
        assertEquals(new HashSet<>(Arrays.asList(slot(day, 20))), slotsOf(me));
    }

    // ---- J17 answer a booking

    @Test
    public void teacherAcceptsBookingFromPush() throws Exception {
        // Position 20 of tomorrow, which the screen must show as "at 10:00".
        long time = Long.parseLong(slot(day(1), 20));
        Intent open = bookingPush("Stella", time, "At the airport");
        assertEquals(ScheduleActivity.class.getName(), open.getComponent().getClassName());
        ScheduleActivity screen = launch(ScheduleActivity.class, open);
        assertEquals("Stella", text(screen, R.id.userName_ScheduleActivity));
        assertEquals("At the airport", text(screen, R.id.topic_ScheduleActivity));
        assertEquals("at 10:00 on " + DateFormat.format("dd/MM/yyyy", time), text(screen, R.id.textDate_ScheduleActivity));
        byText(screen.getWindow().getDecorView(), "Confirm").performClick();
        // Confirm offers to add the call to the calendar; OK starts the calendar's insert screen.
        AlertDialog offer = dialog(AlertDialog.class, screen.getString(R.string.text_add_call_time_to));
        offer.findViewById(R.id.button_dialog_button_ok).performClick();
        Intent insert = nextStarted(screen);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(time, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Feeding RESULT_OK back from the calendar lets the screen go on to the home and finish.
        shadowOf(screen).receiveResult(insert, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The server marks an accepted reservation with status 1.
        assertEquals(1, reservation(time).get("status").getAsInt());
    }

    @Test
    public void teacherOffersAnotherTimeOrDeclines() throws Exception {
        // Position 30 is 15:00 tomorrow.
        long time = Long.parseLong(slot(day(1), 30));
        Intent open = bookingPush("Sid", time, "Hobbies");
        ScheduleActivity screen = launch(ScheduleActivity.class, open);
        byText(screen.getWindow().getDecorView(), "Offer another time").performClick();
        AlertDialog pick = dialog(AlertDialog.class, screen.getString(R.string.text_select_call_time));
        // Today at 00:00 has already passed, so the dialog must refuse it with a toast and stay
        // open.
        Calendar now = Calendar.getInstance();
        ((DatePicker) pick.findViewById(R.id.datePicker1)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pick.findViewById(R.id.timePicker1)).setHour(0);
        ((TimePicker) pick.findViewById(R.id.timePicker1)).setMinute(0);
        pick.findViewById(R.id.button_dialog_schedule_ok).performClick();
        assertEquals(screen.getString(R.string.text_select_future_time), ShadowToast.getTextOfLatestToast());
        assertTrue(pick.isShowing() && !screen.isFinishing());
        // Only the date moves, to two days ahead; the time stays 00:00, which is now in the
        // future.
        Calendar later = day(2);
        ((DatePicker) pick.findViewById(R.id.datePicker1)).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        pick.findViewById(R.id.button_dialog_schedule_ok).performClick();
        assertTrue(screen.isFinishing());
        // Offering another time leaves the reservation's status at 0.
        assertEquals(0, reservation(time).get("status").getAsInt());

        // The same push intent opens the screen again so the booking can be declined; declining
        // gives status 2.
        ScheduleActivity again = launch(ScheduleActivity.class, open);
        byText(again.getWindow().getDecorView(), "Decline").performClick();
        started(again, MainActivity.class);
        assertEquals(2, reservation(time).get("status").getAsInt());
    }

    @Test
    public void eachBookingPushOpensItsOwnReservation() throws Exception {
        // Two slots of the same day, 10:00 and 11:00, so each push has its own reservation.
        long first = Long.parseLong(slot(day(1), 20)), second = Long.parseLong(slot(day(1), 22));
        // The second bookingPush reuses the teacher field, so both bookings go to the same
        // teacher.
        Intent stella = bookingPush("Stella", first, "Travel"), sam = bookingPush("Sam", second, "Work");
        // The controller is kept so that a second intent can be delivered to the same running
        // screen.
        org.robolectric.android.controller.ActivityController<ScheduleActivity> open = Robolectric.buildActivity(ScheduleActivity.class, stella).setup();
        assertEquals("Stella", text(open.get(), R.id.userName_ScheduleActivity));
        open.newIntent(sam);
        // The screen is expected to rebind to the new intent; idling the looper lets posted
        // updates run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sam", text(open.get(), R.id.userName_ScheduleActivity));
        byText(open.get().getWindow().getDecorView(), "Decline").performClick();
        waitFor("the main screen", () -> nextStarted(open.get()) != null);
        // Decline must act on the reservation of the latest intent only, leaving the first at 0.
        assertEquals(2, reservation(second).get("status").getAsInt());
        assertEquals(0, reservation(first).get("status").getAsInt());
    }

    // ---- J26 teacher account

    @Test
    public void teacherWithdrawsToPayPal() {
        // The teacher is signed up with a start balance of 50.
        PersoneModel me = teacherWithBalance("Wendy", "50");
        MainActivity main = teacherHome();
        profileTab(main).getView().findViewById(R.id.account_ProfileFragment).performClick();
        Intent next = nextStarted(main);
        assertEquals(TeacherAccountActivity.class.getName(), next.getComponent().getClassName());
        // The account screen reads the stored settings, so the test waits for the home to have
        // saved them before launching it.
        waitFor("the settings", () -> Storage.getInstance().getSettings() != null);
        TeacherAccountActivity account = launch(TeacherAccountActivity.class, next);
        // The help dialog shown on launch must carry one link.
        TextView help = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("the payout page's link", 1, ((Spanned) help.getText()).getSpans(0, help.length(), URLSpan.class).length);
        assertEquals("$50.00", text(account, R.id.textTeacherAmmount_TeacherAccountActivity));
        AlertDialog form = withdrawForm(account);
        assertEquals(me.getEmail(), field(form, R.id.edit_dialog_paypal_email).getText().toString());
        // The form starts with the user's e-mail and an amount of 10.0.
        assertEquals("10.0", field(form, R.id.edit_dialog_paypal_withdraw_sum).getText().toString());
        submit(form, me.getEmail(), "12");
        waitFor("the withdraw answer", account::isFinishing);
        assertEquals(account.getString(R.string.text_in_process), ShadowToast.getTextOfLatestToast());
        // 50 minus the 12 withdrawn leaves 38 on the server.
        assertEquals(38, call(PersoneModel.class, api::getMyProfile).getBalance(), 0.001);
    }

    @Test
    public void withdrawKeepsTheMinimums() {
        signedIn("Pat", false);
        // No home screen runs in this test, so the settings are fetched and stored here.
        Storage.getInstance().saveSettings(call(SettingsResponse.class, api::getSettings));
        TeacherAccountActivity poor = launch(TeacherAccountActivity.class, null);
        byText(poor.getWindow().getDecorView(), "Withdraw to PayPal").performClick();
        // With the default start balance of 0 the button only shows a toast naming the minimum,
        // 10.0.
        assertEquals(poor.getString(R.string.text_small_balance) + "10.0", ShadowToast.getTextOfLatestToast());

        // signedIn stores this second profile, so the next launch shows the teacher with 50.
        PersoneModel me = teacherWithBalance("Rich", "50");
        TeacherAccountActivity account = launch(TeacherAccountActivity.class, null);
        String tooMuch = account.getString(R.string.teacher_account_activity_withdraw_sum_error_text);
        // 9.5 is below the minimum and 50.5 is above the balance of 50, and both give the same
        // error; a confirmation e-mail that differs gives the e-mail error.
        String[][] tries = {{me.getEmail(), "9.5", tooMuch}, {me.getEmail(), "50.5", tooMuch},
                {"other@example.com", "20", account.getString(R.string.text_check_email)}};
        for (String[] t : tries) {
            // Cleared so that each check sees only the toast of its own try.
            ShadowToast.reset();
            submit(withdrawForm(account), t[0], t[1]);
            assertEquals(t[1], t[2], ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- J29 teacher home

    @Test
    public void teacherHomeResendsConfirmationAndSwitchesOnline() {
        signedIn("Olive", false);
        MainActivity main = launch(MainActivity.class, null);
        android.support.v7.app.AlertDialog verify = dialog(android.support.v7.app.AlertDialog.class, main.getString(R.string.email_not_verified_dialog));
        // The not-verified dialog's negative button asks the server to send the confirmation
        // again.
        verify.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the resend answer", () -> main.getString(R.string.message_succes_resend_dialog).equals(ShadowToast.getTextOfLatestToast()));
        CheckBox online = main.findViewById(R.id.tabBarCheckBox_MainActivity);
        // The home must finish loading before the switch is tapped.
        waitFor("the home", () -> !waiting());
        online.performClick();
        waitFor("online", () -> !waiting() && online.isChecked());
        // The server records online as status 1 and offline as 0.
        assertEquals(1, call(PersoneModel.class, api::getMyProfile).getStatus());
        assertTrue(Storage.getInstance().isUserOnline());
        online.performClick();
        waitFor("offline", () -> !waiting() && !online.isChecked());
        assertEquals(0, call(PersoneModel.class, api::getMyProfile).getStatus());
        // Logging the session out makes the server refuse the next switch.
        call(SuccessModel.class, api::logout);
        online.performClick();
        // The box flips at once and then goes back when the refusal arrives.
        assertTrue(online.isChecked());
        waitFor("the refused switch", () -> !waiting() && !online.isChecked());
        assertFalse(Storage.getInstance().isUserOnline());
    }

    @Test
    public void teacherNotYetActivatedGetsReviewDialog() {
        PersoneModel me = signedIn("Rory", false);
        // The test server is told this teacher is not activated, so the home must show the
        // activation dialog.
        server.setActivated(me.getId(), false);
        MainActivity main = launch(MainActivity.class, null);
        String review = main.getString(R.string.main_activity_alert_dialog_account_is_not_activated);
        press(dialog(android.support.v7.app.AlertDialog.class, review).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(ProfileEditActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // After the negative button opens profile editing, no tab is selected.
        assertEquals(-1, ((RadioGroup) main.findViewById(R.id.tabBarRadioGroup_MainActivity)).getCheckedRadioButtonId());
        // Opened from a notification, the screen asks the same.
        MainActivity again = launch(MainActivity.class, MainActivity.getLaunchIntentNotifications(main));
        // The positive button of the same dialog closes the screen.
        press(dialog(android.support.v7.app.AlertDialog.class, review).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(again.isFinishing());
    }

    @Test
    public void firstStartDialogShowsOnce() {
        // A Facebook login with a new id creates a new user.
        PersoneModel me = call(PersoneModel.class, l -> api.loginWithFacebook("fb-" + UUID.randomUUID(), "", l));
        me.setIsStudent("true");
        me.setRebtelId(me.getId());
        me.setFullName("Fay");
        PersoneModel saved = call(PersoneModel.class, l -> api.saveMyProfile(me, l));
        Storage.getInstance().setUserLoggedIn(true);
        Storage.getInstance().saveUserProfile(saved);
        MainActivity main = launch(MainActivity.class, null);
        press(dialog(android.support.v7.app.AlertDialog.class, main.getString(R.string.first_start_dialog_free_minutes_message))
                .getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the free-minutes dialog clears the first-start flag.
        assertFalse(Storage.getInstance().isFirstStart());
        // The count of dialogs shown so far; a second launch must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        Storage.getInstance().saveUserProfile(me);
        launch(MainActivity.class, null);
        waitFor("the refreshed profile", () -> "Fay".equals(Storage.getInstance().getUserProfile().getFullName()));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    // ---- helpers

    /** MainActivity for the signed-in teacher, once the home (reservations tab) is set up. */
    private static MainActivity teacherHome() {
        // The teacher home is ready once the reservations tab is checked and no waiting dialog
        // shows.
        MainActivity main = launch(MainActivity.class, null);
        RadioGroup tabs = main.findViewById(R.id.tabBarRadioGroup_MainActivity);
        waitFor("the teacher home", () -> tabs.getCheckedRadioButtonId() == R.id.reservations_MainActivity && !waiting());
        return main;
    }

    private static ProfileFragment profileTab(MainActivity main) {
        // Clicking the tab swaps the content fragment; the test waits until that fragment is the
        // profile.
        main.findViewById(R.id.myProfile_MainActivity).performClick();
        waitFor("the profile tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_MainActivity) instanceof ProfileFragment);
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_MainActivity);
    }

    /** Profile tab → schedule → the date picker set to the day → Done; the time dialog's grid once loaded. */
    private static GridView openDay(MainActivity main, Calendar day, GridView previous) {
        ProfileFragment profile = profileTab(main);
        profile.getView().findViewById(R.id.schedule_ProfileFragment).performClick();
        // Arrays of one element let the waitFor lambdas hand back what they found.
        DatePickerDialog[] picker = new DatePickerDialog[1];
        waitFor("the date picker", () -> (picker[0] = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("DIALOG_DATEPICKER_TAG")) != null
                && picker[0].getView() != null);
        // Selecting the day in the picker, then Done, opens the time dialog for that day.
        picker[0].onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker[0].getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        GridView[] grid = new GridView[1];
        waitFor("the day's slots", () -> {
            // The time dialog is a child of the profile fragment, found by its tag.
            TeacherScheduleTimeDialog d = (TeacherScheduleTimeDialog) profile.getChildFragmentManager().findFragmentByTag("DIALOG_SCHEDULE_TIME");
            grid[0] = d == null || d.getView() == null ? null : (GridView) d.getView().findViewById(R.id.gridViewTimesScheduleDialog);
            // The grid must differ from the previous one and have its adapter, which means the
            // day's slots have loaded.
            return grid[0] != null && grid[0] != previous && grid[0].getAdapter() != null;
        });
        return grid[0];
    }

    private static void tap(GridView grid, int position) {
        // Clicks the adapter's view for the cell, with the position also used as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Marked slots are drawn black, the others grey. */
    private static boolean marked(GridView grid, int position) {
        TextView row = grid.getAdapter().getView(position, null, grid).findViewById(R.id.time);
        // Only the text colour tells the two states apart.
        return row.getCurrentTextColor() == Color.BLACK;
    }

    private static void accept(GridView grid) {
        // The Accept button lives in the dialog's own window, reached from the grid's root view.
        View accept = ((View) grid.getParent()).getRootView().findViewById(R.id.btnTimesScheduleDialogAccept);
        // A height above zero shows the 48 cells have not pushed Accept out of the dialog.
        assertTrue("Accept shows below the 48 half-hours", accept.isShown() && accept.getHeight() > 0);
        accept.performClick();
        waitFor("the slots posted", () -> !waiting());
    }

    /** Midnight of today plus the given days. */
    private static Calendar day(int plus) {
        Calendar c = Calendar.getInstance();
        // Days are added first and the time is cleared afterwards, so day(-1) is yesterday at
        // midnight.
        c.add(Calendar.DAY_OF_MONTH, plus);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The grid's half-hour slot at the position, as the epoch milliseconds the app posts. */
    private static String slot(Calendar day, int position) {
        // Cloned so the caller's day stays at midnight.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, position / 2);
        // For example, position 45 gives hour 22 and minute 30, so 22:30.
        c.set(Calendar.MINUTE, position % 2 * 30);
        return String.valueOf(c.getTimeInMillis());
    }

    private Set<String> slotsOf(PersoneModel teacher) {
        ReservationTimeResponse r = call(ReservationTimeResponse.class, l -> api.getTeacherTimeAvailableForReservation(teacher.getId(), l));
        // A set, so the comparison ignores the order the server returns.
        return new HashSet<>(Arrays.asList(r.getReservationTimes()));
    }

    /**
     * JUnit makes a new test object for each test, so this teacher is shared only by the pushes of
     * one test.
     */
    private PersoneModel teacher;

    /**
     * A student books a slot of the test's teacher ("Terry", signed in); the reservation-created push the
     * server sends then goes through GCMIntentService, and the intent of its notification is returned.
     */
    private Intent bookingPush(String studentName, long time, String topic) throws Exception {
        // A new student is created for every push, and its name appears in the notification.
        PersoneModel student = newUser(studentName, true);
        PersoneModel me = teacher = teacher != null ? teacher : signedIn("Terry", false);
        // The teacher must be signed in to open the slot, the student to book it, and the teacher
        // again afterwards.
        call(PersoneModel.class, l -> api.loginUser(me.getEmail(), "secret1", "", l));
        call(SuccessModel.class, l -> api.addMyTimeAvailableForReservation(new String[]{String.valueOf(time)}, l));
        call(PersoneModel.class, l -> api.loginUser(student.getEmail(), "secret1", "", l));
        call(ReservationModel.class, l -> api.createReservation(me.getId(), topic, String.valueOf(time), l));
        call(PersoneModel.class, l -> api.loginUser(me.getEmail(), "secret1", "", l));
        // Built by hand with the extras GCMIntentService reads, and the reservation id taken from
        // the server.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("eventType", "reservation-created")
                .putExtra("reservationId", reservation(time).get("_id").getAsString()).putExtra("fullName", studentName)
                .putExtra("topic", topic).putExtra("time", String.valueOf(time));
        // The service is created and started directly, without going through the broadcast
        // receiver.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        waitFor("the notification", () -> {
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (n.extras.getString(Notification.EXTRA_TEXT, "").startsWith(studentName + " ")) shown[0] = n;
            return shown[0] != null;
        });
        // The intent the notification would open when tapped.
        return shadowOf(shown[0].contentIntent).getSavedIntent();
    }

    /** The signed-in teacher's reservation at the time as the server holds it (the app's model has no id or status). */
    private static com.google.gson.JsonObject reservation(long time) throws Exception {
        // Read straight from the server, because the app's reservation model carries no id or
        // status.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/me/reservations").openConnection();
        Map<String, String> headers = new HashMap<>();
        // The stored session cookie makes the request act as the teacher who logged in last.
        Storage.getInstance().addSessionCookie(headers);
        headers.forEach(c::setRequestProperty);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            // The first reservation with exactly this time in milliseconds is returned.
            for (JsonElement r : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("reservations"))
                if (r.getAsJsonObject().get("time").getAsLong() == time) return r.getAsJsonObject();
        }
        throw new AssertionError("no reservation at " + time);
    }

    private static PersoneModel teacherWithBalance(String name, String balance) {
        // Free minutes stay at the default of 5; only the start balance changes for this sign-up.
        return withNewUserSettings("5", balance, () -> signedIn(name, false));
    }

    private static AlertDialog withdrawForm(TeacherAccountActivity account) {
        byText(account.getWindow().getDecorView(), "Withdraw to PayPal").performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The e-mail prompt identifies the newest alert dialog as the withdraw form.
        assertEquals(account.getString(R.string.text_enter_email), ((TextView) form.findViewById(android.R.id.message)).getText().toString());
        return form;
    }

    private static void submit(AlertDialog form, String confirm, String amount) {
        field(form, R.id.edit_dialog_paypal_email_confirm).setText(confirm);
        field(form, R.id.edit_dialog_paypal_withdraw_sum).setText(amount);
        press(form.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A dialog button's click reaches its listener through the main looper. */
    private static void press(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A typed lookup, so callers can read and set the field's text.
     */
    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** The showing dialog of the type whose message is the text, waited for. */
    private static <T extends Dialog> T dialog(Class<T> type, String message) {
        Object[] found = new Object[1];
        waitFor("the dialog \"" + message + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only showing dialogs of the type with a standard message view are compared; the
                // last one that matches wins.
                TextView m = d.isShowing() && type.isInstance(d) ? d.findViewById(android.R.id.message) : null;
                if (m != null && message.equals(m.getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static View byText(View root, String text) {
        // A depth-first search that only matches Buttons; it returns null when no button has the
        // text.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }
}
