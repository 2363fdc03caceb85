/*
 * Checks the two web screens, NewsDetails and ShowWebView, through Robolectric's WebView shadow.
 * It covers which URL each loads from its intent extra, offline or without the extra, and how the
 * back button, the close button and popup windows act. start() builds the intent, with no extra
 * when the key is null, and runs the activity to resumed. loaded() reads the last URL handed to
 * webView1.
 */
package com.dornetia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.canadastocks.markets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(AppTestRunner.class)
public class WebPagesTest {
    private static final String ARTICLE = "https://ca.finance.yahoo.com/news/aapl-services-revenue-record-4821.html";

    @Test
    public void newsPageLoadsTheLinkAndBackButtonCloses() {
        NewsDetails page = start(NewsDetails.class, "myurl", ARTICLE);
        assertEquals(ARTICLE, loaded(page));
        // The close button acts on a bare ACTION_DOWN touch; no click is needed to finish the
        // page.
        page.findViewById(R.id.imageButton1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void newsPageBackStepsThroughHistoryAndClosedPopupsGo() {
        NewsDetails page = start(NewsDetails.class, "myurl", ARTICLE);
        WebView web = page.findViewById(R.id.webView1);
        shadowOf(web).setCanGoBack(true);
        // Robolectric's WebView leaves requestFocus to a browser it lacks; on a device the page
        // holds the focus, as given here.
        ReflectionHelpers.callInstanceMethod(View.class, web, "handleFocusGainInternal",
                ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
        // With history and focus, back steps the WebView back once and the page stays open.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        FrameLayout frame = page.findViewById(R.id.webview_frame);
        int views = frame.getChildCount();
        // The message gets a target on the main looper, as a real window request carries one, and
        // a WebViewTransport to receive the new WebView.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = web.new WebViewTransport();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Accepting a popup adds its WebView as the frame's last child; closing that WebView
        // removes it again.
        assertTrue(chrome.onCreateWindow(web, false, true, message));
        assertEquals(views + 1, frame.getChildCount());
        chrome.onCloseWindow((WebView) frame.getChildAt(views));
        assertEquals(views, frame.getChildCount());
    }

    @Test
    public void newsPageOfflineShowsBundledPageAndBackWithoutHistoryFinishes() {
        goOffline();
        NewsDetails page = start(NewsDetails.class, "myurl", ARTICLE);
        // Offline, the bundled asset page is loaded in place of the link, and with no history back
        // finishes the page.
        assertEquals("file:///android_asset/index.html", loaded(page));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageLoadsTheGivenPage() {
        assertEquals(ARTICLE, loaded(start(ShowWebView.class, "NEWS_URL", ARTICLE)));
    }

    @Test
    public void webPageFallsBackToDefaultAndOfflineOnlyToasts() {
        assertEquals("https://www.investing.com/markets/united-states", loaded(start(ShowWebView.class, null, null)));
        goOffline();
        // Offline and without an extra, ShowWebView only shows a toast and loads no URL at all.
        ShowWebView offline = start(ShowWebView.class, null, null);
        assertEquals("Please Check Internet Connection !!", ShadowToast.getTextOfLatestToast());
        assertNull(loaded(offline));
    }

    private static <T extends Activity> T start(Class<T> type, String key, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key != null) {
            intent.putExtra(key, url);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, both screens take the offline path in the tests above.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
