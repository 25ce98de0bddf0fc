/*
 * Keeps one rewarded ad ready for the game. onCreate starts a load, the load callback stores the
 * ad and raises UnityTools's flag, and ShowAD shows the ad once, clears both, and starts the next
 * load.
 */
package com.evnetra.tycoon.free;

import android.app.Activity;
import android.os.Bundle;

import com.ads.stub.RewardedAd;
import com.evnetra.tycoon.idle.BuildConfig;

public class MainActivity extends Activity {

	/**
	 * Set in onCreate so static callers can reach the live activity; it is null before the first
	 * onCreate.
	 */
	public static MainActivity ins;
	public static boolean isDebug = BuildConfig.DEBUG;
	private RewardedAd ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ins = this;
		loadAD();
	}

	private void loadAD() {
		RewardedAd.load(loaded -> {
			ad = loaded;
			// HasAD reads this shared flag rather than ad, so both must be set and cleared
			// together.
			UnityTools.hasLoadADSucceeded = true;
		});
	}

	public boolean HasAD() {
		return UnityTools.hasLoadADSucceeded;
	}

	/** Shows the loaded ad, if any, then loads the next one. */
	public void ShowAD() {
		if (ad == null) {
			return;
		}
		ad.show();
		ad = null;
		UnityTools.hasLoadADSucceeded = false;
		loadAD();
	}
}
