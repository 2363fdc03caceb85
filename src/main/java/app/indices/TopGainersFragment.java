package app.indices;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Shows top gainers scraped from a finance web page in a ListView with swipe-to-refresh.
 * onCreateView starts a GainersLoadTask, and a pull-down gesture starts another through
 * loadGainers. In the background each task parses the page's table rows into gainers and builds a
 * QuoteListAdapter. Its onPostExecute then sets that adapter, stops the refresh indicator and
 * hides the dot progress bar on the UI thread. The gainers and adapter fields carry the result
 * between the two threads.
 */
public class TopGainersFragment extends Fragment {

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    ArrayList<HashMap<String, String>> gainers;
    ListAdapter adapter;
    DotProgressBar progressBar;

    private void loadGainers() {
        // A new instance every time, since an AsyncTask may be executed only once.
        new GainersLoadTask().execute();
    }

    private class GainersLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            // If doInBackground hit an IOException, adapter was not rebuilt, so the previous
            // adapter (or null) is set again.
            listView.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                // The pull gesture is enabled only when the first item is row 0 and its top is not
                // above the list, e.g. top -20 after a small scroll disables it; with no children
                // the top is taken as 0.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    final ListView listView = TopGainersFragment.this.listView;
                    int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                            0 : listView.getChildAt(0).getTop();
                    refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                }
            });
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = "";
            // Replaced before the activity check, so even a detached run resets gainers to an
            // empty list, though the adapter is left as it was.
            gainers = new ArrayList<HashMap<String, String>>();
            try {
                // The fragment may be detached by the time this runs in the background.
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    Document doc;
                    // A blocking network request and HTML parse, kept off the UI thread; on
                    // IOException control jumps to the catch.
                    doc = Jsoup.connect("https://ca.finance.yahoo.com/gainers").get();
                    result = doc.title();
                    Elements tableRows = doc.select("tr");
                    int size = tableRows.size();
                    result = doc.title();
                    // Row 0 is treated as the header, and rows with fewer than five cells are
                    // skipped. The cells are 0 company, 1 volume, 2 last price, 3 change and 4
                    // percent change, and the last also fills Compare.
                    for(int i =1; i <size; i++){
                        Element tableRow = tableRows.get(i);
                        Elements cells = tableRow.select("td");
                        if (cells.size() < 5) continue;
                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("Company", cells.get(0).text());
                        map.put("LastPrice", cells.get(2).text());
                        map.put("Chg", cells.get(3).text());
                        map.put("Volume", cells.get(1).text());
                        map.put("PerChange", cells.get(4).text());
                        map.put("Compare", cells.get(4).text());

                        gainers.add(map);
                    }
                    // Logs the first data row, when there is one.
                    if (!gainers.isEmpty()) Log.e("Stocks", "TopGainer StockList : " + gainers.get(0));
                    // Checked again because the activity can go away during the fetch.
                    if (getActivity() != null) {
                        adapter = new QuoteListAdapter(gainers, getActivity(),false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The page title on success, otherwise "".
            return result;
        }
    }

    // On Pause is called when you move away from activity. Example: pressing the back or home button.
    @Override
    public void onPause() {
        super.onPause();
        // Null when the fragment pauses before onCreateView has bound the layout.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_detail, container, false);
        // These views must be bound before the task's onPostExecute reads them.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.dot_progress_bar);
        // Every new view triggers a fresh load; the dot progress bar is hidden after this first
        // load and later refreshes show only the swipe spinner.
        GainersLoadTask loadGainers = new GainersLoadTask();
        loadGainers.execute();
        refreshLayout.setOnRefreshListener(() -> loadGainers());
        return rootView;
    }


    @Override
    public void onStop() {
        super.onStop();
    }


}
