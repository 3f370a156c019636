// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: no decoding and no picture. prepare opens the
// stream address over HTTP, then reports STATE_READY (3), or the failure, to the listeners on the
// main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
	private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean playWhenReady;
	private boolean released;

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
	}

	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	public void addListener(Player.EventListener listener) {
		listeners.add(listener);
	}

	public void prepare(HlsMediaSource source) {
		ExoPlaybackException failure = null;
		try {
			source.load();
		} catch (IOException e) {
			failure = new ExoPlaybackException(e);
		}
		final ExoPlaybackException error = failure;
		mainHandler.post(() -> {
			if (released) return;
			for (Player.EventListener listener : listeners) {
				if (error == null) listener.onPlayerStateChanged(playWhenReady, Player.STATE_READY);
				else listener.onPlayerError(error);
			}
		});
	}

	public void stop() {
	}

	public void release() {
		released = true;
		listeners.clear();
	}
}
