/*
 * Drives the main activity under Robolectric and checks what a user sees and triggers: the
 * preference defaults, tabs, drawer and first-run guide written on launch, the activities started
 * from drawer items, back-button handling, the launch-count rate prompt, and connectivity toasts.
 * Helpers launch the activity, advance the main looper, press dialog buttons by label and pick
 * drawer items. The rate-prompt tests share one activity-private preferences file across repeated
 * launches, so each case presets count_key before it launches. The activity increments that value
 * on every create.
 */
package com.dornetia.live;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.canadastocks.markets.R;
import com.dornetia.live.network.ConnectionReceiver;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * Expected tab titles in tab order. drawerTabItemsSelectTheirTab indexes into this list by tab
     * position.
     */
    private static final List<String> TITLES = Arrays.asList("OverView", "Market Movers", "Top Gainer", "Top Loser", "CryptoCurrency");

    /**
     * The activity from the most recent launch. A test that launches through launchAt can still
     * read the intents that launch started.
     */
    private MainActivity last;

    /**
     * setup() runs create, start and resume and makes the window visible, so views and
     * first-launch dialogs exist when this returns.
     */
    private MainActivity launch() {
        last = Robolectric.buildActivity(MainActivity.class).setup().get();
        return last;
    }

    /**
     * Advances the main looper clock by one second, so posted tasks and short animations run
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Tries the positive, negative and neutral buttons in turn and clicks the first whose text
     * equals label. If none matches, it fails with an AssertionError. It idles after the click so
     * the dismissal and the click handler's work complete.
     */
    private static void press(AlertDialog dialog, String label) {
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    // Launches with count_key preset so that this launch is the given one; returns the rate dialog shown, or null.
    private AlertDialog launchAt(SharedPreferences prefs, int launch) {
        // Stores launch - 1 because onCreate adds one. For example, launchAt(prefs, 15) writes 14,
        // and the activity makes it 15.
        prefs.edit().putInt("count_key", launch - 1).commit();
        return launchForPrompt();
    }

    /**
     * Compares the latest alert dialog before and after a launch. The result is null when the
     * launch made no new dialog (including null == null when none ever existed) or the new one is
     * not showing. Any new dialog must carry the rate title.
     */
    private AlertDialog launchForPrompt() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        if (latest == before || !latest.isShowing()) {
            return null;
        }
        assertTrue(shadowOf(latest).getTitle().toString().startsWith("Please Rate"));
        return latest;
    }

    // Robolectric draws no frames by itself; drawing the window lets the drawer animation settle.
    private static void frames(MainActivity a) {
        // A 1x1 bitmap is enough as a draw target. The loop stops once the drawer is closed, or
        // after at most 30 steps of 50 ms each (1.5 s of looper time).
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30 && drawer(a).isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private static DrawerLayout drawer(MainActivity a) {
        return a.findViewById(R.id.drawer_layout);
    }

    private static void selectDrawerItem(MainActivity a, int id) {
        // Opening without animation leaves the drawer open at once, so the item is picked from an
        // already-open drawer.
        drawer(a).openDrawer(GravityCompat.START, false);
        idle();
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Runs the navigation view's item listener as a tap would. It returns false if the id is
        // not in the menu.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        frames(a);
        // Each drawer selection is expected to close the drawer as well as act.
        assertFalse(drawer(a).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void openingShowsToolbarTabsDrawerBannerAndGuideOnce() {
        MainActivity a = launch();
        SharedPreferences my = a.getSharedPreferences("MyPref", MODE_PRIVATE);
        // Key/value pairs that a first launch must have written to MyPref. The key doubles as the
        // failure message.
        String[][] defaults = {{"MostActive", "7"}, {"CryptoCurrency", "4"}, {"TopLoser", "7"}, {"TopGainer", "7"}, {"ETF", "60"}, {"TRENDING", "54"}};
        for (String[] kv : defaults) {
            assertEquals(kv[0], kv[1], my.getString(kv[0], null));
        }
        assertTrue(a.findViewById(R.id.toolbar).isShown());
        assertNotNull(a.getSupportActionBar());
        TabLayout tabs = a.findViewById(R.id.tabs);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        assertEquals(TITLES, Arrays.asList(titles));
        assertFalse(drawer(a).isDrawerOpen(GravityCompat.START));
        assertEquals(10, ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().size());
        assertTrue(a.findViewById(R.id.adViewGoogle).isShown());

        // On a first launch the newest dialog is the guide overlay, and a touch anywhere on it
        // dismisses it.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        View overlay = guide.findViewById(R.id.mainlayout);
        assertNotNull(guide.findViewById(R.id.right));
        overlay.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(guide.isShowing());

        launch();
        // The same dialog object is still the latest, so the second launch created no guide.
        assertSame(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerTabItemsSelectTheirTab() {
        MainActivity a = launch();
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Each pair holds a drawer menu id and the index in TITLES of the tab it must select.
        int[][] items = {{R.id.gainner, 2}, {R.id.looser, 3}, {R.id.MostActive, 1}, {R.id.Crypto, 4}, {R.id.TopStories, 0}};
        for (int[] item : items) {
            selectDrawerItem(a, item[0]);
            assertEquals(TITLES.get(item[1]), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        }
    }

    @Test
    public void drawerPageItemsStartTheirActivities() {
        MainActivity a = launch();
        selectDrawerItem(a, R.id.liveWeb);
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the selection just made.
        assertEquals(ShowWebView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        selectDrawerItem(a, R.id.watchlist);
        assertEquals(Watchlist.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Share is expected to start a chooser that wraps a plain-text ACTION_SEND carrying some
        // text.
        selectDrawerItem(a, R.id.nav_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));

        selectDrawerItem(a, R.id.nav_send);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), rate.getData());

        selectDrawerItem(a, R.id.app_policy);
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("https://www.tickerapp.example/privacy-policy/"), policy.getData());
    }

    @Test
    public void backClosesDrawerThenAsksBeforeExit() {
        MainActivity a = launch();
        drawer(a).openDrawer(GravityCompat.START, false);
        idle();
        // The first back press with the drawer open only closes the drawer. No alert dialog has
        // been created by then.
        a.onBackPressed();
        frames(a);
        assertFalse(drawer(a).isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the drawer closed, back asks for confirmation. "No" keeps the activity, and a later
        // "Yes" finishes it.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        press(exit, "No");
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), "Yes");
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratePromptOnFifteenthAndFromThirtyFifthLaunch() {
        // The first launch stores 1. The prompt appears on launch 15 only, then on every launch
        // from 35 (35 and 36 are checked). A stored "Thanks" of "No" suppresses both.
        SharedPreferences prefs = launch().getPreferences(MODE_PRIVATE);
        assertEquals(1, prefs.getInt("count_key", 0));
        assertNull(launchAt(prefs, 14));
        assertNotNull(launchAt(prefs, 15));
        assertNull(launchAt(prefs, 16));
        assertNotNull(launchAt(prefs, 35));
        assertNotNull(launchAt(prefs, 36));
        prefs.edit().putString("Thanks", "No").commit();
        assertNull(launchAt(prefs, 15));
        assertNull(launchAt(prefs, 35));
    }

    @Test
    public void ratePromptButtonsDoWhatTheySay() {
        // The activity is built without running its lifecycle, only to reach its preferences file,
        // so count_key is not incremented here.
        SharedPreferences prefs = Robolectric.buildActivity(MainActivity.class).get().getPreferences(MODE_PRIVATE);
        press(launchAt(prefs, 15), "Later");
        assertNull(launchForPrompt());
        // After "Later" on launch 15, the next launch leaves count_key at 7. The prompt therefore
        // returns at 15, 8 launches further on, which is the 9th launch after the one where
        // "Later" was pressed.
        assertEquals("prompt again on the 9th launch after Later", 15, prefs.getInt("count_key", 0) + 8);

        press(launchAt(prefs, 15), "No Thanks");
        assertEquals("No", prefs.getString("Thanks", null));
        assertNull(launchAt(prefs, 35));

        prefs.edit().remove("Thanks").commit();
        // "Rate Now" also stores "No" under "Thanks", so the prompt stops, and it opens the store
        // page for this package.
        press(launchAt(prefs, 15), "Rate Now");
        assertEquals("No", prefs.getString("Thanks", null));
        Intent store = shadowOf(last).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + last.getPackageName()), store.getData());
    }

    @Test
    public void connectivityBroadcastToastsLostAndUp() {
        // The listener field is static and outlives activities, so it is cleared before launch.
        ConnectionReceiver.connectionListener = null;
        launch();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the receiver report loss. A connected Wi-Fi network later
        // reports it as up. Idling delivers each broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Network Connection Lost!", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Network Connection Up!", ShadowToast.getTextOfLatestToast());
    }
}
