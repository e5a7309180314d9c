// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging), which cannot be
// fetched: the service an app's push receiver extends. Nothing delivers pushes here; a test starts the receiver and
// calls onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
    }

    public void onNewToken(String token)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
