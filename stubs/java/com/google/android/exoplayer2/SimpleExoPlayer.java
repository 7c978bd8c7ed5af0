// Stand-in for ExoPlayer's SimpleExoPlayer (not served here): hands the playing on to
// android.media.MediaPlayer, the platform's player, and tells its listeners when the media ends.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenReady) mp.start();
                changed(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                changed(STATE_ENDED);
            }
        });
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        try {
            mediaPlayer.setDataSource(context, mediaSource.uri, mediaSource.headers);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failed setup is only logged in this stub, while ExoPlayer reports playback errors
            // to its listeners through onPlayerError.
            Log.e("ExoPlayer", "prepare failed: " + mediaSource.uri, e);
        }
    }

    /**
     * Listeners hear nothing here, unlike ExoPlayer, which calls onPlayerStateChanged whenever
     * playWhenReady changes.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) return;
        if (playWhenReady) mediaPlayer.start();
        else mediaPlayer.pause();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void release() {
        mediaPlayer.release();
    }

    private void changed(int state) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
