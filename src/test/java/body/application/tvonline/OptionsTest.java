/*
 * Tests the options dialog. OK stores the choices in preferences and applies them to the window,
 * and they return after a restart. The volume and brightness boxes exclude each other. An empty
 * frame rate blocks OK, so nothing is stored or applied. Child mode hides options until a long
 * press on Cancel, and back then stays in the app.
 */
package body.application.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import body.application.tv.R;

import org.junit.Test;

public class OptionsTest extends AppTestBase {
	private Dialog options() {
		click("SETTINGS");
		return dialog();
	}

	private void ok(Dialog options) {
		options.findViewById(R.id.btnOk).performClick();
		idle();
	}

	@Test
	public void okSavesAndAppliesTheOptionsWhichComeBackAfterARestart() {
		Dialog options = options();
		// Each click flips a checkbox; after OK, the orientation follows the sensor,
		// keep-screen-on is cleared and fullscreen is set.
		options.findViewById(R.id.avtoRotate).performClick();
		options.findViewById(R.id.screenTimeOut).performClick();
		options.findViewById(R.id.hideStatusbar).performClick();
		((EditText) options.findViewById(R.id.recordWidth)).setText("640");
		((EditText) options.findViewById(R.id.recordHeight)).setText("360");
		((EditText) options.findViewById(R.id.recordFrame)).setText("30");
		ok(options);
		assertFalse(options.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The new activity reloads the "options" preferences, so the orientation and the dialog's
		// fields match what was saved.
		restart();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		options = options();
		assertTrue(((CheckBox) options.findViewById(R.id.hideStatusbar)).isChecked());
		assertEquals("640", ((EditText) options.findViewById(R.id.recordWidth)).getText().toString());
		assertEquals("30", ((EditText) options.findViewById(R.id.recordFrame)).getText().toString());
	}

	@Test
	public void volumeAndBrightnessBoxesExcludeEachOther() {
		Dialog options = options();
		CheckBox volume = options.findViewById(R.id.controlVolume);
		CheckBox light = options.findViewById(R.id.controlLight);
		// Checking one box unchecks the other, so at most one is on after each click.
		volume.performClick();
		assertFalse(light.isChecked());
		light.performClick();
		assertFalse(volume.isChecked());
	}

	@Test
	public void aNonNumericFrameKeepsTheDialogOpenAndStoresNothing() {
		Dialog options = options();
		options.findViewById(R.id.hideStatusbar).performClick();
		options.findViewById(R.id.rezhimRebinka).performClick();
		((EditText) options.findViewById(R.id.recordFrame)).setText("");
		ok(options);
		assertTrue(options.isShowing());
		// Nothing from this attempt reaches the preferences or the window, including the checked
		// status bar box.
		assertFalse(activity.getSharedPreferences("options", 0).getBoolean("hideStatusbar", false));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Child mode is not in force either: back still leaves.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void childModeHidesOptionsUntilALongPressOnCancelAndIgnoresBack() {
		// Plays first, so there is a player whose state the end of the test checks.
		play(0);
		Dialog options = options();
		options.findViewById(R.id.rezhimRebinka).performClick();
		ok(options);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		options = options();
		View update = options.findViewById(R.id.btnUpdate);
		assertEquals(View.GONE, update.getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.layoutPRO).getVisibility());
		// A long press on Cancel brings back the hidden controls, including the child mode box
		// itself.
		options.findViewById(R.id.btnCancel).performLongClick();
		assertEquals(View.VISIBLE, update.getVisibility());
		assertEquals(View.VISIBLE, options.findViewById(R.id.rezhimRebinka).getVisibility());

		// Closing the app in child mode still releases the player.
		controller.pause().stop().destroy();
		assertFalse(MainActivity.player.isPlaying());
	}
}
