/*
 * Exercises GraphPage end to end under AppTestRunner. Each test opens the page through open, which
 * builds the launch intent and runs the activity up to visible. It then fetches the stub server's
 * own answers with read, stream and summary and compares them with what the page shows. The page
 * loads in the background, so checks poll through waitFor instead of asserting at once.
 * assertChart rebuilds the expected series from the server's JSON, skipping null highs, and is
 * used both for the load on opening and for each range button. assertColours checks the rising or
 * falling colour set.
 */
package com.dornetia.live;

import static com.dornetia.live.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.indices.QuoteItem;
import com.android.volley.NetworkDispatcher;
import com.canadastocks.markets.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(AppTestRunner.class)
public class GraphPageTest {
    /**
     * Every chart and summary read goes to this host, which the test JVM sends to the stub server.
     */
    private static final String QUERY = "https://query1.finance.yahoo.com";
    /**
     * Pairs of a financialData field and a view id stem; the label view is the stem plus "l", e.g.
     * targetlow and targetlowl. Note the capital M in targetMean.
     */
    private static final String[][] ROWS = {{"targetLowPrice", "targetlow"}, {"targetHighPrice", "targethigh"},
            {"targetMedianPrice", "targetmedian"}, {"targetMeanPrice", "targetMean"},
            {"recommendationMean", "recommendationMean"}, {"totalCash", "totalCash"},
            {"totalDebt", "totalDebt"}, {"totalRevenue", "totalRevenue"}, {"grossMargins", "grossMargins"}};
    /**
     * Label rows that only a company has; an index must hide all of them.
     */
    private static final int[] COMPANY_ROWS = {R.id.recommendationKeyl, R.id.totalCashl, R.id.totalDebtl,
            R.id.totalRevenuel, R.id.grossMarginsl};

    @Test
    public void opensWithServerDayChartAndMarker() throws Exception {
        GraphPage page = open("AAPL", "+1.27%");
        // A null button checks the chart loaded on opening, with no click.
        assertChart(page, null, "1d", "1m", "HH:mm");
    }

    @Test
    public void dayChartSkipsMinutesWithoutTradesAndKeepsEachPriceAtItsTime() throws Exception {
        // ENB.TO has minutes with no trade, the session's first among them (market-data.txt).
        assertTrue(read(QUERY + "/v8/finance/chart/ENB.TO?range=1d&interval=1m").contains("\"high\":[null,"));
        assertChart(open("ENB.TO", "+0.70%"), null, "1d", "1m", "HH:mm");
    }

    @Test
    public void unknownSymbolLeavesThePageWithoutAChart() {
        GraphPage page = open("NOPE.X", "+0.00%");
        // Waits until the AsyncTask pool has nothing running or queued, then runs what those tasks
        // posted to the main looper, so a chart arriving late would still be seen.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((LineChart) page.findViewById(R.id.linechart)).getData());
        // The failed load must not close the page.
        assertFalse(page.isFinishing());
    }

    @Test
    public void eachRangeButtonLoadsItsRangeWithItsLabelFormat() throws Exception {
        GraphPage page = open("AAPL", "+1.27%");
        // assertChart reads the current series before each click, which needs the first load's
        // data to be there.
        waitFor(() -> ((LineChart) page.findViewById(R.id.linechart)).getData() != null);
        // Volley network threads are counted before and after all range clicks; equal counts show
        // the clicks do not start new request queues.
        long dispatchers = volleyDispatchers();
        assertChart(page, R.id.month1, "1mo", "1d", "dd MMM");
        assertChart(page, R.id.month3, "3mo", "1d", "dd MMM");
        assertChart(page, R.id.month6, "6mo", "5d", "dd MMM");
        assertChart(page, R.id.year1, "1y", "1wk", "dd MMM yy");
        assertChart(page, R.id.year2, "2y", "1wk", "dd MMM yy");
        assertChart(page, R.id.day, "1d", "1m", "HH:mm");
        assertEquals(dispatchers, volleyDispatchers());
    }

    @Test
    public void stockSummaryShowsServerFiguresColouredBySignAndKey() throws Exception {
        // AAPL rises with key "buy"; TD.TO falls with key "hold" (market-data.txt).
        for (String[] stock : new String[][] {{"AAPL", "+1.27%"}, {"TD.TO", "-1.54%"}}) {
            GraphPage page = open(stock[0], stock[1]);
            // grossMarginsl belongs to the last pair of ROWS; the check waits for it before
            // reading the rows.
            waitFor(() -> visible(page, R.id.grossMarginsl));
            JSONObject fd = summary(stock[0]);
            for (String[] row : ROWS) {
                // Each row's label must be visible and its value must equal the server's fmt text,
                // e.g. targetLowPrice.fmt in the targetlow view.
                assertTrue(row[1], visible(page, id(page, row[1] + "l")));
                assertEquals(row[1], fd.getJSONObject(row[0]).getString("fmt"), text(page, id(page, row[1])));
            }
            String key = fd.getString("recommendationKey");
            assertTrue(visible(page, R.id.recommendationKeyl));
            assertEquals(key.toUpperCase(), text(page, R.id.recommendationKey));
            // The key is shown upper-cased on a green_900 background for buy and red_900 for any
            // other key.
            assertEquals(ContextCompat.getColor(page, key.equals("buy") ? R.color.green_900 : R.color.red_900),
                    background(page, R.id.recommendationKey));
            assertColours(page, stock[1].startsWith("+"));
        }
    }

    @Test
    public void indexSummaryHidesCompanyRows() throws Exception {
        GraphPage page = open("^DJI", "-0.40%");
        // Commas are removed from the server text before comparing, so "1,234.50" must show as
        // 1234.50.
        String price = summary("^DJI").getJSONObject("currentPrice").getString("fmt").replace(",", "");
        waitFor(() -> price.equals(text(page, R.id.currentprice)));
        for (int id : COMPANY_ROWS) {
            assertFalse(visible(page, id));
        }
        assertColours(page, false);
    }

    @Test
    public void newsShowsFirstFiveFeedItemsAndTapsOpenOneNewsPage() throws Exception {
        GraphPage page = open("AAPL", "+1.27%");
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(stream("https://feeds.finance.yahoo.com/rss/2.0/headline?s=AAPL")).getElementsByTagName("item");
        // The feed has seven items, so the later checks also show the page stops at five.
        assertEquals(7, items.getLength());
        waitFor(() -> visible(page, R.id.News5));
        for (int n = 1; n <= 5; n++) {
            Element item = (Element) items.item(n - 1);
            assertTrue(visible(page, id(page, "News" + n)));
            assertEquals(value(item, "title"), text(page, id(page, "KeyName" + n)));
            assertEquals(value(item, "pubDate"), text(page, id(page, "publish" + n)));
            assertEquals(value(item, "link"), text(page, id(page, "url" + n)));
        }
        // Each tap must start exactly one NewsDetails with that item's link; the null check
        // catches a second start from the same tap.
        for (int n = 1; n <= 2; n++) {
            page.findViewById(id(page, "News" + n)).performClick();
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(NewsDetails.class.getName(), started.getComponent().getClassName());
            assertEquals(value((Element) items.item(n - 1), "link"), started.getStringExtra("myurl"));
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void heartAddsEncodedSymbolThenRemovesIt() {
        GraphPage page = open("^DJI", "-0.40%");
        ImageView heart = page.findViewById(R.id.watchlist);
        WatchlistDbHelper db = new WatchlistDbHelper(page);
        heart.performClick();
        List<QuoteItem> stored = db.getSymbols();
        assertEquals(1, stored.size());
        assertEquals("^DJI", stored.get(0).getSymbol());
        // The query symbol is the URL-encoded form, with ^ becoming %5E.
        assertEquals("%5EDJI", stored.get(0).getQuerySymbol());
        assertEquals("^DJI Added your watchlist", ShadowToast.getTextOfLatestToast());
        // The heart's image follows the state: like while stored, like_inactive after removal.
        assertEquals(R.drawable.like, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertTrue(db.getSymbols().isEmpty());
        assertEquals("^DJI Removed to your watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.like_inactive, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // back12 must close the page.
        page.findViewById(R.id.back12).performClick();
        assertTrue(page.isFinishing());
    }

    private static GraphPage open(String symbol, String compare) {
        // The symbol goes in USLiveWeb, and compare fills both PerChange and Compare; its sign
        // decides which colours the tests expect.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphPage.class)
                .putExtra("USLiveWeb", symbol).putExtra("LastPrice", "100.00")
                .putExtra("PerChange", compare).putExtra("Compare", compare).putExtra("isLessData", false);
        // setup runs create, start, postCreate, resume and visible, so the page's loads have begun
        // when open returns.
        return Robolectric.buildActivity(GraphPage.class, intent).setup().get();
    }

    /** Clicks the range button (if any), waits for a new load and compares it with the server's series. */
    private static void assertChart(GraphPage page, Integer button, String range, String interval, String pattern)
            throws Exception {
        LineChart chart = page.findViewById(R.id.linechart);
        // Kept so a new series can be told apart by identity; otherwise old data with matching
        // labels could pass.
        List<Entry> before = button == null ? null : set(chart).getYVals();
        if (button != null) {
            page.findViewById(button).performClick();
        }
        // The stub server's own answer for this symbol, range and interval is the expected series.
        JSONObject result = new JSONObject(read(QUERY + "/v8/finance/chart/" + page.usLiveSymbol + "?range=" + range
                + "&interval=" + interval)).getJSONObject("chart").getJSONArray("result").getJSONObject(0);
        JSONArray times = result.getJSONArray("timestamp");
        JSONArray highs = result.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0).getJSONArray("high");
        List<String> labels = new ArrayList<>();
        List<Double> high = new ArrayList<>();
        // Points with a null high are left out of both labels and values. Timestamps are in
        // seconds, hence the * 1000, and labels use the default time zone.
        for (int i = 0; i < times.length(); i++) {
            if (!highs.isNull(i)) {
                labels.add(new SimpleDateFormat(pattern).format(new Date(times.getLong(i) * 1000)));
                high.add(highs.getDouble(i));
            }
        }
        // Waits until the series object differs from before and the x labels equal the expected
        // ones, so the checks run on the new load.
        waitFor(() -> chart.getData() != null && set(chart).getYVals() != before
                && labels.equals(chart.getData().getXVals()));
        // At least two points are needed, so the range really draws a line.
        assertTrue(range, labels.size() > 1);
        List<Entry> points = set(chart).getYVals();
        assertEquals(range, high.size(), points.size());
        for (int i = 0; i < points.size(); i++) {
            // A 0.001 tolerance is used because entries hold float values.
            assertEquals(range, high.get(i), points.get(i).getVal(), 0.001);
        }
        int last = points.size() - 1;
        // Highlighting the last point fills the marker, whose text is the high with two decimals
        // plus the label, e.g. 101.50, 15:59.
        chart.highlightValue(last, 0);
        TextView marker = chart.getMarkerView().findViewById(R.id.indices);
        assertEquals(new DecimalFormat("#0.00").format(high.get(last)) + ", " + labels.get(last),
                marker.getText().toString());
    }

    private static void assertColours(GraphPage page, boolean rising) {
        LineChart chart = page.findViewById(R.id.linechart);
        // Rising uses green and falling uses red for colorbg and textView3; the line's colour uses
        // its own rgb values.
        int green = Color.parseColor("#8ECF61"), red = Color.parseColor("#ED3B3B");
        assertEquals(rising ? green : red, background(page, R.id.colorbg));
        assertEquals(rising ? green : red, ((TextView) page.findViewById(R.id.textView3)).getCurrentTextColor());
        assertEquals(rising ? Color.rgb(70, 175, 70) : Color.rgb(233, 0, 0), set(chart).getColor());
    }

    private static long volleyDispatchers() {
        // Counts live threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static LineDataSet set(LineChart chart) {
        return (LineDataSet) chart.getData().getDataSetByIndex(0);
    }

    private static JSONObject summary(String symbol) throws Exception {
        // ^ is encoded as %5E by hand, e.g. ^DJI becomes %5EDJI.
        return new JSONObject(read(QUERY + "/v6/finance/quoteSummary/" + symbol.replace("^", "%5E")
                + "?modules=financialData")).getJSONObject("quoteSummary").getJSONArray("result")
                .getJSONObject(0).getJSONObject("financialData");
    }

    private static InputStream stream(String url) throws Exception {
        // Opened with the JVM's own URL connection; read closes the stream after use.
        return new URL(url).openConnection().getInputStream();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = stream(url)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String value(Element item, String tag) {
        // Text of the first element with that tag, untrimmed; the page must show it exactly.
        return item.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static int id(GraphPage page, String name) {
        // Looks up a view id by name for ids built from strings, such as News3; it gives 0 when no
        // id has that name.
        return page.getResources().getIdentifier(name, "id", page.getPackageName());
    }

    private static boolean visible(GraphPage page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(GraphPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int background(GraphPage page, int id) {
        // Expects the view's background to be a ColorDrawable; any other kind fails the cast and
        // the test.
        return ((ColorDrawable) page.findViewById(id).getBackground()).getColor();
    }
}
