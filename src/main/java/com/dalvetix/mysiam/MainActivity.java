/*
 * Hosts one full-screen WebView that shows a web app's start page, with JavaScript, DOM storage
 * and cookies enabled. onCreate builds the view, fixes phones to portrait, wires a button that
 * reloads the start page, and then checks the launching intent for a deep link. onNewIntent
 * repeats that check for later intents. The shared webView field must be set by onCreate before
 * the deep-link handler or back handling can use it.
 */
package com.dalvetix.mysiam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.core.view.WindowCompat;

import com.dalvetix.MySiam.R;

public class MainActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Lets the content draw behind the system bars instead of being inset by the window.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);


        // Only screens classed large or bigger keep free rotation; smaller ones are held in
        // portrait.
        if (!isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView); // Initialize WebView here
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);

        // Newer Android versions call the WebResourceRequest overload and older ones call the
        // String overload, so both apply the same check. Returning true after loadUrl replaces the
        // view's own navigation with that explicit load, while false lets the WebView load the
        // link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Check if the URL matches the desired URL
                String url = request.getUrl().toString();
                if (url.contains("https://www.fair.example/e-ticket-17eme-edition/")) {
                    // Load the URL inside the WebView
                    view.loadUrl(url);
                    return true; // Indicate that the URL has been handled
                }
                return false; // Continue loading other URLs
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Check if the URL matches the desired URL
                if (url.contains("https://www.fair.example/e-ticket-17eme-edition/")) {
                    // Load the URL inside the WebView
                    view.loadUrl(url);
                    return true; // Indicate that the URL has been handled
                }
                return false; // Continue loading other URLs
            }
        });


        webView.loadUrl("https://www.app.fair.example");

        Button btnRetour = findViewById(R.id.btnRetourMySiam);
        btnRetour.setOnClickListener(v -> {
            webView.loadUrl("https://www.app.fair.example");
        });
        // Runs after webView is assigned, so a deep link can trigger a reload.
        handleAppLaunchFromDeepLink(getIntent());

    }

    private boolean isTabletDevice() {


        // Keeps only the size bits of screenLayout: a normal screen (2) is below
        // SCREENLAYOUT_SIZE_LARGE (3) and gives false, while xlarge (4) gives true.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }
    private boolean handleUrlLoading(WebView view, String url) {
        if (url.contains("https://www.fair.example/e-ticket-17eme-edition/")) {
            // Load URL in the third-party app
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAppLaunchFromDeepLink(intent);
    }

    private void handleAppLaunchFromDeepLink(Intent intent) {

        Uri data = intent.getData();
        // A launch without a URI, such as a start from the launcher, does nothing here; the scheme
        // and host checks are case-sensitive.
        if (data != null && "e-Siam".equals(data.getScheme()) && "home".equals(data.getHost())) {
            if (webView != null) {
                webView.loadUrl("https://www.app.fair.example");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history, and only when none is left does the
        // activity handle it.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
