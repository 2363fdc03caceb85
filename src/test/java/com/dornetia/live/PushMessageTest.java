/*
 * Feeds push messages straight into the Firebase messaging service and checks the notifications it
 * posts and the local broadcasts it sends. The background test marks the app's process as cached,
 * then sends notification-plus-data, image, update and data-only messages in turn, reading the
 * result by notification id. The foreground test leaves the process state alone and expects a
 * broadcast instead of a notification. Both tests share the application's NotificationManager, and
 * each listens for the "pushNotification" action to collect the broadcast messages.
 */
package com.dornetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornetia.live.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PushMessageTest {
    private static final int NOTIFICATION_ID = NotificationHelper.NOTIFICATION_ID;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The service is created through Robolectric so its lifecycle has run before onMessageReceived
     * is called.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    @Test
    public void backgroundMessagesNotifyOnTheChannelAndDataOnlyOnesToo() throws Exception {
        // A cached process counts as background, so messages are expected to post notifications
        // rather than broadcast.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        List<String> broadcast = listen();
        service.onMessageReceived(message("Market", data("")));
        // One message yields two notifications: id 0 from the notification part (title and body),
        // and NOTIFICATION_ID from the data JSON in big-text style.
        Notification market = shadowOf(notifications).getNotification(0);
        assertText(market, "TSX at record", "Banks lead the gains");
        assertEquals(MainActivity.class.getName(), opened(market).getComponent().getClassName());
        assertEquals(NotificationHelper.CHANNEL_ID, market.getChannelId());
        assertNotNull(notifications.getNotificationChannel(NotificationHelper.CHANNEL_ID));
        Notification text = shadowOf(notifications).getNotification(NOTIFICATION_ID);
        assertText(text, "Markets", "Index closes higher");
        assertEquals("android.app.Notification$BigTextStyle", text.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(MainActivity.class.getName(), opened(text).getComponent().getClassName());
        assertEquals("Index closes higher", opened(text).getStringExtra("message"));

        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
        // A loopback server on a free port answers every path with the decoded bytes.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            // The server stops as soon as this call returns, so the big-picture result relies on
            // the image being fetched within the call.
            service.onMessageReceived(message("Market", data("http://127.0.0.1:" + images.getAddress().getPort() + "/chart.png")));
        } finally {
            images.stop(0);
        }
        Notification image = shadowOf(notifications).getNotification(NOTIFICATION_ID);
        assertText(image, "Markets", "Index closes higher");
        assertEquals("android.app.Notification$BigPictureStyle", image.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Index closes higher", opened(image).getStringExtra("message"));

        // A click_action of "Update" with no data makes notification 0 open the store page for
        // this package.
        service.onMessageReceived(message("Update", null));
        Intent store = opened(shadowOf(notifications).getNotification(0));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        notifications.cancelAll();
        // A data-only message, after cancelAll, posts just the data notification.
        service.onMessageReceived(message(null, data("")));
        assertNull(shadowOf(notifications).getNotification(0));
        assertText(shadowOf(notifications).getNotification(NOTIFICATION_ID), "Markets", "Index closes higher");
        // Broadcasts are delivered on the main looper, so idling first shows that none were sent
        // in the background.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), broadcast);
    }

    @Test
    public void foregroundMessageIsBroadcastAndNotShown() {
        List<String> broadcast = listen();
        // Without setImportance, the data message is broadcast with its "message" text, and
        // nothing is posted.
        service.onMessageReceived(message("Market", data("")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Index closes higher"), broadcast);
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Collects the "message" extra of each local "pushNotification" broadcast. The list fills only
     * as the main looper runs.
     */
    private List<String> listen() {
        List<String> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        return broadcast;
    }

    private static String data(String image) {
        // Data JSON with title, message, image URL and payload. An empty image means no picture.
        return "{\"title\":\"Markets\",\"message\":\"Index closes higher\",\"is_background\":false,\"image\":\"" + image
                + "\",\"timestamp\":\"2026-12-16 11:20:00\",\"payload\":{\"symbol\":\"^GSPTSE\"}}";
    }

    /** A notification message with click_action, or with a null one a data-only message. */
    private static RemoteMessage message(String clickAction, String data) {
        // The gcm.n.* keys make RemoteMessage expose a notification with this title and body. The
        // "desk" key is an extra data entry added to every message.
        Bundle bundle = new Bundle();
        if (clickAction != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "TSX at record");
            bundle.putString("gcm.n.body", "Banks lead the gains");
            bundle.putString("click_action", clickAction);
        }
        bundle.putString("desk", "Toronto close: banks up, energy down");
        if (data != null) {
            bundle.putString("data", data);
        }
        return new RemoteMessage(bundle);
    }

    private void setImportance(int importance) {
        // Reports a single running process for the app's package with the given importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    private static void assertText(Notification notification, String title, String text) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    private static Intent opened(Notification notification) {
        // Returns the intent saved in the notification's content PendingIntent, which is what a
        // tap would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
