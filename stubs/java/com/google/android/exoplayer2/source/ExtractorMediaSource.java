// Stand-in for ExoPlayer's ExtractorMediaSource (not served here): the uri to play and the request headers.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.Map;

public class ExtractorMediaSource {
    public final Uri uri;
    public final Map<String, String> headers;

    private ExtractorMediaSource(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
    }

    public static class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Holds just the uri and headers; ExoPlayer's source loads and extracts the media itself.
         */
        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory.headers());
        }
    }
}
