/*
 * Builds the app's main screen: a toolbar with a navigation drawer, a tab pager of five market
 * fragments, a search bar with stock suggestions, and a banner ad. Each onCreate also writes fixed
 * default settings to the MyPref store, counts launches in activity-private preferences to decide
 * whether to show a rate prompt, and shows a one-time overlay that closes when touched. Choosing a
 * search suggestion opens GraphPage with symbols parsed from the suggestion text. Drawer items
 * either switch pager tabs by index or open other screens and external pages. On each resume the
 * activity makes itself the static connection listener, so network changes appear as toasts.
 */
package com.dornetia.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.canadastocks.markets.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dornetia.live.network.ConnectionReceiver;

import app.indices.CryptoListFragment;
import app.indices.IndicesFragment;
import app.indices.LosersFragment;
import app.indices.MostActiveFragment;
import app.indices.QuoteItem;
import app.indices.TopGainersFragment;
import app.search.StockSuggestionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity acts as its own drawer, suggestion-list and connection listener; onItemSelected and
 * onNothingSelected are empty.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, ConnectionReceiver.ConnectionListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MenuItem searchMenuItem; //Menu item represents search button
    RelativeLayout searchLayout; //Search layout to show search bar
    Toolbar toolbar;
    ImageView searchBackButton, clearSearchButton;
    SharedPreferences preferences;
    WatchlistDbHelper watchlistStore;
    AdView adView, googleAdView;
    ArrayList<HashMap<String, String>> searchResults;
    AutoCompleteTextView searchInput; //Edit text where search term is entered
    /**
     * Holds the Thanks preference read in onCreate; the value "No", written by both Rate Now and
     * No Thanks, stops the rate prompt for good.
     */
    public String thanksStatus;
    /**
     * Holds the User preference read in onLaterClicked; it stays "0" until the first Later press
     * stores "1".
     */
    public String userFlag;
    int launchCount; //Keeps track of number of times user has started app
    private InterstitialAd interstitialAd = null;
    /**
     * Also serves as the default when count_key is missing. It is 0 at the first onCreate, so the
     * first launch stores 1. After onCreate it holds the stored count.
     */
    int appOpenCount = 0; //This keeps track of how many times app has opened

    //Dismisses the showcase dialog when its layout is touched
    private static boolean dismissDialogOnTouch(Dialog dialog, View v, MotionEvent event) {
        dialog.dismiss();
        // Returning false leaves the touch unconsumed; the dialog is already dismissed either way.
        return false;
    }

    //Dismisses the showcase dialog when its image is touched
    private static boolean dismissDialogOnTouchSecondary(Dialog dialog, View v, MotionEvent event) {
        dialog.dismiss();
        return false;
    }

    //This function hides Search edit text and shows toolbar when search back button is clicked
    private void closeSearch(View v) {
        searchLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    //Callback method when clear search button is clicked
    private void clearSearchText(View v) {
        searchInput.setText("");
    }

    //Callback method when Rate Now button is clicked
    private void onRateNowClicked(DialogInterface dialog, int which) {
        final String appName = getPackageName();//your application package name
        Uri parse = Uri.parse("market://details?id=" + appName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, parse);
        // Thanks is set to No before the store is opened, so the prompt never returns, even if no
        // app can open the listing.
        getPreferences(MODE_PRIVATE)
                .edit().putString("Thanks", "No")
                .commit();

        Toast.makeText(this, "Rate us 5 stars on app store if you enjoy using this app", Toast.LENGTH_SHORT).show();
        // If no app handles the market scheme, the exception is only logged and the toast is the
        // only feedback.
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }
    }

    //Callback method when No Thanks is clicked
    private void onNoThanksClicked(DialogInterface dialog, int which) {
        // This is the same flag that Rate Now writes, so declining also ends all future prompts.
        getPreferences(MODE_PRIVATE)
                .edit().putString("Thanks", "No")
                .commit();
        Toast.makeText(this, "Please Support to developer.", Toast.LENGTH_SHORT).show();
    }

    //Callback method when Later is Clicked
    private void onLaterClicked(DialogInterface dialog, int which) {
        userFlag = getPreferences(MODE_PRIVATE).getString("User", "0");

        // The first Later resets the stored launch count to 6 and stores User 1, so later ones
        // leave the count alone. The next onCreate raises it to 7, so the prompt returns on the
        // ninth launch after this, when the count reaches 15 again.
        if (userFlag.equals("0")) {
            appOpenCount = 6;
            getPreferences(MODE_PRIVATE)
                    .edit().putInt("count_key", appOpenCount)
                    .commit();
            getPreferences(MODE_PRIVATE)
                    .edit().putString("User", "1")
                    .commit();
        }
        appOpenCount = 6;
    }

    //Callback method on confirmation of exit dialog
    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.cancel();
        // Finishing sends the activity through onDestroy, which releases the banner ad.
        this.finish();
    }

    //Callback method on cancellation of exit dialog
    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void loadBannerAd() {
        // This same reference is destroyed and cleared in onDestroy.
        googleAdView = (AdView) findViewById(R.id.adViewGoogle);
        AdRequest adRequest = new AdRequest.Builder().build();
        googleAdView.loadAd(adRequest);
    }


    private void saveDefaultSettings() {
        // This runs on every onCreate and overwrites these keys in the MyPref file, so any earlier
        // values under them are replaced at each launch. MyPref is a separate store from
        // getPreferences(MODE_PRIVATE) and from the default preferences used for ShowCase.
        SharedPreferences app_preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putString("MostActive", "7");
        editor.putString("CryptoCurrency", "4");
        editor.putString("TopLoser", "7");
        editor.putString("TopGainer", "7");
        editor.putString("ETF", "60");
        editor.putString("TRENDING", "54");
        editor.commit();
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of these pages sets tab indexes 0 to 4, which onNavigationItemSelected jumps
        // to, so reordering the pages means changing those indexes as well.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new IndicesFragment(), "OverView");
        adapter.addFragment(new MostActiveFragment(), "Market Movers");
        adapter.addFragment(new TopGainersFragment(), "Top Gainer");
        adapter.addFragment(new LosersFragment(), "Top Loser");
        adapter.addFragment(new CryptoListFragment(), "CryptoCurrency");
        viewPager.setAdapter(adapter);
    }

    //This function asks the user to confirm leaving the app
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.ic_launcher_ca);
        builder.setMessage("Do you want to exit?");
        // The button roles are swapped: "Yes" is the negative button and exits, while "No" is the
        // positive button and only closes the dialog.
        builder.setNegativeButton("Yes", this::onExitConfirmed);
        builder.setPositiveButton("No", MainActivity::onExitCancelled);
        builder.show();
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        //If connection is not established from connection receiver then this method is called with
        //isConnected as false otherwise true
        String message;
        if (!isConnected) {
            message = "Network Connection Lost!";
        } else {
            message = "Network Connection Up!";
        }
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
    }

    //Use alert dialog to display Rate This app option to the user
    public void showRateDialog() {
        // Rate Now and No Thanks both set Thanks to No, and Later may move the launch count back.
        // Closing the dialog without a button changes nothing, so the launch-count rules in
        // onCreate apply again on the next launch.
        new AlertDialog.Builder(this)
                .setTitle("Please Rate " + getString(R.string.app_name) + " \uD83D\uDE0A")
                .setMessage("Please take a moment & rate us 5 stars on app store if you enjoy using this app")
                .setPositiveButton("Rate Now", this::onRateNowClicked)
                .setNegativeButton("No Thanks", this::onNoThanksClicked)
                .setNeutralButton("Later", this::onLaterClicked).create().show();

    }

    /**
     * This is the public entry to the exit confirmation; onBackPressed calls it when the drawer is
     * closed.
     */
    public void requestExit() {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, back closes it and the exit dialog is not shown.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            requestExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because the toolbar is looked up from it. The drawer toggle
        // later in onCreate needs the toolbar to be the support action bar.
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        saveDefaultSettings();
        MobileAds.initialize(this);

        Window window = getWindow();
        // Drawing system bar backgrounds and clearing translucency are both needed for
        // setStatusBarColor to take effect; that call exists only from API 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        loadBannerAd();
        searchResults = new ArrayList<HashMap<String, String>>();
        searchLayout = (RelativeLayout) findViewById(R.id.searchid);
        searchBackButton = (ImageView) findViewById(R.id.image_search_back);
        clearSearchButton = (ImageView) findViewById(R.id.clearSearch);
        watchlistStore = new WatchlistDbHelper(this);

        //Check how many times app has been opened in order to prompt user to rate the app
        launchCount = getPreferences(MODE_PRIVATE)
                .getInt("count_key", appOpenCount);
        launchCount = launchCount + 1;
        getPreferences(MODE_PRIVATE)
                .edit().putInt("count_key", launchCount)
                .commit();

        appOpenCount = getPreferences(MODE_PRIVATE).getInt("count_key", appOpenCount);
        thanksStatus = getPreferences(MODE_PRIVATE).getString("Thanks", "0");
        // The prompt appears in two cases: exactly at count 15, and on every launch from count 35
        // on, as long as Thanks is not No. Counts 16 to 34 show nothing.
        if (appOpenCount == 15 && !thanksStatus.equals("No")) {
            showRateDialog();
        }

        if (appOpenCount >= 35 && !thanksStatus.equals("No")) {
            showRateDialog();
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // ShowCase in the default preferences stays empty until the overlay has been shown, and
        // writing "y" right after showing it limits it to one display. Any exception while
        // building the overlay is logged, and onCreate carries on.
        try {
            String showcase = preferences.getString("ShowCase", "");
            if (showcase.equals("")) {
                // The translucent theme, transparent background and MATCH_PARENT size make the
                // overlay cover the whole screen above the main page.
                final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.mainpage_showcase);

                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                RelativeLayout rLayout = (RelativeLayout) dialog.findViewById(R.id.mainlayout);
                ImageView showcaseImage = (ImageView) dialog.findViewById(R.id.right);
                // Touching either the background layout or the image dismisses the overlay.
                rLayout.setOnTouchListener((v, event) -> dismissDialogOnTouch(dialog, v, event));
                showcaseImage.setOnTouchListener((v, event) -> dismissDialogOnTouchSecondary(dialog, v, event));
                dialog.show();
                preferences.edit().putString("ShowCase", "y").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the saved watchlist entries once, puts each query symbol into watchListStocks, and
        // appends each to watchList after a comma.
        List<QuoteItem> watchListItems = watchlistStore.getSymbols();
        String quotePrice, watchList;
        watchList = null;

        final int size = watchListItems.size();
        String watchListStocks[] = new String[size];
        for (int i = 0; i < size; i++) {
            watchListStocks[i] = watchListItems.get(i).getQuerySymbol();
            quotePrice = watchListStocks[i];
            watchList = watchList + "," + quotePrice;
        }

        searchBackButton.setOnClickListener(s -> closeSearch(s));

        // Threshold 1 makes suggestions appear after the first typed character. The adapter
        // receives the field's text as it stands at this point.
        searchInput = (AutoCompleteTextView) findViewById(R.id.edit_text_search);
        searchInput.setAdapter(new StockSuggestionAdapter(this, searchInput.getText().toString()));
        searchInput.setThreshold(1);
        // Clicks on a suggestion go to onItemClick; the item-selected callbacks do nothing.
        searchInput.setOnItemSelectedListener(this);
        searchInput.setOnItemClickListener(this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer, and syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        clearSearchButton.setOnClickListener(v -> clearSearchText(v));

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // openSearch returns true, so this listener consumes the click and onOptionsItemSelected
        // is not reached for the search item.
        searchMenuItem.setOnMenuItemClickListener(item -> openSearch(item));
        return true;
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so position i
     * in one always matches position i in the other. setupViewPager adds every page before setting
     * the adapter, and getCount reads the list size.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //Number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        //Title of the page at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        //Fragment shown at the given position
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and reset let this run safely when the ad view was never found or was
        // already released.
        if (googleAdView != null) {
            googleAdView.destroy();
            googleAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // The adapter's items must be Strings in the form A:B - description. The part before the
        // first " - " is split on colons: A is sent as USLiveWeb and B as Symbol. Example:
        // "AAA.X:AAA - Name" gives USLiveWeb "AAA.X" and Symbol "AAA". Text with no colon in that
        // part leaves tokens with one element, and reading tokens[1] then throws.
        String selection = (String) adapterView.getItemAtPosition(position);
        String[] tokens = selection.split(" - ")[0].split(":");
        String reutersSymbol = tokens[0];
        String symbol = tokens[1];


        Intent showIntradayGraph = new Intent(this, GraphPage.class);

        showIntradayGraph.putExtra("Symbol", symbol);
        showIntradayGraph.putExtra("USLiveWeb", reutersSymbol);
        showIntradayGraph.putExtra("IndicesName", "Search");
        startActivity(showIntradayGraph);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here
        int id = item.getItemId();

        // These indexes must match the page order in setupViewPager: 0 overview, 1 market movers,
        // 2 gainers, 3 losers, 4 crypto.
        if (id == R.id.gainner) {
            viewPager.setCurrentItem(2);
        } else if (id == R.id.TopStories) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.looser) {
            viewPager.setCurrentItem(3);
        } else if (id == R.id.MostActive) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.Crypto) {
            viewPager.setCurrentItem(4);
        } else if (id == R.id.liveWeb) {
            Intent a = new Intent(this, ShowWebView.class);
            startActivity(a);
        } else if (id == R.id.watchlist) {
            Intent a = new Intent(this, Watchlist.class);
            startActivity(a);
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi, I am using this app to track Canada Stocks .You should download it too. https://link.example/app");
            Intent intent = Intent.createChooser(sendIntent, "Share Via");
            startActivity(intent);
        } else if (id == R.id.nav_send) {
            try {
                // Tries a store app first; if no activity handles the market scheme, it opens the
                // web listing in a browser instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                Intent a = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(a);
            }
        } else if (id == R.id.app_policy) {
            // The privacy policy page opens in whatever app handles the web URL.
            Intent a = new Intent(Intent.ACTION_VIEW);
            a.setData(Uri.parse("https://www.tickerapp.example/privacy-policy/"));
            startActivity(a);
        }

        // Every branch, including ids not listed, ends by closing the drawer and returning true,
        // which shows the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    //This function shows the search bar and hides the toolbar when search button is clicked
    private boolean openSearch(MenuItem item) {
        // Requests focus and the keyboard, then swaps the toolbar for the search bar; closeSearch
        // undoes the visibility swap.
        showSoftKeyboard(searchInput);
        searchLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search) {
            // This only covers search clicks that reach this callback; the listener set in
            // onCreateOptionsMenu already handles them.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registering on every resume makes this activity the connection listener again if the
        // static field was changed while it was in the background.
        super.onResume();
        // register connection status listener
        AnalyticsApplication.getInstance().setConnectionListener(this);
    }

    //This function allows soft keyboard to be opened on search button click
    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view actually takes focus. SHOW_IMPLICIT marks the
        // request as not coming directly from the user, so the system may not show the keyboard.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
