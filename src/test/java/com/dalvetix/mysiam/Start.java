/*
 * Runs MainActivity once, starting from the package's launcher intent or a view intent built from
 * the link system property, and prints the loaded page and the button label.
 */
package com.dalvetix.mysiam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;

import com.dalvetix.MySiam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start: Robolectric hosts MainActivity as Android would, from the launcher or from -Dlink=<uri>.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        Intent intent = link == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Nothing is asserted; this test only reports the results, so it passes whatever page
        // loads.
        System.out.println(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println(((Button) activity.findViewById(R.id.btnRetourMySiam)).getText());
    }
}
