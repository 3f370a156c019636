package body.application.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.TextView;

import body.application.tv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Runs under the application id body.application.tvpro (the build's pro-edition execution). */
public class ProEditionTest extends AppTestBase {
	private Intent askConsent() {
		play(0);
		click("RECORD");
		ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(123, consent.requestCode);
		return consent.intent;
	}

	@Test
	public void recordAsksConsentThenRecordsUntilTheNextTap() throws Exception {
		assertEquals("body.application.tvpro", activity.getPackageName());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();

		shadowOf(activity).receiveResult(askConsent(), Activity.RESULT_OK, new Intent());
		assertTrue(activity.screenRecorder.isRecording());
		Field recorder = ScreenRecorder.class.getDeclaredField("mediaRecorder");
		recorder.setAccessible(true);
		String path = shadowOf((MediaRecorder) recorder.get(activity.screenRecorder)).getOutputPath();
		assertTrue(path, path.matches(".*/Movies/Recordings/rec_[-0-9_]+\\.mp4"));

		click("RECORD");
		assertFalse(activity.screenRecorder.isRecording());
		assertEquals(activity.getString(R.string.record_stop), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutConsentTheBlockMessageShows() {
		shadowOf(activity).receiveResult(askConsent(), Activity.RESULT_CANCELED, null);
		assertFalse(activity.screenRecorder.isRecording());
		assertEquals(activity.getString(R.string.record_block_screen),
				((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
	}
}
