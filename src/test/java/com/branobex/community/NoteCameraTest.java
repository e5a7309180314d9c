/*
 * Robolectric tests of the note gallery and camera screens. Gallery tests fill Device's stub
 * picture store with 8×8 pictures, grant the permissions the screen asks for, and check that tile
 * 0 is a camera tile, that pictures load 32 to a page, and that scrolling to the last loaded tile
 * fetches the next page. Camera tests point the system property camera.picture at a generated
 * picture, press the shot button and read the saved file to see which corner holds the red square.
 * tearDown clears the property after every test.
 */
package com.branobex.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.post.community.ImageDecoActivity;
import com.branobex.main.post.community.NoteCameraActivity;
import com.branobex.main.post.community.NoteGalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.camera.ShadowPlayedCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's pages and its camera tile; the camera: front first, the switch, the shot turned and saved. */
@RunWith(RobolectricTestRunner.class)
public class NoteCameraTest
{
    @After
    public void tearDown()
    {
        System.clearProperty("camera.picture");
    }

    @Test
    public void theGalleryShowsThirtyTwoPicturesAPageInThreeColumnsAndTileZeroOpensTheCamera() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        List<File> pictures = new ArrayList<>();
        // Forty pictures give one full page of 32 and a second page of 8.
        for (int i = 0; i < 40; i++)
        {
            pictures.add(Device.picture("p" + i + ".jpg", 8, 8, Color.GRAY, Color.GRAY));
        }
        Device.mediaStore(pictures);

        NoteGalleryActivity gallery = AppRunner.launch(NoteGalleryActivity.class);
        Device.grantRequested(gallery);
        RecyclerView tiles = gallery.findViewById(R.id.galleryList);
        assertEquals(3, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());
        // The camera tile plus the first page.
        assertEquals(1 + 32, tiles.getAdapter().getItemCount());
        // Scrolling to tile 32, the last picture of the first page, loads the second page, so tile
        // 40 exists for the next call and the count becomes 41.
        Device.row(tiles, 32);
        Device.row(tiles, 40);
        assertEquals(1 + 40, tiles.getAdapter().getItemCount());

        Device.row(tiles, 0).performClick();
        assertTrue(AppRunner.next() instanceof NoteCameraActivity);
    }

    @Test
    public void theCameraOpensFrontFirstAfterTheGrantAndItsShotIsTurnedUprightMirroredAndSaved() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        // A 30×40 white shot whose red square covers the top-left 7×10 pixels (width and height
        // divided by four).
        System.setProperty("camera.picture", Device.picture("shot.jpg", 30, 40, Color.WHITE, Color.RED).getPath());

        NoteCameraActivity camera = AppRunner.launch(NoteCameraActivity.class);
        Device.grantRequested(camera);
        AppRunner.surface(camera.findViewById(R.id.myskin_camera_preview));
        // The front camera is id 1 here; it opens only after both the grant and the preview
        // surface.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Front: turned upright and mirrored, so the red corner goes from top-left to top-right.
        ImageDecoActivity deco = take(camera);
        assertEquals("top-right", redCorner(deco.getIntent().getStringExtra("photo_path")));
        // Going back from the decoration screen returns to the camera for a second shot.
        deco.onBackPressed();

        // Back: turned upright only.
        camera.findViewById(R.id.diagChangeBtn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        deco = take(camera);
        String path = deco.getIntent().getStringExtra("photo_path");
        assertEquals("top-left", redCorner(path));

        // Confirming on the decoration screen and passing its result back makes the camera finish
        // with code 200 and the same path.
        deco.findViewById(R.id.btnSideMenu).performClick();
        Device.returnResult(camera, deco);
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(200, shadowOf(camera).getResultCode());
        assertEquals(path, result.getStringExtra("photo_path"));
        // sticker_id is -1 rather than the default 0 given here, so the extra is set even though
        // no sticker was picked.
        assertEquals(-1, result.getIntExtra("sticker_id", 0));
    }

    @Test
    public void aPageWithPicturesLackingThumbnailsStillLeadsToTheNextPage() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        List<File> pictures = new ArrayList<>();
        for (int i = 0; i < 40; i++)
        {
            pictures.add(Device.picture("p" + i + ".jpg", 8, 8, Color.GRAY, Color.GRAY));
        }
        Device.MediaProvider store = Device.mediaStore(pictures);
        // Picture index i has id i + 1, and the store lists the highest ids first, so pictures 39
        // and 38 (ids 40 and 39) fall in the first page: 32 ids minus these two leaves 30 tiles
        // plus the camera tile.
        store.withoutThumbnail.add(pictures.get(39));
        store.withoutThumbnail.add(pictures.get(38));

        NoteGalleryActivity gallery = AppRunner.launch(NoteGalleryActivity.class);
        Device.grantRequested(gallery);
        RecyclerView tiles = gallery.findViewById(R.id.galleryList);
        assertEquals(1 + 30, tiles.getAdapter().getItemCount());
        // Tile 30 is now the last loaded one; scrolling to it loads the remaining 8 pictures, for
        // 38 pictures plus the camera tile.
        Device.row(tiles, 30);
        Device.row(tiles, 38);
        assertEquals(1 + 38, tiles.getAdapter().getItemCount());
    }

    @Test
    public void theCameraKeepsTheUsersChoiceWhenItsSurfaceComesBackAndSwitchesOnlyOnceOpen()
    {
        AppRunner.signIn(AppRunner.server(), 1);
        NoteCameraActivity camera = AppRunner.launch(NoteCameraActivity.class);
        // A switch pressed before any camera is open is ignored, so after the grant the front
        // camera 1 still opens.
        camera.findViewById(R.id.diagChangeBtn).performClick();
        Device.grantRequested(camera);
        AppRunner.surface(camera.findViewById(R.id.myskin_camera_preview));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        camera.findViewById(R.id.diagChangeBtn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // When the surface is destroyed and made again, the camera the user last chose (0) is
        // reopened, not the front one.
        camera.surfaceDestroyed(null);
        AppRunner.surface(camera.findViewById(R.id.myskin_camera_preview));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void aCameraHeldByAnotherAppShowsTheError()
    {
        AppRunner.signIn(AppRunner.server(), 1);
        NoteCameraActivity camera = AppRunner.launch(NoteCameraActivity.class);
        Device.grantRequested(camera);
        AppRunner.surface(camera.findViewById(R.id.myskin_camera_preview));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(camera.getString(R.string.error_camera_access), message.getText().toString());
    }

    /** The device's cameras while another app holds them: opening one fails, as on a device. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowPlayedCamera
    {
        /**
         * Camera.open reports a busy camera service by throwing a RuntimeException, which the
         * screen turns into the error_camera_access dialog.
         */
        @Implementation
        protected static Camera open(int cameraId)
        {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** The shot button: the camera takes its picture, which the screen hands on to the decoration screen. */
    private static ImageDecoActivity take(NoteCameraActivity camera)
    {
        camera.findViewById(R.id.diagShotBtn).performClick();
        // Idle so the picture callback runs and starts the decoration screen before
        // AppRunner.next() reads it.
        AppRunner.idle();
        return (ImageDecoActivity) AppRunner.next();
    }

    private static String redCorner(String path) throws Exception
    {
        // Probes one point 2 pixels in from each corner and names each one that is strongly red,
        // so it returns "" for none and joined names if several match; the thresholds leave room
        // for JPEG colour shifts.
        byte[] data = Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(data, 0, data.length);
        int w = saved.getWidth() - 3;
        int h = saved.getHeight() - 3;
        String corner = "";
        for (int[] at : new int[][]{{2, 2}, {w, 2}, {2, h}, {w, h}})
        {
            int pixel = saved.getPixel(at[0], at[1]);
            if (Color.red(pixel) > 200 && Color.green(pixel) < 60)
            {
                corner += (at[1] == 2 ? "top-" : "bottom-") + (at[0] == 2 ? "left" : "right");
            }
        }
        return corner;
    }
}
