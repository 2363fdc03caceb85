/*
 * Drives the symbol search box on the main, detail and watchlist screens under Robolectric and
 * checks its suggestions against a list that expected() rebuilds from the server's data file.
 * type() fills the box, waits through TestSupport until its adapter has rows, then copies them.
 * pick() fires the box's item-click listener directly, and each test then reads the activity
 * Robolectric recorded as started. count() reads the watchlist store through WatchlistDbHelper, so
 * a repeated pick can be shown to add nothing.
 */
package com.dornetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.canadastocks.markets.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.indices.QuoteItem;

@RunWith(AppTestRunner.class)
public class SymbolSearchTest {

    @Test
    public void mainSearchSuggestsFromServerAndPickOpensDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView input = activity.findViewById(R.id.edit_text_search);
        List<String> expected = expected("in");
        // At least three suggestions are needed so that the pick at the last index checks a row
        // other than the first.
        assertTrue(expected.size() > 2);
        assertEquals(expected, type(input, "in"));
        String last = expected.get(expected.size() - 1);
        pick(input, expected.size() - 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphPage.class.getName(), started.getComponent().getClassName());
        // Suggestions are built as ticker, colon, name, " - " and one more field, so the extra
        // must be the text before the first colon.
        assertEquals(last.substring(0, last.indexOf(':')), started.getStringExtra("USLiveWeb"));

        // A query with no matches must empty the suggestions; this wait reads input.getAdapter()
        // afresh on each round.
        input.setText("zzzz");
        TestSupport.waitFor(() -> input.getAdapter().getCount() == 0);
    }

    @Test
    public void searchBarOpensClearsAndCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View bar = activity.findViewById(R.id.searchid);
        AutoCompleteTextView input = activity.findViewById(R.id.edit_text_search);
        assertEquals(View.GONE, bar.getVisibility());
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, toolbar.getVisibility());
        input.setText("AAPL");
        activity.findViewById(R.id.clearSearch).performClick();
        assertEquals("", input.getText().toString());
        activity.findViewById(R.id.image_search_back).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void pickInDetailOpensNewDetailAndFinishes() throws Exception {
        Intent intent = new Intent().putExtra("USLiveWeb", "AAPL").putExtra("LastPrice", "204.12")
                .putExtra("PerChange", "+1.27%").putExtra("Compare", "+1.27%");
        GraphPage page = Robolectric.buildActivity(GraphPage.class, intent).setup().get();
        AutoCompleteTextView input = page.findViewById(R.id.edit_text_search);
        List<String> found = type(input, "ry");
        assertEquals(expected("ry"), found);
        pick(input, 0);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(GraphPage.class.getName(), started.getComponent().getClassName());
        assertEquals(found.get(0).split(":")[0], started.getStringExtra("USLiveWeb"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pickInWatchlistAddsSymbolOnce() throws Exception {
        Watchlist screen = Robolectric.buildActivity(Watchlist.class).setup().get();
        AutoCompleteTextView input = screen.findViewById(R.id.edit_text_search);
        List<String> found = type(input, "shop");
        String symbol = found.get(0).split(":")[0];
        String name = found.get(0).split(":")[1].split(" - ")[0];
        assertEquals(0, count(screen, symbol));
        pick(input, 0);
        assertEquals(1, count(screen, symbol));
        // The first pick stores the symbol and restarts Watchlist; getNextStartedActivity also
        // takes that entry off Robolectric's queue, which the null check below relies on.
        assertEquals(Watchlist.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        pick(input, 0);
        assertEquals(1, count(screen, symbol));
        assertEquals(name + " already exits in your watchlist.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The adapter is read once, before the text changes, so the wait and the copy use that one
     * instance; a query with no rows fails through TestSupport's timeout.
     */
    private static List<String> type(AutoCompleteTextView input, String text) {
        ListAdapter adapter = input.getAdapter();
        input.setText(text);
        TestSupport.waitFor(() -> adapter.getCount() > 0);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    private static void pick(AutoCompleteTextView input, int position) {
        // The listener gets a ListView holding the box's own adapter as its parent, so any item it
        // reads from that parent at the position is the shown suggestion; the dropdown is never
        // opened, and the position doubles as the id.
        ListView list = new ListView(input.getContext());
        list.setAdapter(input.getAdapter());
        input.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    private static long count(Activity activity, String symbol) {
        // Counts matches instead of testing presence, so a duplicate stored row would show as 2.
        return new WatchlistDbHelper(activity).getSymbols().stream().map(QuoteItem::getQuerySymbol).filter(symbol::equals).count();
    }

    /** The server's search rule over the data file: ticker-prefix matches, then name matches. */
    private static List<String> expected(String q) throws Exception {
        // Only lines starting with "Q|" are quote rows; the bar is escaped because split takes a
        // regex.
        List<String[]> quotes = Files.readAllLines(Path.of("stubs/market/market-data.txt")).stream()
                .filter(l -> l.startsWith("Q|")).map(l -> l.split("\\|")).toList();
        // LinkedHashSet keeps ticker matches ahead of name matches, in file order, and drops a row
        // matched by both passes, so it appears once, at its ticker position.
        Set<String> hits = new LinkedHashSet<>();
        for (String[] f : quotes) {
            // Only the field is lowercased, so q must already be lower case: q "in" matches a
            // ticker "INX" read as "inx", while "IN" would match nothing.
            if (f[1].toLowerCase(Locale.ROOT).startsWith(q)) {
                hits.add(f[1] + ":" + f[3] + " - " + f[5]);
            }
        }
        for (String[] f : quotes) {
            if (f[3].toLowerCase(Locale.ROOT).contains(q)) {
                hits.add(f[1] + ":" + f[3] + " - " + f[5]);
            }
        }
        return new ArrayList<>(hits);
    }
}
