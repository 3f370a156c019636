/*
 * Holds one channel's descriptive fields and URLs and converts it to and from a JSON object that
 * uses the same key for each field. fromJson reads with optString, so a missing key gives an empty
 * string rather than an exception.
 */
package body.application.tvonline;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One TV channel. The JSON keys of the channel list are these field names.
 */
class Channel {
	String name;
	String country;
	String language;
	String genre;
	String logoUrl;
	String streamUrl;
	String programUrl;

	static Channel fromJson(JSONObject object) {
		Channel channel = new Channel();
		channel.name = object.optString("name");
		channel.country = object.optString("country");
		channel.language = object.optString("language");
		channel.genre = object.optString("genre");
		channel.logoUrl = object.optString("logoUrl");
		channel.streamUrl = object.optString("streamUrl");
		channel.programUrl = object.optString("programUrl");
		return channel;
	}

	/**
	 * A field left null is dropped from the object, because put with a null value removes the key;
	 * fromJson then reads it back as an empty string.
	 */
	JSONObject toJson() throws JSONException {
		return new JSONObject()
				.put("name", name)
				.put("country", country)
				.put("language", language)
				.put("genre", genre)
				.put("logoUrl", logoUrl)
				.put("streamUrl", streamUrl)
				.put("programUrl", programUrl);
	}
}
