/*
 * Tests ProfileEditActivity under Robolectric, opened from the profile menu or launched directly:
 * editing and saving text and price, showing stored prices as money, the prompt for unsaved
 * changes and the refusal of a low price, and photos, backgrounds and an intro video passed
 * through camera, gallery and crop screens. Results are read back from the server through API, and
 * the save menu's presence is checked by building a fresh options menu. The crop helper runs the
 * real crop activity on the request the screen started and sends its result back.
 */
package com.DALLEVAN.gonative.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.ProfileEditActivity;
import com.DALLEVAN.gonative.ui.fragments.newdis.ProfileFragment;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileEditTest extends ProfileTestBase {

    @Test
    public void editFromTheProfileMenuAndSave() {
        signedIn("Tess", false);
        MainActivity main = profileTab().get();
        shadowOf(main).clickMenuItem(R.id.menuEditFlag);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a fragment gets extra
        // bits above them from its host activity.
        assertEquals(ProfileFragment.MENU_EDIT_PROFILE & 0xffff, started.requestCode & 0xffff);
        ProfileEditActivity edit = launch(ProfileEditActivity.class, started.intent);
        assertEquals("Tess", text(edit, R.id.profileName_ProfileEditActivity));
        EditText money = edit.findViewById(R.id.moneyEdit_ProfileEditActivity);
        assertEquals("$30.00", text(edit, R.id.moneyEdit_ProfileEditActivity));
        // The save item is offered only while there are unsaved changes.
        assertFalse(saveShown(edit));

        edit.findViewById(R.id.btnAboutEdit_ProfileEditActivity).performClick();
        ((EditText) edit.findViewById(R.id.aboutEdit_ProfileEditActivity)).setText("I teach English");
        edit.findViewById(R.id.btnMoneyEdit_ProfileEditActivity).performClick();
        money.setText("");
        // Typing digit by digit fills the price from the cents upward: 1, 2, 5, 0 give $12.50.
        for (char digit : "1250".toCharArray()) money.append(String.valueOf(digit));
        assertEquals("$12.50", text(edit, R.id.moneyEdit_ProfileEditActivity));
        assertTrue(saveShown(edit));
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        waitFor("the save", () -> "Profile saved".equals(ShadowToast.getTextOfLatestToast()));

        PersoneModel saved = call(PersoneModel.class, l -> API.getMyProfile(l));
        assertEquals("I teach English", saved.getAbout());
        // The screen shows an hourly price but the profile stores a per-minute cost: 12.50 / 60
        // per minute, multiplied by 60, gives 12.5.
        assertEquals(12.5, saved.getCostPerMinute() * 60, 1e-9);
        assertFalse(saveShown(edit));
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void storedPriceShowsAsMoneyAndNeedsNoSave() {
        PersoneModel user = signedIn("Tess", false);
        for (String price : new String[]{"6.01", "6.03", "123.45"}) {
            // The cents over 100, then over 60, give the per-minute cost, for example 601 / 100 /
            // 60 for "6.01". The screen must round it back to exactly that cent.
            user.setCostPerMinute(Double.parseDouble(price.replace(".", "")) / 100 / 60);
            Storage.getInstance().saveUserProfile(user);
            ProfileEditActivity edit = edit();
            assertEquals("$" + price, text(edit, R.id.moneyEdit_ProfileEditActivity));
            // A stored price shown on opening is not a change, so no save is offered.
            assertFalse(saveShown(edit));
        }
    }

    @Test
    public void backWithChangesAsksAndLowPriceIsRefused() {
        signedIn("Tess", false);
        ProfileEditActivity edit = edit();
        ((EditText) edit.findViewById(R.id.interestsEdit_ProfileEditActivity)).setText("Chess");
        EditText money = edit.findViewById(R.id.moneyEdit_ProfileEditActivity);
        // $5.99 is below the accepted price, and the interests edit makes the screen see unsaved
        // changes.
        money.setText("$5.99");
        edit.onBackPressed();
        // Back with changes keeps the screen open and asks first.
        assertFalse(edit.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save changes?", shadowOf(ask).getTitle().toString());
        // Saving from the prompt hits the price check and only shows the refusal toast.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> "Please enter a valid price".equals(ShadowToast.getTextOfLatestToast()));
        // Declining discards the edits and closes the screen, so the server's interests stay
        // empty.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the screen closed", edit::isFinishing);
        assertEquals("", call(PersoneModel.class, l -> API.getMyProfile(l)).getInterest());
    }

    @Before
    public void mediaScanner() {
        installMediaScanner();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoAndBackgroundAreCroppedAndUploaded() throws Exception {
        signedIn("Sam", true);
        ProfileEditActivity edit = edit();
        // Photo from the camera: the camera writes the picture where the app asked.
        tapInDialog(edit.findViewById(R.id.profilePhoto_ProfileEditActivity), R.id.btnSourceCamera_GetPhotoDialog);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 40 by 30 picture is copied to the path the camera intent named, as the camera would
        // write it.
        Files.copy(png(40, 30).toPath(), output(camera.intent).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(edit);
        // Polls the server until the profile carries an image URI.
        waitFor("the photo uploaded", () -> !call(PersoneModel.class, l -> API.getMyProfile(l)).getImageUri().isEmpty());

        // Background from the gallery.
        tapInDialog(edit.findViewById(R.id.profilePhoto_ProfileEditActivity), R.id.btnBackgroundGallery_GetPhotoDialog);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery returns a 64 by 20 picture as the result's data URI.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(64, 20))));
        crop(edit);
        waitFor("the background uploaded", () -> !call(PersoneModel.class, l -> API.getMyProfile(l)).getBackgroundUri().isEmpty());
        View background = edit.findViewById(R.id.studentProfileBg_ProfileActivity);
        // (The host's media store hands back a stand-in picture, so only its kind is checked.)
        waitFor("the background shown", () -> background.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void videoIsRecordedUploadedAndPlayed() throws Exception {
        filledTeacher("Tess");
        ProfileEditActivity edit = edit();
        String video = Storage.getInstance().getUserProfile().getIntroductionVideo();
        while (nextStarted(edit) != null) ;
        tapInDialog(edit.findViewById(R.id.btnVideo_ProfileEditActivity), R.id.button_dialog_button_ok);
        Intent play = nextStarted(edit);
        // The player is given the server's base URL joined with the stored relative video path.
        assertEquals(server.baseUrl() + video, play.getDataString());
        assertEquals("video/mp4", play.getType());

        tapInDialog(edit.findViewById(R.id.btnVideo_ProfileEditActivity), R.id.button_dialog_button_cancel);
        ShadowActivity.IntentForResult record = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        // A 50000-byte file is written where the recording intent asked.
        Files.write(output(record.intent).toPath(), new byte[50000]);
        shadowOf(edit).receiveResult(record.intent, Activity.RESULT_OK, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's maximum is the file's size in bytes.
        assertEquals(50000, progress.getMax());
        waitFor("the upload", () -> "Profile saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // The profile now names a new video path.
        assertFalse(video.equals(call(PersoneModel.class, l -> API.getMyProfile(l)).getIntroductionVideo()));
        // Until the server has processed it, the screen has no video to play.
        tapInDialog(edit.findViewById(R.id.btnVideo_ProfileEditActivity), R.id.button_dialog_button_ok);
        assertEquals("No video yet", ShadowToast.getTextOfLatestToast());
    }

    /** The crop screen does its work on the picture the app hands it, and its result goes back. */
    private static void crop(ProfileEditActivity edit) {
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        // Setup runs the crop activity on the intent the screen sent it, and it must finish with
        // RESULT_OK.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Only marks the cropped file for deletion; the result is passed back unchanged on the
        // next line.
        output(shadowOf(crop).getResultIntent());
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    private static ProfileEditActivity edit() {
        return launch(ProfileEditActivity.class, ProfileEditActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
    }

    /** The file an intent names as its output, removed when the run ends. */
    private static File output(Intent intent) {
        // Reads the path from the intent's EXTRA_OUTPUT URI.
        File file = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.deleteOnExit();
        return file;
    }

    private static boolean saveShown(ProfileEditActivity edit) {
        RoboMenu menu = new RoboMenu(edit);
        // A fresh menu is inflated each time, so the result reflects the screen's current state.
        edit.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menuSave) != null;
    }
}
