// Stand-in for ExoPlayer 2.9's HlsMediaSource: an address and the factory that opens it; the
// playlist is not parsed.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;

public final class HlsMediaSource {
	private final DefaultHttpDataSourceFactory dataSourceFactory;
	private final Uri uri;

	private HlsMediaSource(DefaultHttpDataSourceFactory dataSourceFactory, Uri uri) {
		this.dataSourceFactory = dataSourceFactory;
		this.uri = uri;
	}

	public void load() throws IOException {
		dataSourceFactory.open(uri);
	}

	public static final class Factory {
		private final DefaultHttpDataSourceFactory dataSourceFactory;

		public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		public HlsMediaSource createMediaSource(Uri uri) {
			return new HlsMediaSource(dataSourceFactory, uri);
		}
	}
}
