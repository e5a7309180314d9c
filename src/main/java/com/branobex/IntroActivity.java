/*
 * Runs the launch screen. On create it starts a background service, fades in the logo and
 * registers the notification channel on Oreo and later. Online, it reads the Firebase Realtime
 * Database root once; offline, it offers to open wireless settings. The snapshot leads to a forced
 * or optional update dialog, a notice dialog shown within a time window, or straight on. Each
 * onward path calls processNextAction, which uploads the push token through the parent class. Its
 * callback uploadPushTokenResult then opens a notification screen if the launching intent asked
 * for one, and otherwise goes home or to the tutorial. The notification screen is started for a
 * result, so returning from it runs the same path again.
 */
package com.branobex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.branobex.db.NotificationInfo;
import com.branobex.main.coupon.CouponViewActivity;
import com.branobex.main.intro.ObjectDetectService;
import com.branobex.main.intro.TutorialActivity;
import com.branobex.main.mymenu.NotificationActivity;
import com.branobex.template.InstanceIdActivity;
import com.branobex.util.CrashUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.branobex.Skin10Constants.EXTRA_BUNDLE;
import static com.branobex.Skin10Constants.EXTRA_DATA;
import static com.branobex.Skin10Constants.EXTRA_NOTIFICATION;
import static com.branobex.Skin10Constants.EXTRA_REQ_ACTION;
import static com.branobex.Skin10Constants.NOTIFICATION_CHANNEL_DESC;
import static com.branobex.Skin10Constants.NOTIFICATION_CHANNEL_ID;
import static com.branobex.Skin10Constants.NOTIFICATION_CHANNEL_NAME;
import static com.branobex.Skin10Constants.REQUEST_INTRO_NOTIFICATION;

public class IntroActivity extends InstanceIdActivity {
    /**
     * Created in onCreate on the main thread, so the home navigation it carries runs on the main
     * looper after the current callback returns.
     */
    private MessageHandler handler;

    /**
     * The intent that started or restarted this screen. uploadPushTokenResult reads it to see
     * whether a notification was tapped. It is nulled after that screen opens, so the next upload
     * result goes home or to the tutorial instead of reopening the notification.
     */
    private Intent callIntent;

    /**
     * Set only in onCancelled, when the database read was aborted.
     */
    private boolean checkedVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        startService(new Intent(this, ObjectDetectService.class));

        handler = new MessageHandler(this);

        final ImageView logoImg = (ImageView) findViewById(R.id.introImage);
        logoImg.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_intro));

        CrashUtil.load(this);


        // 오레오 이상 버전에서 notificationChannel 등록
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = NOTIFICATION_CHANNEL_ID;
            // Returns null until the channel exists, so it is created once. Later launches keep
            // the existing channel and any settings the user changed on it.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

            if (notificationChannel == null) {
                String channelName = NOTIFICATION_CHANNEL_NAME;
                String description = NOTIFICATION_CHANNEL_DESC;
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(description);

                try {
                    // A failure here is only logged and startup goes on.
                    notificationManager.createNotificationChannel(channel);

                } catch (Exception e) {
                    LogUtil.log(getClass(), "onCreate", "Oreo 이상 버전에서 notificationChannel 등록 실패", e);
                }
            }
        }

        // Stored before branching, because uploadPushTokenResult runs later and reads this intent,
        // not the current one.
        callIntent = getIntent();

        LogUtil.log(getClass(), "onCreate", callIntent);

        // With no connection the version and notice checks never run; the dialog only leaves the
        // app or opens settings.
        if (Utils.isNetworkConnected(this)) {
            firebaseCheckDB();
        } else {
            showNetworkDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log(getClass(), "onNewIntent", intent);
        // A notification tapped while this activity exists goes straight to the token upload and
        // skips the database check.
        callIntent = intent;
        processNextAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(getClass(), "onActivityResult", "requestCode=" + requestCode);
        // Only the return from the notification screen resumes startup; any other code is just
        // logged.
        switch (requestCode) {
            case REQUEST_INTRO_NOTIFICATION:
                processNextAction();
                break;
            default:
                LogUtil.log(getClass(), "onActivityResult", "준비되지 않은 처리. requestCode=" + requestCode);
        }
    }

    /**
     * Invoked by the parent after uploadPushToken. isSuccess is not read, so routing is the same
     * whether or not the upload worked.
     */
    @Override
    protected void uploadPushTokenResult(boolean isSuccess) {
        if (callIntent != null) {
            String requestAction = callIntent.getStringExtra(EXTRA_REQ_ACTION);
            // A request action equal to EXTRA_NOTIFICATION opens the notification screen with the
            // bundle extra. Example: tap notification, upload, notification screen opens, back,
            // onActivityResult, upload again, and with callIntent now null the code falls through
            // to home.
            if (requestAction != null && requestAction.equals(EXTRA_NOTIFICATION)) {
                Bundle args = callIntent.getBundleExtra(EXTRA_BUNDLE);
                launchNotification(args);
                callIntent = null;
                return;
            }
        }

        // The tutorial runs once; after it has been marked shown, launches go home.
        boolean isDone = PrefUtil.getShownTutorial(this);
        if (isDone) {
            // Sent through the handler rather than calling goHome here, so the handler can drop it
            // if the activity is already finishing or destroyed.
            handler.obtainMessage(MessageHandler.MSG_GO_HOME).sendToTarget();
        } else {
            // 배너 튜토리얼 화면
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
            // Finishing removes this screen so back from the tutorial does not return to it.
            finish();
        }
    }

    private void processNextAction() {
        // Sends the saved login token; the outcome comes back through uploadPushTokenResult.
        super.uploadPushToken(PrefUtil.getLoginToken(this));
    }

    private void launchNotification(Bundle bundle) {
        Intent intent = null;
        // The coupon screen is chosen only when the parcel's coupon field is exactly 1. A null
        // bundle, a missing data key, a null parcel or any other coupon value opens
        // NotificationActivity.
        if (bundle != null && bundle.containsKey(EXTRA_DATA)) {
            NotificationInfo data = bundle.getParcelable(EXTRA_DATA);

            if (data != null && data.coupon == 1) {
                intent = new Intent(this, CouponViewActivity.class);
            }
        }

        if (intent == null) {
            intent = new Intent(this, NotificationActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code makes onActivityResult call processNextAction when that screen closes.
        startActivityForResult(intent, REQUEST_INTRO_NOTIFICATION);
    }

    /**
     * Carries navigation requests to the looper it was created on. It holds the activity only
     * weakly, so a pending message does not keep a closed screen alive.
     */
    class MessageHandler extends Handler {
        static final int MSG_GO_HOME = 100;
        static final int MSG_GO_NEXT = 110;

        private final WeakReference<IntroActivity> refActivity;

        MessageHandler(IntroActivity activity) {
            refActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IntroActivity activity = refActivity.get();
            // Drops the message once the activity is gone or closing, so goHome and finish never
            // act on a screen that no longer exists.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                LogUtil.log(getClass(), "handleMessage", "무시된 메시지 : " + msg.what);
                return;
            }

            switch (msg.what) {
                case MSG_GO_HOME:
                    IntentUtil.goHome(activity);
                    activity.finish();
                    break;

                case MSG_GO_NEXT:
                    activity.processNextAction();
                    break;
            }
        }
    }

    private void firebaseCheckDB() {
        // Reads from the root so one snapshot holds both the version and notice nodes. A
        // single-value listener fires once and gets no later changes.
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().getRoot();
        rootRef.addListenerForSingleValueEvent(new FirebaseCheckListener());
    }

    /**
     * Picks the startup branch from android/version (forceupdate, number, url) and notice
     * (enabled, start, end, forceexit, title, mesg, datemesg).
     */
    class FirebaseCheckListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            GenericTypeIndicator<Map<String, Object>> type = new GenericTypeIndicator<Map<String, Object>>() {
            };
            Map<String, Object> version = dataSnapshot.child("android/version").getValue(type);
            Map<String, Object> notice = dataSnapshot.child("notice").getValue(type);

            // The database returns whole numbers as Long, so the values are unboxed as long before
            // the comparisons.
            long forceUpdateCode = (long) version.get("forceupdate");
            long versionNumber = (long) version.get("number");
            // The build code 38 is compared below. A forceupdate above it forces an update;
            // otherwise a number above it offers an optional one. Example: forceupdate 37 and
            // number 40 give the optional dialog, and both at or below 38 move on to the notice
            // check.
            String url = (String) version.get("url");

            // 38: 현재 앱 버전 코드
            if ((int) forceUpdateCode > 38) {
                // 강제 업데이트
                showUpdateDialog(url, true);
            } else if ((int) versionNumber > 38) {
                // 업데이트 하라고 알림
                showUpdateDialog(url, false);
            } else {
                // Casting the stored Object to boolean throws on a missing value (null) or a
                // non-boolean one. The catch turns either case into false, so the notice is
                // skipped.
                boolean enabled;
                try {
                    enabled = (boolean) notice.get("enabled");
                } catch (Exception e) {
                    enabled = false;
                    Crashlytics.log("공지를 보여주지 못했음 : enabled=" + notice.get("enabled"));
                }

                if (enabled == false) {
                    processNextAction();
                } else {
                    // Start and end are parsed as year-month-day plus hour:minute:second in the
                    // device's default time zone.
                    SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                    long msStart;
                    long msEnd;
                    long msToday;
                    try {
                        String start = (String) notice.get("start");
                        String end = (String) notice.get("end");

                        Date dateStart = transFormat.parse(start);
                        msStart = dateStart.getTime();

                        Date dateEnd = transFormat.parse(end);
                        msEnd = dateEnd.getTime();

                        Date dateToday = new Date();
                        msToday = dateToday.getTime();

                    } catch (ParseException e) {
                        Crashlytics.log("공지를 보여주지 못했음 : " + e.getMessage());
                        LogUtil.log(getClass(), "firebaseCheckDB", "시간변환실패", e);
                        processNextAction();
                        return;
                    }


                    // Both bounds are exclusive: if the current millisecond equals start or end,
                    // the notice is not shown.
                    if (msToday > msStart && msToday < msEnd) {
                        Boolean forceExit;
                        try {
                            // A missing or non-boolean forceexit falls back to false, meaning
                            // startup may continue after the notice.
                            forceExit = (boolean) notice.get("forceexit");

                        } catch (Exception e) {
                            forceExit = false;
                        }

                        try {
                            // After a successful show, nothing is called here. The dialog's OK and
                            // cancel handlers either finish the activity or call
                            // processNextAction.
                            showNoticeDialog((String) notice.get("title"), (String) notice.get("mesg"), (String) notice.get("datemesg"), forceExit);
                            if (forceExit) {
                                return;
                            }
                        } catch (Exception e) {
                            Crashlytics.log("공지를 보여주지 못했음 : " + e.getMessage());
                            // If the dialog cannot be shown, the date message is shown as a toast
                            // instead, and startup continues unless forceexit is set.
                            MessageUtil.showToast(IntroActivity.this, (String) notice.get("datemesg"));
                            if (forceExit) {
                                return;
                            }
                            processNextAction();
                        }
                    } else {
                        processNextAction();
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancelled read continues startup without the version and notice checks.
            checkedVersion = true;
            processNextAction();
        }
    }

    /**
     * Cannot be dismissed without a choice. Both buttons finish the activity; the positive one
     * opens wireless settings first. Nothing retries when the user comes back, so the app has to
     * be launched again.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final IntroActivity activity = this;
        alert.setTitle("").setMessage(R.string.error_network_conn)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.setting_notify_event_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                activity.finish();
                            }
                        })
                .setPositiveButton(getString(R.string.action_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                activity.startActivity(new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS));
                                activity.finish();
                            }
                        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void showUpdateDialog(final String url, final boolean forceUpdate) {
        String title = forceUpdate ? getString(R.string.version_force_title) : getString(R.string.version_update_title);
        String message = forceUpdate ? getString(R.string.version_force_message) : getString(R.string.version_update_message);

        // A closing activity cannot host a dialog, so the update prompt is only logged. Startup
        // does not continue from this call.
        boolean isShow = !isFinishing() && !isDestroyed();
        if (isShow == false) {
            LogUtil.log(getClass(), "showUpdateDialog", "update 무시. isFinishing=" + isFinishing() + ", isDestroyed=" + isDestroyed());
            return;
        }

        final IntroActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.version_update), (dialog, which) -> {
                    dialog.dismiss();
                    IntentUtil.goMarketForUpdate(activity, url);
                });

        // Only an optional update gets "later". That choice posts a notification holding the store
        // link and then continues startup.
        if (forceUpdate == false) {
            builder.setNegativeButton(getString(R.string.version_later), (dialog, which) -> {
                dialog.dismiss();
                sendNotification(url);
                processNextAction();
            });
        }

        AlertDialog alertDialog = builder.create();
        // Because the dialog is not cancelable, back presses and outside touches do not trigger
        // this; it runs only if cancel is called on the dialog.
        alertDialog.setOnCancelListener(dialog -> {
            dialog.dismiss();
            if (forceUpdate) {
                sendNotification(url);
                activity.finish();
            } else {
                activity.processNextAction();
            }
        });

        alertDialog.show();
    }

    private void sendNotification(String url) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is used for cancel and notify, so at most one update notification is
        // visible.
        nm.cancel(20180820);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes it
        // with this intent.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher); // your app icon
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.mipmap.noti_small)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.version_update_notification))
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH);

        Notification notification = builder.build();
        nm.notify(20180820, notification);
    }

    /**
     * Appends dateMsg on its own line only when it is non-empty. OK and cancel act the same:
     * finish when forceExit is set, otherwise continue startup.
     */
    private void showNoticeDialog(String title, String msg, String dateMsg, boolean forceExit) {
        final IntroActivity activity = this;
        String message = msg;
        if (dateMsg != null && dateMsg.length() > 0) {
            message += "\n" + dateMsg;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.action_ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (forceExit) {
                        activity.finish();
                    } else {
                        activity.processNextAction();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // The dialog is cancelable, so back or an outside touch comes here and acts exactly like
        // OK.
        alertDialog.setOnCancelListener(dialog -> {
            dialog.dismiss();

            if (forceExit) {
                activity.finish();
            } else {
                activity.processNextAction();
            }
        });

        alertDialog.show();
    }
}
