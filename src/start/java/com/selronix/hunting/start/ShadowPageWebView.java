package com.selronix.hunting.start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's part: a page given as data (no network) loads at once, so the webview tells its client it finished.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // The client's finish callbacks run first, then the base shadow records the data; no
        // network is involved.
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
