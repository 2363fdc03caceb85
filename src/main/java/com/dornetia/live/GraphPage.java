/*
 * Shows a price line chart, up to five news headlines and analyst and financial figures for one
 * symbol, which the launching Intent passes in its extras. onCreate reads the extras, wires the
 * views, requests the news feed through Volley (handled by parseNews) and starts a ChartLoadTask
 * for the one-day range. Each range button sets chartUrl and activeRange, then starts a new
 * ChartLoadTask, which downloads the chart JSON off the main thread. Its onPostExecute queues
 * fetchQuoteSummary, turns the high series and timestamps into labels and prices, and calls
 * updateChart. parseQuoteSummary recolours priceDataSet, which updateChart creates; the Volley
 * response is delivered on the main thread only after onPostExecute has returned, so by then any
 * successful updateChart call has run. chartUrl is shared state that a task reads from its
 * background thread, so it must be assigned before each task is executed.
 */
package com.dornetia.live;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.canadastocks.markets.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import config.AppConfig;
import app.indices.ChartMarkerView;
import app.indices.DecimalAxisFormatter;
import app.indices.HttpFetcher;
import app.indices.QuoteItem;
import app.indices.RssParser;
import app.search.StockSuggestionAdapter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements the item-click listener so that picking a search suggestion opens a new chart page;
 * the item-selected callbacks are required by the interface and do nothing.
 */
public class GraphPage extends AppCompatActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
        private static final String logTag = GraphPage.class.getSimpleName();

        Toolbar toolbar;
        Runnable refreshTask;
        /**
         * The no-argument Handler binds to the looper of the thread that constructs the activity,
         * the main thread; onPause and onDestroy remove refreshTask from it.
         */
        Handler handler = new Handler();
        int refreshInterval = 10000; // 10 seconds
        /**
         * Range key of the latest request. It is one of "1d", "1M", "3M", "6M", "1Y" or "2Y",
         * which are not the same strings as the URL's range values ("1mo", "3mo" and so on).
         * Starting at "1d" makes onCreate load the one-day chart.
         */
        String activeRange = "1d";
        // range of the chart task whose result is being shown
        String loadedRange;
        private LineChart priceChart;
        /**
         * The chart's single data set. The first updateChart call creates it, later calls reuse
         * it, and parseQuoteSummary recolours it green or red.
         */
        LineDataSet priceDataSet;
        Date lastDate = null;
        float maxPrice,minPrice;
        /**
         * Holds each kept value of the high series, in time order, parsed to float; despite the
         * name, no close values are read.
         */
        ArrayList<Float> closePrices;
        /**
         * Formatted time labels, one per kept point, at the same index as the matching entry in
         * closePrices.
         */
        ArrayList<String> dateLabels;
        float currentValue;
        TextView currentPriceText,month1Button,dayButton,year1Button,year2Button,month6Button,month3Button,targetMeanText,totalCashText,totalRevenueText,recommendationMeanText,grossMarginsText,priceChangeText,dayRangeText,targetLowText,targetHighText,targetMedianText,totalDebtText,lastPriceText,perChangeText,recommendationKeyText;

        RelativeLayout searchLayout;
        LinearLayout recommendationKeyLayout,targetLowLayout,targetHighLayout,totalCashLayout,recommendationMeanLayout,grossMarginsLayout,totalRevenueLayout,targetMedianLayout,targetMeanLayout,totalDebtLayout,stocksLayout;
        ImageView searchBackIcon,watchlistIcon,clearSearchIcon;
        /**
         * Full chart request address, built from usLiveSymbol with '^' percent-encoded as %5E.
         * doInBackground reads it when the task runs, so each range method assigns it before
         * calling execute.
         */
        String chartUrl;
        AutoCompleteTextView searchEdit;
        TextView  watchNameText;
        WatchlistDbHelper watchlistStore;
        private MenuItem searchMenuItem;
        /**
         * Filled from the launching Intent's extras in onCreate; usLiveSymbol is the one used to
         * build every request.
         */
        String symbol,indicesName,usLiveSymbol,lastPrice, perChange, compare;
        private String[] chartResults,highValues;
        private String highValuesText;
        String formattedDate;
        private String timestampsText;
        boolean isLessData;
        ProgressDialog progressDialog;
        String [] newsLinks,newsDates,newsTitles;
        SharedPreferences preferences;
        JSONObject quoteSummary;
        int newsCount,quoteStateCount=0;
        /**
         * Y values handed to updateChart; the array is rebuilt on each successful chart parse.
         */
        float[] chartValues;
        /**
         * Created the first time fetchQuoteSummary runs and reused for every later chart load.
         */
        private RequestQueue summaryQueue;
        /**
         * X labels handed to updateChart. When a parse finds no points, this array is not
         * reassigned and keeps the previous load's labels.
         */
        String[] chartLabels;
        private InterstitialAd interstitialAd=null;
        /**
         * Requests one day of one-minute points. Like the other range methods, it sets the URL,
         * starts a fresh task (an AsyncTask instance can run only once), marks its own button blue
         * with black text and greys the other five. Only the chosen button's text colour is set;
         * the others keep whatever colour they already have.
         */
        private void showOneDayRange(View v) {
            chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/"
                    + usLiveSymbol.replace("^", "%5E") +"?range=1d&includePrePost=false&interval=1m&corsDomain=finance.yahoo.com&.tsrc=finance";
        activeRange = "1d";
        new ChartLoadTask().execute(activeRange);
        dayButton.setBackgroundColor(Color.parseColor("#00bfff"));
        dayButton.setTextColor(Color.parseColor("#000000"));
        month1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        month3Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        month6Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        year1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        year2Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        // Replays the horizontal animation on the data already shown. The new points arrive later
        // in onPostExecute, and updateChart only animates again the first time it creates the data
        // set.
        priceChart.animateX(2000);
    }
        /**
         * One month at daily interval; the "1M" key later selects "dd MMM" labels. The task is
         * started right after the URL is assigned, on the same source line.
         */
        private void showOneMonthRange(View v) {
            activeRange = "1M";
            chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/"
                    + usLiveSymbol.replace("^", "%5E") +"?range=1mo&includePrePost=false&interval=1d&corsDomain=finance.yahoo.com&.tsrc=finance";        new ChartLoadTask().execute(activeRange);
            month1Button.setBackgroundColor(Color.parseColor("#00bfff"));
            month1Button.setTextColor(Color.parseColor("#000000"));
            month3Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
            dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
            month6Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
            year1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
            year2Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
            priceChart.animateX(2000);
        }
        /**
         * Three months at daily interval; the "3M" key later selects "dd MMM" labels.
         */
        private void showThreeMonthRange(View v) {
            activeRange = "3M";
            chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/"
                    + usLiveSymbol.replace("^", "%5E") +"?range=3mo&includePrePost=false&interval=1d&corsDomain=finance.yahoo.com&.tsrc=finance";
            new ChartLoadTask().execute(activeRange);
        month3Button.setBackgroundColor(Color.parseColor("#00bfff"));
        month3Button.setTextColor(Color.parseColor("#000000"));
        month1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        month6Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        year1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        year2Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        priceChart.animateX(2000);
    }
        
        /**
         * Six months at a five-day interval; the "6M" key later selects "dd MMM" labels.
         */
        private void showSixMonthRange(View v) {
            activeRange = "6M";
            chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/"
                    + usLiveSymbol.replace("^", "%5E") +"?range=6mo&includePrePost=false&interval=5d&corsDomain=finance.yahoo.com&.tsrc=finance";
            new ChartLoadTask().execute(activeRange);
        month6Button.setBackgroundColor(Color.parseColor("#00bfff"));
        month6Button.setTextColor(Color.parseColor("#000000"));
        month1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        month3Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        year1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        year2Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        priceChart.animateX(2000);
    }
        /**
         * One year at weekly interval; the "1Y" key later selects "dd MMM yy" labels so that the
         * year is visible.
         */
        private void showOneYearRange(View v) {
            activeRange = "1Y";
            chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/"
                    + usLiveSymbol.replace("^", "%5E") +"?range=1y&includePrePost=false&interval=1wk&corsDomain=finance.yahoo.com&.tsrc=finance";
            new ChartLoadTask().execute(activeRange);
        year1Button.setBackgroundColor(Color.parseColor("#00bfff"));
        year1Button.setTextColor(Color.parseColor("#000000"));
        month1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        month3Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        month6Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        year2Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
        priceChart.animateX(2000);
    }
        /**
         * Shows the keyboard for the search field, swaps the toolbar for the search bar, and
         * returns true so that the menu click counts as handled; hideSearch reverses the swap.
         */
        private boolean onSearchMenuClick(MenuItem item) {
            showSoftKeyboard(searchEdit);
            searchLayout.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        return true;
    }
        /**
         * Opens the first headline's link in NewsDetails under the "myurl" extra. The link is read
         * from the RSS item element again at click time rather than from the text shown. The next
         * four methods do the same for headlines two to five.
         */
        private void openNewsItem1(RssParser rssParser,Element e,View v){
            Intent i = new Intent(GraphPage.this,
                    NewsDetails.class);
            i.putExtra("myurl", rssParser.getValue(e, "link"));
            startActivity(i);
        }
        /**
         * Opens the second headline's link in NewsDetails.
         */
        private void openNewsItem2(RssParser rssParser,Element e1,View v)
        {
            Intent i1 = new Intent(GraphPage.this,
                    NewsDetails.class);
            i1.putExtra("myurl", rssParser.getValue(e1, "link"));
            startActivity(i1);
        }
        /**
         * Opens the third headline's link in NewsDetails.
         */
        private void openNewsItem3(RssParser rssParser,Element e2,View v)
        {
            Intent i2 = new Intent(GraphPage.this,
                    NewsDetails.class);
            i2.putExtra("myurl", rssParser.getValue(e2, "link"));
            startActivity(i2);
        }
        /**
         * Opens the fourth headline's link in NewsDetails.
         */
        private void openNewsItem4(RssParser rssParser,Element e3,View v)
        {
            Intent i3 = new Intent(GraphPage.this,
                    NewsDetails.class);
            i3.putExtra("myurl", rssParser.getValue(e3, "link"));
            startActivity(i3);
        }
        /**
         * Opens the fifth headline's link in NewsDetails.
         */
        private void openNewsItem5(RssParser rssParser,Element e4,View v)
        {
            Intent i4 = new Intent(GraphPage.this,
                    NewsDetails.class);
            i4.putExtra("myurl", rssParser.getValue(e4, "link"));
            startActivity(i4);
        }
        TextView KeyName1Text,KeyName2Text,KeyName3Text,KeyName4Text,KeyName5Text,publish1Text,publish2Text,publish3Text,publish4Text,publish5Text,url1Text,url2Text,url3Text,url4Text,url5Text;
            /**
             * Runs on the main thread as the Volley success listener. The feed is parsed into a
             * DOM, every "item" element is walked, and only indexes 0 to 4 fill a panel. With
             * seven items, for example, panels one to five are filled and items six and seven
             * change nothing. With three items, only panels one to three are made visible. An
             * empty feed skips the loop and leaves every panel untouched.
             */
            private void parseNews(String xmlData) {
                ArrayList arraylist = new ArrayList();
                RssParser rssParser = new RssParser();
      Document doc = rssParser.parseXml(xmlData);
      NodeList nl1 = doc.getElementsByTagName("item");
                // newsCount is the total number of items in the feed, not capped at five; the
                // three arrays are sized to it.
                newsCount = nl1.getLength();
                newsLinks = new String[newsCount];
                newsTitles = new String[newsCount];
                newsDates = new String[newsCount];
                for (int i = 0; i < newsCount; i++) {

        // e1 is declared inside the loop, so each click listener below captures its own item
        // element, while all of them share the one parser.
        Element e1 =(Element)nl1.item(i);
                    url1Text = (TextView) findViewById(R.id.url1);
                    KeyName1Text = (TextView) findViewById(R.id.KeyName1);
                    url2Text = (TextView) findViewById(R.id.url2);
                    publish1Text = (TextView) findViewById(R.id.publish1);
                    KeyName2Text = (TextView) findViewById(R.id.KeyName2);
                    url3Text = (TextView) findViewById(R.id.url3);
                    publish2Text = (TextView) findViewById(R.id.publish2);
                    KeyName3Text = (TextView) findViewById(R.id.KeyName3);
                    url4Text = (TextView) findViewById(R.id.url4);
                    publish3Text = (TextView) findViewById(R.id.publish3);
                    KeyName4Text = (TextView) findViewById(R.id.KeyName4);
                    url5Text = (TextView) findViewById(R.id.url5);
                    publish4Text = (TextView) findViewById(R.id.publish4);
                    KeyName5Text = (TextView) findViewById(R.id.KeyName5);
                    publish5Text = (TextView) findViewById(R.id.publish5);

                    //News 1

                    if (i == 0) {
                        LinearLayout news1 = (LinearLayout) findViewById(R.id.News1);
                        news1.setVisibility(View.VISIBLE);

                        url1Text.setText(rssParser.getValue(e1, "link"));

                        // Html.fromHtml decodes entities and drops markup in the title. For
                        // example, "A &amp; B" shows as "A & B".
                        KeyName1Text.setText(Html.fromHtml(rssParser.getValue(e1, "title")).toString());

                        // The publish date is shown exactly as the feed's text, with no parsing or
                        // reformatting.
                        String newsDate1 = rssParser.getValue(e1, "pubDate");

                        publish1Text.setText(newsDate1);
                        news1.setOnClickListener(n1 -> openNewsItem1(rssParser,e1,n1));
                    }
                    //News 2
                    else if (i == 1) {
                        LinearLayout news2 = (LinearLayout) findViewById(R.id.News2);
                        news2.setVisibility(View.VISIBLE);

                        url2Text.setText(rssParser.getValue(e1, "link"));

                        KeyName2Text.setText(Html.fromHtml(rssParser.getValue(e1, "title")).toString());

                        String newsDate2 = rssParser.getValue(e1, "pubDate");

                        publish2Text.setText(newsDate2);
                        news2.setOnClickListener(n2 -> openNewsItem2(rssParser,e1,n2));
                    }
                    //News 3
                    else if (i == 2) {
                        LinearLayout news3 = (LinearLayout) findViewById(R.id.News3);
                        news3.setVisibility(View.VISIBLE);

                        url3Text.setText(rssParser.getValue(e1, "link"));

                        KeyName3Text.setText(Html.fromHtml(rssParser.getValue(e1, "title")).toString());

                        String newsDate3 = rssParser.getValue(e1, "pubDate");

                        publish3Text.setText(newsDate3);
                        news3.setOnClickListener(n3 -> openNewsItem3(rssParser,e1,n3));
                    }
                    //News 4
                    else if (i == 3) {
                        LinearLayout news4 = (LinearLayout) findViewById(R.id.News4);
                        news4.setVisibility(View.VISIBLE);

                        url4Text.setText(rssParser.getValue(e1, "link"));

                        KeyName4Text.setText(Html.fromHtml(rssParser.getValue(e1, "title")).toString());

                        String newsDate4 = rssParser.getValue(e1, "pubDate");

                        publish4Text.setText(newsDate4);
                        news4.setOnClickListener(n4 -> openNewsItem4(rssParser,e1,n4));
                    }
                    //News 5
                    else if (i == 4) {
                        LinearLayout news5 = (LinearLayout) findViewById(R.id.News5);
                        news5.setVisibility(View.VISIBLE);

                        url5Text.setText(rssParser.getValue(e1, "link"));

                        KeyName5Text.setText(Html.fromHtml(rssParser.getValue(e1, "title")).toString());

                        String newsDate5 = rssParser.getValue(e1, "pubDate");

                        publish5Text.setText(newsDate5);
                        news5.setOnClickListener(n5 -> openNewsItem5(rssParser,e1,n5));
                    }
                }
        }
       /**
        * A failed news request is only logged; the news panels keep the state they had.
        */
       private static void logVolleyError(VolleyError error) {
           Log.d("ERROR", "error => " + error.toString());
       }
        /**
         * Builds a new request queue on each call and sends a GET for the symbol's headline feed.
         * The response string goes to parseNews and a failure goes to logVolleyError, both on the
         * main thread. The progress dialog is configured here but nothing in this method shows it.
         */
        public void fetchNews() {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=".concat(usLiveSymbol) + "&region=US&lang=en-US";
            // The headers override Volley's defaults with a browser-like User-Agent, an
            // accept-anything Accept header and a plain-text Content-Type.
            queue.add(new StringRequest(Request.Method.GET, url, v -> parseNews(v), v -> logVolleyError(v)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "text/plain");
                    params.put("User-Agent", "Mozilla/5.0");
                    params.put("Accept", "*/*");
                    return params;
                }
            });
        }
        /**
         * Loads both Google banner ads only when AppConfig.bannerMode is not 1, 2 or 3; a value of
         * 0, for example, loads both. The remaining AppConfig values are only written to the debug
         * log. Because the ad views are looked up with findViewById, this must run after
         * setContentView.
         */
        private void logRemoteConfig() {

            long configBanner = AppConfig.bannerMode;
            if (configBanner == 1 || configBanner == 2 || configBanner == 3){

            }else{
                loadBannerAd();
                loadNativeBannerAd();
            }

            long configInterstial = AppConfig.interstitialMode;
            if (configInterstial == 0){

            }else if (configInterstial < 1){
            }else if (configInterstial == 1){
            }else{
            }

            long configNativeValue = AppConfig.nativeValue;
            long configNativeBannerValue = AppConfig.nativeBannerValue;
            long configMediumValue = AppConfig.mediumValue;
            Log.d(logTag,"CONFIG_BANNER: banner");
            Log.d(logTag,"CONFIG_INTERSTIAL: interstitial");
            Log.d(logTag,"CONFIG_NATIVE_VALUE: "+configNativeValue);
            Log.d(logTag,"CONFIG_NATIVE_BANNER_VALUE: "+configNativeBannerValue);
            Log.d(logTag,"CONFIG_MEDIUM_VALUE: "+configMediumValue);

        }
    /**
     * Loads a fresh ad request into the adViewGoogle1 view of the current layout.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView2 = (AdView) findViewById(R.id.adViewGoogle1);
        mAdView2.loadAd(adRequest);
    }
        /**
         * Loads a fresh ad request into the adViewGoogle view of the current layout.
         */
        private void loadNativeBannerAd() {
            AdRequest adRequest2 = new AdRequest.Builder().build();
            AdView mAdView1 = (AdView) findViewById(R.id.adViewGoogle);
            mAdView1.loadAd(adRequest2);
        }
        
	  /**
	   * Downloads one chart response off the main thread and parses it on the main thread. Tasks
	   * started with execute() run one after another on AsyncTask's serial executor, so quick
	   * range taps queue up rather than overlap, and each one ends by redrawing the chart with its
	   * own data.
	   */
	  private class ChartLoadTask extends AsyncTask<String, Void, String> {
        private String range;
        @Override
        protected String doInBackground(String... params) {
            // The task keeps its range, and onPostExecute hands it to loadedRange to pick the
            // date-label format, so a later task cannot relabel this one. It must be one of "1d",
            // "1M", "3M", "6M", "1Y" or "2Y", because those are the only values the format
            // branches match.
            range = params[0];
            // Runs on the worker thread; the fetched page is turned into a String that becomes
            // onPostExecute's argument.
            return new HttpFetcher().fetchPage(chartUrl).toString();

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Returns a new array holding every element not equal to value, in the original order,
         * found in two passes: one counts the elements, the next copies them. A null array returns
         * null and an empty one is returned as is. Elements must be non-null, because each one is
         * compared with equals. Example: ["1.5", "", "2.0"] with "" gives ["1.5", "2.0"].
         */
        public String[] filterEmpty(String[] array, String value)
        {
            if(array == null){
                return null;
            }
            if(array.length <= 0){
                return array;
            }
            List<String> list = new ArrayList<String>();
            int count = 0;
            for(String i : array){
                if(!i.equals(value)){
                    list.add(i);
                    count++;
                }
            }

            String[] output = new String[count];
            int wr = 0;
            for(String i : array){
                if(!i.equals(value)){
                    output[wr] = i;
                    wr++;
                }
            }
            return output;
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Copied from the task's own field, so the label format matches the range this
            // response was requested for, even if activeRange has changed since.
            loadedRange = range;
            try {
                fetchQuoteSummary();
                JSONObject jObject = null;
                jObject = new JSONObject(response);
                JSONObject chart = jObject.getJSONObject("chart");
                // An unknown symbol's answer has a null result, which throws JSONException here.
                JSONArray result = chart.getJSONArray("result");
                chartResults = new String[result.length()];
                JSONObject quote;
                // Each entry of the result array is handled in turn, and each pass rebuilds
                // dateLabels and closePrices from scratch, so the last entry's data is what the
                // chart keeps.
                for (int a = 0; a < result.length(); a++) {
                    quote = result.optJSONObject(a);
                    String indicators  = quote.optString("indicators");
                    // optString returns the indicators object as JSON text, which is parsed again
                    // to reach its "quote" array.
                    JSONObject indicatorsQuoteReader = new JSONObject(indicators);
                    JSONArray indicatorsQuote = indicatorsQuoteReader.optJSONArray("quote");
                    highValues = new String[indicatorsQuote.length()];
                    JSONObject quoteObject = indicatorsQuote.optJSONObject(a);
                    // optString on an array gives its JSON text. For example "[101.5,null,102.25]"
                    // becomes "101.5,null,102.25" after the brackets are removed, and the
                    // timestamps "[60,120,180]" become "60,120,180".
                    highValuesText = quoteObject.optString("high");
                    // This strips the JSON array brackets from the high series. A null entry (a
                    // minute with no trade) is dropped below together with its timestamp.
                    highValuesText = highValuesText.replace("[", "");
                    highValuesText = highValuesText.replace("]", "");
                    timestampsText = quote.optString("timestamp");
                    timestampsText = timestampsText.replace("[", "");
                    timestampsText = timestampsText.replace("]", "");
                    highValues = highValuesText.split(",");
                    dateLabels = new ArrayList<>();
                    closePrices = new ArrayList<>();
                    String[] highTexts       = highValuesText.split(",");
                    String[] timestampTexts  = timestampsText.replace("[", "").replace("]", "").split(",");
                    // A null price and its timestamp are blanked together, so filterEmpty drops
                    // both and every kept price keeps its own time.
                    for (int i = 0; i < highTexts.length && i < timestampTexts.length; i++) {
                        if (highTexts[i].equals("null")) {
                            highTexts[i] = "";
                            timestampTexts[i] = "";
                        }
                    }
                    // Tracing the example: the highs become ["101.5", "", "102.25"] and the
                    // timestamps ["60", "", "180"], then filtering keeps ["101.5", "102.25"] and
                    // ["60", "180"], so both arrays have two entries and the pairs stay aligned.
                    String[] keptHighs        = filterEmpty(highTexts, "");
                    String[] keptTimestamps   = filterEmpty(timestampTexts, "");
                    // value and date are parallel arrays sized to the kept highs, so index i is
                    // one point's price and its time in seconds.
                    String[] value            = new String[keptHighs.length];
                    Long[]   date             = new Long[value.length];
                    // The loop is bounded by the count of high values. keptTimestamps must have at
                    // least that many entries.
                    for (int i = 0; i < keptHighs.length; i++) {
                        value[i] = keptHighs[i];
                        date[i] = Long.valueOf(keptTimestamps[i]);
                    }
                    float dv[]      = new float[value.length];
                    // Every kept high is parsed to a float and appended to closePrices in order;
                    // currentValue ends holding the last, most recent one.
                    for (int i =  0; i < value.length; i++) {
                        currentValue = Float.parseFloat(value[i]);
                        dv[a] = (float) Math.round(currentValue * 1000) / 1000;
                        closePrices.add(currentValue);
                    }
                    DateFormat format=null;
                    // A new SimpleDateFormat is made per point from the pattern alone, so labels
                    // use the device's default locale and time zone. For example, with "1d" the
                    // timestamp 60 becomes Date(60000) and is shown as an HH:mm clock time in that
                    // zone.
                    for(int j =  0; j < date.length; j++) {
                        long timestampSecond = date[j];
                        Date d = new Date(timestampSecond * 1000L); // *1000 is to convert seconds to milliseconds
                        if  (loadedRange.equals("1d")){
                            format= new SimpleDateFormat("HH:mm");
                        }
                        if (loadedRange.equals("1M") || loadedRange.equals("3M") || loadedRange.equals("6M")){
                            format=new SimpleDateFormat("dd MMM");
                        }
                        if (loadedRange.equals("1Y") || loadedRange.equals("2Y")){
                            format=new SimpleDateFormat("dd MMM yy");
                        }
                        formattedDate = format.format(d) ;
                        dateLabels.add(formattedDate);
                    }
                    // With no kept points, closePrices.get(0) throws IndexOutOfBoundsException.
                    // The empty catch then skips the label copy, so chartLabels keeps its earlier
                    // contents while chartValues below becomes empty.
                    List<StringBuilder> dataList = new ArrayList<StringBuilder>();
                    try {
                        minPrice = closePrices.get(0);
                        maxPrice = closePrices.get(0);
                        for (int i = 0; i < dateLabels.size(); ++i) {
                            dataList.add(new StringBuilder(dateLabels.get(i).toString()));
                        }

                        String[] labelArray = new String[dateLabels.size()];
                        labelArray = dateLabels.toArray(labelArray);
                        chartLabels = new String[labelArray.length];
                        for (int ind = 0; ind < labelArray.length; ++ind) {
                            chartLabels[ind] = labelArray[ind];
                        }
                    } catch (IndexOutOfBoundsException ie) {
                    }
                    ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
                    Entry c1e1 = null;
                    for (int j = 0; j < dateLabels.size(); j++) {
                        c1e1 = new Entry(closePrices.get(j), j);
                        valsComp1.add(c1e1);
                    }
                    // dateLabels and closePrices always have the same size, since both are filled
                    // from arrays of keptHighs.length entries, so reading closePrices at each
                    // label index stays in range.
                    String[] stockArr = new String[closePrices.size()];
                    stockArr = dateLabels.toArray(stockArr);
                    chartValues = new float[stockArr.length];
                    for (int ind = 0; ind < stockArr.length; ++ind) {
                        chartValues[ind] = closePrices.get(ind);
                    }
                    // The dot progress bar is hidden before drawing. A NullPointerException from
                    // either step is printed, and the chart keeps what it last showed.
                    try {
                        DotProgressBar dotProgressBar = (DotProgressBar) findViewById(R.id.dot_progress_bar);
                        dotProgressBar.setVisibility(View.GONE);
                        updateChart(chartLabels, chartValues);
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                }
            }
             catch (JSONException e)
            {
                Log.e("Stocks_DATA", "Chart not read: " + e.getMessage());
                findViewById(R.id.dot_progress_bar).setVisibility(View.GONE);
            }
        }
    }
        /**
         * Turns the labels and values into MPAndroidChart's x-value list and Entry list, where
         * each Entry's x is its array index, so xAxisArray[i] labels yAxisArray[i]. The first call
         * builds and styles the data set, installs a marker view and animates it in. Later calls
         * swap the new values and labels into the existing data set and rebuild the marker view
         * with the new labels. Both paths end by recomputing the chart's bounds and redrawing.
         */
        private void updateChart(String[] xAxisArray, float[] yAxisArray)
        {
            ArrayList<String> xValues = new ArrayList<String>();
            for (int i = 0; i <  xAxisArray.length; i++)
            {
                xValues.add(xAxisArray[i]);
            }
            ArrayList<Entry> yValues = new ArrayList<Entry>();
            for (int i = 0; i < yAxisArray.length; i++)
            {
                yValues.add(new Entry(yAxisArray[i], i));
            }
            // Existing data means an earlier load succeeded, so the styled data set is kept and
            // only its points and labels change.
            if (priceChart.getData() != null &&
                    priceChart.getData().getDataSetCount() > 0) {
                priceDataSet = (LineDataSet) priceChart.getData().getDataSetByIndex(0);
                priceDataSet.setYVals(yValues);
                 priceChart.getData().setXVals(xValues);

                 ChartMarkerView mv = new ChartMarkerView(GraphPage.this, R.layout.custom_marker_view,xValues);
                 priceChart.setMarkerView(mv);
                priceChart.getData().notifyDataChanged();
            }else {
                priceDataSet = new LineDataSet(yValues, "");
                 priceDataSet.setCircleRadius(0f); // less heavy point markers
                 priceDataSet.setLineWidth(1.2f);
                 // A value text size of zero hides the number that would otherwise be drawn at
                 // each point.
                 priceDataSet.setValueTextSize(0f);
                 priceDataSet.setDrawFilled(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    priceChart.setHardwareAccelerationEnabled(false);
                }
                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add( priceDataSet);

                // The x-value list is shared by the LineData and the marker view, so the marker
                // sees the same labels as the axis.
                LineData data = new LineData(xValues, dataSets);
                ChartMarkerView mv = new ChartMarkerView(GraphPage.this, R.layout.custom_marker_view,xValues);
                priceChart.setMarkerView(mv);
                priceChart.setData(data);

                priceChart.animateX(2800);
            }
            priceChart.notifyDataSetChanged();
            priceChart.invalidate();
        }

        private void fetchQuoteSummary() {
            // One RequestQueue serves every chart load; onDestroy stops it.
            if (summaryQueue == null) {
                summaryQueue = Volley.newRequestQueue(this);
            }
            RequestQueue queue = summaryQueue;
            // '^' and spaces are percent-encoded, so a symbol such as "^ABC" is sent as "%5EABC".
            // Only the financialData module is requested, and parseQuoteSummary reads just that
            // object.
            String url ="https://query1.finance.yahoo.com/v6/finance/quoteSummary/"+usLiveSymbol.replace("^", "%5E")+"?modules=financialData";
            url = url.replace(" ", "%20");
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, v -> parseQuoteSummary(v), v -> logQuoteError(v)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "text/plain");
                    params.put("User-Agent", "Mozilla/5.0");
                    params.put("Accept", "*/*");
                    return params;
                }
            };
            if (quoteStateCount == 1) {
                quoteStateCount = 0;
            }
            // Turning off caching for this request and clearing the queue's cache make every chart
            // load fetch a fresh summary rather than reuse an earlier response.
            stringRequest.setShouldCache(false);
            queue.getCache().clear();
            queue.add(stringRequest);
        }
        int resultCount;
        /**
         * Runs on the main thread as the Volley success listener. It walks quoteSummary.result
         * and, for each entry, reads financialData, whose figures are objects with a preformatted
         * "fmt" string. A figure's layout is made visible whenever its object is present;
         * optString returns an empty string rather than null when "fmt" is missing. Any Throwable,
         * for example a missing financialData object, is logged, and the remaining entries are
         * skipped.
         */
        private void parseQuoteSummary(String response) {
            try{
                Log.e("Stocks_DATA", "Response : " + response);
                quoteSummary = new JSONObject(response);
                JSONObject quoteSummaryJObject = quoteSummary.optJSONObject("quoteSummary");
                JSONArray result = quoteSummaryJObject.optJSONArray("result");
                resultCount = result.length();
                TextView currentprice = (TextView) findViewById(R.id.currentprice);
                TextView pricechange = (TextView) findViewById(R.id.textView3);
                LinearLayout colorbg = (LinearLayout) findViewById(R.id.colorbg);
                LinearLayout colorbg1 = (LinearLayout) findViewById(R.id.colorbg1);
                LinearLayout color = (LinearLayout) findViewById(R.id.color);
                TextView watchname = (TextView) findViewById(R.id.watchname);
                TextView fullname = (TextView) findViewById(R.id.fullname);
                TextView marketCap = (TextView) findViewById(R.id.marketCap);
                for (int i = 0; i < resultCount; i++) {
                    JSONObject quoteSumdetails = result.optJSONObject(i);
                    JSONObject financialOpject = quoteSumdetails.optJSONObject("financialData");
                    String first_character = String.valueOf(usLiveSymbol.charAt(0));
                    HashMap<String , String> imagemap= new HashMap<String, String>();
                    DecimalFormat dfmt = new DecimalFormat("##,###.00");
                    JSONObject currentPriceJson = financialOpject.optJSONObject("currentPrice");
                    JSONObject targetLowPriceJson = financialOpject.optJSONObject("targetLowPrice");
                    JSONObject targetHighPriceJson = financialOpject.optJSONObject("targetHighPrice");
                    // The last price and percent change shown come from the Intent extras, not
                    // from this response.
                    perChangeText.setText(String.valueOf(perChange));
                    lastPriceText.setText(String.valueOf(lastPrice));
                    fullname.setText(usLiveSymbol);
                    if (targetLowPriceJson!=null && targetLowPriceJson.optString("fmt") != null){
                        targetLowLayout.setVisibility(View.VISIBLE);
                        targetLowText.setText(targetLowPriceJson.optString ("fmt"));
                    }
                    if (targetHighPriceJson!=null && targetHighPriceJson.optString("fmt") != null){
                        targetHighLayout.setVisibility(View.VISIBLE);
                        targetHighText.setText(targetHighPriceJson.optString ("fmt"));
                    }
                    watchname.setText(usLiveSymbol);
                    if (currentPriceJson!=null && currentPriceJson.optString("fmt") != null){
                        currentprice.setVisibility(View.VISIBLE);
                        // Thousands separators are removed, so "1,234.50" is shown as "1234.50".
                        currentprice.setText(currentPriceJson.optString("fmt").replace(",", ""));
                    }
                    // The trend sign comes from the compare extra with "%" removed: "+1.25%"
                    // parses to 1.25 and turns the chart line, its fill and the headers green with
                    // the up icon. "-0.8%", "0%", a null extra or unparsable text leave comp at 0
                    // and select red.
                    float comp = 0f;
                    try {
                        comp = Float.parseFloat(compare.replace("%", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // priceDataSet is the set updateChart created. The new colour is drawn the
                    // next time the chart redraws.
                    if (comp > 0) {
                        priceDataSet.setColor(Color.rgb(70, 175, 70));
                        priceDataSet.setFillColor(Color.rgb(70, 175, 70));
                    } else {
                        priceDataSet.setColor(Color.rgb(233, 0, 0));
                        priceDataSet.setFillColor(Color.rgb(233, 0, 0));
                    }
                    if (comp > 0) {
                        colorbg.setBackgroundColor(Color.parseColor("#8ECF61"));
                        colorbg1.setBackgroundColor(Color.parseColor("#8ECF61"));
                        color.setBackgroundColor(Color.parseColor("#8ECF61"));
                        pricechange.setTextColor(Color.parseColor("#8ECF61"));
                        pricechange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_pix,0,0,0);
                    } else {
                        colorbg.setBackgroundColor(Color.parseColor("#ED3B3B"));
                        color.setBackgroundColor(Color.parseColor("#ED3B3B"));
                        colorbg1.setBackgroundColor(Color.parseColor("#ED3B3B"));
                        pricechange.setTextColor(Color.parseColor("#ED3B3B"));
                        pricechange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_pix , 0, 0, 0);
                    }
                    try {
                        JSONObject targetMedianPriceJson = financialOpject.optJSONObject("targetMedianPrice");
                        if (targetMedianPriceJson!=null && targetMedianPriceJson.optString("fmt") != null){
                            targetMedianLayout.setVisibility(View.VISIBLE);
                            targetMedianText.setText(targetMedianPriceJson.optString ("fmt"));
                        }
                        Log.e("Stocks_DATA", "targetMedianPrice : " + targetMedianPriceJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject targetMeanPriceJson = financialOpject.optJSONObject("targetMeanPrice");
                        if (targetMeanPriceJson!=null && targetMeanPriceJson.optString("fmt") != null){
                            targetMeanLayout.setVisibility(View.VISIBLE);
                            targetMeanText.setText(targetMeanPriceJson.optString ("fmt"));
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // indices (symbols starting with '^') have no company financials
                    if (!first_character.equals("^")) {
                        try {
                            // A missing recommendationKey gives an empty string, so its layout is
                            // still shown. Only the value "buy", in any letter case, gets the
                            // green background; every other value, the empty one included, gets
                            // red.
                            if (financialOpject.optString("recommendationKey")!=null){
                                recommendationKeyLayout.setVisibility(View.VISIBLE);
                                recommendationKeyText.setText(financialOpject.optString("recommendationKey").toUpperCase());
                            }
                            if (financialOpject.optString("recommendationKey").equalsIgnoreCase("buy")){
                                recommendationKeyText.setBackgroundColor(ContextCompat.getColor(this, R.color.green_900));
                            }
                            else{
                                recommendationKeyText.setBackgroundColor(ContextCompat.getColor(this, R.color.red_900));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONObject totalDebtJson = financialOpject.optJSONObject("totalDebt");
                            if (totalDebtJson!=null && totalDebtJson.optString("fmt")!=null){
                                totalDebtLayout.setVisibility(View.VISIBLE);
                                totalDebtText.setText(totalDebtJson.optString("fmt"));
                            }
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            JSONObject recommendationMeanJson = financialOpject.optJSONObject("recommendationMean");
                            if (recommendationMeanJson!=null && recommendationMeanJson.optString("fmt")!=null){
                                recommendationMeanLayout.setVisibility(View.VISIBLE);
                                recommendationMeanText.setText(recommendationMeanJson.optString("fmt"));
                            }
                            }catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            // Each of the last three figures is looked up again for every use
                            // instead of being held in a local variable; the visibility rule is
                            // the same as for the figures above.
                            if (financialOpject.optJSONObject("totalCash")!=null && financialOpject.optJSONObject("totalCash").optString("fmt")!=null){
                                totalCashLayout.setVisibility(View.VISIBLE);
                                totalCashText.setText(financialOpject.optJSONObject("totalCash").optString("fmt"));
                                }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            if (financialOpject.optJSONObject("totalRevenue")!=null && financialOpject.optJSONObject("totalRevenue").optString("fmt")!=null){
                                totalRevenueLayout.setVisibility(View.VISIBLE);
                                totalRevenueText.setText(financialOpject.optJSONObject("totalRevenue").optString("fmt"));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            if (financialOpject.optJSONObject("grossMargins")!=null && financialOpject.optJSONObject("grossMargins").optString("fmt")!=null){
                                grossMarginsLayout.setVisibility(View.VISIBLE);
                                grossMarginsText.setText(financialOpject.optJSONObject("grossMargins").optString("fmt"));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Throwable t) {
                Log.d("DATAVALUE", " Throwable : "+t.getMessage());
                t.printStackTrace();
        }
}
        /**
         * A failed summary request is only logged; the figure layouts keep their earlier state.
         */
        private static void logQuoteError(VolleyError error) {
            Log.d("DATAVALUE", " Error : "+error);
            Log.e("Error", "Error");
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
        /**
         * Bound to the back arrow in the header; it finishes the activity.
         */
        private void closeActivity(View v) {
        super.finish();
    }
        /**
         * The keyboard is requested only when the view actually takes focus; SHOW_IMPLICIT asks
         * for it without forcing it.
         */
        public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
        private void clearSearchText(View v) {
            searchEdit.setText("");
}
        /**
         * Two years at weekly interval; the "2Y" key later selects "dd MMM yy" labels. The button
         * colouring matches the other range methods.
         */
        private void showTwoYearRange(View v) {
            activeRange = "2Y";
            chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/"
                    + usLiveSymbol.replace("^", "%5E") +"?range=2y&includePrePost=false&interval=1wk&corsDomain=finance.yahoo.com&.tsrc=finance";
            new ChartLoadTask().execute(activeRange);
            year2Button.setBackgroundColor(Color.parseColor("#00bfff"));
            year2Button.setTextColor(Color.parseColor("#000000"));
            month1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
            dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
            month6Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
            year1Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
            month3Button.setBackgroundColor(Color.parseColor("#EAEAEA"));
            priceChart.animateX(2000);
}
        /**
         * The icon's drawable is the only record of watchlist state in this activity, found by
         * comparing its ConstantState with the "like" drawable's. If the icon is filled, the entry
         * is removed by its encoded symbol and the icon is cleared. Otherwise a QuoteItem holding
         * the plain and encoded symbols is stored and the icon is filled. Each path shows a short
         * toast.
         */
        private void toggleWatchlist(String usLiveSymbolEncoded, View v) {
        if (watchlistIcon.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.like).getConstantState())) {
            watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_inactive));
            Toast.makeText(GraphPage.this,usLiveSymbol +' ' +"Removed to your watchlist", Toast.LENGTH_SHORT).show();

            watchlistStore.removeSymbol(usLiveSymbolEncoded);
        } else {
            watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.like));
            Toast.makeText(GraphPage.this,usLiveSymbol +' ' +"Added your watchlist", Toast.LENGTH_SHORT).show();

            watchlistStore.addSymbol(new QuoteItem(usLiveSymbol, usLiveSymbolEncoded));
        }
    }
        /**
         * Reverses onSearchMenuClick: the search bar is hidden and the toolbar shown again.
         */
        private void hideSearch(View v) {
            searchLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }

        /**
         * Any touch on the showcase background dismisses the overlay. Returning false leaves the
         * touch event unconsumed.
         */
        private static boolean dismissDialogOnTouch(Dialog d,View view2, MotionEvent motionEvent) {
            d.dismiss();
            return false;
        }

        /**
         * Same dismissal for a touch on the showcase arrow image.
         */
        private static boolean dismissDialogOnTouchSecond(Dialog d,View view2, MotionEvent motionEvent) {
            d.dismiss();
            return false;
        }

        /**
         * Order matters here. setContentView must come before any findViewById, including the ones
         * inside logRemoteConfig. The extras must be read before fetchNews and the watchlist
         * setup, which both call methods on usLiveSymbol. The chart must be configured before the
         * first ChartLoadTask is started at the end.
         */
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setContentView(R.layout.detail_layout);
            watchlistStore = new WatchlistDbHelper(this);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            Window window = getWindow();
            // Lets the activity draw the status bar background and clears translucency; from API
            // 21 the bar takes the primary colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
            logRemoteConfig();
            searchLayout = (RelativeLayout) findViewById(R.id.searchid);
            searchBackIcon = (ImageView) findViewById(R.id.image_search_back);

            ImageView back1 = (ImageView) findViewById(R.id.back12);
            back1.setOnClickListener(view -> closeActivity(view));

            Bundle extras = getIntent().getExtras();
            // With no extras, the lookup throws, the exception is printed, and every field stays
            // null; the later calls on usLiveSymbol need the "USLiveWeb" extra to be present.
            try {
                symbol = extras.getString("Symbol");
                usLiveSymbol = extras.getString("USLiveWeb");
                lastPrice = extras.getString("LastPrice");
                perChange = extras.getString("PerChange");
                compare = extras.getString("Compare");
                indicesName = extras.getString("IndicesName");
                isLessData = extras.getBoolean("isLessData");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("Stocks_DATA", "Symbol: "+symbol+" "+"Indices: "+usLiveSymbol+" "+"LastPrice: "+lastPrice+" "+"PerChange: "+perChange+" "+"Compare: "+compare+" "+"IndicesName: "+indicesName+" "+"isLessData: "+isLessData);

            searchEdit =  (AutoCompleteTextView) findViewById(R.id.edit_text_search);

            // The adapter receives the field's text at creation, which is empty here, and a
            // threshold of 1 makes suggestions appear after the first character typed.
            StockSuggestionAdapter stockSuggestionAdapter = new StockSuggestionAdapter(GraphPage.this, searchEdit.getText().toString());
            searchEdit.setAdapter(stockSuggestionAdapter);

            searchEdit.setThreshold(1);
            searchEdit.setOnItemSelectedListener(GraphPage.this);
            searchEdit.setOnItemClickListener(GraphPage.this);

            clearSearchIcon = (ImageView) findViewById(R.id.clearSearch);
            searchBackIcon = (ImageView) findViewById(R.id.image_search_back);
            clearSearchIcon.setOnClickListener(v -> clearSearchText(v));
            searchBackIcon.setOnClickListener(v -> hideSearch(v));


            fetchNews();
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            //if key is already defined we do not show but in other hand we show the showcase
            try {
                // The showcase overlay appears only while the "showcase2" preference is empty. It
                // is stored as "y" with commit, which writes synchronously, so it shows once per
                // install unless the preference is cleared.
                if (preferences.getString("showcase2", "").equals("")){
                    final Dialog d = new Dialog(GraphPage.this, android.R.style.Theme_Translucent_NoTitleBar);
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.setContentView(R.layout.grapgpage_showcase);
                    // The dialog is made full-screen and transparent so that the showcase image
                    // lies over the whole page.
                    d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    RelativeLayout mainlayout = (RelativeLayout)d.findViewById(R.id.mainlayout);
                    ImageView imageView = (ImageView)d.findViewById(R.id.right);
                    mainlayout.setOnTouchListener((view2, motionEvent) -> dismissDialogOnTouch(d,view2, motionEvent));
                    imageView.setOnTouchListener((view2, motionEvent) -> dismissDialogOnTouchSecond(d,view2, motionEvent));
                    d.show();
                    preferences.edit().putString("showcase2", "y").commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            month1Button = (TextView) findViewById(R.id.month1);
            dayButton = (TextView) findViewById(R.id.day);
            month3Button = (TextView) findViewById(R.id.month3);
            month6Button = (TextView) findViewById(R.id.month6);
            year1Button = (TextView) findViewById(R.id.year1);
            year2Button = (TextView) findViewById(R.id.year2);
            // Each range label is wired to its method; these must be bound before any chart load,
            // since every range method recolours all six buttons.
            dayButton.setOnClickListener(view -> showOneDayRange(view));
            month1Button.setOnClickListener(view -> showOneMonthRange(view));
            month3Button.setOnClickListener(view -> showThreeMonthRange(view));
            month6Button.setOnClickListener(view -> showSixMonthRange(view));
            year1Button.setOnClickListener(view -> showOneYearRange(view));
            year2Button.setOnClickListener(view -> showTwoYearRange(view));
            lastPriceText = (TextView) findViewById(R.id.lastprice);
            targetLowText = (TextView) findViewById(R.id.targetlow);
            targetMeanText = (TextView) findViewById(R.id.targetMean);
            recommendationMeanText = (TextView) findViewById(R.id.recommendationMean);
            totalCashText = (TextView) findViewById(R.id.totalCash);
            totalRevenueText = (TextView) findViewById(R.id.totalRevenue);
            perChangeText = (TextView) findViewById(R.id.perChange);
            targetHighText = (TextView) findViewById(R.id.targethigh);
            targetMedianText = (TextView) findViewById(R.id.targetmedian);
            recommendationKeyText = (TextView) findViewById(R.id.recommendationKey);
            totalDebtText = (TextView) findViewById(R.id.totalDebt);
            grossMarginsText = (TextView) findViewById(R.id.grossMargins);
            targetLowLayout = (LinearLayout) findViewById(R.id.targetlowl);
            targetHighLayout = (LinearLayout) findViewById(R.id.targethighl);
            recommendationMeanLayout = (LinearLayout) findViewById(R.id.recommendationMeanl);
            totalCashLayout = (LinearLayout) findViewById(R.id.totalCashl);
            totalRevenueLayout = (LinearLayout) findViewById(R.id.totalRevenuel);
            targetMedianLayout = (LinearLayout) findViewById(R.id.targetmedianl);
            targetMeanLayout = (LinearLayout) findViewById(R.id.targetMeanl);
            recommendationKeyLayout = (LinearLayout) findViewById(R.id.recommendationKeyl);
            totalDebtLayout = (LinearLayout) findViewById(R.id.totalDebtl);
            grossMarginsLayout = (LinearLayout) findViewById(R.id.grossMarginsl);
            currentPriceText = (TextView) findViewById(R.id.currentprice);
            priceChangeText = (TextView) findViewById(R.id.priceChange);
            dayRangeText = (TextView) findViewById(R.id.dayLowHigh);
            stocksLayout = (LinearLayout) findViewById(R.id.stockss_layout);

            watchlistIcon = (ImageView) findViewById(R.id.watchlist);
            watchNameText = (TextView) findViewById(R.id.watchname);
            // Encoded once and captured by the click listener, so toggling uses the same
            // '^'-escaped key for adding and removing.
            String usLiveSymbolEncoded = usLiveSymbol.replace("^", "%5E");
            watchNameText.setText(usLiveSymbol);
            watchlistIcon.setOnClickListener(view -> toggleWatchlist(usLiveSymbolEncoded, view) );
            // Stored items are compared by their getQuerySymbol() value against "symbol:usLiveSymbol".
            String selectedSymbol = symbol+':'+usLiveSymbol;
            // With an empty watchlist neither loop below runs, and the icon keeps the drawable
            // from the layout.
            List<QuoteItem> watchListItems = watchlistStore.getSymbols();
            int watchListSize = watchListItems.size();
            String[] symbols = new String[watchListSize];
            for (int i=0; i<watchListSize; i++) {
                QuoteItem item = watchListItems.get(i);
                symbols[i] = item.getQuerySymbol();
                if (selectedSymbol.equals(symbols[i])) {
                    watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.like));
                }
                else
                {
                    watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_inactive));
                }
                }
            for (int i=0; i<watchListSize; i++)
            {
                    if (Arrays.asList(symbols).contains(usLiveSymbol)) {
                        watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.like));
                    } else {
                        watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_inactive));
                    }
                }

            priceChart = (LineChart) findViewById(R.id.linechart);
            // The no-data texts are empty, so nothing is drawn before the first load arrives.
            priceChart.setNoDataText("");
            priceChart.setDescription("");
            priceChart.setNoDataTextDescription("");
            priceChart.setBackgroundColor(Color.rgb(255, 255, 255));
            priceChart.setTouchEnabled(true);
            // Dragging is off and scaling is on, but with pinch zoom off the x and y axes scale
            // separately.
            priceChart.setDragEnabled(false);
            priceChart.setScaleEnabled(true);
            priceChart.setPinchZoom(false);
            priceChart.setDrawGridBackground(false);
            priceChart.getAxisRight().setEnabled(false);
            priceChart.setDrawMarkerViews(true);
            // Zero viewport offsets let the plot fill the whole view, which is why the axis labels
            // are drawn inside the chart.
            priceChart.setViewPortOffsets(0f, 0f, 0f ,0f);
            priceChart.getLegend().setEnabled(false);
            XAxis xAxis = priceChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
            xAxis.isDrawLabelsEnabled();
            xAxis.setDrawAxisLine(true);
            // Keeps nine label widths between x labels, and avoiding clipping keeps the first and
            // last labels inside the view.
            xAxis.setSpaceBetweenLabels(9);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setXOffset(4f);
            YAxis yAxis = priceChart.getAxisLeft();
            yAxis.setEnabled(true);
            yAxis.setValueFormatter(new DecimalAxisFormatter());
            yAxis.setDrawAxisLine(true);
            yAxis.setAxisLineColor(Color.BLACK);
            yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            // Passing true forces exactly five y labels, spread evenly between the axis minimum
            // and maximum.
            yAxis.setLabelCount(5, true);
            yAxis.setYOffset(6f);
            perChangeText.setText(String.valueOf(perChange));
            lastPriceText.setText(String.valueOf(lastPrice));
            // activeRange still holds its initial "1d" here, so the first chart load is always the
            // one-day view.
            if (activeRange.equals("1d")){
                chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/"
                        + usLiveSymbol.replace("^", "%5E") +"?range=1d&includePrePost=false&interval=1m&corsDomain=finance.yahoo.com&.tsrc=finance";
                activeRange = "1d";
                new ChartLoadTask().execute(activeRange);
            }
        }

        /**
         * The search item gets its own click listener, which consumes the click and opens the
         * search bar.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.main, menu);
            searchMenuItem = menu.findItem(R.id.search);
            searchMenuItem.setOnMenuItemClickListener(item -> onSearchMenuClick(item));
            return true;
        }
        @Override
        protected void onDestroy() {
            // Pending refresh callbacks are removed so that none runs after the activity is gone,
            // and the summary queue's threads end.
            handler.removeCallbacks(refreshTask);
            if (summaryQueue != null) {
                summaryQueue.stop();
            }
            super.onDestroy();
        }

        /**
         * A suggestion is expected to look like "ABC:DEF - Name". Text after " - " is dropped and
         * the rest is split on ':' into "ABC" and "DEF"; a suggestion without a colon makes
         * parts[1] throw. A new chart page is started and this one is finished, so Back does not
         * return here.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            String symbolName = (String)parent.getItemAtPosition(position);
            symbolName = symbolName.split(" - ")[0];
            String[] parts  = symbolName.split(":");
            String symbol = parts[0];
            String usLiveSymbol = parts[1];
            Intent i = new Intent(GraphPage.this,
                    GraphPage.class);
            i.putExtra("Symbol", symbol);
            i.putExtra("USLiveWeb", symbol);
            i.putExtra("IndicesName", "Search");
            startActivity(i);
            finish();
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            // Returning true keeps the search item from reaching the default handling; its own
            // listener has normally consumed the click already.
            if (itemId == R.id.search) {
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        /**
         * Removes pending refresh callbacks, so none runs while the activity is not in the
         * foreground.
         */
        @Override
        protected void onPause() {
            handler.removeCallbacks(refreshTask);
            super.onPause();
        }
        @Override
        protected void onResume() {
            super.onResume();
        }
        @Override
        protected void onStart() {
            super.onStart();
        }
        @Override
        protected void onStop() {
            super.onStop();
        }
    }
