/*
 * Walks a freshly registered teacher through ProfileEditInfoFragment under Robolectric with native
 * graphics, so pictures written as real JPEG files get decoded and shown. The main test taps Save
 * after each missing piece and checks the toast naming it, in the order photo, background, video,
 * name, language, location, about, interests and money, and then checks the profile the server
 * stored. Camera, gallery, crop and video results come from the helpers, which write the files
 * themselves and deliver results with receiveResult. After each test removeMedia empties the media
 * folder and removes it.
 */
package com.DALLEVAN.gonative.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.fragments.newdis.ProfileEditInfoFragment;
import com.DALLEVAN.gonative.ui.fragments.newdis.ReservationsFragment;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J07: the teacher's profile set-up after choosing the teacher role; pictures are decoded for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeacherSetupTest extends SignInScreens {

    /** Where the screen keeps its pictures and video: the app's external cache folder. */
    private static File media() {
        // The path format is filled with an empty argument only to find its folder; getParentFile
        // drops the file name.
        return new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("")).getParentFile();
    }

    /** The intent the screen started for a result, taken off both of the host's records. */
    private static Intent forResult(AuthActivity auth) {
        // Both queues must be consumed, or a later look at the started queue would meet this
        // intent first.
        nextStarted(auth);
        return shadowOf(auth).getNextStartedActivityForResult().intent;
    }

    /** The photo from the camera, or the background from the gallery; then the crop that follows. */
    private static void pictureTaken(AuthActivity auth, boolean camera) throws Exception {
        // The camera path taps the photo view and then the camera button; the other path taps the
        // background view and then the gallery button.
        click(auth, camera ? R.id.getPhoto_ProfileEditInfoFragment : R.id.profileBg_ProfileEditInfoFragment);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(camera ? R.id.btnSourceCamera_GetPhotoDialog : R.id.btnBackgroundGallery_GetPhotoDialog).performClick();
        Intent source = forResult(auth);
        // The camera writes wherever the fragment asked through EXTRA_OUTPUT; for the gallery the
        // test picks gallery.jpg in the media folder.
        File picture = camera ? new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(media(), "gallery.jpg");
        // A 320×240 solid image, blue for the photo and green for the background, compressed at
        // quality 90, gives the decoder a real JPEG.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(camera ? Color.BLUE : Color.GREEN);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera result carries no data because the file is already at EXTRA_OUTPUT; the gallery
        // result returns the file's Uri as its data.
        shadowOf(auth).receiveResult(source, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = started(auth, CropImageActivity.class);
        // CropImageActivity really runs, and its result code and intent are passed back to
        // AuthActivity as if it had returned.
        Activity crop = launch(CropImageActivity.class, cropIntent);
        shadowOf(auth).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Types digits one by one, as the keyboard does. */
    private static void typeDigits(EditText money, String digits) {
        // Appending one character at a time makes three separate edits for "599", each passing
        // through the field's text handling, instead of one setText.
        for (char digit : digits.toCharArray()) money.append(String.valueOf(digit));
    }

    private static void saveShows(AuthActivity auth, int toast) {
        // Save reports only the first piece still missing, so each call checks one step of the
        // sequence.
        click(auth, R.id.btnSave_ProfileEditInfoFragment);
        toastShows(toast);
    }

    @After
    public void removeMedia() {
        File dir = media();
        // The files go first because File.delete removes a folder only when it is empty.
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    @Test
    public void teacherSetsUpProfileAndOpensTeacherHome() throws Exception {
        installMediaScanner();
        AuthActivity auth = auth().get();
        click(auth, R.id.joinNow_PreAuthFragment);
        register(auth, "Jo", freshEmail("jo"), "secret1", "secret1");
        click(auth, R.id.btnTeacher_ChooseRuleFragment);
        shows(auth, ProfileEditInfoFragment.class);
        // A dialog appears on arrival and is dismissed before the first tap.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With nothing filled in, the first missing piece reported is the photo.
        saveShows(auth, R.string.profile_edit_info_fragment_toast_photo);

        ImageView photo = (ImageView) auth.findViewById(R.id.profilePhotoEdit_ProfileEditInfoFragment);
        // The placeholder is kept so that the decoded photo can be told apart from whatever the
        // view showed before.
        Drawable placeholder = photo.getDrawable();
        pictureTaken(auth, true);
        waitFor("the photo", () -> photo.getDrawable() != placeholder && photo.getDrawable() instanceof BitmapDrawable);
        // The photo reaches the server as soon as it is cropped, before any Save.
        assertFalse(call(PersoneModel.class, api::getMyProfile).getImageUri().isEmpty());
        // With the background still missing Save still shows the photo toast; the video toast
        // follows only once the background is set.
        saveShows(auth, R.string.profile_edit_info_fragment_toast_photo);
        pictureTaken(auth, false);
        View bg = auth.findViewById(R.id.profileBg_ProfileEditInfoFragment);
        waitFor("the background", () -> bg.getBackground() instanceof BitmapDrawable);
        assertFalse(call(PersoneModel.class, api::getMyProfile).getBackgroundUri().isEmpty());
        saveShows(auth, R.string.profile_edit_info_fragment_toast_video);

        TextView record = (TextView) auth.findViewById(R.id.recordEdit_ProfileEditInfoFragment);
        record.performClick();
        Intent video = forResult(auth);
        // The video request caps the clip at 200 × 1024 × 1024 = 209,715,200 bytes.
        assertEquals(200L * 1024 * 1024, video.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        File clip = new File(((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(auth.getExternalCacheDir(), clip.getParentFile());
        try (OutputStream out = new FileOutputStream(clip)) {
            // A zero-filled clip of 300 × 1024 = 307,200 bytes is written where the camera would
            // save it.
            out.write(new byte[300 * 1024]);
        }
        // RESULT_OK carries no data, because the fragment chose the clip's path itself.
        shadowOf(auth).receiveResult(video, Activity.RESULT_OK, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog counts in bytes: its maximum is the clip length, 307,200 here.
        assertEquals(clip.length(), progress.getMax());
        // The record view is disabled once the upload ends, and its text becomes the success
        // string.
        waitFor("the video upload", () -> !record.isEnabled());
        assertEquals(auth.getString(R.string.profile_edit_info_fragment_video_uploaded_success), record.getText().toString());
        assertFalse(progress.isShowing());
        assertFalse(call(PersoneModel.class, api::getMyProfile).getIntroductionVideo().isEmpty());

        // The name field comes pre-filled from sign-up, so it has to be cleared to see the name
        // toast.
        assertEquals("the name typed at sign-up", "Jo", text(auth, R.id.profileEditName_ProfileEditInfoFragment));
        type(auth, R.id.profileEditName_ProfileEditInfoFragment, "");
        saveShows(auth, R.string.profile_edit_info_fragment_toast_name);
        type(auth, R.id.profileEditName_ProfileEditInfoFragment, "Jo Ortiz");
        saveShows(auth, R.string.profile_edit_info_fragment_toast_language);
        click(auth, R.id.listLocation_ProfileEditInfoFragment);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // List item 1 is Spanish on screen and is stored as "es", as checked at the end.
        shadowOf(languages).clickOnItem(1);
        ImageView flag = (ImageView) auth.findViewById(R.id.flagImg_ProfileEditInfoFragment);
        waitFor("the flag", () -> flag.getDrawable() != null);
        assertEquals("Spanish", ((TextView) auth.findViewById(R.id.flagName_ProfileEditInfoFragment)).getText().toString());
        saveShows(auth, R.string.profile_edit_info_fragment_toast_location);
        Spinner location = (Spinner) auth.findViewById(R.id.spinnerLocation_ProfileEditInfoFragment);
        // Position 15 of the country spinner is Spain.
        location.setSelection(15);
        assertEquals("Spain", location.getSelectedItem());
        saveShows(auth, R.string.profile_edit_info_fragment_toast_about);
        type(auth, R.id.aboutMeEdit_ProfileEditInfoFragment, "Teacher from Madrid");
        saveShows(auth, R.string.profile_edit_info_fragment_toast_interests);
        type(auth, R.id.myInterestsEdit_ProfileEditInfoFragment, "Films");
        type(auth, R.id.myTeachingExperiencesEdit_ProfileEditInfoFragment, "Five years");
        // Interests and teaching experience are both filled before this Save, which then asks only
        // for the money.
        saveShows(auth, R.string.profile_edit_info_fragment_toast_money);
        EditText money = (EditText) auth.findViewById(R.id.moneyEdit_ProfileEditInfoFragment);
        typeDigits(money, "599");
        assertEquals("$5.99", money.getText().toString());
        // $5.99 still fails with the money toast, while $6.00 below is accepted by the final Save.
        saveShows(auth, R.string.profile_edit_info_fragment_toast_money);
        // The field is cleared so the next digits start fresh instead of extending $5.99.
        money.setText("");
        typeDigits(money, "600");
        assertEquals("$6.00", money.getText().toString());

        click(auth, R.id.btnSave_ProfileEditInfoFragment);
        Intent main = started(auth, MainActivity.class);
        PersoneModel saved = call(PersoneModel.class, api::getMyProfile);
        assertFalse(saved.isStudent());
        assertEquals("es", saved.getLanguage());
        assertEquals("Spain", saved.getLocation());
        assertEquals("Five years", saved.getNativeExperience());
        // The $6.00 entered is stored as 0.1, which equals 6.00 divided by 60.
        assertEquals(0.1, saved.getCostPerMinute(), 1e-9);
        MainActivity home = launch(MainActivity.class, main);
        // The teacher's home is ReservationsFragment, and AuthActivity is finishing once
        // MainActivity runs.
        waitFor("the teacher home", () -> home.getSupportFragmentManager()
                .findFragmentById(R.id.content_MainActivity) instanceof ReservationsFragment);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void setUpWithoutNetworkSaysWhyForEachList() {
        AuthActivity auth = auth().get();
        click(auth, R.id.joinNow_PreAuthFragment);
        register(auth, "Lu", freshEmail("lu"), "secret1", "secret1");
        // The base URL is moved before choosing teacher, so both lists the screen loads fail, and
        // exactly two toasts are expected: one for each list.
        NativeApi.setBaseUrl(nowhere());
        click(auth, R.id.btnTeacher_ChooseRuleFragment);
        waitFor("the languages' and the countries' failures", () -> ShadowToast.shownToastCount() == 2);
    }
}
