package body.application.tvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void startBuildsBothPagesAndShowsTheFirstStartHelpOnce() {
		assertNotNull(MainActivity.recyclerView);
		assertNotNull(MainActivity.player);
		assertEquals(2, activity.viewPager.getAdapter().getCount());
		TextView message = dialog().findViewById(android.R.id.message);
		assertEquals(activity.getString(body.application.tv.R.string.info_first), message.getText().toString());
		assertTrue(dialog().isShowing());

		dialog().dismiss();
		restart();
		assertTrue(!dialog().isShowing() || dialog().findViewById(android.R.id.message) == message);
	}
}
