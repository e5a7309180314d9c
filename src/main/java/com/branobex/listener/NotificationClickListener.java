/*
 * Callback giving a tapped notification's list position and its NotificationInfo.
 */
package com.branobex.listener;

import com.branobex.db.NotificationInfo;

public interface NotificationClickListener {
    public void onClickNotificationInfo(int position, NotificationInfo notificationInfo);
}
