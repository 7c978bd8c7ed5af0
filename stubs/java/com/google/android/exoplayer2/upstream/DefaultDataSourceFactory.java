// Stand-in for ExoPlayer's DefaultDataSourceFactory (not served here): the user agent sent with each request.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public class DefaultDataSourceFactory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    public Map<String, String> headers() {
        return Collections.singletonMap("User-Agent", userAgent);
    }
}
