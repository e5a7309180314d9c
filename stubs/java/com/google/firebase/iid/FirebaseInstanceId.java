// Stand-in for Firebase Instance ID (com.google.firebase.iid), which cannot be fetched. The push token is made on
// the device instead of by Firebase's servers: a random UUID made at the first request and kept for the life of the
// process (the app itself stores the token it gets in its preferences).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mToken;

    public static FirebaseInstanceId getInstance()
    {
        return sInstance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId()
    {
        if (mToken == null)
        {
            mToken = UUID.randomUUID().toString();
        }
        final String token = mToken;
        InstanceIdResult result = () -> token;
        return new Task<>(result);
    }
}
