// Stand-in for ExoPlayer 2.9 (not served by Maven Central): only the members this app calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
	private ExoPlayerFactory() {
	}

	public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
		return new SimpleExoPlayer();
	}
}
