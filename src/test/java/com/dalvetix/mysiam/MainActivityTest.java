/*
 * Tests MainActivity under Robolectric: each test builds a fresh activity through launch, acts on
 * it, then reads the WebView's shadow to see the last URL handed to loadUrl or the back history.
 * The helpers link, launch, webView and request are shared by the tests to build view intents,
 * running activities, the WebView lookup and fake resource requests. Deep links arrive through
 * launch for the first intent and through controller.newIntent for later ones.
 */
package com.dalvetix.mysiam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dalvetix.MySiam.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * OTHER shares HOME's host, so the tests show that a same-host page is not taken over by the
     * client.
     */
    private static final String HOME = "https://www.app.fair.example";
    private static final String OTHER = "https://www.app.fair.example/plan";
    private static final String TICKET = "https://www.fair.example/e-ticket-17eme-edition/42";

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        // setup() runs create, start, resume and visible in order, so the first page load has
        // already happened when a test reads the shadow.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static WebView webView(ActivityController<MainActivity> controller) {
        return controller.get().findViewById(R.id.webView);
    }

    @Test
    public void openShowsHomePageEdgeToEdge() {
        MainActivity activity = launch(null).get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals("Retour MySiam", ((Button) activity.findViewById(R.id.btnRetourMySiam)).getText().toString());
        // The private window field is read by reflection; false means the activity asked the
        // window not to fit its content inside the system bars.
        assertFalse(ReflectionHelpers.<Boolean>getField(activity.getWindow(), "mDecorFitsSystemWindows"));
    }

    @Test
    public void phoneIsPortraitLargeScreenRotates() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launch(null).get().getRequestedOrientation());
        // The qualifier only affects activities built after it, so the first launch sees the
        // default screen and the second a large one.
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, launch(null).get().getRequestedOrientation());
    }

    @Test
    public void onlyETicketLinksAreLoadedByTheApp() {
        WebView webView = webView(launch(null));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false leaves loading to the WebView, and the shadow records no load, which is
        // why the last URL is still HOME below.
        assertFalse(client.shouldOverrideUrlLoading(webView, OTHER));
        assertFalse(client.shouldOverrideUrlLoading(webView, request(OTHER)));
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, TICKET));
        assertEquals(TICKET, shadowOf(webView).getLastLoadedUrl());
        // Both overloads are checked, and a query after the path still counts as a match and is
        // loaded as given.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(TICKET + "?q")));
        assertEquals(TICKET + "?q", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * The proxy answers every method with the Uri, so only getUrl() may be called; a method
     * returning another type would fail with a ClassCastException.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void buttonLoadsHomePageAgain() {
        ActivityController<MainActivity> controller = launch(null);
        webView(controller).loadUrl(OTHER);
        controller.get().findViewById(R.id.btnRetourMySiam).performClick();
        assertEquals(HOME, shadowOf(webView(controller)).getLastLoadedUrl());
    }

    @Test
    public void deepLinkLoadsHomeOnlyForItsSchemeAndHost() {
        // The scheme is spelled with a capital S and the host is home.
        ActivityController<MainActivity> controller = launch(link("e-Siam://home"));
        assertEquals(HOME, shadowOf(webView(controller)).getLastLoadedUrl());
        webView(controller).loadUrl(OTHER);
        // Neither a lowercase scheme nor another host reloads HOME, so the page stays OTHER;
        // matching is case-sensitive and checks the host.
        controller.newIntent(link("e-siam://home"));
        controller.newIntent(link("e-Siam://other"));
        assertEquals(OTHER, shadowOf(webView(controller)).getLastLoadedUrl());
        controller.newIntent(link("e-Siam://home"));
        assertEquals(HOME, shadowOf(webView(controller)).getLastLoadedUrl());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        ActivityController<MainActivity> controller = launch(null);
        // The shadow keeps history apart from loadUrl, so entries are pushed to give the back
        // button something to walk.
        shadowOf(webView(controller)).pushEntryToHistory(HOME);
        shadowOf(webView(controller)).pushEntryToHistory(OTHER);
        // The first back goes from OTHER to HOME; with no history left, the second finishes the
        // activity.
        controller.get().onBackPressed();
        assertEquals(HOME, webView(controller).getUrl());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
