// Stand-in for Crashlytics (com.crashlytics.android), the crash report service, which cannot be fetched. It sends
// nothing: user details, keys, messages and exceptions go to the Android log under the tag "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
    private static final String TAG = "Crashlytics";

    public static void setUserName(String name)
    {
        Log.i(TAG, "user name=" + name);
    }

    public static void setUserIdentifier(String identifier)
    {
        Log.i(TAG, "user id=" + identifier);
    }

    public static void setString(String key, String value)
    {
        Log.i(TAG, key + "=" + value);
    }

    public static void log(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable)
    {
        Log.w(TAG, "logged exception", throwable);
    }
}
