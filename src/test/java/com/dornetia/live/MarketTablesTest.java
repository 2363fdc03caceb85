/*
 * Checks that each of the five market tabs lists rows matching the quote stub file, in the
 * expected order and with the expected formatting and colours. It also checks that tapping a row
 * opens the graph screen with the right extras and that pull-to-refresh reloads the list. The
 * Quote record and the sorting helpers rebuild each tab's expected contents from the file's Q
 * lines. A second test serves fixed HTML through ServedPages to check row skipping, and a third
 * drives QuoteListAdapter directly with hand-made rows.
 */
package com.dornetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.canadastocks.markets.R;
import com.google.android.material.tabs.TabLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import app.indices.QuoteListAdapter;

@RunWith(AppTestRunner.class)
public class MarketTablesTest {
    /**
     * Text and background colours for rising and falling rows. A change of exactly zero counts as
     * falling.
     */
    private static final int GREEN = Color.parseColor("#8ECF61"), RED = Color.parseColor("#ED3B3B");

    /** Q line of the data file: symbol, type, price, previous close, volume. */
    record Quote(String symbol, String type, double price, double prev, long volume) {
        /**
         * Change rounded to cents. For example, price 10.00 and prev 9.50 give 0.5.
         */
        double chg() { return round(price - prev); }
        /**
         * Unrounded percent change: 0.5 / 9.5 * 100 = 5.263...
         */
        double pct() { return (price - prev) / prev * 100; }
    }

    @Test
    public void eachTabListsItsServerPageAndTapOpensGraph() throws Exception {
        List<Quote> all = quotes();
        List<Quote> stocks = of(all, q -> q.type().equals("stock"));
        // Expected lists in tab order: indices as filed; stocks by volume, highest first; rising
        // stocks by percent, highest first; falling stocks by percent, most negative first; crypto
        // as filed. Stocks with zero change are in neither the rising nor the falling list.
        List<List<Quote>> pages = List.of(
                of(all, q -> q.type().equals("index")),
                sorted(stocks, Comparator.comparingLong(Quote::volume).reversed()),
                sorted(of(stocks, q -> q.chg() > 0), Comparator.comparingDouble(Quote::pct).reversed()),
                sorted(of(stocks, q -> q.chg() < 0), Comparator.comparingDouble(Quote::pct)),
                of(all, q -> q.type().equals("crypto")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int tab = 0; tab < 5; tab++) {
            tabs.getTabAt(tab).select();
            Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
            // Selecting a tab starts its load, and the list gets an adapter only once the data has
            // arrived, so the test polls for that.
            TestSupport.waitFor(() -> fragment.getView() != null
                    && ((ListView) fragment.getView().findViewById(R.id.listView1)).getAdapter() != null);
            View page = fragment.getView();
            ListView list = page.findViewById(R.id.listView1);
            List<Quote> expected = pages.get(tab);
            assertEquals("tab " + tab, expected.size(), list.getAdapter().getCount());
            for (int i = 0; i < expected.size(); i++) {
                Quote q = expected.get(i);
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(q.symbol(), text(row, R.id.symbol));
                assertEquals(fmt(q.price()), text(row, R.id.currentprice));
                // Both parts show magnitudes with no leading zero. For chg -0.5 and pct -5.263,
                // the text is ".50(5.26%)".
                assertEquals(fmt(Math.abs(q.chg())) + "(" + fmt(Math.abs(round(q.pct()))) + "%)", text(row, R.id.price_diff));
                assertEquals(q.chg() > 0 ? GREEN : RED, ((TextView) row.findViewById(R.id.price_diff)).getCurrentTextColor());
            }
            Quote q = expected.get(expected.size() - 1);
            // Taps the card view of the last row, which is expected to start the graph screen for
            // that quote.
            list.getAdapter().getView(expected.size() - 1, null, list).findViewById(R.id.mycaerd).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(GraphPage.class.getName(), started.getComponent().getClassName());
            // The sign comes from the rounded value: 5.263 gives "+5.26%" and -5.263 gives
            // "-5.26%".
            String pct = signed(q.pct()) + "%";
            assertEquals(q.symbol(), started.getStringExtra("USLiveWeb"));
            assertEquals(price(q.price()), started.getStringExtra("LastPrice"));
            assertEquals(pct, started.getStringExtra("PerChange"));
            assertEquals(pct, started.getStringExtra("Compare"));
            // Only the first tab passes true. The default is the opposite of the expected value,
            // so a missing extra fails.
            assertEquals(tab == 0, started.getBooleanExtra("isLessData", tab != 0));

            SwipeRefreshLayout refresh = page.findViewById(R.id.swipe_refresh_layout);
            ListAdapter before = list.getAdapter();
            refresh.setRefreshing(true);
            // setRefreshing(true) does not call the refresh listener, so the listener is read by
            // reflection and invoked as a swipe would.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            // Completion shows as a new adapter. After that the spinner must be off and the row
            // count unchanged.
            TestSupport.waitFor(() -> list.getAdapter() != before);
            assertFalse(refresh.isRefreshing());
            assertEquals(expected.size(), list.getAdapter().getCount());
        }
    }

    @Test
    public void rowsWithoutFiveCellsAreSkippedAndATableWithoutRowsLoadsEmpty() throws Exception {
        // The header row uses th cells, the data row five td cells and the note row one spanning
        // cell. Only the data row counts, so every tab shows 1 row, or 0 when the table has only
        // its header.
        String head = "<html><head><title>Quotes</title></head><body><table><tr><th>Symbol</th><th>Volume</th></tr>";
        String row = "<tr><td>XYZ.TO</td><td>1.2M</td><td>10.00</td><td>+0.50</td><td>+5.26%</td></tr>";
        String note = "<tr><td colspan=\"5\">Quotes delayed 15 minutes</td></tr>";
        for (String body : List.of(head + row + note, head)) {
            // While open, requests under this prefix get status 200 with this body. Closing
            // restores the previous proxy selector.
            try (ServedPages pages = new ServedPages("https://ca.finance.yahoo.com/", 200, body + "</table></body></html>")) {
                MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                ViewPager pager = activity.findViewById(R.id.viewpager);
                for (int tab = 0; tab < 5; tab++) {
                    ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
                    Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
                    TestSupport.waitFor(() -> fragment.getView() != null
                            && ((ListView) fragment.getView().findViewById(R.id.listView1)).getAdapter() != null);
                    ListView list = fragment.getView().findViewById(R.id.listView1);
                    // A reference comparison is enough, because the second body is the same head
                    // object taken from the list.
                    assertEquals("tab " + tab, body == head ? 0 : 1, list.getAdapter().getCount());
                }
            }
        }
    }

    @Test
    public void changeShowsMagnitudesColouredBySign() {
        // A plain activity serves only as the adapter's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>(List.of(
                row("ABC", "1,234.5", "+1.25", "+0.80%"),
                row("DEF", "0.5", "-1,234.50", "-12.3%"),
                row("GHI", "10", "0.00", "0.00%")));
        QuoteListAdapter adapter = new QuoteListAdapter(rows, activity, false);
        ListView parent = new ListView(activity);
        View up = adapter.getView(0, null, parent);
        assertEquals("1,234.50", text(up, R.id.currentprice));
        // Signs are dropped and leading zeros removed: "+1.25" and "+0.80%" become "1.25(.80%)".
        assertEquals("1.25(.80%)", text(up, R.id.price_diff));
        assertStyle(up, GREEN, R.drawable.up_pix);
        View down = adapter.getView(1, null, parent);
        // "0.5" is shown as ".50", and the "-" of the change is dropped.
        assertEquals(".50", text(down, R.id.currentprice));
        assertEquals("1,234.50(12.30%)", text(down, R.id.price_diff));
        assertStyle(down, RED, R.drawable.down_pix);
        assertStyle(adapter.getView(2, null, parent), RED, R.drawable.down_pix);
    }

    /**
     * Checks the change text colour, the colorbg background colour and the resource of the arrow
     * drawn left of the change.
     */
    private static void assertStyle(View row, int colour, int arrow) {
        TextView diff = row.findViewById(R.id.price_diff);
        assertEquals(colour, diff.getCurrentTextColor());
        assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.colorbg).getBackground()).getColor());
        assertEquals(arrow, shadowOf(diff.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /**
     * Builds a row map with the keys the adapter reads. Compare mirrors PerChange and Volume is
     * fixed.
     */
    private static HashMap<String, String> row(String company, String last, String chg, String pct) {
        HashMap<String, String> row = new HashMap<>();
        row.put("Company", company);
        row.put("LastPrice", last);
        row.put("Chg", chg);
        row.put("PerChange", pct);
        row.put("Compare", pct);
        row.put("Volume", "1.00M");
        return row;
    }

    private static List<Quote> quotes() throws Exception {
        // Only lines starting with "Q|" are quotes. Fields 1, 2, 7, 8 and 9 hold symbol, type,
        // price, previous close and volume, and the other fields are ignored. The path is relative
        // to the working directory.
        return Files.readAllLines(Path.of("stubs/market/market-data.txt")).stream().filter(l -> l.startsWith("Q|"))
                .map(l -> l.split("\\|")).map(f -> new Quote(f[1], f[2], Double.parseDouble(f[7]),
                        Double.parseDouble(f[8]), Long.parseLong(f[9]))).collect(Collectors.toList());
    }

    private static List<Quote> of(List<Quote> quotes, Predicate<Quote> keep) {
        return quotes.stream().filter(keep).collect(Collectors.toList());
    }

    private static List<Quote> sorted(List<Quote> quotes, Comparator<Quote> order) {
        return quotes.stream().sorted(order).collect(Collectors.toList());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static double round(double v) {
        // Rounds half up to cents: 5.2631 becomes 526.31, then 526, then 5.26.
        return Math.round(v * 100) / 100.0;
    }

    private static String fmt(double v) {
        // US symbols give "," grouping and "." decimals whatever the default locale. The optional
        // integer digits drop the leading zero, so 0.5 formats as ".50".
        return new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }

    private static String price(double v) {
        // Unlike fmt, this keeps one integer digit: 0.5 gives "0.50".
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(round(v));
    }

    private static String signed(double v) {
        return (round(v) > 0 ? "+" : "-") + price(Math.abs(v));
    }
}
