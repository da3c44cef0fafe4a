/*
 * Runs a profile-editing screen that collects a profile photo, a background photo, a short video,
 * a language, a country, text fields and a per-minute price, then saves them to the server. Photos
 * pass through a chain of activity results: the camera or gallery pick leads to a crop, and the
 * crop leads to a rotate and upload. The video is recorded to a fixed file and uploaded with a
 * progress dialog. Each successful upload sets its own flag, and the save button checks those
 * flags before it copies the fields into the shared PersoneModel and sends it. When the host is
 * AuthActivity, a successful save hands the server's model to it.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.CountriesResponse;
import com.DALLEVAN.gonative.io.gsonmodel.CountryModel;
import com.DALLEVAN.gonative.io.gsonmodel.LanguageResponse;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.AuthActivity;
import com.DALLEVAN.gonative.ui.adapters.LanguageAdapter;
import com.DALLEVAN.gonative.ui.fragments.dialogs.GetPhotoDialog;
import com.DALLEVAN.gonative.utils.newdis.ImageUtils;
import com.DALLEVAN.gonative.utils.newdis.MixPanelUtils;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener and as the GetPhotoDialog callback, so the photo dialog's camera
 * and gallery choices come back into the methods below.
 */
public class ProfileEditInfoFragment extends BaseFragment implements View.OnClickListener, GetPhotoDialog.ImgSelecteListner {
    /**
     * Argument key under which getInstanceFragment stores the model and initFragmentViews reads it
     * back.
     */
    public static final String PERSONE_MODEL_TAG = "PERSONE_MODEL";

    /**
     * Fragment-manager tag, so showDialogGetPhoto can find and remove an earlier photo dialog
     * before showing a new one.
     */
    private static final String SHOW_DIALOG_GET_PHOTO = "SHOW_DIALOG_GET_PHOTO";

    /**
     * Base names for the files in the external cache dir; the path helpers add ".jpg" or ".mp4".
     * The camera writes to the plain names and the crop writes to the "cropped" names.
     */
    public static final String PROFILE_FILE_NAME = "profile";
    public static final String BG_FILE_NAME = "bg";
    public static final String CROPPED_PROFILE_FILE_NAME = "croppedProfile";
    public static final String CROPPED_BG_FILE_NAME = "croppedBg";

    /**
     * Request codes for startActivityForResult and for Crop.start. onActivityResult switches on
     * them, so every value must stay distinct, REQUEST_VIDEO included.
     */
    public static final int PROFILE_CAMERA = 1;
    public static final int PROFILE_GALLERY = 2;
    public static final int BG_CAMERA = 3;
    public static final int BG_GALLERY = 4;
    public static final int CROP_PROFILE = 5;
    public static final int CROP_BG = 6;

    private static final int REQUEST_VIDEO = 1001;

    private LinearLayout profileBg;
    private ImageView profilePhotoEdit;
    private ImageButton getPhoto;
    private EditText profileEditName;
    private LinearLayout listLocation;
    private NetworkImageView flagImg;
    private TextView flagName;
    private Spinner spinnerLocation;
    private EditText aboutMe;
    private EditText myInterests;
    private EditText myTeachingExperiences;
    private Button btnSave;
    private TextView recordVideo;

    private EditText money;

    /**
     * Model from the arguments, updated in place by the language choice and by a save. Many
     * methods dereference it without a null check.
     */
    private PersoneModel mPersone;
    /**
     * Filled by the network callbacks; each stays null until its response arrives.
     */
    private LanguageResponse languagesList;
    private CountriesResponse countriesList;
    private ArrayList<String> countryNames;
    /**
     * Upload progress dialog, created lazily and reused across uploads and resumes.
     */
    private ProgressDialog pd;
    /**
     * Set only by picking from the language dialog and written into the model on save, so it stays
     * null if no language was picked.
     */
    private String languageCode;

    /**
     * Set only by a successful upload in this fragment instance. They start false even when the
     * model already has image URIs, and validation needs all three to be true.
     */
    private boolean isPhoto = false;
    private boolean isBgPhoto = false;
    private boolean isVideo = false;

    /**
     * True from the start of a video upload until its success or failure callback, so onResume can
     * re-show the progress dialog.
     */
    private boolean videoUploading;

    @Override
    protected int getContentView() {
        return R.layout.fragment_profile_edit_info;
    }

    /**
     * Use this instead of the bare constructor, because initFragmentViews and getProfilePhoto need
     * the model in the arguments.
     */
    public static ProfileEditInfoFragment getInstanceFragment(PersoneModel personeModel) {
        ProfileEditInfoFragment fragment = new ProfileEditInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PERSONE_MODEL_TAG, personeModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void attachFragmentViews(View view) {
        profileBg = (LinearLayout) view.findViewById(R.id.profileBg_ProfileEditInfoFragment);
        profilePhotoEdit = (ImageView) view.findViewById(R.id.profilePhotoEdit_ProfileEditInfoFragment);
        getPhoto = (ImageButton) view.findViewById(R.id.getPhoto_ProfileEditInfoFragment);
        profileEditName = (EditText) view.findViewById(R.id.profileEditName_ProfileEditInfoFragment);
        listLocation = (LinearLayout) view.findViewById(R.id.listLocation_ProfileEditInfoFragment);
        flagImg = (NetworkImageView) view.findViewById(R.id.flagImg_ProfileEditInfoFragment);
        flagName = (TextView) view.findViewById(R.id.flagName_ProfileEditInfoFragment);
        spinnerLocation = (Spinner) view.findViewById(R.id.spinnerLocation_ProfileEditInfoFragment);
        aboutMe = (EditText) view.findViewById(R.id.aboutMeEdit_ProfileEditInfoFragment);
        myInterests = (EditText) view.findViewById(R.id.myInterestsEdit_ProfileEditInfoFragment);
        btnSave = (Button) view.findViewById(R.id.btnSave_ProfileEditInfoFragment);
        myTeachingExperiences = (EditText) view.findViewById(R.id.myTeachingExperiencesEdit_ProfileEditInfoFragment);
        recordVideo = (TextView) view.findViewById(R.id.recordEdit_ProfileEditInfoFragment);
        money = (EditText) view.findViewById(R.id.moneyEdit_ProfileEditInfoFragment);
    }

    @Override
    protected void initFragmentViews() {
        // Fills views from the model, starts three network loads, wires the click listeners, shows
        // an info alert, and installs the currency formatter on the price field.
        btnSave.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());
        if (getArguments() != null) {
            mPersone = getArguments().getParcelable(PERSONE_MODEL_TAG);
        }
        if (mPersone != null) {
            profileEditName.setText(mPersone.getFullName());
            // Shows the orange settings icon when either the profile or the background image URI
            // is missing or empty.
            if(TextUtils.isEmpty(mPersone.getImageUri()) || TextUtils.isEmpty(mPersone.getBackgroundUri())) {
                getPhoto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_setting_icon_orange));
            }
        }

        // getProfilePhoto dereferences mPersone, so the fragment needs the model in its arguments,
        // as getInstanceFragment provides.
        getProfilePhoto();
        getLanguages();
        getCountries();

        profileBg.setOnClickListener(this);
        getPhoto.setOnClickListener(this);
        listLocation.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Runs on every view initialisation, so the informational alert appears each time the
        // screen is built.
        showAlertDialogNative();

        // Treats every input as a count of cents. Typing "1234" becomes 1234 / 100, shown as
        // "$12.34". A further "5" gives "$12.345", which strips to 12345 and becomes "$123.45". A
        // backspace to "$12.3" becomes "$1.23".
        money.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares against the last formatted text so the setText below doesn't format its
                // own output again.
                if(!s.toString().equals(current)){
                    // Detaching first stops setText from calling back into this method while the
                    // text is replaced.
                    money.removeTextChangedListener(this);

                    // Strips the dollar sign, grouping commas and the decimal point, leaving only
                    // the digits to reinterpret as cents.
                    String cleanString = s.toString().replaceAll("[$,.]", "");

                    // An empty field counts as zero, so clearing it shows "$0.00" rather than
                    // failing to parse.
                    double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed/100));

                    current = formatted;
                    money.setText(formatted);
                    // Puts the cursor at the end, so the next digit is appended after the
                    // reformat.
                    money.setSelection(formatted.length());

                    money.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        recordVideo.setOnClickListener(this);
    }

    private void showAlertDialogNative() {
        if(isAdded()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getString(R.string.choose_rule_activity_alert_title));
            alertDialog.setMessage(getString(R.string.choose_rule_activity_alert_message));
            alertDialog.setPositiveButton(getString(R.string.choose_rule_activity_alert_btn_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The background and the camera icon both open the same photo source dialog. The
        // background-versus-profile choice is made inside that dialog through the listener
        // callbacks.
        switch (v.getId()) {
            case R.id.profileBg_ProfileEditInfoFragment:
            case R.id.getPhoto_ProfileEditInfoFragment:
                showDialogGetPhoto();
                break;
            case R.id.listLocation_ProfileEditInfoFragment:
                showLanguagesSpinner();
                break;
            case R.id.recordEdit_ProfileEditInfoFragment:
                showCameraGetVideo();
                break;
            case R.id.btnSave_ProfileEditInfoFragment:
                onBtnSaveClick();
                break;
        }
    }


    private void getLanguages() {
        NativeApi.getSharedInstance().getLanguages(new NetworkListener<LanguageResponse>(this, LanguageResponse.class) {

            @Override
            public void onSuccess(LanguageResponse responseObject) {
                // Only stores the list. showLanguagesSpinner reads it later, and until this
                // arrives the language dialog does not open.
                languagesList = responseObject;
            }

            @Override
            public void onFailure(String errorMessage) {
                if(isAdded()) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getCountries() {
        NativeApi.getSharedInstance().getCountries(new NetworkListener<CountriesResponse>(this, CountriesResponse.class) {
            @Override
            public void onSuccess(CountriesResponse responseObject) {
                countriesList = responseObject;
                // Index 0 is a placeholder prompt, so country i of the response sits at spinner
                // position i + 1. validation rejects the placeholder when it is still selected.
                countryNames = new ArrayList();
                countryNames.add(getString(R.string.profile_edit_info_fragment_location_first));
                for (CountryModel countryModel : countriesList) {
                    countryNames.add(countryModel.getName());
                }
                // Replaces the spinner's adapter, which resets the selection to the placeholder
                // each time this response arrives.
                ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(getActivity(),
                        R.layout.spinner_dropdown_item, countryNames);
                locationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinnerLocation.setAdapter(locationAdapter);
            }

            @Override
            public void onFailure(String errorMessage) {
                if(isAdded()) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads both server images through Volley's ImageLoader, building each URL from the base URL
     * plus the model's relative URI. Load errors are ignored and leave the layout's defaults.
     */
    private void getProfilePhoto() {
        NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + mPersone.getImageUri(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader may call this first with isImmediate true and no bitmap when the
                // image is not cached. The null check skips that call and waits for the real one.
                if (response.getBitmap() != null) {
                    profilePhotoEdit.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + mPersone.getBackgroundUri(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    // The background image is set as the layout's background drawable, not as an
                    // ImageView source.
                    profileBg.setBackgroundDrawable(new BitmapDrawable(getResources(), response.getBitmap()));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Opens a list dialog of languages. Picking one updates the flag row, the pending language
     * code and the model, and sends an analytics event.
     */
    private void showLanguagesSpinner() {
        LanguageAdapter adapter = new LanguageAdapter(getActivity(), R.layout.item_language, languagesList);
        String title = getActivity().getResources().getString(R.string.profile_edit_info_fragment_language_first);

        // Before the language list arrives, or when it is empty, the tap does nothing.
        if (languagesList != null && !languagesList.isEmpty()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity()).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text shown here is what onBtnSaveClick reads as the language, so the
                    // language check in validation passes only after a pick.
                    flagName.setText(languagesList.get(which).getName());
                    flagImg.setImageUrl(NativeApi.getBaseUrl() + languagesList.get(which).getFlag(), NativeApi.getSharedInstance().getImageLoader());
                    languageCode = languagesList.get(which).getCode();
                    mPersone.setLanguage(languageCode);
                    MixPanelUtils.sendTrack("Language selected", mPersone);

                    dialog.dismiss();
                }
            });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Removes any photo dialog still registered under the tag and commits that removal onto the
     * back stack. It then shows a new dialog wired back to this fragment.
     */
    public void showDialogGetPhoto() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(SHOW_DIALOG_GET_PHOTO);
        if (f != null) {
            ft.remove(f);
        }
        ft.addToBackStack(null);
        ft.commit();

        final GetPhotoDialog dialogPhoto = new GetPhotoDialog();
        dialogPhoto.setImgSelectListener(this);
        dialogPhoto.show(getActivity().getSupportFragmentManager(), SHOW_DIALOG_GET_PHOTO);
    }

    /**
     * When the fragment comes back while a video upload is still running, it rebuilds the progress
     * dialog sized from the video file.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(videoUploading) {
            File file = new File(getUserVideoFilePathFormat(PROFILE_FILE_NAME));
            if(file.exists()) {
                showProgressBar(file.length());
            }
        }
    }

    /**
     * The camera writes the full-size photo to the fixed "profile.jpg" path. PROFILE_CAMERA's
     * result then reads it from there, because the returned intent is not used for it.
     */
    @Override
    public void getProfileFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getUserPhotoFilePathFormat(PROFILE_FILE_NAME))));
        startActivityForResult(cameraIntent, PROFILE_CAMERA);
    }

    @Override
    public void getProfileFromGallery() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PROFILE_GALLERY);
    }

    @Override
    public void getBgFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getUserPhotoFilePathFormat(BG_FILE_NAME))));
        startActivityForResult(cameraIntent, BG_CAMERA);
    }

    /**
     * Records into the fixed "profile.mp4" path, portrait, with quality 1, which is high quality
     * for this extra. Each new recording overwrites the previous file.
     */
    private void showCameraGetVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60); // 1 min
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 200L * 1024 * 1024); // 200 MB, read as a long
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Configuration.ORIENTATION_PORTRAIT);
        File videoFile = new File(getUserVideoFilePathFormat(PROFILE_FILE_NAME));
        Uri videoFileUri = Uri.fromFile(videoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);

        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    public void getBgFromGallery() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, BG_GALLERY);
    }

    /**
     * Drives the photo chain: a camera or gallery result starts a crop, and the crop result
     * rotates the image, uploads it and marks it done. A video result starts the upload, and
     * cancelled or failed results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PROFILE_CAMERA:
                    Uri outputUriCamera = Uri.fromFile(new File(getUserPhotoFilePathFormat(CROPPED_PROFILE_FILE_NAME)));
                    Uri inputUriCamera = Uri.fromFile(new File(getUserPhotoFilePathFormat(PROFILE_FILE_NAME)));
                    // The profile photo is cropped square into "croppedProfile.jpg". Crop delivers
                    // its result back here under CROP_PROFILE.
                    new Crop(inputUriCamera).output(outputUriCamera).asSquare().start(getActivity(), ProfileEditInfoFragment.this, CROP_PROFILE);
                    break;
                case PROFILE_GALLERY:
                    Uri outputUriGallery = Uri.fromFile(new File(getUserPhotoFilePathFormat(CROPPED_PROFILE_FILE_NAME)));
                    new Crop(data.getData()).output(outputUriGallery).asSquare().start(getActivity(), this, CROP_PROFILE);
                    break;
                case BG_CAMERA:
                    Uri outputUriBgCamera = Uri.fromFile(new File(getUserPhotoFilePathFormat(CROPPED_BG_FILE_NAME)));
                    Uri inputUriBgCamera = Uri.fromFile(new File(getUserPhotoFilePathFormat(BG_FILE_NAME)));
                    // The background is cropped at a 16:10 aspect into "croppedBg.jpg", and its
                    // result returns under CROP_BG.
                    new Crop(inputUriBgCamera).output(outputUriBgCamera).withAspect(16, 10).start(getActivity(), ProfileEditInfoFragment.this, CROP_BG);
                    break;
                case BG_GALLERY:
                    Uri outputUriBgGallery = Uri.fromFile(new File(getUserPhotoFilePathFormat(CROPPED_BG_FILE_NAME)));
                    new Crop(data.getData()).output(outputUriBgGallery).withAspect(16, 10).start(getActivity(), this, CROP_BG);
                    break;
                case CROP_PROFILE:
                    // Rotates the cropped file before the upload, so the server gets the same file
                    // the preview later shows.
                    ImageUtils.rotateImageFileIfNeedAndSave(Crop.getOutput(data).getPath());
                    NativeApi.getSharedInstance().profilePhoto(Crop.getOutput(data).getPath(), new NetworkListener<PersoneModel>(this, PersoneModel.class) {
                        @Override
                        public void onSuccess(PersoneModel responseObject) {
                            super.onSuccess(responseObject);
                            // The preview is taken from the local cropped file, not from the
                            // server response. isPhoto becomes true only after the server accepts
                            // the upload.
                            profilePhotoEdit.setImageURI(Crop.getOutput(data));
                            isPhoto = true;
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            super.onFailure(errorMessage);
                        }
                    });
                    break;
                case CROP_BG:
                    ImageUtils.rotateImageFileIfNeedAndSave(Crop.getOutput(data).getPath());
                    NativeApi.getSharedInstance().bgPhoto(Crop.getOutput(data).getPath(), new NetworkListener<PersoneModel>(this, PersoneModel.class) {
                        @Override
                        public void onSuccess(PersoneModel responseObject) {
                            super.onSuccess(responseObject);
                            try {
                                // The bitmap is decoded from the local cropped file. A decode
                                // error only logs, and isBgPhoto is still set because the upload
                                // itself succeeded.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                                profileBg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isBgPhoto = true;
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            super.onFailure(errorMessage);
                        }
                    });
                    break;
                case REQUEST_VIDEO:
                    uploadVideoToServer();
                    break;
            }
        }
    }

    /**
     * Marks the upload as running, shows a progress dialog whose maximum is the file's byte
     * length, and streams the file while reporting progress.
     */
    private void uploadVideoToServer() {
        videoUploading = true;
        String path = getUserVideoFilePathFormat(PROFILE_FILE_NAME);
        File file = new File(path);
        // If the camera produced no file, no upload starts, and only a toast and
        // dismissWaitingDialog run. videoUploading was already set to true above and stays true
        // here.
        if(file.exists()) {
            showProgressBar(file.length());

            NativeApi.getSharedInstance().uploadVideoToServer(path, new NetworkListener<SuccessModel>(this, SuccessModel.class) {

                @Override
                public void onSuccess(SuccessModel responseObject) {
                    hideProgressBar();
                    videoUploading = false;
                    isVideo = true;
                    // The success UI is set first. If the body then reports no success, the
                    // onFailure call below resets the flags, re-enables the button and replaces
                    // the text.
                    recordVideo.setEnabled(false);
                    recordVideo.setText(R.string.profile_edit_info_fragment_video_uploaded_success);

                    // A body without success is a rejected upload: it ends as a failed one.
                    if (responseObject == null || !responseObject.getSuccess()) {
                        onFailure(getString(R.string.profile_edit_info_fragment_video_uploaded_failed));
                        return;
                    }

                    if(isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.profile_edit_info_fragment_toast_video_upload), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    hideProgressBar();
                    recordVideo.setEnabled(true);
                    recordVideo.setText(R.string.profile_edit_info_fragment_video_uploaded_failed);
                    videoUploading = false;
                    isVideo = false;
                    if(isAdded()) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ProgressListener() {
                @Override
                public void onProgress(long transferredBytes, long totalSize) {
                    // Progress is in bytes, which matches the byte maximum set in showProgressBar.
                    updateStateOfProgressBar(transferredBytes);
                }
            });
        }
        else if(isAdded()) {
            dismissWaitingDialog();
            Toast.makeText(getActivity(), getString(R.string.error_video_record_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses only while the activity is alive, to avoid dismissing a dialog whose window is
     * gone.
     */
    private void hideProgressBar() {
        if(getBaseActivity() != null && !getBaseActivity().isFinishing() && pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Creates the dialog only while attached, then resets its title, maximum and progress on every
     * call, so a resumed upload starts the bar at zero. The int cast holds files up to about 2 GB,
     * well above the 200 MB recording limit.
     */
    private void showProgressBar(long totalSize) {

        if (pd == null && isAdded()) {
            pd = new ProgressDialog(getActivity());
        }

        if (pd != null) {
            pd.setTitle(getString(R.string.uploading_video));
            // Setting the maximum before the progress keeps later byte counts in range: a 50 MB
            // file gives a maximum of 52428800.
            pd.setMax((int) totalSize);
            pd.setProgress(0);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if(getBaseActivity() != null && !getBaseActivity().isFinishing()) {
                pd.show();
            }
        }
    }

    /**
     * Byte counts go straight into the bar, whose maximum is the file length.
     */
    private void updateStateOfProgressBar(long transferredBytes) {
        if (pd != null && isAdded()) {
            pd.setProgress((int) transferredBytes);
        }
    }


    /**
     * Reads every field, runs validation, and only when it passes copies the values into the
     * shared model and sends it to the server.
     */
    private void onBtnSaveClick() {
        String name = profileEditName.getText().toString().trim();
        String language = flagName.getText().toString();
        String location = (String) spinnerLocation.getSelectedItem();
        String about = aboutMe.getText().toString().trim();
        String interests = myInterests.getText().toString().trim();
        String money = this.money.getText().toString().trim();

        // The location is the spinner's selected string, which is null before the countries load
        // and is the placeholder until a country is chosen.
        if (validation(name, language, location, about, interests, mPersone.isStudent(), money)) {
            // After a successful validation, the saved profile always carries a non-student flag
            // as the string "false", whatever the model held.
            mPersone.setIsStudent(String.valueOf(false));
            mPersone.setFullName(name);
            mPersone.setLanguage(languageCode);
            mPersone.setLocation(location);
            mPersone.setAbout(about);
            mPersone.setInterest(interests);
            mPersone.setRebtelId(mPersone.getId());
            // Stores the per-minute price derived from the field, not the raw text. "$12.00" is
            // saved as 0.2.
            mPersone.setCostPerMinute(checkCostPerMinute());
            mPersone.setNativeExperience(myTeachingExperiences.getText().toString());

            NativeApi.getSharedInstance().saveMyProfile(mPersone, new NetworkListener<PersoneModel>(this, PersoneModel.class) {
                @Override
                public void onSuccess(PersoneModel responseObject) {
                    super.onSuccess(responseObject);
                    // Only an AuthActivity host is handed the saved model. Other hosts just
                    // receive the base listener's handling.
                    if(getActivity() != null && getActivity() instanceof AuthActivity) {
                        ((AuthActivity)getActivity()).doneLogin(responseObject);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    super.onFailure(errorMessage);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Checks the fields in a fixed order and toasts only the first failure, so a user with several
     * gaps sees one message per tap. The profile-photo and background-photo checks share the same
     * message.
     */
    private boolean validation(String name, String language, String location, String about, String interests, boolean isStudent, String money) {
        boolean isEnable = false;

        if (!isPhoto) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_photo, Toast.LENGTH_SHORT).show();
        } else if (!isBgPhoto) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_photo, Toast.LENGTH_SHORT).show();
        } else if (!isVideo) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_video, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_name, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(language)) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_language, Toast.LENGTH_SHORT).show();
        } else if (location == null || location.equals(getString(R.string.profile_edit_info_fragment_location_first))) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_location, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(about)) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_about, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(interests)) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_interests, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(money)) {
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_money, Toast.LENGTH_SHORT).show();
        } else if (checkCostPerMinute() < 0.1){
            Toast.makeText(getActivity(), R.string.profile_edit_info_fragment_toast_money, Toast.LENGTH_SHORT).show();
        } else {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * Last text the currency watcher wrote to the price field. It starts empty, so the first
     * change is always reformatted.
     */
    private String current = "";

    private static String getAppFilesDirPath() {
        String path = "";
        // Files are placed in the app's external cache dir. When it is null (no external
        // storage), the path is "" and both path helpers also return "".
        File extDir = GoNativeApp.getAppContext().getExternalCacheDir();
        if (extDir != null) {
            extDir.mkdirs();
            path = extDir.getAbsolutePath();
        }
        return path;
    }

    /**
     * For "profile" this gives "<external cache dir>/profile.jpg". The camera intents, the crops
     * and the later uploads all depend on the same name mapping to the same path.
     */
    public static String getUserPhotoFilePathFormat(String fileName) {
        String imgDirPath = getAppFilesDirPath();
        return !imgDirPath.isEmpty() ? (imgDirPath + "/" + fileName + ".jpg") : "";
    }

    /**
     * Same rule as the photo path with an ".mp4" suffix. The recorder, the upload and onResume all
     * derive "profile.mp4" from it independently.
     */
    public static String getUserVideoFilePathFormat(String fileName) {
        String imgDirPath = getAppFilesDirPath();
        final String videoFileSuffix = ".mp4";
        return !imgDirPath.isEmpty() ? (imgDirPath + "/" + fileName + videoFileSuffix) : "";
    }

    /**
     * Turns the formatted field into a per-minute price by reading its digits as cents, dividing
     * by 100 and then by 60. "$30.00" becomes 3000, then 30.0, then 0.5. An unparsable field is
     * logged and yields 0, which validation rejects.
     */
    private double checkCostPerMinute() {
        double moneyPerMinute = 0.00;
        if (money != null) {
            String s = money.getText().toString().trim();
            try {
                moneyPerMinute = (Double.parseDouble(s.replaceAll("[$,.]", "")) / 100)/60;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return moneyPerMinute;
    }
}
