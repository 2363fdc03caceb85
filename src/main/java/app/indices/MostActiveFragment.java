package app.indices;

import android.content.Context;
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
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Lists the most active stocks scraped from a finance web page, with pull-to-refresh. onCreateView
 * binds the views and starts a MostActiveLoadTask. Its doInBackground parses the page's table rows
 * into the stocks list and builds a QuoteListAdapter, and onPostExecute installs it on the UI
 * thread and stops both loading indicators. The stocks and adapter fields pass the result from the
 * background thread to onPostExecute.
 */
public class MostActiveFragment extends Fragment {
	SwipeRefreshLayout swipeRefreshView;
	ListView listView;
	List<HashMap<Integer,Object>> items;
	ArrayList<HashMap<String,String>> stocks;
	ListAdapter adapter;
	DotProgressBar progressBar;
	
	private void refreshItems() {
	    // Each refresh needs a new task instance, since an AsyncTask runs only once.
	    new MostActiveLoadTask().execute();
	}
	
	private class MostActiveLoadTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPostExecute(String result) {
				// After a failed fetch, adapter keeps its prior value, null if no load has
				// succeeded yet.
				listView.setAdapter(adapter);
				swipeRefreshView.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
					// Swipe refresh is enabled only while item 0 is the first visible row and its
					// top is at 0 or below; a row scrolled up to top -5 disables it.
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						final ListView listView = MostActiveFragment.this.listView;
						int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
								0 : listView.getChildAt(0).getTop();
						swipeRefreshView.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
					}
				});
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			try {
				// A new list for each run, so repeated refreshes don't pile up rows.
				stocks = new ArrayList<HashMap<String,String>>();
				// Skips the fetch when the fragment has already lost its activity, returning an
				// empty title.
				if (getActivity() != null && getActivity().getApplicationContext() != null) {
					getActivity().getApplicationContext().getSharedPreferences("MyPref",Context.MODE_PRIVATE);
			        Document doc = null;
			        // A blocking fetch and parse; an IOException leaves both stocks and adapter as
			        // they were before it.
			        doc = Jsoup.connect("https://ca.finance.yahoo.com/most-active").get();
			          Elements tableRows = doc.select("tr");
			          	Element tableRow =null;
			          	int size = tableRows.size();
			          	result = doc.title();
			          	// Row 0 is treated as the header and skipped, as is any row with fewer than
			          	// five cells. The cells map as 0 company, 1 volume, 2 last price, 3 change and
			          	// 4 percent change.
			          	for(int i =1; i <size; i++){
			          		tableRow = tableRows.get(i);
			          		Elements cells = tableRow.select("td");
			          		if (cells.size() < 5) continue;
			          		List<String> quotes = new ArrayList<>();

			          		HashMap<String,String> map = new HashMap<String,String>();
			          		map.put("Company", cells.get(0).text());
							map.put("LastPrice", cells.get(2).text());
							map.put("Chg", cells.get(3).text());
							map.put("Volume", cells.get(1).text());
							map.put("PerChange", cells.get(4).text());
							map.put("Compare", cells.get(4).text());

							stocks.add(map);
				        }
			          	// Logs the first data row, when there is one.
			          	if (!stocks.isEmpty()) Log.e("Stocks_DATA", "StockList2 : " + stocks.get(0));
						// The activity is checked again because detachment can happen while the
						// page is loading.
						if (getActivity() != null) {
							adapter = new QuoteListAdapter(stocks, getActivity(), false);
						}
		        } // end if
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns the page title, or "" if detached or on IOException.
			return result;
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
		 // All three views must exist before the task's onPostExecute runs on the UI thread.
		 swipeRefreshView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		 swipeRefreshView.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);
		 listView = (ListView)rootView.findViewById(R.id.listView1);
		 progressBar = (DotProgressBar) rootView.findViewById(R.id.dot_progress_bar);
		 swipeRefreshView.setOnRefreshListener(() -> refreshItems());
		 // The first load runs each time a view is created; pulling down runs refreshItems, which
		 // starts another task.
		 MostActiveLoadTask task = new MostActiveLoadTask();
		 task.execute();
		 items = new ArrayList<HashMap<Integer,Object>>();
      return rootView;
    }

	@Override
	public void onStop() {
		super.onStop();
	}
	
	

}
