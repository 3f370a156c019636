/*
 * Tests the player page with the stub server. Covered are: tapping a row to play it, next and
 * previous wrapping, a failing stream showing its error, play and pause from the button and from
 * taps, fullscreen and resize modes, the programme dialog, social links, swipes for brightness and
 * volume, picture-in-picture, rotation and back handling. AppTestBase's request log counts server
 * hits, so tests can tell how often a stream was opened.
 */
package body.application.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import body.application.tv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTestBase {
	@Test
	public void tapOnARowPlaysItOnThePlayerPage() {
		play(1);
		// Page 1 of the view pager is the player page, and row 1 is Kids Cartoons.
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals("Kids Cartoons", MainActivity.player.mediaItem.name);
		assertTrue(MainActivity.player.isPlaying());
		assertEquals(View.VISIBLE, MainActivity.videoView.getVisibility());
	}

	@Test
	public void withOpenInAppOffTheStreamGoesToAnotherApp() {
		click("SETTINGS");
		Dialog options = dialog();
		options.findViewById(R.id.openInApp).performClick();
		options.findViewById(R.id.btnOk).performClick();
		play(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The stub's localhost:8000 address was rewritten to the test server, hence base.
		assertEquals(base + "/stream.m3u8", intent.getDataString());
		assertEquals("video/*", intent.getType());
		assertFalse(MainActivity.player.isPlaying());
	}

	@Test
	public void aStreamThatFailsShowsTheErrorAndLeavesNoPlayer() {
		update();
		// Pointing the first channel at a path the server lacks makes the open fail with 404.
		MainActivity.channelStore.channels.get(0).streamUrl = base + "/missing.m3u8";
		click("CHANNELS");
		int opened = requests("/missing.m3u8");
		row(0).performClick();
		idle();
		assertEquals("Response code: 404", ShadowToast.getTextOfLatestToast());
		// The failing stream is requested exactly once: the count before the tap plus one.
		assertEquals(opened + 1, requests("/missing.m3u8"));
		assertFalse(MainActivity.player.isPlaying());
		assertEquals(View.GONE, MainActivity.videoView.getVisibility());
	}

	@Test
	public void nextAndPreviousWrapAtBothEnds() {
		update();
		click("CHANNELS");
		// With no current channel, Previous wraps to the last row, World News, and Next from there
		// wraps to the first, News 24; the next two Previous steps give World News and then Sport
		// Arena.
		int opened = requests("/stream.m3u8");
		click("Previous");
		assertEquals("World News", MainActivity.player.mediaItem.name);
		click("Next");
		assertEquals("News 24", MainActivity.player.mediaItem.name);
		click("Previous");
		assertEquals("World News", MainActivity.player.mediaItem.name);
		click("Previous");
		assertEquals("Sport Arena", MainActivity.player.mediaItem.name);
		// Each switch opens its stream once, and stopping the old player restarts nothing.
		assertEquals(opened + 4, requests("/stream.m3u8"));
	}

	@Test
	public void playPauseButtonAndTapsOnTheVideo() {
		play(0);
		ImageButton button = activity.findViewById(R.id.btnPlayPause);
		// Each press toggles playback and swaps the icon between play and pause.
		button.performClick();
		assertFalse(MainActivity.player.isPlaying());
		assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertTrue(MainActivity.player.isPlaying());
		assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

		// The first tap on the video hides both bars; the second tap pauses playback.
		tap();
		assertEquals(View.GONE, PlayerController.topBar.getVisibility());
		assertEquals(View.GONE, PlayerController.bottomBar.getVisibility());
		tap();
		assertFalse(MainActivity.player.isPlaying());
	}

	private void tap() {
		long now = SystemClock.uptimeMillis();
		MainActivity.videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		MainActivity.videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void fullscreenOnAndBackLeavesIt() {
		play(0);
		View container = activity.findViewById(R.id.frameLayout);
		View page = (View) container.getParent();
		// Fullscreen moves the video container out of its page into a dialog; back on the dialog
		// returns it to the same parent and closes the dialog.
		click("FULLSCREEN");
		assertNotSame(page, container.getParent());
		Dialog fullscreen = dialog();
		assertTrue(fullscreen.isShowing());
		fullscreen.onBackPressed();
		assertSame(page, container.getParent());
		assertFalse(fullscreen.isShowing());
	}

	@Test
	public void resizeCyclesThroughTheFiveModes() {
		play(0);
		// The mode starts at 0 and each press steps to the next one, wrapping from 4 to 0.
		int[] modes = {1, 2, 3, 4, 0, 1};
		for (int mode : modes) {
			click("RESIZE");
			assertEquals(mode, MainActivity.player.resizeMode);
		}
	}

	@Test
	public void programmeDialogLoadsThePlayingChannelsAddress() {
		// With nothing playing, PROGRAMM opens no dialog; after row 2 plays, its programme address
		// is loaded.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click("PROGRAMM");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		play(2);
		click("PROGRAMM");
		WebView webView = dialog().findViewById(R.id.webView);
		assertEquals(base + "/program.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void socialButtonsOpenTheirPages() {
		// Each key's button opens a view intent for the address AppInfo gives that key.
		for (String key : new String[]{"VK", "FACEBOOK", "INSTAGRAM", "YOUTUBE"}) {
			click(key);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(AppInfo.getSocialUrl(key), intent.getDataString());
		}
	}

	@Test
	public void verticalSwipeChangesBrightnessOrVolume() {
		play(0);
		// A 100 px rise in brightness mode sets the window brightness to the value the test
		// computes, within 0.001.
		swipe(300, 200);
		assertEquals(100 / 270f - 1 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);

		click("SETTINGS");
		Dialog options = dialog();
		options.findViewById(R.id.controlVolume).performClick();
		options.findViewById(R.id.btnOk).performClick();
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// In volume mode, starting from volume 6, a 10 px rise gives 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		swipe(210, 200);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** A move straight up from fromY to toY. */
	private void swipe(float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		// One MOVE carries a batched sample: its history starts at fromY and its current position
		// is toY; no UP is sent.
		MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, fromY, 0);
		move.addBatch(now + 10, 100, toY, 1, 1, 0);
		MainActivity.videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		MainActivity.videoView.dispatchTouchEvent(move);
	}

	@Test
	public void leavingWhilePlayingEntersPictureInPicture() {
		play(0);
		// Leaving from the menu page while playing switches back to the player page and enters
		// picture-in-picture.
		activity.viewPager.setCurrentItem(0);
		controller.userLeaving();
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertTrue(activity.isInPictureInPictureMode());

		// Entering picture-in-picture hides the top bar and the ad; leaving it pauses playback and
		// shows the bottom bar and the ad again.
		activity.onPictureInPictureModeChanged(true, new Configuration());
		assertEquals(View.GONE, PlayerController.topBar.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		activity.onPictureInPictureModeChanged(false, new Configuration());
		assertFalse(MainActivity.player.isPlaying());
		assertEquals(View.VISIBLE, PlayerController.bottomBar.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void rotationSwapsThePageBackgrounds() {
		// The same Configuration object is changed and sent twice, landscape then portrait, and
		// each change swaps the page backgrounds.
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertEquals(R.drawable.ic_player_back_1_horizont, shadowOf(MainActivity.background1Layout.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ic_player_back_2_horizont, shadowOf(MainActivity.background2Layout.getBackground()).getCreatedFromResId());
		landscape.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(landscape);
		assertEquals(R.drawable.ic_player_back_1, shadowOf(MainActivity.background1Layout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backGoesFromThePlayerToTheMenu() {
		play(0);
		// The first back returns from the player to the menu page; only the second back finishes
		// the activity.
		activity.onBackPressed();
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
