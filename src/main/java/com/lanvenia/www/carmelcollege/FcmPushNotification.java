/*
 * Turns incoming Firebase data messages into a system notification that opens HomePage when
 * tapped. onMessageReceived reads the body, title, Uri and userid keys from the data payload and
 * passes Uri and userid to HomePage as the extras "uri" and "stuid". It then hands a PendingIntent
 * to makenotification, which posts the notification with a custom sound and large icon. Every
 * notification uses id 0, so a new message replaces the one already shown.
 */
package com.lanvenia.www.carmelcollege;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class FcmPushNotification extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Map lookups return null for keys the payload lacks, so a message without "title" or
        // "body" posts a notification with no title or text.
        String message=remoteMessage.getData().get("body");
        String title=remoteMessage.getData().get("title");
        String uri=remoteMessage.getData().get("Uri");
        String userid=remoteMessage.getData().get("userid");
        Intent intent = new Intent(this, HomePage.class);
        intent.putExtra("uri",remoteMessage.getData().get("Uri"));
        intent.putExtra("stuid",remoteMessage.getData().get("userid"));
        // With CLEAR_TOP, if HomePage is already in the task, the activities above it are finished
        // and HomePage receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest message's "uri" and "stuid".
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        makenotification(getApplicationContext(), title, message, pendingIntent);
    }

    public void makenotification(Context cont, String title, String message, PendingIntent inte) {
        Notification.Builder  builder = new Notification.Builder(this);
        // Builds an android.resource URI from the package name and the raw resource id of the
        // notification sound.
        Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" +  R.raw.notification_sound);
        long[] pattern = {500,300,500,300,500,300};
        builder.setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_name))
                .setSound(sound)
                .setContentIntent(inte)
                .setContentTitle(title)
                .setContentText(message);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the fixed id 0 replaces any earlier notification from this service instead
        // of stacking a new one.
        mNotifyMgr.notify(0, builder.build());
    }

    // Check if the app is in background

    private boolean isAppIsInBackground(Context context) {
        // Starts as true and is set to false only when the app's package is found in the
        // foreground.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20, it scans the running processes for one with foreground importance whose
        // package list includes this app; older versions check only the top activity of the most
        // recent task.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess : processInfo.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

}
