// Stand-in for the attribution SDK's Adjust (only trackEvent): records and logs each event.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

	public static final List<AdjustEvent> events = new ArrayList<>();

	public static void trackEvent(AdjustEvent event) {
		// The Adjust SDK sends the event to its servers; this stub only stores it.
		events.add(event);
		Log.i("Adjust", "trackEvent " + event.token);
	}
}
