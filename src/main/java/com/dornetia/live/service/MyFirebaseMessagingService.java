/*
 * Handles incoming Firebase Cloud Messaging messages that carry a data payload; messages without
 * data are ignored. When a notification part is present, showMarketNotification runs first and,
 * only if the app is in the background, posts a notification that opens MainActivity for
 * click_action "Market" and the app's store page otherwise. handleDataPayload then parses the
 * nested "data" JSON: in the foreground it sends a local "pushNotification" broadcast with the
 * message and calls NotificationHelper.dispatch, and in the background it shows a text or image
 * notification through NotificationHelper with an intent to MainActivity. The notifier field is
 * replaced by a new helper for each tray notification.
 */
package com.dornetia.live.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.canadastocks.markets.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dornetia.live.MainActivity;

import notification.NotificationHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Listens to firebase messages for both foreground notification
 * and in background notification
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Holds the helper made for the most recent text or image notification.
     */
    private NotificationHelper notifier;

    /**
     * Only messages with a data payload are handled. A message with a notification part also
     * shows the market notification; if its click_action is missing, an exception is thrown and
     * the whole message is dropped with a log line.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        remoteMessage.getNotification();

        if (remoteMessage.getData().size() > 0) {

            try {
                // Each data value becomes a string value of the JSON object.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());

                if (remoteMessage.getNotification() != null) {
                    // The market notification is posted before the data payload is handled, so it
                    // stays posted even if handleDataPayload later fails.
                    String click_action = jsonObject.getString("click_action");
                    showMarketNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), click_action);
                }
                handleDataPayload(jsonObject);
            } catch (Exception e) {
                Log.e(TAG, "Message dropped: " + e.getMessage());
            }
        }
    }

    /**
     * Expects a "data" value of JSON text holding title, message, is_background, image, timestamp
     * and payload. If any of these is missing, nothing is broadcast or shown.
     */
    private void handleDataPayload(JSONObject json) {
        try {
            // FCM data values are strings, so the nested object arrives as JSON text and is parsed
            // a second time here.
            JSONObject data = new JSONObject(json.getString("data"));

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            // The foreground check picks between an in-app broadcast and a tray notification.
            if (NotificationHelper.isAppInForeground(getApplicationContext())){
                // broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                NotificationHelper notificationUtils = new NotificationHelper( getApplicationContext());
                notificationUtils.dispatch();
            } else {
                // show the notification in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("message", message);

                // check for image attachment
                if (TextUtils.isEmpty(imageUrl)) {
                    showTextNotification(getApplicationContext(), title, message, timestamp, resultIntent);
                } else {
                    // image is present, show notification with image
                    showImageNotification(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Data payload dropped: " + e.getMessage());
        }
    }

    private void showMarketNotification(String body, String title, String click_action) {
        // In the foreground this method posts nothing for either click_action.
        if (!NotificationHelper.isAppInForeground(getApplicationContext())) {
            // Exact, case-sensitive match; any other value goes to the store page branch.
            if (click_action.equals("Market")) {
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 and notification id 0 are shared with the other branch, so a new
                // market notification replaces the previous one.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID)
                                .setSmallIcon(R.mipmap.ic_launcher_ca)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Runs before notify each time; from Android 8 a notification posted to a channel
                // id with no channel is not shown.
                NotificationHelper.createChannel(mNotificationManager);
                mNotificationManager.notify(0, mBuilder.build());
            } else {
                try {
                    // Builds a market: scheme view intent for this app's own package name.
                    Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    resultIntent.putExtra("message", body);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID)
                                    .setSmallIcon(R.mipmap.ic_launcher_ca)
                                    .setContentTitle(title)
                                    .setContentText(body)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setContentIntent(resultPendingIntent);
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationHelper.createChannel(mNotificationManager);
                    mNotificationManager.notify(0, mBuilder.build());
                } catch (ActivityNotFoundException anfe) {
                }
            }
        }
    }

    private void showTextNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        notifier = new NotificationHelper(context);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, clearing the app's
        // existing activities when the notification is opened.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.showText(title, message, timeStamp, intent);
    }

    private void showImageNotification(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notifier = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.showImage(title, message, timeStamp, intent, imageUrl);
    }
}
