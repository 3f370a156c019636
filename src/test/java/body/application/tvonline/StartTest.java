/*
 * Checks startup and shared behaviour: the two pages, a first-start help shown only once,
 * long-press help, pausing on audio-focus loss and renewal of the banner request. message reads
 * the text of the dialog that the base class returns.
 */
package body.application.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.widget.TextView;

import body.application.tv.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {
	private String message() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void startBuildsBothPagesAndShowsTheFirstStartHelpOnce() {
		assertNotNull(MainActivity.recyclerView);
		assertNotNull(MainActivity.player);
		assertEquals(2, activity.viewPager.getAdapter().getCount());
		assertEquals(activity.getString(R.string.info_first), message());
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		restart();
		// Still one shown dialog after restart, so the first-start help is not shown again.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void longPressShowsTheHelpOfAButtonAndOfAnOptionsField() {
		view("FILTER").performLongClick();
		assertEquals(activity.getString(R.string.info_filter), message());

		click("SETTINGS");
		// The long press goes to a field inside the settings dialog, and the help replaces that
		// dialog.
		dialog().findViewById(R.id.recordFrame).performLongClick();
		assertEquals(activity.getString(R.string.info_record_frame), message());
	}

	@Test
	public void losingAudioFocusPausesPlayback() {
		play(0);
		assertTrue(MainActivity.player.isPlaying());
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// The app's own focus listener is called with AUDIOFOCUS_LOSS, as the system would call
		// it.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(MainActivity.player.isPlaying());
	}

	@Test
	public void bannerIsLoadedAtStartAndRenewedOnAUserAction() {
		AdView adView = activity.findViewById(R.id.adView);
		AdRequest first = adView.getLastRequest();
		assertNotNull(first);
		update();
		click("Next");
		// assertNotSame compares identity, so a new AdRequest must have reached loadAd, because
		// AdView keeps only the last one.
		assertNotSame(first, adView.getLastRequest());
	}
}
