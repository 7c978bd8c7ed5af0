// Stand-in for ExoPlayer's DefaultTrackSelector (not served here): MediaPlayer picks the tracks itself.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
