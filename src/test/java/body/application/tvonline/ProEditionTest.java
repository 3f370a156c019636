package body.application.tvonline;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProEditionTest extends AppTestBase {
	@Test
	public void pro() {
		System.out.println("PKG " + activity.getPackageName() + " " + MainActivity.isPro + " " + activity.screenRecorder);
		assertTrue(MainActivity.isPro);
	}
}
