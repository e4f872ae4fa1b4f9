/*
 * Builds and posts a notification each time a broadcast arrives. On Android O and newer it first
 * makes sure the channel exists. It then wraps an intent for ChooseSongGameActivity in a
 * PendingIntent and posts a notification under a fixed id that goes away when tapped.
 */
package com.zalveren.pianosymbol.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalveren.pianosymbol.ChooseSongGameActivity;
import com.zalveren.pianosymbol.R;

/**
 * Posts the daily reminder when the alarm that ChooseSongGameActivity sets goes off; a tap on it
 * opens the song screen.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * With one fixed id, each new post replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; there the builder's channel id must name a registered
        // channel or nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, ChooseSongGameActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP brings an
        // existing instance forward by closing the screens above it.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT reuses request code 0 and refreshes the intent's extras; IMMUTABLE is
        // required for apps targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_note1)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // setAutoCancel above removes the notification once it is tapped.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
