// Stand-in for ExoPlayer 2.9's Player: the listener and the states the stand-in reports.
package com.google.android.exoplayer2;

public interface Player {
	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;

	interface EventListener {
		default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		}

		default void onPlayerError(ExoPlaybackException error) {
		}
	}
}
