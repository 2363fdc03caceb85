/*
 * Fills the symbol search box's dropdown from a remote search service rather than from a fixed
 * list. The widget asks getFilter for the single SuggestionFilter. Its performFiltering calls
 * search, which fetches JSON and turns it into rows through parse. publishResults then swaps in
 * the list that getCount and getItem read and refreshes the dropdown. The ArrayAdapter's own
 * storage gets no items here, which is why getCount and getItem are overridden.
 */
package app.search;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suggestions for the symbol search box. Each typed text is looked up on the quote host's search
 * service; every quote found becomes one "SYMBOL:Name - Exchange" row.
 */
public class StockSuggestionAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * The typed text goes between SEARCH_URL and SEARCH_PARAMS; the params ask for 10 quotes and
     * no news.
     */
    static final String SEARCH_URL = "https://query1.finance.yahoo.com/v1/finance/search?q=";
    static final String SEARCH_PARAMS = "&quotesCount=10&newsCount=0";

    /**
     * One client is shared by every adapter and every call.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * publishResults replaces this list on the main thread rather than changing it in place;
     * getCount and getItem read it.
     */
    private List<String> suggestions = new ArrayList<String>();
    private final Filter filter = new SuggestionFilter();

    /**
     * text is the box's text when the adapter is made; suggestions follow what is typed later.
     */
    public StockSuggestionAdapter(Context context, String text) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Blocking lookup of one text; any failure gives an empty list.
     */
    static List<String> search(String text) {
        List<String> result = new ArrayList<String>();
        try {
            // URLEncoder uses form encoding, so "bank of" becomes bank+of and "^GSPC" becomes
            // %5EGSPC.
            String url = SEARCH_URL + URLEncoder.encode(text, "UTF-8") + SEARCH_PARAMS;
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "Mozilla/5.0")
                    .build();
            // try-with-resources closes the response, and so its connection, on every path,
            // including the early return.
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body gives the empty list.
                if (!response.isSuccessful() || body == null) {
                    return result;
                }
                result.addAll(parse(body.string()));
            }
        } catch (Exception e) {
            // Network, encoding and JSON errors all end here with the empty list.
            result.clear();
        }
        return result;
    }

    /**
     * {"quotes":[{"symbol":"AAPL","shortname":"Apple Inc.","exchDisp":"NASDAQ"}]} gives
     * "AAPL:Apple Inc. - NASDAQ".
     */
    static List<String> parse(String json) throws Exception {
        List<String> result = new ArrayList<String>();
        // optJSONArray gives null when quotes is absent or not an array. Text that is not a JSON
        // object still throws, and search turns that into an empty list.
        JSONArray quotes = new JSONObject(json).optJSONArray("quotes");
        if (quotes == null) {
            return result;
        }
        for (int i = 0; i < quotes.length(); i++) {
            JSONObject quote = quotes.optJSONObject(i);
            if (quote == null) {
                continue;
            }
            // Quotes without a symbol are left out.
            String symbol = quote.optString("symbol", "");
            if (symbol.isEmpty()) {
                continue;
            }
            // The name falls back from shortname to longname to the symbol, and the exchange from
            // exchDisp to exchange to "". For example, {"symbol":"X"} gives "X:X - ".
            String name = quote.optString("shortname", quote.optString("longname", symbol));
            String exchange = quote.optString("exchDisp", quote.optString("exchange", ""));
            result.add(symbol + ":" + name + " - " + exchange);
        }
        return result;
    }

    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread, so the blocking call is fine here.
            List<String> found = new ArrayList<String>();
            // Blank or whitespace-only text skips the network and publishes an empty list, which
            // empties the dropdown.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                found = search(constraint.toString().trim());
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> found = results != null && results.values != null
                    ? (List<String>) results.values : new ArrayList<String>();
            suggestions = found;
            // With rows the dropdown redraws; with none, notifyDataSetInvalidated tells it the
            // data is gone.
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
