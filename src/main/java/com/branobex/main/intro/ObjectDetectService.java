/*
 * A bound service that, when created, copies five cascade classifier XML files from raw resources
 * into the app's private "cascade" directory. onCreate runs before the first onBind, so the
 * copying is attempted before any client is connected. A failed copy is only logged, and binding
 * still succeeds. Clients receive a LocalBinder whose getService returns this same instance, so
 * code in the same process can call the service directly.
 */
package com.branobex.main.intro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.branobex.R;
import com.branobex.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObjectDetectService extends Service {

    /**
     * One binder per service instance, and every onBind returns it.
     */
    private final IBinder mBinder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // copy the raw cascade classifiers into the private "cascade" directory
        try{
            InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
            // getDir creates the directory if it is missing. Because FileOutputStream truncates,
            // each copy below overwrites a same-named file from an earlier run.
            File cascadeDir = this.getDir("cascade", Context.MODE_PRIVATE);
            LogUtil.log(getClass(), "onCreate", "cascadeDir=" + cascadeDir.getAbsolutePath());
            File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            // One 4096-byte buffer is reused for all five copies. read returns -1 at end of
            // stream, and only bytesRead bytes are written each time. A 10000-byte resource is
            // therefore written as 4096, 4096 and 1808 bytes, with no stale bytes left over from
            // the previous chunk.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1){
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            is = getResources().openRawResource(R.raw.haarcascade_eye_tree_eyeglasses);
            cascadeFile = new File(cascadeDir, "haarcascade_eye_tree_eyeglasses.xml");
            os = new FileOutputStream(cascadeFile);

            while ((bytesRead = is.read(buffer)) != -1){
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            is = getResources().openRawResource(R.raw.haarcascade_mcs_nose);
            cascadeFile = new File(cascadeDir, "haarcascade_mcs_nose.xml");
            os = new FileOutputStream(cascadeFile);

            while ((bytesRead = is.read(buffer)) != -1){
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            is = getResources().openRawResource(R.raw.haarcascade_mcs_mouth);
            cascadeFile = new File(cascadeDir, "haarcascade_mcs_mouth.xml");
            os = new FileOutputStream(cascadeFile);

            while ((bytesRead = is.read(buffer)) != -1){
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            is = getResources().openRawResource(R.raw.haarcascade_frontalface_default);
            cascadeFile = new File(cascadeDir, "haarcascade_frontalface_default.xml");
            os = new FileOutputStream(cascadeFile);

            while ((bytesRead = is.read(buffer)) != -1){
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();
            cascadeDir.delete();
            LogUtil.log(getClass(), "onCreate", "완료");
        }catch(IOException ioe){
            LogUtil.error(getClass(), "onCreate", "실패", ioe);
        }

    }

    /**
     * Gives a client in the same package and process this service object, through the binder it
     * receives on connection.
     */
    public class LocalBinder extends Binder {
        ObjectDetectService getService(){
            return ObjectDetectService.this;
        }
    }
}
