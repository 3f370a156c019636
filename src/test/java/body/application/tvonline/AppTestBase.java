/*
 * Base for the activity tests. A JDK HttpServer on a free local port serves files from stubs/.
 * Before each test, ChannelManager.driveUrl is pointed at that server's channels.json and a fresh
 * MainActivity is launched. The helpers find views by content-description key or text, click them,
 * and then drain the main looper, so posted work has run before a test asserts. Statics shared
 * with the activity persist between launches, so some are reset first.
 */
package body.application.tvonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import body.application.tv.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts MainActivity as a user does, with the Drive address pointed at a local server that serves
 * stubs/ (its "localhost:8000" addresses rewritten to the server's own).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static HttpServer server;
	static String base;
	/** The path of every request the server got. */
	static final List<String> requests = new CopyOnWriteArrayList<>();
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base records the chosen one for building URLs.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			// The request path is resolved under stubs/, so /channels.json serves
			// stubs/channels.json.
			File file = new File("stubs", exchange.getRequestURI().getPath());
			// Stub text naming localhost:8000 is rewritten to this server's port, so stream and
			// programme addresses inside the list reach the same server.
			byte[] body = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
					.replace("localhost:8000", "localhost:" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8) : new byte[0];
			// A missing file gets 404, and a length of -1 tells HttpServer that no body follows;
			// an empty file is handled the same way.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void startApp() {
		// These statics outlive an activity instance, so each test resets them before launching.
		MainActivity.showFavorites = false;
		MainActivity.currentIndex = -1;
		ChannelManager.driveUrl = base + "/channels.json";
		launch();
	}

	void launch() {
		// setup() takes the activity through create, start, resume and visible, as a user launch
		// does.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	void restart() {
		// Destroying and launching again keeps the files directory and preferences, so restart
		// checks what was stored.
		controller.pause().stop().destroy();
		launch();
	}

	static int requests(String path) {
		return Collections.frequency(requests, path);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view whose content description (an AppInfo key) or text is the given one. */
	View view(String keyOrText) {
		ArrayList<View> found = new ArrayList<>();
		View root = activity.getWindow().getDecorView();
		root.findViewsWithText(found, keyOrText, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Content descriptions are tried first and visible text only when none match; get(0)
		// throws when neither search finds a view.
		if (found.isEmpty()) root.findViewsWithText(found, keyOrText, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	void click(String keyOrText) {
		view(keyOrText).performClick();
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	View row(int position) {
		// Idling first lets pending layout run, because only a row laid out on screen has a view
		// holder.
		idle();
		return MainActivity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
	}

	String rowName(int position) {
		return ((TextView) row(position).findViewById(R.id.itemName)).getText().toString();
	}

	/** Options > Update, then the options dialog is closed. */
	void update() {
		click("SETTINGS");
		Dialog options = dialog();
		options.findViewById(R.id.btnUpdate).performClick();
		// Cancel closes the options dialog after Update, so the next click reaches the main
		// window.
		options.findViewById(R.id.btnCancel).performClick();
		idle();
	}

	/** Update, All channels, then a tap on the row plays it. */
	void play(int position) {
		update();
		click("CHANNELS");
		row(position).performClick();
		idle();
	}
}
