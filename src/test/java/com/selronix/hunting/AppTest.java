/*
 * Runs each subclass test against a freshly launched app. Start.launch runs before each test and
 * Start.stop after it, and the main activity and the page bridge are kept in fields in between.
 * The three device shadows named in @Config are installed for every test.
 */
package com.selronix.hunting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selronix.hunting.start.ShadowMediaDrm;
import com.selronix.hunting.start.ShadowPageWebView;
import com.selronix.hunting.start.ShadowPrintService;
import com.selronix.hunting.start.Start;
import com.selronix.hunting.util.WebViewInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each test starts the app as the start command does (Start.launch) and drives it as the page and the device would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaDrm.class, ShadowPrintService.class, ShadowPageWebView.class})
public abstract class AppTest {
    protected MainActivity main;
    protected WebViewInterface bridge;

    // Start.launch has to run first, because main and bridge are only taken from Start after the
    // app is up.
    @Before
    public void launch() throws Exception {
        Start.launch();
        main = Start.main();
        bridge = Start.bridge();
    }

    @After
    public void stop() {
        Start.stop();
    }

    // Returns the last URL the webview loaded, which is how tests see the javascript: callbacks
    // sent to the page.
    protected static String url(WebView webview) {
        return shadowOf(webview).getLastLoadedUrl();
    }

    // Takes the next activity intent started in the application, and each call consumes one.
    protected static Intent next_activity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
