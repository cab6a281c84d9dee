/*
 * Reacts only to the boot broadcast, and then calls showNotification, which any code may also call
 * directly. showNotification reads the show_notification flag from the "settings" prefs. When the
 * flag is off, it cancels the notification. When it is on, it makes sure a low-importance channel
 * exists on Android O and later, then posts an ongoing notification whose tap opens main. Any
 * exception is logged and kept from reaching the caller.
 */
package com.selbeto.garnishedkey;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.selbeto.garnishedkey.values.val_pref;

/**
 * The app's notification, which opens main: shown while settings allow it, and shown again after
 * the device starts.
 */
public class boot_receiver extends BroadcastReceiver {
    private static final String TAG = "CFG_BR";
    /**
     * A fixed id lets cancel and notify address the same notification, so posting again replaces
     * it instead of adding another.
     */
    private static final int ID_NOTIFICATION = 1;
    private static final String ID_CHANNEL = "main";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            showNotification(context);
        }
    }

    /**
     * Posts the notification when prefs "settings" / "show_notification" say so, and removes it
     * when they don't.
     */
    public static void showNotification(Context context) {
        try {
            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean bShow = context.getSharedPreferences(val_pref.KeyPrefSettings, Context.MODE_PRIVATE)
                    .getBoolean(val_pref.KeyPrefSettingsShowNotification, val_pref.defaultPrefSettingsShowNotification);
            if (!bShow) {
                mManager.cancel(ID_NOTIFICATION);
                return;
            }

            Notification.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Calling this again with the same channel id doesn't add a second channel, so it
                // runs on every post.
                mManager.createNotificationChannel(new NotificationChannel(ID_CHANNEL,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                mBuilder = new Notification.Builder(context, ID_CHANNEL);
            } else {
                mBuilder = new Notification.Builder(context);
            }
            // FLAG_IMMUTABLE is needed on Android 12 and later. FLAG_UPDATE_CURRENT makes a
            // repeated call reuse the same pending intent.
            PendingIntent mOpen = PendingIntent.getActivity(context, 0, new Intent(context, main.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mManager.notify(ID_NOTIFICATION, mBuilder.setSmallIcon(R.drawable.ic_action_garnish)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.notification_text))
                    .setContentIntent(mOpen)
                    .setOngoing(true)
                    .build());
        } catch (Exception e) {
            // Any failure, such as a missing service, ends up here.
            Log.e(TAG, "ERROR showNotification");
            e.printStackTrace();
        }
    }
}
