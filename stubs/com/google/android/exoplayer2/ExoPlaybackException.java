// Stand-in for ExoPlayer 2.9's ExoPlaybackException: carries the failure's message.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
	ExoPlaybackException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
