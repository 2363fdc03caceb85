/*
 * Shows the losers table scraped from a finance web page in a ListView with pull-to-refresh.
 * onCreateView binds the views and starts a LosersLoadTask. Its doInBackground fetches and parses
 * the page with Jsoup, fills losers with one map per table row and wraps them in a
 * QuoteListAdapter. onPostExecute then installs that adapter on the UI thread, stops the refresh
 * spinner and hides the progress bar. The losers and adapter fields are written on the background
 * thread and read later by onPostExecute.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LosersFragment extends Fragment {

    SwipeRefreshLayout refreshLayout;
    public int scrollCount = 0;
    ListView listView;
    ArrayList<HashMap<String, String>> losers;
    ListAdapter adapter;
    DotProgressBar progressBar;

    /**
     * A new task is built for each refresh because an AsyncTask instance can be executed only
     * once.
     */
    private void loadLosers() {
        LosersLoadTask task = new LosersLoadTask();
        task.execute();
    }

    private class LosersLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            // If the fetch threw, adapter still holds its earlier value (null on a first failed
            // load), so the list shows the previous rows.
            listView.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // Refresh is allowed only when the list sits fully at its top. For example, first
                // item 0 scrolled up by 12 px gives top -12 and disables it; an empty list counts
                // as at the top.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    final ListView listView = LosersFragment.this.listView;
                    int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                            0 : listView.getChildAt(0).getTop();
                    refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                }
            });
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                // A fresh list on each run keeps rows from an earlier load from being repeated.
                losers = new ArrayList<HashMap<String, String>>();
                // The fragment can be detached before or during the fetch, so the activity is
                // checked here and again before the adapter is built.
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    Document doc = null;
                    // This is a blocking network fetch and parse, which is why it sits in
                    // doInBackground; an IOException skips straight to the catch with adapter
                    // unchanged.
                    doc = Jsoup.connect("https://ca.finance.yahoo.com/losers").get();
                    result = doc.title();
                    Elements tableRows = doc.select("tr");
                    int size = tableRows.size();
                    result = doc.title();
                    // Row 0 is treated as the header, and rows with fewer than five cells are
                    // skipped. The cells are 0 company, 1 volume, 2 last price, 3 change and 4
                    // percent change, copied into both PerChange and Compare.
                    for (int i = 1; i < size; i++) {
                        Element tableRow = tableRows.get(i);
                        Elements cells = tableRow.select("td");
                        if (cells.size() < 5) continue;
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Company", cells.get(0).text());
                        map.put("LastPrice", cells.get(2).text());
                        map.put("Chg", cells.get(3).text());
                        map.put("Volume", cells.get(1).text());
                        map.put("PerChange", cells.get(4).text());
                        map.put("Compare", cells.get(4).text());

                        losers.add(map);
                    }

                    if (getActivity() != null) {
                        adapter = new QuoteListAdapter(losers, getActivity(), false);
                    }

                } // end if
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the page title, or "" when detached or after an IOException.
            return result;
        }

    }

    // On Pause is called when you move away from activity. Example: pressing the back or home button.
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that comes before onCreateView has bound the layout.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_detail, container, false);
        // The views must be bound before the first task runs, because onPostExecute dereferences
        // listView, refreshLayout and progressBar.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.dot_progress_bar);
        // Each new view starts its own load; the progress bar is hidden after the first load and
        // not shown again, so later refreshes rely on the swipe spinner.
        LosersLoadTask loadLosers = new LosersLoadTask();
        loadLosers.execute();
        refreshLayout.setOnRefreshListener(() -> loadLosers());
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
