// Stand-in for Google Play services' Task (com.google.android.gms.tasks), which cannot be fetched: a task that has
// already succeeded with its result (the stand-ins that hand one out work on the device and do not fail). Success
// and complete listeners are called on the main looper, as the real Task calls them; failure and cancel listeners
// are kept by nothing, since neither ever happens.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
    private final TResult mResult;

    public Task(TResult result)
    {
        mResult = result;
    }

    public TResult getResult()
    {
        return mResult;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mResult));
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener)
    {
        return this;
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener)
    {
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
