/*
 * Builds and posts the app's system notifications: an unread-message summary taken from the local
 * Push_Msg table, and a notice that opens the login screen. The constructor must run first: it
 * gets the NotificationManager, loads the voicenotify preference into a static flag, and registers
 * the channel. getNotification ties each notification to that channel on Android 8.0 and up, using
 * the package name as its ID. Each post gets auto-cancel, a tap intent and a timestamp, then goes
 * to nm.notify under a fixed ID, so a new post replaces the previous one of its kind.
 */
package com.telterio.ccd.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Login;
import com.telterio.ccd.activity.Activity_Msg;

public class AppNotification {

    /**
     * Fixed ID for the unread summary.
     */
    public static int msgID = -1;
    public static int circleNotificationId = 9999;
    public static int kickOutId = 89;
    /**
     * Static and shared; each constructor call overwrites it from preferences, defaulting to true.
     */
    public static boolean voicenotify = true;
    public NotificationManager nm = null;
    private Context context = null;

    public AppNotification(Context context) {
        this.context = context;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AppNotification.voicenotify = ApplicationApp.sp.getBoolean("voicenotify", true);
        addNotificationChannel();
    }

    public void addPushMsgNotificaction() {
        try {
            // An empty userId clears every notification instead of posting one.
            if (!ApplicationApp.userId.isEmpty()) {
                // This row only shows that some unread message exists; its columns are not read.
                String sql = "select * from Push_Msg where isread=0 order by time desc limit 1";
                Cursor c = ApplicationApp.sqlHelp.querySQL(sql);
                if (c.moveToFirst()) {
                    Intent intent = new Intent(context, Activity_Msg.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The request code is millis % 100, so 0–99. FLAG_UPDATE_CURRENT refreshes a
                    // matching pending intent instead of creating a new one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context, (int) (System.currentTimeMillis() % 100),
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    //查询数据库获取未读消息数量

                    String sql1 = "select count(*) as count from Push_Msg where isread=0";
                    Cursor countCursor = ApplicationApp.sqlHelp.querySQL(sql1);
                    int count = 1;            //如果数据库查不到值赋一默认值
                    if (countCursor.moveToFirst()) {
                        count = countCursor.getInt(countCursor.getColumnIndex("count"));
                    }
                    countCursor.close();

                    Notification msgnotification = getNotification(
                            "新消息提示", "你有" + count + "条未读消息");
                    // Assigning replaces all flags with auto-cancel, so a tap dismisses the
                    // notification.
                    msgnotification.flags = Notification.FLAG_AUTO_CANCEL;
                    msgnotification.contentIntent = pendingIntent;
                    msgnotification.when = System.currentTimeMillis(); // 设置通知的时间
                    nm.notify(msgID, msgnotification);
                }
                c.close();
            } else {
                clearAllNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAllNotification() {
        nm.cancelAll();
    }

    public void clearNotification(int _id) {
        nm.cancel(_id);
    }

    /**
     * 被踢下线提示
     */
    public void addKickOutNotificaction(String con) {
        try {
            // The notification under circleNotificationId is removed before the kick-out notice is
            // shown.
            nm.cancel(circleNotificationId);
            Intent intent = new Intent(context, Activity_Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context,
                            (int) (System.currentTimeMillis() % 100), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Notification ordernotification = getNotification("车车灯提示", con);
            ordernotification.flags = Notification.FLAG_AUTO_CANCEL;
            ordernotification.contentIntent = pendingIntent;
            ordernotification.when = System.currentTimeMillis(); // 设置通知的时间
            nm.notify(kickOutId, ordernotification);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addNotificationChannel() {

        //创建NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance means no sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel ID is the package name, which getNotification must pass to setChannelId.
            // Creating an existing channel again does not change its importance.
            NotificationChannel mChannel = new NotificationChannel(context.getPackageName(),
                    "elbefen_notification", importance);
            mChannel.setDescription("elbefen");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);//可否振动
            mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            mNotificationManager.createNotificationChannel(mChannel);
        }

    }

    /**
     * 新版本Notification
     *
     * @param title
     * @param content
     * @return
     */
    public Notification getNotification(String title, String content) {
        Notification.Builder builder = null;
        Notification notification = null;
        // Before Android 8.0 there are no channels, so the builder omits the channel ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher);
            notification = builder.build();
        } else {//适配8.0
            builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(context.getPackageName());
            notification = builder.build();
        }
        return notification;
    }
}
