package com.branobex.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.post.community.ImageDecoActivity;
import com.branobex.main.post.community.NoteCameraActivity;
import com.branobex.main.post.community.NoteGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's pages and its camera tile; the camera: front first, the switch, the shot turned and saved. */
@RunWith(RobolectricTestRunner.class)
public class NoteCameraTest
{
    @Test
    public void theGalleryShowsThirtyTwoPicturesAPageInThreeColumnsAndTileZeroOpensTheCamera() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        List<File> pictures = new ArrayList<>();
        for (int i = 0; i < 40; i++)
        {
            pictures.add(Device.picture("p" + i + ".jpg", 8, 8, Color.GRAY, Color.GRAY));
        }
        Device.mediaStore(pictures);

        NoteGalleryActivity gallery = AppRunner.launch(NoteGalleryActivity.class);
        Device.grantRequested(gallery);
        RecyclerView tiles = gallery.findViewById(R.id.galleryList);
        assertEquals(3, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());
        assertEquals(1 + 32, tiles.getAdapter().getItemCount());
        Device.row(tiles, 32);
        Device.row(tiles, 40);
        assertEquals(1 + 40, tiles.getAdapter().getItemCount());

        Device.row(tiles, 0).performClick();
        assertTrue(AppRunner.next() instanceof NoteCameraActivity);
    }

    @Test
    public void theCameraOpensFrontFirstAfterTheGrantAndItsShotIsTurnedMirroredAndSaved() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        byte[] shot = Files.readAllBytes(Device.picture("shot.jpg", 40, 30, Color.WHITE, Color.RED).toPath());

        NoteCameraActivity camera = AppRunner.launch(NoteCameraActivity.class);
        Device.grantRequested(camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.myskin_camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
        {
            callback.surfaceCreated(holder);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Front, display orientation 0: turned 180 degrees and mirrored, so the red corner goes from top-left to bottom-left.
        ImageDecoActivity deco = take(camera, shot);
        assertEquals("bottom-left", redCorner(deco.getIntent().getStringExtra("photo_path")));
        deco.onBackPressed();

        // Back, sensor at 90: turned 90 degrees only.
        camera.findViewById(R.id.diagChangeBtn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        deco = take(camera, shot);
        String path = deco.getIntent().getStringExtra("photo_path");
        assertEquals("top-right", redCorner(path));

        deco.findViewById(R.id.btnSideMenu).performClick();
        Device.returnResult(camera, deco);
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(200, shadowOf(camera).getResultCode());
        assertEquals(path, result.getStringExtra("photo_path"));
        assertEquals(-1, result.getIntExtra("sticker_id", 0));
    }

    private static Camera.CameraInfo camera(int facing, int orientation)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** A shot: Robolectric's camera hands the jpeg callback byte[0], so the device's picture is handed to it here. */
    private static ImageDecoActivity take(NoteCameraActivity camera, byte[] jpeg) throws Exception
    {
        java.lang.reflect.Field callback = NoteCameraActivity.class.getDeclaredField("jpegCallback");
        callback.setAccessible(true);
        ((Camera.PictureCallback) callback.get(camera)).onPictureTaken(jpeg, null);
        AppRunner.idle();
        return (ImageDecoActivity) AppRunner.next();
    }

    private static String redCorner(String path) throws Exception
    {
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
