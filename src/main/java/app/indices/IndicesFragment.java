/*
 * Shows a list of world index rows scraped from a web page. onCreateView inflates the layout,
 * makes a swipe-to-refresh start a new FetchIndicesTask, and starts one immediately. The task
 * downloads and parses table rows off the main thread into the rows and adapter fields.
 * onPostExecute then runs on the UI thread to attach the adapter, stop the refresh indicator and
 * hide the progress dots. It also adds a scroll listener that allows pull-to-refresh only while
 * the list is at its top.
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
import org.jsoup.select.Elements;

public class IndicesFragment extends Fragment {

    DotProgressBar progressBar;
    ListView listView;
    /**
     * Replaced by a new list on each fetch; each map holds one table row keyed by column name.
     */
    ArrayList<HashMap<String,String>> rows;


    /**
     * Written on the background thread and read in onPostExecute; if a run builds no adapter, the
     * previous one (or null) is shown.
     */
    ListAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    /**
     * Each call starts its own task, so overlapping refreshes run side by side.
     */
    private void refresh() {
        FetchIndicesTask fetchTask = new FetchIndicesTask();
        fetchTask.execute();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_detail, container, false);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);

        listView = rootView.findViewById(R.id.listView1);
        progressBar =  rootView.findViewById(R.id.dot_progress_bar);
        refreshLayout.setOnRefreshListener(() -> {
                this.refresh();
        });

        // The first load starts here, so every recreation of the view fetches again.
        FetchIndicesTask fetchTask = new FetchIndicesTask();
        fetchTask.execute();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Returns the page title, or an empty string when the fragment is detached or the download
     * fails.
     */
    private class FetchIndicesTask extends AsyncTask<Void, Void, String > {
        @Override
        protected String doInBackground(Void... params) {

            String title = "";
            try {

                rows = new ArrayList<HashMap<String,String>>();

                // The fragment may be detached by the time this runs; then nothing is fetched and
                // the adapter keeps its old value.
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    String cachedIndices = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("USIndices", null);
                    String html_url = "https://ca.finance.yahoo.com/world-indices";
                    // Blocks on the network; an IOException jumps to the catch, skipping the
                    // adapter rebuild.
                    Document doc = Jsoup.connect(html_url).get();
                    Elements rws = doc.select("tr");
                    // Starting at index 1 skips the header row at index 0.
                    int i, rnum = 1; // skip first row that has header text
                    int size = rws.size();

                    title = doc.title();

                    for (i = rnum; i < size; i++) {
                        // Rows with fewer than five td cells are skipped.
                        Elements row = rws.get(i).select("td");
                        // Cells 0 to 4 are read below, so a row with fewer cells would throw an
                        // index error.
                        if (row.size() < 5) continue;
                        ArrayList<String> cells = new ArrayList<String>();

                        HashMap<String, String> elem = new HashMap<String, String>();
                        // Cells [A, B, C, D, E] map to Company=A, Volume=B, LastPrice=C and Chg=D,
                        // and E is stored under both PerChange and Compare.
                        elem.put("Company", row.get(0).text());
                        elem.put("LastPrice", row.get(2).text());
                        elem.put("Chg", row.get(3).text());
                        elem.put("Volume", row.get(1).text());
                        elem.put("PerChange", row.get(4).text());
                        elem.put("Compare", row.get(4).text());

                        rows.add(elem);
                    }

                    if (getActivity() != null) {
                        adapter = new QuoteListAdapter(rows, getActivity(), true);
                    }
                }

            } catch (IOException e) {
                // On failure the stack trace is printed, and onPostExecute still runs to stop the
                // spinner.
                e.printStackTrace();
            }

            return title;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread; a null adapter leaves the list empty.
            listView.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            // disabling swipe layout when not on top
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // An empty list counts as at the top, because its top is taken as 0.
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ?
                                    0 : listView.getChildAt(0).getTop();
                    // With first item 0 and a top of 0, refresh is enabled; with a top of -12,
                    // which means scrolled partway into the first row, it is disabled.
                    refreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
                }
            });
        }
    }
}
