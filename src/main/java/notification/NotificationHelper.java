/*
 * Builds and posts the app's message notifications and plays the alert sound. showText and
 * showImage share two helpers. newBuilder sets the channel, icon, tap action and the time from
 * parseTime. post creates the channel before each notify, so the channel exists before the first
 * notification. showImage downloads its picture on the calling thread through fetchBitmap and
 * falls back to the text form when that gives null. The only instance state is the Context from
 * the constructor, which isAppInForeground and parseTime do not use.
 */
package notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.canadastocks.markets.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Posts the push messages' text and image notifications and plays the alert sound.
 */
public class NotificationHelper {
    /**
     * Every builder and createChannel use this id, which ties each notification to this one
     * channel.
     */
    public static final String CHANNEL_ID = "market_messages";
    static final String CHANNEL_NAME = "Market messages";
    // One id for both kinds, so a new message replaces the previous one.
    public static final int NOTIFICATION_ID = 100;

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * True when this package's process is the one the user is looking at.
     */
    public static boolean isAppInForeground(Context context) {
        // A null service or a null process list counts as not in the foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // A process counts only when its name equals the package name exactly, so a process named
        // with a suffix such as package:remote does not count.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void showText(String title, String message, String timeStamp, Intent intent) {
        // BigTextStyle shows the whole message when expanded; the collapsed view shows
        // setContentText's line.
        NotificationCompat.Builder builder = newBuilder(title, message, timeStamp, intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        post(builder);
    }

    /**
     * Shows the image fetched from imageUrl; without it, the text notification.
     */
    public void showImage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // A null or malformed URL, a non-200 answer or an undecodable image all give null here.
        Bitmap bitmap = fetchBitmap(imageUrl);
        if (bitmap == null) {
            showText(title, message, timeStamp, intent);
            return;
        }
        // The same bitmap is the large icon and the expanded picture; the summary text stands in
        // for the content text when expanded.
        NotificationCompat.Builder builder = newBuilder(title, message, timeStamp, intent)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .setSummaryText(message)
                        .bigPicture(bitmap));
        post(builder);
    }

    /**
     * Alerts the user with the default notification sound.
     */
    public void dispatch() {
        try {
            // getRingtone can give null for an unusable URI, hence the check; any exception on the
            // way is ignored.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            // no sound is not an error
        }
    }

    private NotificationCompat.Builder newBuilder(String title, String message, String timeStamp, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras share
        // one PendingIntent, whose extras are replaced by the newest. Android 12 and later require
        // FLAG_IMMUTABLE or FLAG_MUTABLE here.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // setWhen shows parseTime's result as the notification's time instead of the moment it is
        // posted.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_ca)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(parseTime(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    private void post(NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Creating a channel that already exists is allowed and does not reset the importance the
        // user chose, so calling it before each notify does no harm.
        createChannel(manager);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Makes sure the messages' channel exists, which Android 8 and later need to show them.
     */
    public static void createChannel(NotificationManager manager) {
        // Channels do not exist before Android 8; there NotificationCompat ignores the builder's
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Epoch millis or "yyyy-MM-dd HH:mm:ss"; anything else is now.
     */
    static long parseTime(String timeStamp) {
        if (timeStamp != null) {
            String text = timeStamp.trim();
            try {
                // A plain number is taken as epoch millis, e.g. " 5000 " is trimmed and gives
                // 5000.
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                // try the date form
            }
            try {
                // The text is read in the device's default time zone, and parse ignores anything
                // after the seconds.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
                if (date != null) {
                    return date.getTime();
                }
            } catch (Exception e) {
                // falls back to now
            }
        }
        return System.currentTimeMillis();
    }

    private static Bitmap fetchBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Ten-second limits on connecting and on each read keep a stalled server from blocking
            // the caller without end.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            // Any answer but 200, including a redirect HttpURLConnection does not follow, gives
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data it cannot decode.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // disconnect runs on every path, after the stream has been closed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
