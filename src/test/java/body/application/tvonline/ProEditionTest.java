/*
 * Checks the screen recording of the pro build under Robolectric. askConsent grants audio
 * permission, mounts storage, starts playback, taps RECORD and expects a consent request with code
 * 123. Each test then returns that request's result through receiveResult; on approval, the data
 * is a fake projection token. The DeviceMediaRecorder shadow, set for the whole class by @Config,
 * makes recording fail as it would on a device. displays reads the display count, where 2 means a
 * virtual display exists and 1 means it is gone.
 */
package body.application.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Environment;
import android.widget.TextView;

import body.application.tv.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** Runs under the application id body.application.tvpro (the build's pro-edition execution). */
@Config(shadows = ProEditionTest.DeviceMediaRecorder.class)
public class ProEditionTest extends AppTestBase {
	/**
	 * MediaRecorder as on a device: prepare opens the output file, and stop fails on a recorder
	 * that got no frame, which here none does.
	 */
	@Implements(MediaRecorder.class)
	public static class DeviceMediaRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void prepare() {
			try {
				// Opening with "rw" creates the output file, so a missing or non-folder parent
				// makes prepare throw IllegalStateException before the shadow records the prepare.
				new RandomAccessFile(getOutputPath(), "rw").close();
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			super.prepare();
		}

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			// The throw comes after super.stop, so the recorder is already stopped; the first test
			// still expects the stop toast and recording off, so the app has to survive this
			// failure.
			throw new RuntimeException("stop failed.");
		}
	}

	private Intent askConsent() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
		play(0);
		click("RECORD");
		ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(123, consent.requestCode);
		return consent.intent;
	}

	/** What the system's consent dialog returns on approval: the projection's token. */
	private Intent approval() {
		// applyVirtualDisplayFlags hands its flags back unchanged, every boolean method answers
		// true and every other method answers null.
		IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
						method.getName().equals("applyVirtualDisplayFlags") ? args[0]
								: method.getReturnType() == boolean.class ? (Object) true : null);
		Binder token = new Binder();
		// attachInterface makes queryLocalInterface with this descriptor return the proxy, so
		// IMediaProjection.Stub.asInterface gets it without any IPC.
		token.attachInterface(projection, "android.media.projection.IMediaProjection");
		// MediaProjectionManager.getMediaProjection reads the token from this extra.
		return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
	}

	private int displays() {
		return activity.getSystemService(DisplayManager.class).getDisplays().length;
	}

	@Test
	public void recordAsksConsentThenRecordsUntilTheNextTap() throws Exception {
		assertEquals("body.application.tvpro", activity.getPackageName());
		shadowOf(activity).receiveResult(askConsent(), Activity.RESULT_OK, approval());
		assertTrue(activity.screenRecorder.isRecording());
		// The default display plus the virtual display that the projection feeds.
		assertEquals(2, displays());
		// The private mediaRecorder field is read reflectively to reach its shadow's output path.
		Field recorder = ScreenRecorder.class.getDeclaredField("mediaRecorder");
		recorder.setAccessible(true);
		String path = shadowOf((MediaRecorder) recorder.get(activity.screenRecorder)).getOutputPath();
		// After rec_, only digits, hyphens and underscores may appear before .mp4.
		assertTrue(path, path.matches(".*/Movies/Recordings/rec_[-0-9_]+\\.mp4"));

		click("RECORD");
		assertFalse(activity.screenRecorder.isRecording());
		assertEquals(activity.getString(R.string.record_stop), ShadowToast.getTextOfLatestToast());
		assertEquals(1, displays());
	}

	@Test
	public void aRecorderThatCannotBePreparedShowsWhyAndRecordsNothing() throws Exception {
		Intent consent = askConsent();
		// A plain file named Recordings takes the folder's place, so the shadow's prepare fails on
		// the output path inside it.
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Recordings").createNewFile();
		shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, approval());
		assertFalse(activity.screenRecorder.isRecording());
		// The toast must carry the failing path, taken from the exception message.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Recordings/rec_"));
		assertEquals(1, displays());
	}

	@Test
	public void withoutConsentTheBlockMessageShows() {
		// A refusal returns RESULT_CANCELED with no data.
		shadowOf(activity).receiveResult(askConsent(), Activity.RESULT_CANCELED, null);
		assertFalse(activity.screenRecorder.isRecording());
		assertEquals(activity.getString(R.string.record_block_screen),
				((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
	}
}
