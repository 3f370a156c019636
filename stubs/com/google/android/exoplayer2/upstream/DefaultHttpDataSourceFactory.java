// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory: opens an address over HTTP with the
// given user agent and timeouts, and fails on a response outside 2xx as the real data source does.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory {
	private final String userAgent;
	private final int connectTimeoutMillis;
	private final int readTimeoutMillis;

	public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
			int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
		this.userAgent = userAgent;
		this.connectTimeoutMillis = connectTimeoutMillis;
		this.readTimeoutMillis = readTimeoutMillis;
	}

	public void open(Uri uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
		connection.setRequestProperty("User-Agent", userAgent);
		connection.setConnectTimeout(connectTimeoutMillis);
		connection.setReadTimeout(readTimeoutMillis);
		try {
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) throw new IOException("Response code: " + code);
			connection.getInputStream().read();
		} finally {
			connection.disconnect();
		}
	}
}
