/*
 * Shows the user's stock watchlist. Symbols are kept in WatchlistDbHelper's table and sent
 * comma-joined to SparkFetchTask. The returned spark results become rows of a RecyclerView through
 * WatchlistAdapter. onCreate seeds four default symbols when the table is empty, sets up a search
 * box fed by StockSuggestionAdapter, shows a one-time tutorial overlay and starts the first fetch;
 * pull-to-refresh repeats that fetch. Picking a suggestion stores its symbol unless already
 * present and restarts the activity so the list is refetched.
 */
package com.dornetia.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.canadastocks.markets.R;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.indices.DividerItemDecoration;
import app.indices.QuoteItem;
import app.indices.WatchlistAdapter;
import app.search.StockSuggestionAdapter;
import config.AppConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Watchlist extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = Watchlist.class.getSimpleName();
	Toolbar toolbar;
	AutoCompleteTextView searchEditText;
	WatchlistDbHelper dbHelper;
	RelativeLayout searchLayout;
	ImageView clearSearchButton;
	ImageView searchBackButton;
	AdView bannerAdView;
	/**
	 * Parsed body of the latest response, replaced on each successful fetch.
	 */
	JSONObject sparkResponse;
	DotProgressBar loadingIndicator;
	SwipeRefreshLayout swipeRefresh;
	int resultCount;
	String[] symbols;
	String[] exchangeNames;
	String[] changes;
	String[] percentChanges;
	String[] currentPrices;
	private RecyclerView recyclerView;
	private WatchlistAdapter adapter;
	/**
	 * Rows handed to WatchlistAdapter. Each successful fetch clears and refills it, so a symbol
	 * whose result fails to parse drops out of the list.
	 */
	ArrayList<HashMap<String,String>> items;
	int retryCount = 0;
	/**
	 * Updated by the scroll listener from computeVerticalScrollOffset on every scroll.
	 */
	public int scrollOffset = 0;
	Handler handler = new Handler();
	Runnable refreshRunnable;
	private MenuItem searchItem;

	/**
	 * Reads all stored symbols, joins their query symbols with commas and runs SparkFetchTask with
	 * that string. The callback parses on success and clears both loading indicators on every
	 * outcome.
	 */
	private void loadSparkData() {
		String symbol = null;
		List<QuoteItem> symbolList = dbHelper.getSymbols();
		int cntChoice = symbolList.size();
		// Fixed US symbols make the output use "." as the decimal separator, which Double.valueOf
		// needs. A comma-decimal default locale would make every valueOf below throw.
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		String[] symbolArray = new String[cntChoice];
		// Build a comma-separated symbol list for the request
		for (int i = 0; i < cntChoice; i++) {
			symbolArray[i] = symbolList.get(i).getQuerySymbol();
			// symbol starts as null, so the first pass gives "null,^DJI" and the replace leaves
			// "^DJI"; the second gives "^DJI,^NDX". With no stored symbols the loop never runs and
			// null is passed to the task.
			symbol = symbol + "," + symbolArray[i];
			symbol = symbol.replace("null,", "");
		}

		SparkFetchTask sparkFetchTask = new SparkFetchTask(new SparkFetchTask.SparkCallback() {
			@Override
			public void onSuccess(String res) {
				try {
					sparkResponse = new JSONObject(res);
					// Expects {"spark":{"result":[...]}}. A missing level throws into the outer
					// catch before items is cleared, so the old rows and adapter stay.
					JSONArray sparkArray = sparkResponse.getJSONObject("spark").getJSONArray("result");
					resultCount = sparkArray.length();
					symbols = new String[resultCount];
					exchangeNames = new String[resultCount];
					currentPrices = new String[resultCount];
					changes = new String[resultCount];
					percentChanges = new String[resultCount];
					items.clear();
					for (int i = 0; i < resultCount; i++) {
						try {

							JSONObject jsonObject = sparkArray.getJSONObject(i);
							// Only the first entry of each result's "response" array is read.
							JSONArray responseArray = jsonObject.getJSONArray("response");
							JSONObject response = responseArray.getJSONObject(0);
							HashMap<String,String> map = new HashMap<>();
							JSONObject meta = response.getJSONObject("meta");
							// These values are discarded, but each read throws if the field is missing
							// or not numeric, which leaves this symbol's row out.
							meta.getDouble("regularMarketPrice");
							meta.getDouble("chartPreviousClose");
							meta.getDouble("previousClose");
							// Example: price 98.756 and previousClose 100 give change 1.244,
							// rounded 1.24, percent 1.24/100*100 = 1.24 and signed -1.24. Change
							// and PerChange are magnitudes, only Compare keeps the sign, and the
							// percent is taken from the already rounded change.
							final Double change = Math.abs(meta.getDouble("regularMarketPrice") - meta.getDouble("previousClose"));
							final Double roundedChange = Double.valueOf(df.format(change));
							final Double percentageChange = Double.valueOf(df.format((roundedChange / meta.getDouble("previousClose")) * 100.0));
							final Double signedChange = Double.valueOf(df.format(meta.getDouble("regularMarketPrice") - meta.getDouble("previousClose")));
							map.put("IndexSymbol", meta.getString("symbol"));
							// The "Symbol" key holds the exchange name; the ticker goes under
							// "IndexSymbol".
							map.put("Symbol", meta.getString("exchangeName"));
							// CurrentPrice is the raw double as text, not rounded like the other
							// three values.
							map.put("CurrentPrice", String.valueOf(meta.getDouble("regularMarketPrice")));
							map.put("Change", String.valueOf(roundedChange));
							map.put("PerChange", String.valueOf(percentageChange));
							map.put("Compare", String.valueOf(signedChange));
							items.add(map);
						} catch (JSONException | NumberFormatException skipped) {
							Log.d("ERROR", "Skipped result " + i + ": " + skipped.getMessage());
						}
					}
					// A new adapter is set on every successful fetch. The loading dots and the
					// refresh spinner are also cleared when the fetch or its parse fails.
					adapter = new WatchlistAdapter(items,Watchlist.this,true);
					recyclerView.setAdapter(adapter);
					loadingIndicator.setVisibility(View.GONE);
					swipeRefresh.setRefreshing(false);
				} catch (Throwable rt) {
					Log.d("ERROR", "Error " + rt.getMessage());
					rt.printStackTrace();
					loadingIndicator.setVisibility(View.GONE);
					swipeRefresh.setRefreshing(false);
				}
			}

			@Override
			public void onFailure() {
				Log.d("ERROR", "onDataFetchFailed => ");
				loadingIndicator.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
				Toast.makeText(Watchlist.this, "Please Check Internet Connection !!", Toast.LENGTH_SHORT).show();
			}
		});
		sparkFetchTask.execute(symbol);
	}

	private void onBackButtonClicked(View view) {
		finish();
	}

	private void onClearSearchClicked(View view) {
		searchEditText.setText("");
	}

	/**
	 * Undoes onSearchMenuClicked by hiding the search bar and showing the toolbar again.
	 */
	private void onSearchBackClicked(View view) {
		searchLayout.setVisibility(View.GONE);
		toolbar.setVisibility(View.VISIBLE);
	}

	private void onRefresh() {
		loadSparkData();
	}

	/**
	 * Focuses the search box and asks for the keyboard, then swaps the toolbar for the search bar.
	 * Returning true marks the menu click as handled.
	 */
	private boolean onSearchMenuClicked(MenuItem item) {
		showSoftKeyboard(searchEditText);
		searchLayout.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Returns false after dismissing, so the touch is not consumed.
	 */
	private static boolean dismissShowcaseMain(Dialog dialog, View view, MotionEvent motionEvent) {
		dialog.dismiss();
		return false;
	}

	private static boolean dismissShowcaseOverlay(Dialog dialog, View view, MotionEvent motionEvent) {
		dialog.dismiss();
		return false;
	}

	/**
	 * Logs fixed banner and interstitial labels and the native, native banner and medium values
	 * from AppConfig under TAG.
	 */
	private void logConfig() {
		long j = AppConfig.bannerConfig;
		boolean flag;
		if(j == 0L)
			flag = true;
		else
			flag = false;
		if(!flag)
		{
			if(j < 1L)
				flag = false;
			else
				flag = true;
			if(j == 1L)
				flag = false;
		}

		Log.d(TAG, "CONFIG_BANNER: banner");
		Log.d(TAG, "CONFIG_INTERSTIAL: interstitial");
		Log.d(TAG, "CONFIG_NATIVE_VALUE: " + AppConfig.nativeValue);
		Log.d(TAG, "CONFIG_NATIVE_BANNER_VALUE: " + AppConfig.nativeBannerValue);
		Log.d(TAG, "CONFIG_MEDIUM_VALUE: " + AppConfig.mediumValue);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_bar);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAdView = findViewById(R.id.adViewGoogle);
		bannerAdView.loadAd(adRequest);
		logConfig();
		loadingIndicator = findViewById(R.id.dot_progress_bar);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		toolbar.setNavigationIcon(R.drawable.ic_angle_left);
		toolbar.setNavigationOnClickListener(view -> {
			onBackButtonClicked(view);
		});

		searchLayout = findViewById(R.id.searchid);
		clearSearchButton = findViewById(R.id.clearSearch);
		searchBackButton = findViewById(R.id.image_search_back);
		searchEditText = findViewById(R.id.edit_text_search);
		// The adapter receives the box's text as it is at this point. Threshold 1 starts
		// suggestions after one typed character.
		StockSuggestionAdapter adapter = new StockSuggestionAdapter(this, searchEditText.getText().toString());
		searchEditText.setAdapter(adapter);
		searchEditText.setThreshold(1);
		searchEditText.setOnItemSelectedListener(this);
		searchEditText.setOnItemClickListener(this);
		clearSearchButton = findViewById(R.id.clearSearch);
		clearSearchButton.setOnClickListener(view -> {
			onClearSearchClicked(view);
		});
		searchBackButton.setOnClickListener(view -> {
			onSearchBackClicked(view);
		});

		// Seeding happens only when the table has no rows. Each default gets an empty first value
		// and its ticker as query symbol, the same shape onItemClick stores.
		dbHelper = new WatchlistDbHelper(this);
		List<QuoteItem> symbolList = dbHelper.getSymbols();
		if (symbolList.size() == 0) {
			dbHelper.addSymbol(new QuoteItem("", "^DJI"));
			dbHelper.addSymbol(new QuoteItem("", "^NDX"));
			dbHelper.addSymbol(new QuoteItem("", "AAPL"));
			dbHelper.addSymbol(new QuoteItem("", "GOOGL"));
			Toast.makeText(this, "No any Stocks your watchlist. These are by default", Toast.LENGTH_SHORT).show();
		}
		// Must exist before loadSparkData, whose callback clears and refills it.
		items = new ArrayList();
		recyclerView =  findViewById(R.id.my_recycler_view1);
		swipeRefresh = findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeResources(R.color.colorAccent,
				R.color.backgroundDivider, R.color.backgroundColorPress);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
		recyclerView.setLayoutManager(layoutManager);

		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// Show the watchlist tutorial overlay only once
			String showcase = sharedpreferences.getString("showcase22", "");
			if (showcase.equals("")) {
				final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.watchlist_showcase);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.mainlayout);
				ImageView overlayImage = (ImageView) dialog.findViewById(R.id.right);
				// A touch on either the overlay layout or its image dismisses the dialog.
				mainLayout.setOnTouchListener((view, motionEvent) ->
						  dismissShowcaseMain(dialog, view, motionEvent)
				);
				overlayImage.setOnTouchListener((view, motionEvent) ->
						  dismissShowcaseOverlay(dialog, view, motionEvent)
				);

				dialog.show();
				// The "y" marker is written as soon as the dialog is shown, not on dismiss, so the
				// overlay never returns once shown; commit writes synchronously.
				sharedpreferences.edit().putString("showcase22", "y").commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			public void onScrolled(RecyclerView list, int dx, int dy) {
				super.onScrolled(list, dx, dy);
				scrollOffset = list.computeVerticalScrollOffset();
			}
		});
		swipeRefresh.setOnRefreshListener(() -> {
			onRefresh();
		});
		// Runs last because the callback uses items, recyclerView, swipeRefresh and
		// loadingIndicator, all assigned above.
		loadSparkData();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		searchItem = menu.findItem(R.id.search);
		// Returning true from this listener handles the search click before onOptionsItemSelected
		// would see it.
		searchItem.setOnMenuItemClickListener(src-> {
			return onSearchMenuClicked(src);
		});
		return true;
	}

	protected void onDestroy() {
		handler.removeCallbacks(refreshRunnable);
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Suggestions are read as "SYM:Name - rest". For example, "ABC:Abc Corp - XYZ" gives sym
		// "ABC" and name "Abc Corp". Text with no ":" before " - " makes split(":")[1] throw.
		String suggestion = ((String)parent.getItemAtPosition(position)).split(" - ")[0];
		String sym = suggestion.split(":")[0];
		String name = suggestion.split(":")[1];
		// The duplicate check compares sym against each stored getQuerySymbol value, the column that
		// addSymbol stores it in. A match only shows a toast and clears the search.
		String watchlistItem = sym;
		boolean flag = false;
		List<QuoteItem> symbolList = this.dbHelper.getSymbols();
		int cntChoice = symbolList.size();
		String[] symbolArray = new String[cntChoice];
		for (int i = 0; i < cntChoice; i++) {
			symbolArray[i] = symbolList.get(i).getQuerySymbol();
			if (watchlistItem.equals(symbolArray[i])) {
				flag = true;
			}
		}

		if (!flag) {
			this.dbHelper.addSymbol(new QuoteItem("", sym));
			// Adding a symbol relaunches Watchlist in place of this one, so its onCreate refetches
			// with the new symbol.
			Intent i = new Intent(this, Watchlist.class);
			startActivity(i);
			finish();
			Toast.makeText(this, name + " added your Watchlist.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, name + " already exits in your watchlist.", Toast.LENGTH_SHORT).show();
			searchEditText.setText("");
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}


	/**
	 * Search clicks are answered true without further work; every other item goes to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		if (id == R.id.search)
			return true;
		return super.onOptionsItemSelected(menuItem);
	}

	protected void onPause()
	{
		handler.removeCallbacks(refreshRunnable);
		super.onPause();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		this.handler.removeCallbacks(this.refreshRunnable);
		super.onStop();
	}

	/**
	 * The keyboard is requested only if the view actually takes focus, and SHOW_IMPLICIT marks it
	 * as an implicit request the system may decline.
	 */
	public void showSoftKeyboard(View view) {
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
