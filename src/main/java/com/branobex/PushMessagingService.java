/*
 * Turns Firebase data messages into system notifications and keeps the server's push token
 * current. onMessageReceived branches on the type field. A routine is parsed with Gson and posted
 * at once. Any other payload is parsed field by field into a NotificationInfo, stored through
 * DBManager, and posted with the unread count read back. Both paths end in showNotification.
 * onNewToken saves the token and uploads it only when a login token and adId are stored.
 */
package com.branobex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.branobex.db.DBManager;
import com.branobex.db.NotificationInfo;
import com.branobex.main.daily.DailySkincareStartActivity;
import com.branobex.model.DailySkincareInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespNoDataModel;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.branobex.Skin10Constants.EXTRA_BUNDLE;
import static com.branobex.Skin10Constants.EXTRA_DATA;
import static com.branobex.Skin10Constants.EXTRA_DATA_LIST;
import static com.branobex.Skin10Constants.EXTRA_NOTIFICATION;
import static com.branobex.Skin10Constants.EXTRA_REQ_ACTION;
import static com.branobex.Skin10Constants.NOTIFICATION_CHANNEL_ID;

/**
 * The app's push receiver. A data push, whose keys are named as NotificationInfo's fields, is stored in the local
 * notification list and shown on the app's channel; a tap opens IntroActivity, which routes it. A new push token is
 * uploaded the way InstanceIdActivity uploads it. A push of type "dailySkincare" carries a routine (DailySkincareInfo
 * as JSON under "data"); its tap opens the routine's start screen.
 */
public class PushMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Map<String, String> data = remoteMessage.getData();
        if (data == null || data.isEmpty())
        {
            return;
        }
        // A missing type key gives null, which equals on the constant rejects, so such pushes take
        // the stored-notification path.
        if ("dailySkincare".equals(data.get("type")))
        {
            showDailySkincare(new Gson().fromJson(data.get("data"), DailySkincareInfo.class));
            return;
        }

        // 수신한 시간을 기록
        NotificationInfo info = new NotificationInfo(intValue(data, "commentId"), intValue(data, "eventId"),
                intValue(data, "postId"), intValue(data, "postType"), data.get("body"), data.get("title"),
                data.get("profile"), data.get("url"), intValue(data, "userNoti"), intValue(data, "coupon"),
                System.currentTimeMillis());

        // The row is written before the unread count is read, so the count already includes this
        // push.
        DBManager dbManager = DBManager.getInstance(this);
        dbManager.open();
        dbManager.notiInsert(info);
        int unreadCount = dbManager.getNotiUnReadCnt();
        dbManager.close();

        Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra(EXTRA_REQ_ACTION, EXTRA_NOTIFICATION);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DATA, info);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        // The narrowing cast keeps the low 32 bits of sentTime, and that int is both notification
        // id and PendingIntent request code, so two pushes share a slot only when those bits
        // match.
        showNotification((int) info.sentTime, info.title, info.body, unreadCount, intent);
    }

    @Override
    public void onNewToken(String token)
    {
        // Saved before the login check, so a token that arrives before login is still kept for a
        // later upload.
        PrefUtil.setFcmToken(this, token);

        String loginToken = PrefUtil.getLoginToken(this);
        String adId = PrefUtil.getAdId(this);
        // 로그인 전이면 다음 시작때 InstanceIdActivity 가 올려준다.
        if (loginToken == null || Utils.isEmptyString(adId))
        {
            LogUtil.log(getClass(), "onNewToken", "로그인 하지 않은 상태라서 토큰 올려주기 보류");
            return;
        }

        // The request runs asynchronously and both callbacks only log, so a failed upload is not
        // retried here.
        ServerApiService.getApi().updatePushToken(loginToken, adId, token, Skin10Constants.DEVICE_TYPE, PrefUtil.getPushContentsState(this))
                .enqueue(new Callback<RespNoDataModel>()
                {
                    @Override
                    public void onResponse(Call<RespNoDataModel> call, Response<RespNoDataModel> response)
                    {
                        LogUtil.log(PushMessagingService.class, call, response);
                    }

                    @Override
                    public void onFailure(Call<RespNoDataModel> call, Throwable t)
                    {
                        LogUtil.log(PushMessagingService.class, "onNewToken", "pushToken 올려주기 실패", t);
                    }
                });
    }

    private void showDailySkincare(DailySkincareInfo info)
    {
        // The routine goes in twice inside EXTRA_BUNDLE: whole under EXTRA_DATA and its
        // questionList again under EXTRA_DATA_LIST.
        Intent intent = new Intent(this, DailySkincareStartActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DATA, info);
        bundle.putParcelableArrayList(EXTRA_DATA_LIST, info.questionList);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        // skincareId serves as notification id and request code, and 0 is passed as the unread
        // count.
        showNotification(info.skincareId, info.title, info.info, 0, intent);
    }

    /**
     * Posts a notification on the app's channel whose tap starts the given intent; number is the unread count the
     * launcher shows as the badge.
     */
    private void showNotification(int id, String title, String body, int number, Intent intent)
    {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_UPDATE_CURRENT, a pending intent already held for the same id gets the new
        // extras, while different ids yield separate pending intents, so older notifications keep
        // their own data.
        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // An empty title falls back to the app name; setAutoCancel removes the notification once
        // it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.noti_small)
                .setContentTitle(Utils.isEmptyString(title) ? getString(R.string.app_name) : title)
                .setContentText(body)
                .setNumber(number)
                .setAutoCancel(true)
                .setContentIntent(pIntent);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen replaces that notification instead of adding a
        // second.
        nm.notify(id, builder.build());
    }

    /**
     * Returns 0 when the key is missing, empty or not a number, so every absent field reaches the
     * NotificationInfo constructor as 0.
     */
    private static int intValue(Map<String, String> data, String key)
    {
        String value = data.get(key);
        if (Utils.isEmptyString(value))
        {
            return 0;
        }
        try
        {
            // Surrounding whitespace is trimmed, so " 42 " gives 42; a value outside int range
            // such as "3000000000" throws and also ends as 0.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            LogUtil.log(PushMessagingService.class, "intValue", "숫자 아님. " + key + "=" + value);
            return 0;
        }
    }
}
