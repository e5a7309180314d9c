/*
 * Shows toasts and modal alert dialogs with AlertDialog.Builder. The Activity-based dialogs return
 * early when the activity is null, finishing or destroyed. The login dialog and the settings
 * dialog hand their positive buttons to IntentUtil.goLogin and IntentUtil.goSetting. The
 * package-install dialog opens a store page itself and ignores a missing store app.
 */
package com.branobex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.branobex.R;

/**
 * 메시지 유틸
 */
public class MessageUtil {

    /**
     * Any Context works here; the toast uses the short duration.
     */
    public static void showToast(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDialog(final Activity activity, final int messageId,
                                       final boolean finishActivity) {
        // Showing a dialog over a finishing or destroyed activity's window can fail, so the method
        // returns without doing anything.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        String message = activity.getString(messageId);
        if(message == null) {
            message = activity.getString(R.string.error_internal);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Non-cancelable, so back and outside taps do nothing. Only the Close button dismisses the
        // dialog, and it also finishes the activity when finishActivity is true.
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.action_close),
                        (DialogInterface dialog, int id) -> {
                            dialog.dismiss();
                            if (finishActivity) activity.finish();
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Defaults finishActivity to true, so closing this dialog also closes the screen.
     */
    public static void showAlertDialog(final Activity activity, final int messageId) {
        showAlertDialog(activity, messageId, true);
    }

    public static void showSettingDialog(final Activity activity, final int titleId, final int messageId) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        String message = activity.getString(messageId);
        // Utils.isEmptyString decides when the message falls back to the generic internal-error
        // text.
        if(Utils.isEmptyString(message)) {
            message = activity.getString(R.string.error_internal);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(activity.getString(titleId))
                .setNegativeButton(activity.getString(R.string.action_cancel),
                        (DialogInterface dialog, int id) -> {
                            dialog.dismiss();
                        })
                 .setPositiveButton(activity.getString(R.string.notify_go_setting),
                        (DialogInterface dialog, int id) -> {
                            // AlertDialog dismisses itself after a button click. goSetting checks
                            // login again before opening settings.
                            IntentUtil.goSetting(activity);
                        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showPackageInstallDialog(final Activity activity, final int titleId,
                                                final int messageId, final String packageName) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        String message = activity.getString(messageId);
        if(Utils.isEmptyString(message)) {
            // This fallback is a literal string, unlike the resource fallback used in the other
            // dialogs.
            message = "설치가 필요해요";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(activity.getString(titleId))
                .setNegativeButton(activity.getString(R.string.action_cancel),
                        (DialogInterface dialog, int id) -> {
                            dialog.dismiss();
                        })
                .setPositiveButton(activity.getString(R.string.notify_go_playstore),
                        (DialogInterface dialog, int id) -> {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException e) {
                                // No store app on the device: the dialog closes and the screen stays.
                            }
                        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showLoginDialog(final Context context) {
        showLoginDialog(context, null);
    }

    /**
     * The bundle is forwarded to goLogin as extras for the login screen. A null bundle, as sent by
     * the one-argument overload, adds none. This dialog is cancelable and has no activity-state
     * guard, unlike the others.
     */
    public static void showLoginDialog(final Context context, final Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.login_dialog_title))
                .setMessage(context.getString(R.string.login_dialog_message))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.action_login),
                        (DialogInterface dialog, int which) -> {
                            dialog.dismiss();
                            IntentUtil.goLogin(context, bundle);
                        })
                .setNegativeButton(context.getString(R.string.action_cancel),
                        (DialogInterface dialog, int which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

 }
