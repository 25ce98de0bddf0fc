// Stand-in for the Unity engine's UnityPlayer (only UnitySendMessage): it prints each message
// to System.out, logs it and keeps it in `sent` for tests.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public record Message(String gameObject, String method, String message) {
	}

	public static final List<Message> sent = new ArrayList<>();

	/**
	 * Unity calls that GameObject's method; this stub calls nothing.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		sent.add(new Message(gameObject, method, message));
		String text = "Unity <- " + gameObject + "." + method + "(" + message + ")";
		System.out.println(text);
		Log.i("UnityPlayer", text);
	}
}
