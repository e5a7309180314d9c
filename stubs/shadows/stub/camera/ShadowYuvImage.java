// Part of the camera stand-in (see ShadowPlayedCamera): android.graphics.YuvImage's compressToJpeg, whose native
// encoder Robolectric lacks (it answers false). It turns the rectangle of an NV21 image into RGB (BT.601) and writes
// it as JPEG through Bitmap.compress. NV21 is the only format the app hands it.
package stub.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage
{
    @RealObject
    private YuvImage mImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream)
    {
        byte[] data = mImage.getYuvData();
        int[] strides = mImage.getStrides();
        int chroma = mImage.getHeight() * strides[0];
        int[] argb = new int[rectangle.width() * rectangle.height()];
        int i = 0;
        for (int y = rectangle.top; y < rectangle.bottom; y++)
        {
            for (int x = rectangle.left; x < rectangle.right; x++)
            {
                int at = chroma + (y / 2) * strides[1] + (x & ~1);
                int c = 298 * ((data[y * strides[0] + x] & 0xff) - 16) + 128;
                int v = (data[at] & 0xff) - 128;
                int u = (data[at + 1] & 0xff) - 128;
                argb[i++] = 0xff000000 | clip((c + 409 * v) >> 8) << 16 | clip((c - 100 * u - 208 * v) >> 8) << 8 | clip((c + 516 * u) >> 8);
            }
        }
        return Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clip(int value)
    {
        return Math.max(0, Math.min(255, value));
    }
}
