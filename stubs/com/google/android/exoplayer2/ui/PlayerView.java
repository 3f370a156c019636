// Stand-in for ExoPlayer 2.9's PlayerView: a plain FrameLayout that keeps its player and resize
// mode; it draws no picture.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
	private SimpleExoPlayer player;
	private int resizeMode;

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayer(SimpleExoPlayer player) {
		this.player = player;
	}

	public void setResizeMode(int resizeMode) {
		this.resizeMode = resizeMode;
	}
}
