// Stand-in for ExoPlayer 2.9's TransferListener: only a parameter type here.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
