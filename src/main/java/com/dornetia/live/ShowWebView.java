/*
 * Loads a news page from the "NEWS_URL" extra, or a fixed default page when the extra is absent,
 * into a WebView below a banner ad. onCreate first requests the banner and colors the status bar.
 * It then installs ShowWebViewClient and loads the page only when NetworkUtils reports a network,
 * and otherwise shows a toast. applyConfig runs at the end either way. ShowWebViewClient keeps
 * link taps inside the WebView and hides the progress bar a fixed delay after a page finishes.
 */
package com.dornetia.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.canadastocks.markets.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import config.AppConfig;
import app.indices.NetworkUtils;

public class ShowWebView extends Activity {

	private static final String TAG = ShowWebView.class.getSimpleName();
	private WebView webView;
	private ProgressBar progressBar;
	int loadCount = 0;
	private InterstitialAd interstitialAd = null;

	public class ShowWebViewClient extends WebViewClient
	{

		public void onPageFinished(WebView webView, String url)
		{
			super.onPageFinished(webView, url);
			// Hide the progress bar a while after the page has finished loading
			new Handler().postDelayed(new Runnable() {
				public void run()
				{
					progressBar.setVisibility(View.GONE);
				}
			}, 6200L);
		}

		public void onPageStarted(WebView webview, String url, Bitmap favicon)
		{
			super.onPageStarted(webview, url, favicon);
		}

		/**
		 * Loads the URL in the same WebView and returns true, so navigation stays in place. The
		 * second line sets JavaScript on the webView field, not on the webview parameter.
		 */
		public boolean shouldOverrideUrlLoading(WebView webview, String url)
		{
			webview.loadUrl(url);
			webView.getSettings().setJavaScriptEnabled(true);
			return true;
		}
	}

	AdView adView;

	/**
	 * loadInterstitialAd runs when AppConfig.interstitialConfig is 0 or any value other than 1, 2
	 * or 3; for example 4 or -1 loads it and 2 does not. The log lines print fixed labels, then
	 * the native, native banner and medium values.
	 */
	private void applyConfig()
	{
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
		j = AppConfig.interstitialConfig;
		if(j == 0L)
			flag = true;
		else
			flag = false;
		if(flag)
		{
			loadInterstitialAd();
		} else
		{
			if(!(j == 1L || j == 2L || j == 3L))
			{
				loadInterstitialAd();
			}
		}
		Log.d(TAG, "CONFIG_BANNER: banner");
		Log.d(TAG, "CONFIG_INTERSTIAL: interstitial");
		Log.d(TAG, "CONFIG_NATIVE_VALUE: " + AppConfig.nativeValue);
		Log.d(TAG, "CONFIG_NATIVE_BANNER_VALUE: " + AppConfig.nativeBannerValue);
		Log.d(TAG, "CONFIG_MEDIUM_VALUE: " + AppConfig.mediumValue);
	}

	private void loadInterstitialAd()
	{
	}

	/**
	 * Steps back through WebView history first; only when none is left does back leave the screen.
	 */
	public void onBackPressed()
	{
		if(webView.canGoBack())
		{
			webView.goBack();
		} else
		{
			super.onBackPressed();
			finish();
		}
	}

	public void onCreate(Bundle bundle)
	{
		String url = null;
		super.onCreate(bundle);
		setContentView(R.layout.show_web_view);
		Bundle extras = getIntent().getExtras();
		// Without extras, url stays null and the fixed default page is loaded below.
		if(extras != null)
		{
			url = extras.getString("NEWS_URL");
		}
		// The banner is requested before the network check, so it is requested offline too.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView = (AdView)findViewById(R.id.adViewGoogle);
		adView.loadAd(adRequest);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#4c6d97"));
		}
		webView = (WebView)findViewById(R.id.webView1);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		// Offline, no client is set and nothing is loaded; only the toast shows, and applyConfig
		// still runs.
		if(NetworkUtils.isNetworkAvailable(this))
		{
			webView.setWebViewClient(new ShowWebViewClient());
			if(url != null)
				webView.loadUrl(url);
			else
			{
				webView.loadUrl("https://www.investing.com/markets/united-states");
			}
			webView.getSettings().setJavaScriptEnabled(true);
		} else
		{
			Toast.makeText(this, "Please Check Internet Connection !!", Toast.LENGTH_SHORT).show();
		}
		applyConfig();
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}
}
