/*
 * Posts notifications that open the main screen when tapped, titled either with the given title or
 * with the app name. send is synchronized so each notification takes a distinct ID from the
 * counter.
 */
package com.br16.wegwcam.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.br16.wegwcam.R;
import com.br16.wegwcam.activity.DeviceManagerActivity;

public class NotificaitonUtils {

    // 与WebSocketClientService创建的通知渠道一致
    private static final String CHANNEL_ID = "notification_service";
    private static NotificaitonUtils instance;
    /**
     * IDs start at 100 and rise by one per notification, so each one stays in the tray instead of
     * replacing the last.
     */
    private int notificationId = 100;

    public static synchronized NotificaitonUtils getInstance() {
        if (instance == null) {
            instance = new NotificaitonUtils();
        }
        return instance;
    }

    /**
     * push_v2平台消息：带标题和内容
     */
    public void sendPlatformNotification(Context context, String body, String title) {
        send(context, title, body);
    }

    /**
     * 普通消息：以应用名为标题
     */
    public void sendOrdinaryNotification(Context context, String msg) {
        send(context, context.getString(R.string.app_name), msg);
    }

    private synchronized void send(Context context, String title, String body) {
        // 点击通知打开主界面
        Intent intent = new Intent(context, DeviceManagerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; Android 12 and above require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.tree_icon_select_default)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId++, builder.build());
    }
}
