/*
 * Lets the signed-in user view and edit their profile: photo, background, language, about,
 * interests and, for non-students, an intro video, experience and hourly price. initActivityViews
 * loads the profile from Storage, fills the views and wires the clicks. Each pencil button toggles
 * its field between disabled and editable, and a layout listener ends all editing when the soft
 * keyboard closes. Photos and backgrounds pass through camera or gallery, a crop step and an
 * upload, chained by request codes in onActivityResult, while recorded videos upload behind a
 * progress dialog. Saving checks the price rule for non-students, sends mProfile, then stores the
 * server's copy and redraws the screen.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.fragments.dialogs.GetPhotoDialog;
import com.DALLEVAN.gonative.ui.fragments.newdis.ProfileEditInfoFragment;
import com.DALLEVAN.gonative.utils.newdis.ImageUtils;
import com.DALLEVAN.gonative.utils.newdis.MessagingDialog;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Handles every click on the screen itself and receives the photo source dialog's choices through
 * the ImgSelecteListner callbacks.
 */
public class ProfileEditActivity extends BaseActivity
        implements View.OnClickListener, GetPhotoDialog.ImgSelecteListner {


    /**
     * Request code for the video capture started from the upload branch of the video dialog; it is
     * kept apart from the 1 to 6 photo and crop codes handled in onActivityResult.
     */
    public static final int CAMERA_CAPTURE_VIDEO = 1001;
    /**
     * Tag under which the photo source dialog is shown, so a prior instance can be found and
     * removed before a new one is added.
     */
    private static final String SHOW_DIALOG_GET_PHOTO_EDIT = "SHOW_DIALOG_GET_PHOTO_EDIT";
    /**
     * Extra key for the PersoneModel parcel that getLaunchIntent puts and onNewIntent reads back.
     */
    private static final String PERSONA_MODEL_TAG = "PERSONA_MODEL";

    private ImageView profilePhoto;
    private TextView profileName;
    private TextView profileLocation;
    private EditText languageEdit;
    private ImageView btnLanguageEdit;
    private EditText aboutEdit;
    private TextView titleAbout;
    private ImageView btnAboutEdit;
    private EditText interestsEdit;
    private TextView titleInterests;
    private ImageView btnInterestsEdit;
    private ImageView videoImageView;
    private EditText experienceEdit;
    private ImageView btnExperienceEdit;
    private EditText moneyEdit;
    private ImageView btnMoneyEdit;
    private LinearLayout moneyContainer;
    private LinearLayout experienceContainer;
    /**
     * Baseline that isUserDataChanged compares the fields against; after a successful save it is
     * replaced by the server response.
     */
    protected PersoneModel mProfile;
    private LinearLayout profileBg;
    private TextView titleExperience;
    private TextView titleMoney;


    /**
     * True while the last layout pass saw the soft keyboard open, so the change from open to
     * closed triggers endEditing only once.
     */
    private boolean isOpened = false;
    private boolean isEditing;
    /**
     * Last text the money watcher wrote; comparing against it lets the watcher skip the change
     * caused by its own setText.
     */
    private String current = "";
    /**
     * Upload progress dialog, created on first use and reused for later uploads.
     */
    private ProgressDialog pd;


    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, ProfileEditActivity.class);
    }

    /**
     * The model travels as a parcel extra, which onNewIntent reads when the activity receives a
     * new intent.
     */
    public static Intent getLaunchIntent(Context context, PersoneModel model) {
        Intent intent = new Intent(context, ProfileEditActivity.class);
        intent.putExtra(PERSONA_MODEL_TAG, model);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile_edit);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_action_bar));
            actionBar.show();
        }
        // The listener stays on the content view's tree for the life of the window, watching for
        // the keyboard to open and close.
        setListenerToRootView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying extras reload the screen; the parcel is used first, and the copy
        // in Storage is the fallback when the parcel is absent.
        if (intent != null && intent.getExtras() != null) {
            mProfile = intent.getExtras().getParcelable(PERSONA_MODEL_TAG);
            if (mProfile == null) {
                mProfile = Storage.getInstance().getUserProfile();
            }
            initActivityViews();
        }
    }

    @Override
    protected String getActionBarTitleString() {
        return "";
    }

    /**
     * initActivityViews dereferences every field bound here, so this binding has to run before it.
     */
    @Override
    protected void attachActivityViews() {
        profileBg = (LinearLayout) findViewById(R.id.studentProfileBg_ProfileActivity);
        profilePhoto = (ImageView) findViewById(R.id.profilePhoto_ProfileEditActivity);
        profileName = (TextView) findViewById(R.id.profileName_ProfileEditActivity);
        profileLocation = (TextView) findViewById(R.id.profileLocation_ProfileEditActivity);
        languageEdit = (EditText) findViewById(R.id.languageEdit_ProfileEditActivity);
        btnLanguageEdit = (ImageView) findViewById(R.id.btnLanguageEdit_ProfileEditActivity);
        titleAbout = (TextView) findViewById(R.id.textTitleAbout_ProfileEditActivity);
        aboutEdit = (EditText) findViewById(R.id.aboutEdit_ProfileEditActivity);
        btnAboutEdit = (ImageView) findViewById(R.id.btnAboutEdit_ProfileEditActivity);
        titleInterests = (TextView) findViewById(R.id.textTitleInterests_ProfileEditActivity);
        interestsEdit = (EditText) findViewById(R.id.interestsEdit_ProfileEditActivity);
        btnInterestsEdit = (ImageView) findViewById(R.id.btnInterestsEdit_ProfileEditActivity);
        videoImageView = (ImageView) findViewById(R.id.btnVideo_ProfileEditActivity);
        experienceContainer = (LinearLayout) findViewById(R.id.linearContainerExpirience_ProfileEditActivity);
        btnExperienceEdit = (ImageView) findViewById(R.id.btnExpirienceEdit_ProfileEditActivity);
        experienceEdit = (EditText) findViewById(R.id.expirienceEdit_ProfileEditActivity);
        moneyContainer = (LinearLayout) findViewById(R.id.linearContainerMoney_ProfileEditActivity);
        btnMoneyEdit = (ImageView) findViewById(R.id.btnMoneyEdit_ProfileEditActivity);
        moneyEdit = (EditText) findViewById(R.id.moneyEdit_ProfileEditActivity);
        titleMoney = (TextView) findViewById(R.id.textTitleMoney_ProfileEditActivity);
        titleExperience = (TextView) findViewById(R.id.textTitleExpirience_ProfileEditActivity);
    }

    @Override
    protected void initActivityViews() {
        // The profile is read from Storage on every call, so a value set by onNewIntent or by a
        // save is replaced by the stored copy before the views are filled.
        mProfile = Storage.getInstance().getUserProfile();

        // Both images are fetched from the base URL joined with the profile's relative path.
        // Volley may first answer immediately with no bitmap when the image is not cached, hence
        // the null check; load errors leave the layout's defaults in place.
        NativeApi.getSharedInstance().getImageLoader()
                .get(NativeApi.getBaseUrl() + mProfile.getImageUri(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            profilePhoto.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        NativeApi.getSharedInstance().getImageLoader()
                .get(NativeApi.getBaseUrl() + mProfile.getBackgroundUri(), new ImageLoader.ImageListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            profileBg.setBackgroundDrawable(new BitmapDrawable(getResources(), response.getBitmap()));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        profileName.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        profileLocation.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        aboutEdit.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        interestsEdit.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        experienceEdit.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        moneyEdit.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());

        profileName.setText(mProfile.getFullName());
        profileLocation.setText(mProfile.getLocation());
        // The code "cmn" is shown with a string resource instead of Locale's display name, and any
        // other code shows its language name in the device's default locale.
        if (parseLanguageCode().equals("cmn")){
            languageEdit.setText(R.string.favorite_user_info_mandarin_chinese);
        } else{
            languageEdit.setText(parseLanguageCode());
        }

        aboutEdit.setText(mProfile.getAbout());
        interestsEdit.setText(mProfile.getInterest());

        titleAbout.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        titleInterests.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        titleExperience.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        titleMoney.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        // All listeners point to this activity, and onClick dispatches on the view id.
        profilePhoto.setOnClickListener(this);
        btnLanguageEdit.setOnClickListener(this);

        btnAboutEdit.setOnClickListener(this);
        btnInterestsEdit.setOnClickListener(this);
        btnExperienceEdit.setOnClickListener(this);
        btnMoneyEdit.setOnClickListener(this);

        // Students get no video button, experience or price. The video listener is attached only
        // for other users, so onClick's video case can only fire for them.
        if (mProfile.isStudent()) {
            videoImageView.setVisibility(View.GONE);
            experienceContainer.setVisibility(View.GONE);
            moneyContainer.setVisibility(View.GONE);
        } else {

            videoImageView.setVisibility(View.VISIBLE);
            experienceContainer.setVisibility(View.VISIBLE);
            moneyContainer.setVisibility(View.VISIBLE);

            videoImageView.setOnClickListener(this);
        }
        // Treats the field's digits as cents: the text is stripped of "$", "," and ".", parsed,
        // divided by 100 and shown as US currency. E.g. typing "5" after "$12.00" gives "$12.005",
        // then 12005, then "$120.05"; deleting the last digit of "$12.00" gives "$12.0", then 120,
        // then "$1.20".
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    // The listener is detached while the formatted text is written so its own
                    // setText does not re-enter this method, and is attached again afterwards.
                    moneyEdit.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.]", "");
                    // Text that is empty after stripping, for example when everything is deleted,
                    // counts as 0 and shows "$0.00".
                    double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(parsed / 100);
                    current = formatted;
                    moneyEdit.setText(formatted);
                    // The cursor moves to the end so each new digit is appended to the cents.
                    moneyEdit.setSelection(formatted.length());
                    moneyEdit.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        experienceEdit.setText(mProfile.getNativeExperience());
        // Turns the stored per-minute price into the cents the watcher expects: times 60 gives per
        // hour, and the two factors of 10 give cents. E.g. 0.2 per minute gives 120, then 1200,
        // which the watcher shows as "$12.00". A zero or negative price leaves the field
        // untouched.
        double moneyPerHour = mProfile.getCostPerMinute() * 60 * 10;
        if (moneyPerHour > 0) {
            moneyEdit.setText(String.valueOf(Math.round(moneyPerHour * 10)));
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.profilePhoto_ProfileEditActivity:
                showDialogGetPhoto();
                break;
            case R.id.btnLanguageEdit_ProfileEditActivity:
                editTextFocusChange(languageEdit);
                break;
            case R.id.btnVideo_ProfileEditActivity:
                showChooseVideoDialog();
                break;
            case R.id.btnAboutEdit_ProfileEditActivity:
                editTextFocusChange(aboutEdit);
                break;
            case R.id.btnInterestsEdit_ProfileEditActivity:
                editTextFocusChange(interestsEdit);
                break;
            case R.id.btnExpirienceEdit_ProfileEditActivity:
                editTextFocusChange(experienceEdit);
                break;
            case R.id.btnMoneyEdit_ProfileEditActivity:
                editTextFocusChange(moneyEdit);
                break;
        }
    }

    private void showChooseVideoDialog() {
        // The positive button plays the current intro video, and the negative button records a new
        // one for upload.
        MessagingDialog.newDialog(
                getString(R.string.choose_action),
                null,
                getString(R.string.play_video),
                getString(R.string.upload_new_one),
                new MessagingDialog.DialogListener() {

                    @Override
                    public void onPositiveClick() {
                        // When the profile has no video path, a toast is shown instead of starting
                        // a player.
                        if (!TextUtils.isEmpty(mProfile.getIntroductionVideo())){
                            playVideo(NativeApi.getBaseUrl() + mProfile.getIntroductionVideo());
                        } else{
                            Toast.makeText(ProfileEditActivity.this, getString(R.string.favorite_user_toast_video), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        showCameraGetVideo();
                    }
                }).show(getSupportFragmentManager(), null);
    }

    /**
     * Hands the URL to whatever app handles mp4 through ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when no app does.
     */
    private void playVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "video/mp4");
        startActivity(intent);
    }

    /**
     * Builds a locale from the language alone; e.g. "en" gives "English" on a device set to
     * English.
     */
    private String parseLanguageCode() {
        Locale locale = new Locale(mProfile.getLanguage(), "");
        return locale.getDisplayLanguage();
    }

    /**
     * Any earlier photo dialog under the same tag is removed in its own transaction, so only one
     * stays attached. The new dialog reports the chosen source through the four callbacks below.
     */
    private void showDialogGetPhoto() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(SHOW_DIALOG_GET_PHOTO_EDIT);
        if (prev != null) {
            ft.remove(prev);

        }
        ft.addToBackStack(null);
        ft.commit();
        // Create and show the dialog.
        GetPhotoDialog dialogPhoto = new GetPhotoDialog();
        dialogPhoto.setImgSelectListener(ProfileEditActivity.this);
        dialogPhoto.show(getSupportFragmentManager(), SHOW_DIALOG_GET_PHOTO_EDIT);
    }

    private void showCameraGetVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        //Video quality
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        //Time limit to 60 seconds
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        //Size limit of 200 MB
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 200);
        //Portrait orientation
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The recording goes to the "profile" video path, and uploadVideoToServer reads that same
        // path when the result returns, so the two must agree.
        File videoFile = new File(ProfileEditInfoFragment.getUserVideoFilePathFormat("profile"));
        Uri videoFileUri = Uri.fromFile(videoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_VIDEO);

    }

    /**
     * Toggles a single field. A disabled field is enabled, focused with the cursor at its end and
     * given the keyboard; an enabled field is disabled and the keyboard hidden.
     */
    private void editTextFocusChange(EditText editText) {
        if (!editText.isEnabled()) {
            isEditing = true;
            editText.setEnabled(true);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            isEditing = false;
            hideKeyboard();
            editText.setEnabled(false);
        }
        // Rebuilds the menu so onCreateOptionsMenu can add or drop the Save item for the current
        // text.
        invalidateOptionsMenu();
    }


    /**
     * Disables all five editable fields, not only the one last toggled, then refreshes the menu.
     * It runs when the keyboard closes and before a save.
     */
    private void endEditing() {
        languageEdit.setEnabled(false);
        aboutEdit.setEnabled(false);
        interestsEdit.setEnabled(false);
        moneyEdit.setEnabled(false);
        experienceEdit.setEnabled(false);

        hideKeyboard();
        isEditing = false;
        invalidateOptionsMenu();
    }

    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The gap between the window root and the content view grows when the soft
                        // keyboard takes space, and over 100 pixels counts as open. E.g. a
                        // 1920-pixel root with 1100-pixel content gives 820, so it is open; once
                        // the gap drops back under 100, editing ends and isOpened resets.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) {
                            isOpened = true;
                        } else if (isOpened) {
                            isOpened = false;
                            endEditing();
                        }
                    }
                });
    }


    @Override
    public void getProfileFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("profile"))));
        startActivityForResult(cameraIntent, 1);
    }

    @Override
    public void getProfileFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 2);

    }

    @Override
    public void getBgFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("bg"))));
        startActivityForResult(cameraIntent, 3);
    }

    @Override
    public void getBgFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code, so no crop, upload or
        // message follows them.
        if (resultCode == RESULT_OK) {
            Uri outputUriCamera;
            Uri inputUriCamera;
            Uri outputUriGallery;
            Uri outputUriBgCamera;
            Uri inputUriBgCamera;
            Uri outputUriBgGallery;

            switch (requestCode) {
                // Codes 1 to 4 each start a crop: profile images are cropped square and return as
                // 5, backgrounds are cropped at 16:10 and return as 6. Camera cases read the file
                // they asked the camera to write, and gallery cases use data.getData().
                case 1://camera
                    outputUriCamera = Uri.fromFile(new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("croppedProfile")));
                    inputUriCamera = Uri.fromFile(new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("profile")));
                    new Crop(inputUriCamera).output(outputUriCamera).asSquare().start(this, 5);
                    break;

                case 2: //gallery
                    outputUriGallery = Uri.fromFile(new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("croppedProfile")));
                    new Crop(data.getData()).output(outputUriGallery).asSquare().start(this, 5);
                    break;

                case 3://bgCamera

                    outputUriBgCamera = Uri.fromFile(new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("croppedBg")));
                    inputUriBgCamera = Uri.fromFile(new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("bg")));
                    new Crop(inputUriBgCamera).output(outputUriBgCamera).withAspect(16, 10).start(this, 6);
                    break;

                case 4://bgGallery
                    outputUriBgGallery = Uri.fromFile(new File(ProfileEditInfoFragment.getUserPhotoFilePathFormat("croppedBg")));
                    new Crop(data.getData()).output(outputUriBgGallery).withAspect(16, 10).start(this, 6);
                    break;

                case 5: //crop result profile photo
                    // The cropped file goes through ImageUtils before the upload reads the same
                    // path.
                    ImageUtils.rotateImageFileIfNeedAndSave(Crop.getOutput(data).getPath());
                    NativeApi.getSharedInstance().profilePhoto(Crop.getOutput(data).getPath(), new NetworkListener<PersoneModel>(this, PersoneModel.class) {
                        @Override
                        public void onSuccess(PersoneModel responseObject) {
                            super.onSuccess(responseObject);
                            // The view shows the local cropped file rather than loading it again
                            // from the server.
                            profilePhoto.setImageURI(Crop.getOutput(data));
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            super.onFailure(errorMessage);
                        }
                    });

                    break;

                case 6: //crop result background
                    ImageUtils.rotateImageFileIfNeedAndSave(Crop.getOutput(data).getPath());
                    NativeApi.getSharedInstance().bgPhoto(Crop.getOutput(data).getPath(), new NetworkListener<PersoneModel>(this, PersoneModel.class) {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onSuccess(PersoneModel responseObject) {
                            super.onSuccess(responseObject);
                            try {
                                // Decodes the local cropped file for the background; if decoding
                                // fails, the error is printed and the old background stays.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(data));
                                profileBg.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            super.onFailure(errorMessage);
                        }
                    });
                    break;
                case CAMERA_CAPTURE_VIDEO:
                    // Video results skip the crop step, and the upload reads the file from the
                    // path set in showCameraGetVideo.
                    uploadVideoToServer();
                    break;
            }
        }
    }

    private void uploadVideoToServer() {
        String videoPathName = ProfileEditInfoFragment.getUserVideoFilePathFormat("profile");
        File videoFile = new File(videoPathName);
        // A missing file ends with an error toast and no upload.
        if (videoFile.exists()) {
            // The dialog's maximum is the file size in bytes, so onProgress can pass transferred
            // bytes straight through.
            showProgressBar(videoFile.length());
            NativeApi.getSharedInstance().uploadVideoToServer(videoPathName, new NetworkListener<SuccessModel>(this, SuccessModel.class) {
                @Override
                public void onSuccess(SuccessModel responseObject) {
                    // A body without success is a rejected upload: it ends as a failed one.
                    if (responseObject == null || !responseObject.getSuccess()) {
                        onFailure(getString(R.string.profile_edit_info_fragment_video_uploaded_failed));
                        return;
                    }
                    hideProgressBar();
                    // Clearing the video path means the play button shows the no-video toast until
                    // the profile is loaded again.
                    mProfile.setIntroductionVideo(null);
                    Toast.makeText(ProfileEditActivity.this, getString(R.string.profile_edit_activity_toast), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String errorMessage) {
                    // onSuccess also reaches this method for a rejected upload, so the dialog
                    // closes on every outcome.
                    hideProgressBar();
                    Toast.makeText(ProfileEditActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }, new Response.ProgressListener() {
                @Override
                public void onProgress(long transferredBytes, long totalSize) {
                    updateStateOfProgressBar(transferredBytes);
                }
            });
        } else {
            dismissWaitingDialog();
            Toast.makeText(this, getString(R.string.error_video_record_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    private void hideProgressBar() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void showProgressBar(long videoSize) {
        if (pd == null) {
            pd = new ProgressDialog(this);
        }
        pd.setTitle(getString(R.string.uploading_video));
        // The size is cast to int; e.g. a 50 MB file gives a maximum of 52,428,800. Capture is
        // capped at 200 MB, which is 209,715,200 bytes and fits in an int.
        pd.setMax((int) videoSize);
        pd.setProgress(0);
        // Not cancelable, so the dialog stays up until hideProgressBar closes it.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.show();
    }

    private void updateStateOfProgressBar(long progressLength) {
        // Relies on showProgressBar having created pd, which uploadVideoToServer does before the
        // upload begins.
        pd.setProgress((int) progressLength);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save item exists only while isUserDataChanged reports a difference, and each
        // invalidateOptionsMenu call rebuilds the menu against the current text.
        if (isUserDataChanged()) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_save, menu);
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id){
            // Save follows the same path as the Yes button in the back-press dialog; other items
            // go to the base class.
            case R.id.menuSave:
                saveUserDataToServer();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Compares the about, interests, experience and price fields with mProfile. The language field
     * is not checked. The price is compared as the per-minute value from checkCostPerMinute.
     */
    private boolean isUserDataChanged() {
        String about = aboutEdit.getText().toString();
        String interests = interestsEdit.getText().toString();
        String experience = experienceEdit.getText().toString();
        double money = checkCostPerMinute();
        // A null stored value never equals the field text, so it counts as a change. The price
        // compares as per-minute values, e.g. "$12.00" gives 0.2 against a stored 0.2 and counts
        // as unchanged.
        if (!about.equals(mProfile.getAbout()) || !interests.equals(mProfile.getInterest())
                || !experience.equals(mProfile.getNativeExperience()) || money != mProfile.getCostPerMinute()) {
            return true;
        }
        return false;
    }

    /**
     * Shown on back when edits are unsaved. Yes saves and stays on the screen; No discards the
     * edits by finishing the activity.
     */
    private void alertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.profile_edit_activity_alert_title);
        alertDialog.setMessage(R.string.profile_edit_activity_alert_message);
        alertDialog.setPositiveButton(getString(R.string.profile_edit_activity_alert_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveUserDataToServer();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.profile_edit_activity_alert_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        alertDialog.show();
    }

    private void saveUserDataToServer() {
        // Students save without a price check; other users must pass checkTeacher, or they get a
        // toast and nothing is sent.
        if (mProfile.isStudent()) {
            saveProfile();
        } else {
            if (checkTeacher()) {
                saveProfile();
            } else {
                Toast.makeText(ProfileEditActivity.this, R.string.profile_edit_info_fragment_toast_money, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean checkTeacher() {
        // The minimum is 0.1 per minute, which is $6.00 per hour: "$6.00" gives 600 / 100 / 60 =
        // 0.1 and passes, while "$5.99" gives about 0.0998 and fails.
        return checkCostPerMinute() >= 0.1;
    }

    private void saveProfile() {
        // Editing ends first, so every field is disabled and the keyboard is down while the
        // request runs.
        endEditing();
        mProfile.setAbout(aboutEdit.getText().toString());
        mProfile.setInterest(interestsEdit.getText().toString());
        mProfile.setNativeExperience(experienceEdit.getText().toString());
        // The price is stored per minute, the unit that initActivityViews converts back into
        // cents.
        mProfile.setCostPerMinute(checkCostPerMinute());
        NativeApi.getSharedInstance().saveMyProfile(mProfile, new NetworkListener<PersoneModel>(this, PersoneModel.class) {
            @Override
            public void onSuccess(PersoneModel responseObject) {
                super.onSuccess(responseObject);
                MixPanelUtils.sendTrack("Profile update");
                // The server's copy becomes both the stored profile and mProfile, and
                // initActivityViews then refills every field from Storage.
                Storage.getInstance().saveUserProfile(responseObject);
                Toast.makeText(ProfileEditActivity.this, getString(R.string.profile_edit_activity_toast), Toast.LENGTH_SHORT).show();
                mProfile = responseObject;
                initActivityViews();
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                Toast.makeText(ProfileEditActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back with unsaved changes opens the confirm dialog instead of leaving.
        if(isUserDataChanged()) {
            alertDialog();
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Returns a per-minute price. The currency text is read as cents and
     * divided by 100, then by 60. For example, "$12.00" gives 1200 cents, which is 12.00 per hour
     * and 0.2 per minute. Empty or unparsable text, or a null field, gives 0.
     */
    private double checkCostPerMinute() {
        double moneyPerMinute = 0;
        String money;
        if (moneyEdit != null) {
            money = moneyEdit.getText().toString().trim();
            try {
                // Text left after stripping that is not a number, such as one with a minus sign or
                // letters, makes parseDouble throw; the exception is printed and 0 is returned.
                moneyPerMinute = ((Double.parseDouble((money.replaceAll("[$,.]", ""))) / 100) / 60);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return moneyPerMinute;
    }
}
