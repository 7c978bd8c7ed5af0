// Stand-in for ExoPlayer's Player (not served here): the states and the listener ExoVideoPlayerActivity uses.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
