// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: no decoding and no picture. prepare opens the
// stream address over HTTP, then reports STATE_READY (3), or the failure and STATE_IDLE (1), to the
// listeners on the main looper; stop reports STATE_IDLE to them at once, as the real player does.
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
	private int state = Player.STATE_IDLE;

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
		state = Player.STATE_BUFFERING;
		mainHandler.post(() -> {
			if (released) return;
			if (error == null) {
				setState(Player.STATE_READY);
			} else {
				for (Player.EventListener listener : listeners) listener.onPlayerError(error);
				setState(Player.STATE_IDLE);
			}
		});
	}

	public void stop() {
		setState(Player.STATE_IDLE);
	}

	public void release() {
		released = true;
		listeners.clear();
	}

	private void setState(int newState) {
		if (released || state == newState) return;
		state = newState;
		for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
	}
}
