/*
 * Fetches the crypto listing page in the background with Jsoup, turns each table row of at least
 * five cells into a string map, and shows the maps in the ListView through QuoteListAdapter.
 * onCreateView keeps the list, swipe layout and dot progress bar, then starts the first fetch;
 * each swipe-to-refresh starts another through loadCryptoData. The task and the fragment share the
 * items and adapter fields: doInBackground replaces items and builds the adapter off the main
 * thread, and onPostExecute, on the main thread, attaches it and stops both progress indicators.
 * onPostExecute also installs a scroll listener that allows refresh only while the list is at its
 * very top.
 */
package app.indices;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.canadastocks.markets.R;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CryptoListFragment extends Fragment {
    ListAdapter adapter;
    /**
     * Row maps with the keys Company, LastPrice, Chg, Volume, PerChange and Compare; a new list is
     * made on every fetch.
     */
    ArrayList<HashMap<String, String>> items;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    DotProgressBar progressBar;
    private InterstitialAd interstitialAd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * A new task object is made on each call because an AsyncTask instance can be executed only
     * once.
     */
    private void loadCryptoData() {
        new CryptoFetchTask().execute();
    }

    private class CryptoFetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String result = "";
            try {
                // A fresh list means a refresh does not append to the old rows; the adapter
                // already on screen keeps its own reference to the previous list until it is
                // replaced.
                items = new ArrayList<>();

                // The task runs while the fragment may already be detached; then nothing is
                // fetched, the adapter stays as it was and an empty result is returned.
                if (getActivity() != null) {
                    if (getActivity().getApplicationContext() != null) {
                        String preferences = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("CryptoCurrency", null);
                        // Blocking network call, allowed here only because doInBackground runs off
                        // the main thread; an IOException skips the rest and returns whatever
                        // result holds.
                        Document document = Jsoup.connect("https://ca.finance.yahoo.com/cryptocurrencies").get();
                        result = document.title();
                        Elements rows = document.select("tr");
                        int rowCount = rows.size();
                        result = document.title();

                        // Rows with fewer than five td cells are skipped.
                        for (int i = 1; i < rowCount; i++) {
                            Elements columns = rows.get(i).select("td");
                            if (columns.size() < 5) continue;
                            ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
                            HashMap<String, String> map = new HashMap<>();

                            // Cells map by position: for cells [a, b, c, d, e], Company=a,
                            // Volume=b, LastPrice=c, Chg=d, and both PerChange and Compare=e.
                            map.put("Company", (columns.get(0).text()));
                            map.put("LastPrice", (columns.get(2).text()));
                            map.put("Chg", (columns.get(3).text()));
                            map.put("Volume", (columns.get(1).text()));
                            map.put("PerChange", (columns.get(4).text()));
                            map.put("Compare", (columns.get(4).text()));
                            items.add(map);
                        }
                        // Checked again because the activity can go away during the network call,
                        // and the adapter needs it for its inflater.
                        if (getActivity() != null) {
                            adapter = new QuoteListAdapter(items, getActivity(), false);
                        }
                    }
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fetch ended before building a new adapter, the previous adapter (null on the
            // first load) is set again.
            listView.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // With no child rows the top counts as 0, so refresh stays enabled on an empty
                    // list.
                    int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                            0 : listView.getChildAt(0).getTop();
                    // Example: first item visible but its top at -12 px means the list is still
                    // scrolled, so refresh is disabled and a downward drag scrolls the list
                    // instead.
                    refreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.list_detail, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);

        listView = view.findViewById(R.id.listView1);
        progressBar = view.findViewById(R.id.dot_progress_bar);
        // Every time the view is created again, the data is fetched again.
        new CryptoFetchTask().execute();
        refreshLayout.setOnRefreshListener(() -> loadCryptoData());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshLayout is only set in onCreateView; stopping the spinner here keeps it from still
        // turning when the fragment returns.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
