// Stand-in for a rewarded-video ad SDK: an ad loads at once and shows by logging, with no
// network and no view. The counters are for tests.
package com.ads.stub;

import android.util.Log;

import java.util.function.Consumer;

public class RewardedAd {

	public static int loaded;
	public static int shown;
	private final int number;

	private RewardedAd(int number) {
		this.number = number;
	}

	public static void load(Consumer<RewardedAd> onLoaded) {
		RewardedAd ad = new RewardedAd(++loaded);
		Log.i("RewardedAd", "loaded ad " + ad.number);
		onLoaded.accept(ad);
	}

	public void show() {
		shown++;
		Log.i("RewardedAd", "showing ad " + number);
	}
}
