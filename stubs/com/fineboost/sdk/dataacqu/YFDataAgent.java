// Stand-in for the analytics SDK's YFDataAgent (only what UnityTools calls): it keeps events and
// user properties (set, set-once, add) in plain static state and logs them. JSON text is parsed
// with Gson, so numbers become Double.
package com.fineboost.sdk.dataacqu;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YFDataAgent {

	public record Event(String name, Map<String, Object> properties) {
	}

	public static final List<Event> events = new ArrayList<>();
	public static final Map<String, Object> user = new LinkedHashMap<>();
	private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();

	public static void trackEvents(String name, String json) {
		Event event = new Event(name, parse(json));
		events.add(event);
		log("event " + event);
	}

	public static void trackUserSet(String json) {
		trackUserSet(parse(json));
	}

	public static void trackUserSet(Map<String, Object> properties) {
		user.putAll(properties);
		log("set " + properties);
	}

	public static void trackUserSetOnce(String json) {
		trackUserSetOnce(parse(json));
	}

	public static void trackUserSetOnce(Map<String, Object> properties) {
		properties.forEach(user::putIfAbsent);
		log("set once " + properties);
	}

	/** Adds each number to the property of that name (a missing one counts as 0). */
	public static void trackUserAdd(String json) {
		Map<String, Object> properties = parse(json);
		properties.forEach((key, value) -> user.merge(key, ((Number) value).doubleValue(),
				(old, add) -> ((Number) old).doubleValue() + (Double) add));
		log("add " + properties);
	}

	private static Map<String, Object> parse(String json) {
		Map<String, Object> map = new Gson().fromJson(json, MAP);
		return map == null ? Map.of() : map;
	}

	private static void log(String text) {
		Log.i("YFDataAgent", text + "; user " + user);
	}
}
