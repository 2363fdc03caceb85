/*
 * Shows a web page passed in the "myurl" extra inside a WebView, or a bundled asset page when no
 * network is found at start. onCreate wires two inner clients to the main WebView. The chrome
 * client drives the horizontal progress bar and opens pages' new-window requests as a second
 * WebView stacked over the main one in the root frame. The view client routes link taps into the
 * main WebView, or to the asset page when offline. The context field is set only at the end of
 * onCreate, and both clients and onBackPressed read it.
 */
package com.dornetia.live;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.canadastocks.markets.R;

import app.indices.NetworkUtils;

public class NewsDetails extends Activity {
	protected WebView mainWebView;
	/**
	 * Holds only the latest popup; each onCreateWindow call replaces it.
	 */
	private WebView popupWebView;
	private Context context;
	/**
	 * Parent frame that popups are added to on top of the main WebView and removed from on close.
	 */
	private FrameLayout rootFrame;
	private ProgressBar progressBar;
	private ImageButton backButton;

	@Override
	public void onBackPressed() {
		// A focused WebView with history steps back a page when online, and offline the screen
		// finishes. With no history, cache and history are wiped before the screen finishes.
		if (mainWebView.isFocused() && mainWebView.canGoBack()) {
			if (!NetworkUtils.isOnline(context)) {
				try {
					finish();
				}
				catch (ClassCastException e) {
				}
			}
			else {
				mainWebView.goBack();
			}
		} else {
			// The true argument also clears cached files on disk, not just the in-memory cache.
			mainWebView.clearCache(true);
			mainWebView.clearHistory();
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_details);
		mainWebView = (WebView) findViewById(R.id.webView1);

		Window window = getWindow();
		// Drawing system bar backgrounds with translucent status cleared lets the status bar color
		// below take effect; setStatusBarColor exists only from API 21.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
		}

		rootFrame = (FrameLayout) findViewById(R.id.webview_frame);
		backButton = (ImageButton) findViewById(R.id.imageButton1);
		// Finishes on any touch event, including the first press, and returns false so the event
		// still reaches the button.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				finish();
				return false;
			}
		});
		this.progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		// With multiple windows supported, a page's request for a new window reaches
		// NewsChromeClient.onCreateWindow instead of loading in place.
		mainWebView.getSettings().setSupportMultipleWindows(true);
		mainWebView.setWebViewClient(new NewsWebViewClient());
		mainWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mainWebView.setWebChromeClient(new NewsChromeClient());
		// No default is applied, so the URL comes only from the "myurl" extra.
		String webPage = getIntent().getStringExtra("myurl");
		if (NetworkUtils.isNetworkAvailable(this)) {
			mainWebView.loadUrl(webPage);
		} else {
			mainWebView.loadUrl("file:///android_asset/index.html");
		}
		this.context = getApplicationContext();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	private class NewsChromeClient extends WebChromeClient {

		/**
		 * Takes a popup that the page closes off the screen.
		 */
		public void onCloseWindow(WebView window) {
			// Removing the view from rootFrame uncovers whatever lies beneath it in the frame.
			rootFrame.removeView(window);
			window.destroy();
		}

		/**
		 * Builds a full-size WebView, adds it on top in rootFrame and hands it back through the
		 * WebViewTransport in resultMsg. sendToTarget delivers it, and returning true reports that
		 * a window was created.
		 */
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			popupWebView = new WebView(context);
			popupWebView.setVerticalScrollBarEnabled(false);
			popupWebView.setHorizontalScrollBarEnabled(false);
			popupWebView.setWebViewClient(new NewsWebViewClient());
			// The popup runs with JavaScript and password saving off. Because NewsWebViewClient
			// loads every link into mainWebView, a link tapped in the popup loads in the main view
			// beneath it.
			popupWebView.getSettings().setJavaScriptEnabled(false);
			popupWebView.getSettings().setSavePassword(false);
			popupWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			rootFrame.addView(popupWebView);
			((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
			resultMsg.sendToTarget();
			return true;
		}

		/**
		 * Called repeatedly with values from 0 to 100. The bar shows while a page loads and hides
		 * at 100.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);
			progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	private class NewsWebViewClient extends WebViewClient {
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		}

		/**
		 * Whichever view raised the event, the URL is loaded into mainWebView when online, or the
		 * asset page is loaded when offline. Both paths return false, which leaves the WebView
		 * free to go on with its own load.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (!NetworkUtils.isOnline(context)) {
					mainWebView.loadUrl("file:///android_asset/index.html");
					return false;
				}
				mainWebView.loadUrl(url);
				return false;
			} catch (NullPointerException e) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} catch (ActivityNotFoundException notFound) {
					notFound.printStackTrace();
				}
			}
			return true;
		}
	}
}
