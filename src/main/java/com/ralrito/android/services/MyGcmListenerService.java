/*
 * Shows a system notification for each incoming GCM message. Tapping the notification opens
 * SplashScreen, which receives the message payload as intent extras. The notification's title and
 * text come from string resources, not from the message, so the payload reaches only the activity.
 */
package com.ralrito.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvelia.android.newproducts.common.dataobjects.PushMessage;
import com.google.android.gms.gcm.GcmListenerService;
import com.ralrito.android.R;
import com.ralrito.android.view.SplashScreen;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * A fixed id, so each new notify call replaces the notification already shown instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1;


    /**
     * Called once per downstream message; from is the sender and data is the payload, both passed
     * straight to sendNotification.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "[GCM_PUSH] +++++++++++++++ New message from GCM ");

        sendNotification(from, data);
    }

    // Post a notification that opens the splash screen with the GCM data as extras.

    private void sendNotification (String from, Bundle data) {

        Intent intent = new Intent(this, SplashScreen.class);

        // Copies every key of the GCM payload into the intent, so SplashScreen can read the
        // message fields directly from its extras.
        intent.putExtras(data);

        // Marks the launch so SplashScreen can tell a tap on the notification from a normal start.
        intent.putExtra("fromNotification", true);

        // If SplashScreen is already in the task, the activities above it are closed and that
        // instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With FLAG_ONE_SHOT this pending intent can be sent only once; FLAG_UPDATE_CURRENT gives
        // a still pending one this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Uses the device's default notification sound URI; setSound sets it explicitly on top of
        // the defaults.
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder;

        // Both branches configure the builder with the app name as title, the same resource
        // message as short text and as expanded big text, default sound, vibration and lights, and
        // auto-cancel on tap.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.ICON_NAME_ANDROID))
                    .setColor(0x0023365B)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText (getString(R.string.APP_NOTIFICATION_MESSAGE)))
                    .setContentText(getString(R.string.APP_NOTIFICATION_MESSAGE))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true);
        } else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.ICON_NAME_ANDROID))
                    .setColor(0x0023365B)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText (getString(R.string.APP_NOTIFICATION_MESSAGE)))
                    .setContentText(getString(R.string.APP_NOTIFICATION_MESSAGE))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The small icon and content intent are set after the branch, so they apply on every API
        // level.
        mBuilder.setSmallIcon(R.drawable.icon_notif);
        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void sendNotification (PushMessage pushMessage) {

    }
}
