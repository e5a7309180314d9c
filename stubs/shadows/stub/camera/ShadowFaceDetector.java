// Part of the camera stand-in (see ShadowPlayedCamera): android.media.FaceDetector's findFaces, whose native face
// finder Robolectric lacks (it finds nothing). It finds the faces with Debian's OpenCV (stub.camera.Faces), largest
// first, and fills each Face as the framework does: the point midway between the eyes, the distance between them and
// a confidence. The eyes are taken at 0.4 of the face box's height, 0.4 of its width apart.
package stub.camera;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@Implements(FaceDetector.class)
public class ShadowFaceDetector
{
    @RealObject
    private FaceDetector mDetector;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces)
    {
        List<Faces.Found> found = Faces.find(Faces.grey(bitmap));
        int count = Math.min(found.size(), faces.length);
        for (int i = 0; i < count; i++)
        {
            FaceDetector.Face face = faces[i] != null ? faces[i]
                    : ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, mDetector));
            org.opencv.core.Rect box = found.get(i).box;
            ReflectionHelpers.setField(face, "mMidPointX", box.x + box.width / 2f);
            ReflectionHelpers.setField(face, "mMidPointY", box.y + box.height * 0.4f);
            ReflectionHelpers.setField(face, "mEyesDist", box.width * 0.4f);
            ReflectionHelpers.setField(face, "mConfidence", found.get(i).confidence());
            faces[i] = face;
        }
        return count;
    }
}
