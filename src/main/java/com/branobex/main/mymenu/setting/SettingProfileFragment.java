/*
 * Lets a signed-in user change their nickname and profile image and send both to the server.
 * onCreateView fills the nickname field and the image from stored preferences, wires the clicks
 * and asks for camera and storage permissions. Tapping the image opens
 * ProfileQuestionDialogFragment, and its choice either starts a gallery pick or clears the image.
 * A picked image comes back through onActivityResult, is loaded by Glide into ProfileImageTarget,
 * and is written to the app files directory by saveProfile. mExistProfileImage and
 * mNewProfileImageFilePath carry that choice to updateProfile, whose ProfileUpdateCallback either
 * shows nickname errors or stores the new user info and notifies the host.
 */
package com.branobex.main.mymenu.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.SettingsClickListener;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespUserMyInfoModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.GlideUtil;
import com.branobex.util.ImageUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class SettingProfileFragment extends Fragment implements View.OnClickListener, ProfileQuestionDialogFragment.MenuClickListener {
    /**
     * Edge in pixels for both width and height of the center-cropped gallery image, before it is
     * saved.
     */
    private static final int PROFILE_IMG_SIZE = 320;
    /**
     * Matched in onActivityResult to pick out the gallery result from any other activity result.
     */
    private static final int REQUEST_CODE_GALLERY = 101;
    /**
     * Matched in onRequestPermissionsResult to pick out the camera and storage request made by
     * checkPermission.
     */
    private static final int RC_HANDLE_MULTIPLE_PERM = 1;
    /**
     * Set in onAttach only when the host context implements SettingsClickListener; the back button
     * and a successful update both call it.
     */
    private SettingsClickListener mClickListener;
    private ImageView mImageProfile;
    private EditText mEditNick;
    private TextView mTextNickError;
    /**
     * True while the screen holds a profile image, stored or newly picked; the Delete choice sets
     * it false, and updateProfile reads it to choose between the image and no-image API calls.
     */
    private boolean mExistProfileImage = false;
    /**
     * Handed to the dialog; set at view creation from checkPermission, and raised to true later
     * only by a fully granted permission result.
     */
    private boolean mHasPermissions = false;
    /**
     * Path of the cropped image saved in the app files directory; null until a picked image has
     * been saved, and reset to null by Delete.
     */
    private String mNewProfileImageFilePath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_profile, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setText(getString(R.string.setting_profile));
        View backButton = rootView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        View sideMenuImage = rootView.findViewById(R.id.btnSideMenuImg);
        sideMenuImage.setVisibility(View.GONE);
        TextView completeText = (TextView) rootView.findViewById(R.id.btnSideMenuText);
        completeText.setOnClickListener(this);
        completeText.setVisibility(View.VISIBLE);
        // The complete button starts disabled; a non-empty nickname edit, a picked image or Delete
        // enables it.
        completeText.setEnabled(false);

        mImageProfile = (ImageView) rootView.findViewById(R.id.image_profile);
        mImageProfile.setOnClickListener(this);
        ImageView editPhotoImg = (ImageView) rootView.findViewById(R.id.image_setting_photo);
        editPhotoImg.setOnClickListener(this);

        mEditNick = (EditText) rootView.findViewById(R.id.edit_nickname);
        ImageView deleteNickImg = (ImageView) rootView.findViewById(R.id.image_delete_nick);
        deleteNickImg.setOnClickListener(this);
        mTextNickError = (TextView) rootView.findViewById(R.id.nickname_check_error);
        mTextNickError.setVisibility(View.INVISIBLE);

        // The stored nickname is set before the watcher is added, so filling the field here does
        // not enable the complete button.
        loadUserProfile();
        mEditNick.addTextChangedListener(mEditNickWatcher);
        // checkPermission may start a permission request; its answer arrives later in
        // onRequestPermissionsResult and can change mHasPermissions.
        mHasPermissions = checkPermission();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mClickListener is left as it was.
        if (context instanceof SettingsClickListener) {
            mClickListener = (SettingsClickListener) context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_profile:
            case R.id.image_setting_photo:
                openSetProfileBottomSheet();
                break;

            case R.id.image_delete_nick:
                // Emptying the field fires the watcher, which disables the complete button.
                mEditNick.setText("");
                mEditNick.setSelection(0);
                mTextNickError.setText("");
                mTextNickError.setVisibility(View.VISIBLE);
                break;

            case R.id.btnSideMenuText: // 완료
                mEditNick.clearFocus();
                Utils.hideIME(getActivity(), mEditNick.getWindowToken());

                // Hides any earlier nickname error before the request; a failed reply shows it
                // again.
                showCheckNickResult(true, "");
                updateProfile();
                break;

            case R.id.btnBack:
                Utils.hideIME(getActivity(), mEditNick.getWindowToken());
                mClickListener.onSettingsClick(SettingsClickListener.Type.NAVI_BACK_KEY, SettingFragment.SETTING_PROFILE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancelled pick, returns here without
        // touching the image.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED:
            default:
                return;
        }

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // A pick that returns no intent or no uri changes nothing, and the complete button
                // stays as it was.
                if (data != null && data.getData() != null) {
                    Uri photoUri = data.getData();
                    LogUtil.log(getClass(), "onActivityResult", "photoUri=" + photoUri);
                    loadGalleryImage(photoUri);
                    // The button is enabled as soon as the load starts; mNewProfileImageFilePath
                    // is set only later, when saveProfile runs.
                    updateComplete(true);
                }
                break;
        }
    }

    /**
     * Looks the button up in the fragment's root view on each call; used by the watcher, a gallery
     * pick, Delete and a successful update.
     */
    private void updateComplete(boolean enable) {
        TextView completeText = (TextView) getView().findViewById(R.id.btnSideMenuText);
        if (completeText != null) {
            completeText.setEnabled(enable);
        }
    }

    private void openSetProfileBottomSheet() {
        Context context = getActivity();

        // The dialog opens only for a logged-in user; otherwise the tap does nothing.
        if (PrefUtil.isLogin(context)) {
            ProfileQuestionDialogFragment dialog = new ProfileQuestionDialogFragment();
            // The dialog receives whether an image exists and whether permissions are granted, and
            // reports the chosen item back to onProfileImgMenuSelected.
            dialog.setMenuClickListener(mExistProfileImage, mHasPermissions, this);
            dialog.show(getFragmentManager(), "Dialog");
        }
    }

    @Override
    public void onProfileImgMenuSelected(ProfileQuestionDialogFragment.Type type) {
        // Only Album and Delete are handled; any other type does nothing here.
        switch (type) {
            case Album:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                // The chooser's result returns to onActivityResult under REQUEST_CODE_GALLERY.
                startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), REQUEST_CODE_GALLERY);
                break;

            case Delete:
                // Delete changes only local state; the server learns of it when updateProfile
                // sends the no-image request.
                mImageProfile.setImageResource(R.drawable.profile_noimage_edit);
                mExistProfileImage = false;
                mNewProfileImageFilePath = null;
                updateComplete(true);
                break;
        }
    }

    private void loadGalleryImage(Uri uri) {
        Context context = getActivity();
        // The DATA column is read to get a file path for Glide. A provider that gives no cursor,
        // no row or no such column (a document or cloud pick) is loaded from the uri itself.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        String filePath = null;
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        if (filePath == null) {
            filePath = uri.toString();
        }

        // Center-crops the image to 320 by 320 pixels before the bitmap reaches
        // ProfileImageTarget.
        RequestOptions option = GlideUtil.getRequestOptions(GlideUtil.MODE.CENTER_CROP, PROFILE_IMG_SIZE, PROFILE_IMG_SIZE);
        GlideUtil.draw(getActivity(), filePath, option, new ProfileImageTarget(this));
    }

    /**
     * Holds the fragment weakly so a late image load does not keep it alive. If the fragment is
     * gone or has left its activity, the bitmap is dropped.
     */
    static class ProfileImageTarget extends SimpleTarget<Bitmap> {
        private final WeakReference<SettingProfileFragment> fragment;

        ProfileImageTarget(SettingProfileFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            if(fragment == null || fragment.get() == null || !fragment.get().isAdded()) {
                return;
            }

            // Hands the bitmap to the fragment, which saves it and shows it.
            fragment.get().saveProfile(resource);
        }
    }

    /**
     * Saves every pick under the same name, profile_img.jpg, in the app files directory. If
     * ImageUtil returns null, mNewProfileImageFilePath becomes null while the image view and
     * mExistProfileImage are left as they were.
     */
    private void saveProfile(Bitmap bitmap) {
        String fileName = "profile_img.jpg";
        mNewProfileImageFilePath = ImageUtil.saveBitmapToFile(bitmap, getActivity().getFilesDir(), fileName);
        LogUtil.log(getClass(), "saveProfile", "새로운 프로필 이미지, mNewProfileImageFilePath : " + mNewProfileImageFilePath);
        if (mNewProfileImageFilePath != null) {
            mExistProfileImage = true;
            GlideUtil.drawCircle(getActivity(), mNewProfileImageFilePath, R.drawable.profile_noimage, mImageProfile);
        }
    }

    /**
     * Reads the nickname and profile path from PrefUtil; it also runs after a successful update,
     * once setUserInfo has stored the values the server returned.
     */
    private void loadUserProfile() {
        Context context = getActivity();
        String nickName = PrefUtil.getNickName(context);
        String profileImgPath = PrefUtil.getProfilepath(context);

        if (nickName == null) {
            nickName = "";
        }

        mEditNick.setText(nickName);
        // Puts the cursor at the end of the nickname, e.g. at index 3 for "abc".
        mEditNick.setSelection(nickName.length());

        // A null or empty stored path leaves the current image and mExistProfileImage unchanged.
        if (profileImgPath != null && profileImgPath.length() > 0) {
            mExistProfileImage = true;
            String profileUrl = PrefUtil.getProfilepath(context);
            GlideUtil.drawCircle(context, profileUrl, null, mImageProfile);
        }
    }

    /**
     * With ok it only hides the error line; otherwise it shows the message, focuses the field and
     * plays R.anim.shake on both the field and the message.
     */
    private void showCheckNickResult(boolean ok, String error) {
        if (ok) {
            mTextNickError.setVisibility(View.INVISIBLE);
        } else {
            mTextNickError.setText(error);
            mTextNickError.setVisibility(View.VISIBLE);
            mEditNick.requestFocus();

            Animation shake = AnimationUtils.loadAnimation(mEditNick.getContext(), R.anim.shake);
            mEditNick.startAnimation(shake);
            mTextNickError.startAnimation(shake);
        }
    }

    /**
     * An inner class, so it reaches the fragment's views and fields directly; CommonCallback
     * supplies refActivity, progressBar and isActive.
     */
    class ProfileUpdateCallback extends CommonCallback<FragmentActivity, RespUserMyInfoModel> {

        public ProfileUpdateCallback(FragmentActivity activity, ProgressBar progressbar) {
            super(activity, progressbar);
        }

        @Override
        public void onResponse(Call<RespUserMyInfoModel> call, Response<RespUserMyInfoModel> response) {
            // When isActive() is false, the reply is only logged and dropped.
            if (!isActive()) {
                LogUtil.log(getClass(), "onResponse", "응답무시. response=" + response);
                return;
            }

            Activity activity = refActivity.get();
            // A finishing or destroyed activity gets no UI updates, and the progress bar stays as
            // it is.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // Any of these counts as failure: an HTTP error, a missing header, a nonzero
            // resultCode, or missing data. The two nickname error codes get their own messages and
            // all others get a generic error.
            if (!response.isSuccessful() || response.body().header == null || response.body().header.resultCode != 0 || response.body().data == null) {
                // The code is compared against the two nickname constants below; the default
                // branch covers every other value.
                final int errorCode = Utils.getResponseErrorCode(response);

                switch (errorCode) {
                    case Skin10Constants.ERROR_INVALID_NICKNAME:
                        showCheckNickResult(false, activity.getString(R.string.error_nickname_invalid));
                        break;

                    case Skin10Constants.ERROR_USED_NICKNAME:
                        showCheckNickResult(false, activity.getString(R.string.error_nickname_already_used));
                        break;

                    default:
                        showCheckNickResult(false, activity.getString(R.string.error_internal));
                        break;
                }

                LogUtil.log(getClass(), "", "errorCode=" + errorCode);

            } else {
                // Stores the returned user info before loadUserProfile reads it back from
                // preferences.
                PrefUtil.setUserInfo(activity, response.body().data);

                MessageUtil.showToast(activity, activity.getString(R.string.setting_profile_changed));
                // The user may have left the screen before the reply; its views are gone then.
                if (isAdded()) {
                    loadUserProfile();
                    // The new values are now saved, so the complete button goes back to disabled
                    // until the next change.
                    updateComplete(false);
                }
                // Tells the host with PROFILE_UPDATED; this runs even when the fragment is no
                // longer added.
                mClickListener.onSettingsClick(SettingsClickListener.Type.PROFILE_UPDATED, SettingFragment.SETTING_PROFILE);
            }
        }

        @Override
        protected Integer processResponse(boolean finished, RespUserMyInfoModel response) {
            // Returns null; this callback does all of its work in onResponse.
            return null;
        }
    }

    /**
     * The complete button follows whether the field has text. Whitespace alone still counts as
     * text and enables it; updateProfile trims and validates the nickname later.
     */
    private final SimpleTextWatcher mEditNickWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (mEditNick.getText().length() > 0) {
                updateComplete(true);
                LogUtil.log(getClass(), "onProfileImgMenuSelected", "완료버튼 활성화");
            } else {
                updateComplete(false);
                LogUtil.log(getClass(), "onProfileImgMenuSelected", "완료버튼 비활성화");
            }
        }
    };

    /**
     * Validates the nickname and then picks one of three requests from mExistProfileImage and
     * mNewProfileImageFilePath. It sends the request asynchronously, with ProfileUpdateCallback
     * handling the reply.
     */
    private void updateProfile() {
        Activity activity = getActivity();
        String token = PrefUtil.getLoginToken(activity);

        // Without a live activity or a login token nothing is sent and no message is shown.
        if (activity == null || activity.isFinishing() || token == null) {
            return;
        }

        Call<RespUserMyInfoModel> call = null;

        // Trimmed before validation, so " abc " is checked and sent as "abc".
        String nickname = mEditNick.getText().toString().trim();
        boolean validNickname = Utils.isValidNickname(nickname);
        if (!validNickname) {
            // An invalid nickname stops the update with an alert, and no request is made.
            MessageUtil.showAlertDialog(activity, R.string.error_join_nickname, false);
            return;
        }

        // No image: only the nickname is sent, which removes the profile image.
        if (!mExistProfileImage) { // 프로필 사진 삭제
            call = ServerApiService.getApi().updateUserProfileNoImage(token, nickname);

        } else {
            // An image exists but none was picked here, so the request carries an empty image body
            // along with the nickname.
            if (mNewProfileImageFilePath == null || mNewProfileImageFilePath.length() <= 0) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), "");
                call = ServerApiService.getApi().updateUserProfile(token, nickname, requestFile);

            } else {
                // A newly saved file is sent as the image part with the nickname.
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), new File(mNewProfileImageFilePath));
                call = ServerApiService.getApi().updateUserProfile(token, nickname, requestFile);
            }
        }

        // The callback hides this bar once it handles a reply.
        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressbar);
        call.enqueue(new ProfileUpdateCallback(getActivity(), progressBar));
    }

    /**
     * Checks at runtime only from API 23; below that it returns true. Otherwise it requests
     * whichever of camera and storage is missing and returns false, with the answer coming through
     * onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= 23) {
            Activity activity = getActivity();
            List<String> permissions = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Nothing is requested when both permissions are already granted, and the method then
            // returns true.
            if (permissions.size() > 0) {
                String[] perms = permissions.toArray(new String[permissions.size()]);
                hasPermission = false;
                requestPermissions(perms, RC_HANDLE_MULTIPLE_PERM);
            }
        }

        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RC_HANDLE_MULTIPLE_PERM:
                // An empty grantResults, as when the request is interrupted, leaves
                // mHasPermissions unchanged.
                if (grantResults.length > 0) {
                    int allPermissionsCount = 0;

                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                allPermissionsCount++;
                            }
                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                allPermissionsCount++;
                            }
                        }
                    }

                    // True only when every result is a granted camera or storage entry. For
                    // example, two asked and two granted gives 2 == 2; one denied gives 1 != 2;
                    // one asked and granted gives 1 == 1.
                    if (allPermissionsCount == grantResults.length) {
                        mHasPermissions = true;
                    }
                }
                break;
        }
    }

    /**
     * No-op TextWatcher, so mEditNickWatcher needs to override only afterTextChanged.
     */
    class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
