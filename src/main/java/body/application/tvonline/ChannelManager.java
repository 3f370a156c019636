/*
 * Loads the channel list and the favorites from JSON files in the app's files directory, refreshes
 * the list over HTTP, and publishes what the page shows through MainActivity's static fields. The
 * constructor reads both files and builds the filter choices. updateFromDrive writes a downloaded
 * list to channels.json before reloading it, so the next start sees it. filterChannels, the search
 * dialog and showBabyChannels all end in show. toggleFavorite and saveFavorites keep
 * favorites.json in step with the in-memory favorites order.
 */
package body.application.tvonline;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps the channel list downloaded from Drive and the favorites in the app's files, and puts the
 * list to show into MainActivity.channels.
 */
class ChannelManager {
	/**
	 * Address of the channel list on Google Drive; the system property "driveUrl" points it
	 * elsewhere, such as a local server.
	 */
	static String driveUrl = System.getProperty("driveUrl", "https://drive.google.com/uc?export=download&id=channels");

	/**
	 * The whole list as last loaded from channels.json; filtering builds new lists and leaves this
	 * one intact.
	 */
	ArrayList<Channel> channels = new ArrayList<>();
	/**
	 * Kept in display order, and saveFavorites writes it in this order, so the order comes back
	 * after a restart.
	 */
	ArrayList<Channel> favorites = new ArrayList<>();
	private final MainActivity activity;

	ChannelManager(MainActivity activity) {
		this.activity = activity;
		// Both loads share one try, so when channels.json is missing or unreadable, favorites.json
		// is not read either and both lists stay empty.
		try {
			load(channels, "channels.json");
			load(favorites, "favorites.json");
		} catch (IOException | JSONException e) {
			// Nothing kept yet.
		}
		// Runs even after a failed load, so the filter choices then hold only the empty "any"
		// entry.
		fillFilterValues();
	}

	void updateFromDrive() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(driveUrl).openConnection();
			connection.setRequestProperty("User-Agent", AppInfo.getUserAgent());
			// A non-200 answer becomes an IOException such as "Response code: 404", which the
			// catch shows as a toast while the list stays untouched.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Response code: " + connection.getResponseCode());
			}
			String list;
			try (InputStream in = connection.getInputStream()) {
				list = read(in);
			}
			// Parsing here only validates: invalid JSON throws before channels.json is
			// overwritten, so the stored list survives a bad download.
			new JSONArray(list);
			try (FileOutputStream out = new FileOutputStream(file("channels.json"))) {
				out.write(list.getBytes(StandardCharsets.UTF_8));
			}
			// Reloads from the file just written rather than from the string, so memory and
			// storage hold the same list.
			load(channels, "channels.json");
		} catch (IOException | JSONException e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		fillFilterValues();
		// Reached only on success: the full list is shown, favorites mode is left, and the drag
		// helper is detached because the full list is not the favorites view.
		MainActivity.channels = channels;
		MainActivity.showFavorites = false;
		MainActivity.touchHelper.attachToRecyclerView(null);
	}

	/**
	 * A null argument matches every channel. The name matches a case-insensitive part of the
	 * channel name; country, language and type (the genre) must be equal.
	 */
	void filterChannels(String name, String country, String language, String type) {
		ArrayList<Channel> result = new ArrayList<>();
		for (Channel channel : channels) {
			// Example: the search text "ARENA" becomes "arena" and matches "Sport Arena"; the
			// other three fields need exact equality.
			if (name != null && !channel.name.toLowerCase().contains(name.toLowerCase())) continue;
			if (country != null && !country.equals(channel.country)) continue;
			if (language != null && !language.equals(channel.language)) continue;
			if (type != null && !type.equals(channel.genre)) continue;
			result.add(channel);
		}
		show(result);
	}

	void showSearchDialog() {
		EditText input = new EditText(activity);
		// Empty input is passed as null, so it matches every channel instead of filtering on a
		// blank name.
		new AlertDialog.Builder(activity)
				.setView(input)
				.setPositiveButton(android.R.string.ok, (dialog, which) ->
						filterChannels(input.getText().toString().equals("") ? null : input.getText().toString(), null, null, null))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	void showBabyChannels() {
		// The same as a filter on genre "Kids" with every other criterion open.
		filterChannels(null, null, null, "Kids");
	}

	/**
	 * Removes the favorite that matches the channel on name, country and language, or adds the
	 * channel when none does.
	 */
	void toggleFavorite(Channel channel) {
		// Matching by fields rather than by object lets a channel from a freshly loaded list find
		// a favorite read from favorites.json.
		for (Channel favorite : favorites) {
			if (favorite.name.equals(channel.name) && favorite.country.equals(channel.country)
					&& favorite.language.equals(channel.language)) {
				favorites.remove(favorite);
				saveFavorites();
				// Returning right after remove ends the for-each loop, so the iterator never steps
				// over the modified list.
				return;
			}
		}
		favorites.add(channel);
		saveFavorites();
	}

	void saveFavorites() {
		JSONArray array = new JSONArray();
		// Writes the whole array and replaces the file's previous contents; a write or JSON error
		// is shown as a toast.
		try (FileOutputStream out = new FileOutputStream(file("favorites.json"))) {
			for (Channel favorite : favorites) array.put(favorite.toJson());
			out.write(array.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void show(ArrayList<Channel> list) {
		// MainActivity.channels is set before the new adapter is built, and showFavorites is
		// cleared because a filtered list is never the favorites view.
		MainActivity.channels = list;
		MainActivity.showFavorites = false;
		MainActivity.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		MainActivity.recyclerView.setAdapter(new ChannelAdapter(activity));
	}

	/**
	 * The filter dialog's choices: "" (any) first, then each distinct value in sorted order.
	 */
	private void fillFilterValues() {
		Set<String> countries = new TreeSet<>();
		Set<String> languages = new TreeSet<>();
		Set<String> types = new TreeSet<>();
		for (Channel channel : channels) {
			countries.add(channel.country);
			languages.add(channel.language);
			types.add(channel.genre);
		}
		// TreeSet drops duplicates and sorts by String.compareTo, so "" comes first and uppercase
		// sorts before lowercase, giving "", Russia, USA, Ukraine.
		countries.add("");
		languages.add("");
		types.add("");
		MainActivity.countries = countries.toArray(new String[0]);
		MainActivity.languages = languages.toArray(new String[0]);
		MainActivity.types = types.toArray(new String[0]);
	}

	private void load(ArrayList<Channel> list, String fileName) throws IOException, JSONException {
		JSONArray array;
		try (InputStream in = new FileInputStream(file(fileName))) {
			array = new JSONArray(read(in));
		}
		// The list is cleared only after the file has parsed fully, so a failed read leaves its
		// old contents in place.
		list.clear();
		for (int i = 0; i < array.length(); i++) list.add(Channel.fromJson(array.getJSONObject(i)));
	}

	private File file(String name) {
		return new File(activity.getFilesDir(), name);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 at end of stream, then decodes all bytes as UTF-8 at once,
		// so a character split across buffers stays intact.
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}
}
