/*
 * Runs as a Robolectric test that reads a file of call lines and invokes UnityTools methods
 * reflectively, one per line, printing what happens. start builds MainActivity through its full
 * setup, and installBrowser must come after it because it reaches the package manager through
 * MainActivity.ins. Each call is dispatched by name, argument count and whether a Map parameter is
 * present, and its arguments are converted from text by parameter type.
 */
package com.evnetra.tycoon.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

/**
 * Plays Unity's part: makes the calls of a file on UnityTools by name, as Unity does.
 * mvn -q test -Dtest=UnityHost -Dcalls=examples/unity-calls.txt (-Drobolectric.logging=stdout shows the logs)
 *
 * One call a line: the method name, then its arguments separated by single spaces; blank lines
 * and lines starting with # are skipped. The method is found by name and argument count, and
 * NAME:Map picks the overload that takes a Map. An argument is plain text for a String,
 * comma-separated items for a String[], and JSON for anything else (int, Map, Object; null is
 * null), so it holds no space. Each call is echoed after "> ", each return value printed after
 * "= ", an activity the call starts after "device: "; UnityPlayer prints what Unity receives.
 * The device plays no more than a browser, so that OpenUrl finds one.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	static UnityTools start() {
		// setup drives the activity through its lifecycle to resumed. installBrowser and run read
		// MainActivity.ins afterwards, which relies on this step having run.
		Robolectric.buildActivity(MainActivity.class).setup();
		return new UnityTools();
	}

	static void installBrowser() {
		// The filter accepts VIEW intents in the default category for http and https, so an
		// implicit view of a web address resolves to this activity.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		ShadowPackageManager packages = shadowOf(MainActivity.ins.getPackageManager());
		packages.addActivityIfNotPresent(browser);
		packages.addIntentFilterForActivity(browser, filter);
	}

	@Test
	public void run() throws Exception {
		UnityTools tools = start();
		installBrowser();
		// When no calls property is set, this defaults to examples/unity-calls.txt, resolved
		// against the working directory.
		for (String line : Files.readAllLines(Path.of(System.getProperty("calls", "examples/unity-calls.txt")))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// Lines are trimmed and then split on single spaces, so two spaces in a row produce an
			// empty argument.
			String[] words = line.trim().split(" ");
			call(tools, words[0], Arrays.copyOfRange(words, 1, words.length));
			// Only one started activity is taken per line. If a call starts two, the second is
			// reported after the next line.
			Intent started = shadowOf(MainActivity.ins).getNextStartedActivity();
			if (started != null) {
				System.out.println("device: " + started);
			}
		}
	}

	private static void call(UnityTools tools, String name, String[] args) throws Exception {
		// Example: "NAME:Map {}" looks for NAME with one parameter and a Map among its types.
		// Without the suffix, overloads that have a Map parameter are skipped.
		boolean map = name.endsWith(":Map");
		name = name.replace(":Map", "");
		for (Method method : UnityTools.class.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == args.length
					&& Arrays.asList(types).contains(Map.class) == map) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					// Gson parses the JSON text into the declared type, so "5" becomes an int for
					// an int parameter and "null" becomes null.
					values[i] = types[i] == String.class ? args[i]
							: types[i] == String[].class ? args[i].split(",")
							: new Gson().fromJson(args[i], types[i]);
				}
				// Needed for non-public methods, which getDeclaredMethods also returns.
				method.setAccessible(true);
				try {
					Object result = method.invoke(tools, values);
					if (method.getReturnType() != void.class) {
						System.out.println("= " + result);
					}
				} catch (InvocationTargetException e) {
					// Exceptions thrown inside the called method are printed and the run goes on.
					// Failures before the call, such as a bad argument, propagate and end the
					// test.
					System.out.println("threw " + e.getCause());
				}
				return;
			}
		}
		// Reached only when no declared method matched the name, the count and the Map condition.
		throw new NoSuchMethodException(name + " with " + args.length + " arguments");
	}
}
