/*
 * Tests the channel list against the stub list of four channels. Covered are: updating from the
 * server and keeping the list across restarts, keeping the old list when an update fails,
 * filtering by name and country, searching, starring favorites and reordering them by drag, the
 * details dialog on long press, and child mode. Rows and dialogs are reached through AppTestBase's
 * helpers, so each assertion sees the state after the main looper has drained.
 */
package body.application.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import body.application.tv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class ChannelListTest extends AppTestBase {
	@Test
	public void updateShowsTheListAndItSurvivesARestart() {
		update();
		assertEquals(4, MainActivity.recyclerView.getAdapter().getItemCount());
		assertEquals("News 24", rowName(0));
		assertEquals(Arrays.asList("", "Russia", "USA", "Ukraine"), Arrays.asList(MainActivity.countries));

		// After the restart, the list comes from channels.json in the files directory, with no new
		// download.
		restart();
		click("CHANNELS");
		assertEquals(4, MainActivity.recyclerView.getAdapter().getItemCount());
		assertEquals("Kids Cartoons", rowName(1));
	}

	@Test
	public void failedUpdateKeepsTheOldListAndShowsTheError() {
		update();
		// The second update points at a path the stub server lacks, so it answers 404.
		ChannelManager.driveUrl = base + "/missing.json";
		update();
		assertEquals("Response code: 404", ShadowToast.getTextOfLatestToast());
		assertEquals(4, MainActivity.channelStore.channels.size());
		assertEquals(4, MainActivity.recyclerView.getAdapter().getItemCount());
	}

	@Test
	public void filterByCountryAndNameAndWithNoMatch() {
		update();
		// Country index 2 is "USA" in the sorted choices "", Russia, USA, Ukraine; of the names
		// containing "news", only World News is from there.
		filter("news", 2);
		assertEquals(1, MainActivity.recyclerView.getAdapter().getItemCount());
		assertEquals("World News", rowName(0));

		// Index 1 is Russia, and no Russian channel name contains "sport", so the list is empty.
		filter("sport", 1);
		assertEquals(0, MainActivity.recyclerView.getAdapter().getItemCount());
	}

	private void filter(String name, int country) {
		click("FILTER");
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.filerName)).setText(name);
		((Spinner) dialog.findViewById(R.id.filerCountry)).setSelection(country);
		// Idling lets the spinner's selection event run before OK reads it.
		idle();
		dialog.findViewById(R.id.btnOk).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void searchByName() {
		update();
		click("SEARCH");
		// The search dialog's EditText was passed to setView, so it is the first child of the
		// AlertDialog's custom frame.
		AlertDialog dialog = (AlertDialog) dialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("ARENA");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, MainActivity.recyclerView.getAdapter().getItemCount());
		assertEquals("Sport Arena", rowName(0));
	}

	@Test
	public void starAddsAndRemovesAFavoriteAndDragReordersThem() {
		update();
		click("CHANNELS");
		// Stars rows 3 and 0, then row 2 twice, which adds and then removes it; two favorites
		// remain, in the order starred.
		row(3).findViewById(R.id.itemPref).performClick();
		row(0).findViewById(R.id.itemPref).performClick();
		row(2).findViewById(R.id.itemPref).performClick();
		row(2).findViewById(R.id.itemPref).performClick();
		assertEquals(2, MainActivity.channelStore.favorites.size());

		click("FAVORITE");
		assertTrue(MainActivity.showFavorites);
		// Favorites appear in the order they were added: World News, then News 24.
		assertEquals("World News", rowName(0));
		// Dragging the first row past the second row's bottom edge swaps them, and the end of the
		// drag saves the new order.
		drag(row(0), row(1).getBottom());
		assertEquals("News 24", rowName(0));
		assertEquals("1", ((TextView) row(1).findViewById(R.id.itemPosition)).getText().toString());

		// The swapped order is read back from favorites.json.
		restart();
		click("FAVORITE");
		assertEquals("News 24", rowName(0));
		assertEquals("World News", rowName(1));
	}

	/** A long press on the row, then a move down to y and a release. */
	private void drag(View row, float y) {
		long now = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f;
		float startY = row.getTop() + row.getHeight() / 2f;
		MainActivity.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, startY, 0));
		// Waiting past the long-press timeout starts the drag before any movement.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		for (int step = 1; step <= 4; step++) {
			// Four moves cover the distance in quarters; step 2, for example, sits halfway between
			// startY and y.
			MainActivity.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 600 + step * 20, MotionEvent.ACTION_MOVE, x, startY + (y - startY) * step / 4, 0));
			idle();
		}
		MainActivity.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, x, y, 0));
		// A second of idle lets the drop animation and its callbacks finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void longPressOnARowShowsItsDetails() {
		update();
		click("CHANNELS");
		// Row 2 is Sport Arena, whose fields the details dialog shows.
		row(2).performLongClick();
		Dialog dialog = dialog();
		assertEquals("Sport Arena", ((TextView) dialog.findViewById(R.id.informName)).getText().toString());
		assertEquals("Ukraine", ((TextView) dialog.findViewById(R.id.informCountry)).getText().toString());
		assertEquals("Ukrainian", ((TextView) dialog.findViewById(R.id.informLanguage)).getText().toString());
		assertEquals("Sport", ((TextView) dialog.findViewById(R.id.informGenre)).getText().toString());
	}

	@Test
	public void childModeShowsKidsChannelsAndRefusesTheRest() {
		update();
		click("SETTINGS");
		Dialog options = dialog();
		// Turning on child mode and pressing OK leaves only the Kids genre, here one channel.
		options.findViewById(R.id.rezhimRebinka).performClick();
		options.findViewById(R.id.btnOk).performClick();
		idle();
		assertTrue(MainActivity.childMode);
		assertEquals(1, MainActivity.recyclerView.getAdapter().getItemCount());
		assertEquals("Kids Cartoons", rowName(0));

		// Counting shown dialogs proves that filter, search and favorite open nothing, and the
		// star adds no favorite.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click("FILTER");
		click("SEARCH");
		click("FAVORITE");
		row(0).findViewById(R.id.itemPref).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(0, MainActivity.channelStore.favorites.size());
		assertEquals(1, MainActivity.recyclerView.getAdapter().getItemCount());
	}
}
