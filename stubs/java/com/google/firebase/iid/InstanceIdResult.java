// Stand-in for Firebase's InstanceIdResult (see FirebaseInstanceId): the push token made on the device.
package com.google.firebase.iid;

public interface InstanceIdResult
{
    String getToken();
}
