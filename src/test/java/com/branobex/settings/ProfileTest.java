/*
 * Robolectric tests drive the profile panel of the settings screen: the nickname field, a photo
 * menu shown as a bottom sheet, and the complete button that sends changes to the stub server.
 * openProfile first grants the camera and storage permissions, so no prompt stops the photo flows,
 * and then opens the panel. profileMenu taps the photo and then an entry of the sheet. A picked
 * photo is answered through Phone, which feeds the gallery result back into the activity. The app
 * keeps its own copy of the photo as profile_img.jpg in its files directory, and that copy is what
 * the server receives. When the screen is left, the activity's result code tells the caller that
 * the profile changed.
 */
package com.branobex.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.mymenu.SettingActivity;
import com.branobex.util.PrefUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stub.server.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings > profile: the nickname and the photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest
{
    private static SettingActivity openProfile()
    {
        // Granting both permissions up front means the camera and album entries start their
        // pickers instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = AppRunner.launch(SettingActivity.class);
        settings.findViewById(R.id.set_profile).performClick();
        AppRunner.idle();
        return settings;
    }

    private static void profileMenu(SettingActivity settings, int item)
    {
        settings.findViewById(R.id.image_profile).performClick();
        AppRunner.idle();
        // The sheet is looked up by the tag "Dialog" it is shown with, and the entry is then
        // clicked inside the sheet's dialog.
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("Dialog");
        sheet.getDialog().findViewById(item).performClick();
        AppRunner.idle();
    }

    @Test
    public void aNewNicknameAndAnAlbumPhotoAreUploadedAndTheCallerLearnsOfIt() throws Exception
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = openProfile();
        TextView complete = settings.findViewById(R.id.btnSideMenuText);
        // Nothing has changed yet, so the complete button starts disabled.
        assertFalse(complete.isEnabled());

        ((EditText) settings.findViewById(R.id.edit_nickname)).setText("새벽피부");
        // A real 640 by 480 red JPEG is written to the cache directory, so the app finds a
        // decodable file at the path the gallery reports.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profileMenu(settings, R.id.txt_gallery);
        Phone.pickPicture(settings, picture.getPath());
        // The new nickname and photo count as changes, so the button enables.
        assertTrue(complete.isEnabled());

        complete.performClick();
        AppRunner.idle();
        JsonObject user = server.store.userById(1);
        assertEquals("새벽피부", user.get("nickname").getAsString());
        String path = user.get("profilepath").getAsString();
        // The server keeps the upload and answers with a URL under its files/ path.
        assertTrue(path.startsWith(server.baseUrl() + "files/"));
        byte[] saved = Files.readAllBytes(new File(settings.getFilesDir(), "profile_img.jpg").toPath());
        // The bytes the server holds are compared with the app's own copy rather than with
        // album.jpg.
        assertArrayEquals(saved, server.store.file(path.substring(path.lastIndexOf('/') + 1)));
        assertEquals(path, PrefUtil.getProfilepath(settings));
        assertEquals("새벽피부", PrefUtil.getNickName(settings));
        assertEquals(settings.getString(R.string.setting_profile_changed), ShadowToast.getTextOfLatestToast());
        assertFalse(complete.isEnabled());

        // The first back leaves the panel for the settings list; the second finishes the activity
        // with result code 180.
        settings.onBackPressed();
        AppRunner.idle();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(180, shadowOf(settings).getResultCode());
    }

    @Test
    public void aPhotoFromAProviderThatGivesNoFilePathIsLoadedFromItsAddressAndUploaded()
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = openProfile();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri document = Uri.parse("content://documents/pictures/7");
        // The document address has only an input stream and no cursor with a DATA column, so the
        // app must read the picture from the stream.
        shadowOf(settings.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        profileMenu(settings, R.id.txt_gallery);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(document));
        AppRunner.idle();
        // Loading from the stream still writes the app's copy, which the save then uploads.
        assertTrue(new File(settings.getFilesDir(), "profile_img.jpg").exists());
        settings.findViewById(R.id.btnSideMenuText).performClick();
        AppRunner.idle();
        assertTrue(server.store.userById(1).get("profilepath").getAsString().startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void leavingBeforeThePhotoLoadsOrTheServerAnswersKeepsTheSettingsAndSavesTheAnswer() throws Exception
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = openProfile();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profileMenu(settings, R.id.txt_gallery);
        // answerPick leaves the load pending, so back runs before the picture is decoded.
        Phone.answerPick(settings, picture.getPath());
        settings.onBackPressed();
        AppRunner.idle();
        // A load that finishes after the panel was left writes no copy.
        assertFalse(new File(settings.getFilesDir(), "profile_img.jpg").exists());

        settings.findViewById(R.id.set_profile).performClick();
        AppRunner.idle();
        ((EditText) settings.findViewById(R.id.edit_nickname)).setText("새벽피부");
        // The server is slow to answer, and the user leaves the screen before its reply.
        synchronized (server.store)
        {
            // Clicking complete, leaving and advancing the clock by 1000 ms all happen while the
            // lock is held, so the server's reply is handled only after the panel is gone.
            settings.findViewById(R.id.btnSideMenuText).performClick();
            settings.onBackPressed();
            AppRunner.play(1000);
        }
        AppRunner.idle();
        // The late reply is still saved on the device.
        assertEquals("새벽피부", PrefUtil.getNickName(settings));
        settings.onBackPressed();
        // The caller still learns of the change, with result code 180, although the panel was left
        // before the answer.
        assertEquals(180, shadowOf(settings).getResultCode());
    }

    @Test
    public void aDeletedPhotoGoesWithTheNoImageCallAndAnotherMembersNicknameIsRefused()
    {
        ApiServer server = AppRunner.server();
        // User 1 starts with a photo, so the delete entry has something to remove.
        server.store.userById(1).addProperty("profilepath", server.store.url("img/me.png"));
        Phone.signIn();
        SettingActivity settings = openProfile();

        EditText nickname = settings.findViewById(R.id.edit_nickname);
        // This nickname belongs to another member, so the save shows an error under the field and
        // the server keeps 피부요정.
        nickname.setText("떠난사람");
        settings.findViewById(R.id.btnSideMenuText).performClick();
        AppRunner.idle();
        TextView error = settings.findViewById(R.id.nickname_check_error);
        assertEquals(settings.getString(R.string.error_nickname_already_used), error.getText().toString());
        assertEquals("피부요정", server.store.userById(1).get("nickname").getAsString());

        // Restoring user 1's own nickname means the save carries only the photo delete.
        nickname.setText("피부요정");
        profileMenu(settings, R.id.txt_delete);
        settings.findViewById(R.id.btnSideMenuText).performClick();
        AppRunner.idle();
        // After the delete, the server holds JSON null as the path and the device stores no path.
        assertTrue(server.store.userById(1).get("profilepath").isJsonNull());
        assertNull(PrefUtil.getProfilepath(settings));
    }
}
