package body.application.tvonline;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus for playback and pauses a playing channel when another app takes it.
 */
class MediaInterruptHandler implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;

	MediaInterruptHandler(MainActivity activity) {
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Every AUDIOFOCUS_LOSS kind is negative.
		if (focusChange < 0 && MainActivity.player != null && MainActivity.player.isPlaying()) {
			MainActivity.player.togglePlayPause();
		}
	}

	void release() {
		audioManager.abandonAudioFocus(this);
	}
}
