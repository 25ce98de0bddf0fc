// Stand-in for Play services' AdvertisingIdClient. Play services are absent on this device, so
// the lookup always throws and callers fall back to their own id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

	/**
	 * In Play services, Info is a class that also reports isLimitAdTrackingEnabled.
	 */
	public interface Info {
		String getId();
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		throw new IOException("Play services are not available");
	}
}
