/*
 * Checks the Watchlist screen against its store and the server's data file. It covers seeding an
 * empty store, row text and colours, pull-to-refresh, swipe-to-delete with its animation, opening
 * a row, and a bad or failed fetch. Each test fills the store or starts the activity. assertRows
 * then waits through TestSupport until the RecyclerView lays out one row per expected symbol, and
 * checks each row against expected(), which recomputes price, change and percent from the data
 * file.
 */
package com.dornetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.canadastocks.markets.R;
import com.daimajia.swipe.SwipeLayout;

import app.indices.QuoteItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class WatchlistTest {

    @Test
    public void seedsShowsRefreshesDeletesAndOpensRows() throws Exception {
        Watchlist activity = Robolectric.buildActivity(Watchlist.class).setup().get();
        // An empty store shows this toast and four default symbols; the defaults are saved too,
        // since the stored list after the delete below still holds them.
        assertEquals("No any Stocks your watchlist. These are by default", ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.my_recycler_view1);
        assertRows(list, "^DJI", "^NDX", "AAPL", "GOOGL");

        activity.dbHelper.addSymbol(new QuoteItem("", "MSFT"));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        RecyclerView.Adapter<?> before = list.getAdapter();
        // SwipeRefreshLayout offers no getter for its listener, so the field is read by reflection
        // and fired as a pull would fire it. A new adapter instance marks the refresh as done, and
        // the symbol added straight to the store is then listed.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        TestSupport.waitFor(() -> list.getAdapter() != before);
        assertRows(list, "^DJI", "^NDX", "AAPL", "GOOGL", "MSFT");

        SwipeLayout swipe = row(list, 1).findViewById(R.id.swipe);
        View trash = swipe.findViewById(R.id.trash);
        // With the choreographer paused, animations advance only through animate(): 400 ms after
        // the swipe opens, the trash icon is at scale 1.1, and 500 ms later it is back at 1.
        ShadowChoreographer.setPaused(true);
        swipe.open(false);
        animate(400);
        assertEquals(1.1f, trash.getScaleX(), 0.01f);
        animate(500);
        assertEquals(1f, trash.getScaleX(), 0f);
        ShadowChoreographer.setPaused(false);
        // Deleting row 1 drops ^NDX from both the store and the list, which moves AAPL up to row 1
        // for the click below.
        swipe.findViewById(R.id.delete).performClick();
        assertEquals("Removed ^NDX from Your Watchlist!!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("^DJI", "AAPL", "GOOGL", "MSFT"), stored(activity));
        assertRows(list, "^DJI", "AAPL", "GOOGL", "MSFT");

        row(list, 1).findViewById(R.id.card_view).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphPage.class.getName(), started.getComponent().getClassName());
        assertEquals("AAPL", started.getStringExtra("USLiveWeb"));
        String[] aapl = expected("AAPL");
        assertEquals(aapl[0], started.getStringExtra("LastPrice"));
        assertEquals(aapl[1], started.getStringExtra("Compare"));
        assertEquals(aapl[2], started.getStringExtra("PerChange"));
    }

    @Test
    public void storedSymbolsAreKeptUnknownOnesSkippedAndRemoveDropsDuplicates() throws Exception {
        WatchlistDbHelper db = new WatchlistDbHelper(RuntimeEnvironment.getApplication());
        db.addSymbol(new QuoteItem("", "MSFT"));
        db.addSymbol(new QuoteItem("", "NOPE.X"));
        Watchlist activity = Robolectric.buildActivity(Watchlist.class).setup().get();
        // A filled store skips the seeding toast; the unknown symbol stays stored but gets no row.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("MSFT", "NOPE.X"), stored(activity));
        assertRows(activity.findViewById(R.id.my_recycler_view1), "MSFT");

        // After a duplicate is stored, one removal drops every copy.
        db.addSymbol(new QuoteItem("", "MSFT"));
        db.removeSymbol("MSFT");
        assertEquals(List.of("NOPE.X"), stored(activity));
    }

    @Test
    public void symbolWithoutItsFiguresIsLeftOutAndAFailedFetchStopsTheSpinners() throws Exception {
        WatchlistDbHelper db = new WatchlistDbHelper(RuntimeEnvironment.getApplication());
        db.addSymbol(new QuoteItem("", "AAPL"));
        db.addSymbol(new QuoteItem("", "GOOGL"));
        String query = "https://query1.finance.yahoo.com/";
        String answer;
        try (InputStream in = new URL(query + "v7/finance/spark?symbols=AAPL,GOOGL").openStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Watchlist activity;
        // The answer fetched just above is served back with its first previousClose value cut out,
        // so one symbol lacks its previous close. Only GOOGL is then listed, so that symbol is
        // left out rather than shown.
        try (ServedPages pages = new ServedPages(query, 200, answer.replaceFirst(",\"previousClose\":[0-9.]+", ""))) {
            activity = Robolectric.buildActivity(Watchlist.class).setup().get();
            assertRows(activity.findViewById(R.id.my_recycler_view1), "GOOGL");
        }
        View dots = activity.findViewById(R.id.dot_progress_bar);
        assertEquals(View.GONE, dots.getVisibility());

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // A 503 with an empty body must still end the refresh. The refresh is set by hand first,
        // so the wait has a state to see cleared, and the earlier rows stay.
        try (ServedPages pages = new ServedPages(query, 503, "")) {
            refresh.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            TestSupport.waitFor(() -> !refresh.isRefreshing());
        }
        assertEquals("Please Check Internet Connection !!", ShadowToast.getTextOfLatestToast());
        assertRows(activity.findViewById(R.id.my_recycler_view1), "GOOGL");
    }

    private static void animate(int millis) {
        // A millis value not divisible by 20 rounds up: 410 runs 21 steps of 20 ms, 420 ms in all.
        for (int i = 0; i < millis; i += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static List<String> stored(Watchlist activity) {
        List<String> symbols = new ArrayList<>();
        for (QuoteItem item : activity.dbHelper.getSymbols()) {
            symbols.add(item.getQuerySymbol());
        }
        return symbols;
    }

    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void assertRows(RecyclerView list, String... symbols) throws Exception {
        // findViewByPosition returns null for rows not laid out, so the checks wait for exactly
        // one child per symbol.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == symbols.length);
        for (int i = 0; i < symbols.length; i++) {
            View row = row(list, i);
            String[] q = expected(symbols[i]);
            // A zero change counts as falling, in red with the down arrow. The shown change drops
            // its minus sign: compare -1.25 and percent 2.5 read "1.25(2.5)".
            boolean rising = Double.parseDouble(q[1]) > 0;
            TextView diff = row.findViewById(R.id.price_diff);
            assertEquals(symbols[i], ((TextView) row.findViewById(R.id.symbol)).getText().toString());
            assertEquals(q[0], ((TextView) row.findViewById(R.id.currentprice)).getText().toString());
            assertEquals(q[1].replace("-", "") + "(" + q[2] + ")", diff.getText().toString());
            assertEquals(Color.parseColor(rising ? "#8ECF61" : "#ED3B3B"), diff.getCurrentTextColor());
            assertEquals(rising ? R.drawable.up_pix : R.drawable.down_pix,
                    shadowOf(diff.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }

    /** Price, Compare (price − previous close) and percent change of a symbol, from the server's data file. */
    private static String[] expected(String symbol) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/market/market-data.txt"))) {
            String[] f = line.split("\\|");
            if (f[0].equals("Q") && f[1].equals(symbol)) {
                // For example, price 10.5 and previous close 10.0 give compare 0.5 and percent 0.5
                // / 10.0 * 100 = 5.0, returned as "10.5", "0.5" and "5.0".
                double price = Double.parseDouble(f[7]), prev = Double.parseDouble(f[8]);
                double compare = round2(price - prev);
                return new String[] {String.valueOf(price), String.valueOf(compare),
                        String.valueOf(round2(Math.abs(compare) / prev * 100))};
            }
        }
        throw new AssertionError(symbol);
    }

    private static double round2(double value) {
        // Locale.US keeps a dot as the decimal point, so parseDouble reads the text back under any
        // default locale; 1.2345 becomes "1.23", then 1.23.
        return Double.parseDouble(String.format(Locale.US, "%.2f", value));
    }
}
