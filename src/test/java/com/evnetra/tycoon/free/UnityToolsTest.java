/*
 * Robolectric tests that drive UnityTools against the SDK stubs and read the outcome back from the
 * stubs' static records: UnityPlayer.sent, YFDataAgent's events and user map, Adjust.events and
 * the RewardedAd counters, plus Robolectric's log and started-activity shadows. That state is
 * static and outlives each test, so start() clears the message list and user properties, then
 * takes a fresh UnityTools from UnityHost.start(). Records that are never cleared, such as the
 * event lists and the ad counters, are read through their last entry or compared with a value
 * taken at the start of the test.
 */
package com.evnetra.tycoon.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.ads.stub.RewardedAd;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayer.Message;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityToolsTest {

	/**
	 * Holds the stub's own static list, so clearing it here also clears what UnityPlayer records.
	 */
	private final List<Message> sent = UnityPlayer.sent;
	private UnityTools tools;

	@Before
	public void start() {
		sent.clear();
		YFDataAgent.user.clear();
		tools = UnityHost.start();
	}

	private Message last() {
		// Throws IndexOutOfBoundsException if no message has been sent yet.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void billingIsUnpaidUnlessTheTestPays() {
		tools.Init(new String[] {"gems_100"});
		tools.PurchaseInApp("gems_100");
		// In the stub, UNPAID is reported only for a sku that is in its list and when payNext is
		// unset, so this message also shows that Init registered gems_100.
		assertEquals(new Message("Android2Unity", "OnPurchaseFailed", "onPurchaseFailed : " + GoogleBillingUtil.UNPAID), last());

		GoogleBillingUtil.payNextPurchase();
		tools.PurchaseInApp("gems_100");
		// The failed attempt is message 0, and the paid attempt adds two more: the completion,
		// then the verification callback.
		assertEquals(3, sent.size());
		// The stub makes the token with a random UUID, so the test reads it back from the message
		// and checks that it matches the verify JSON.
		String token = sent.get(1).message();
		assertEquals(new Message("Android2Unity", "OnPurchaseCompleted", token), sent.get(1));
		assertEquals(new Message("Android2Unity", "OnVerifyFinish",
				"{\"sku\":\"gems_100\",\"purchaseToken\":\"" + token + "\"}"), sent.get(2));
	}

	@Test
	public void analyticsReachTheAgents() {
		tools.TrackEvents("level_up", "{\"level\":3}");
		tools.TrackUserSetOnce("{\"first\":\"a\"}");
		tools.TrackUserSetOnce(Map.<String, Object>of("first", "b"));
		tools.TrackUserSet("{\"coins\":5}");
		tools.TrackUserAdd("{\"coins\":2}");
		tools.TrackUserSet(Map.<String, Object>of("vip", true));
		// In the stub, forEach on a null map throws, and the test expects that failure to appear
		// as an error log under UnityTools' tag instead of escaping.
		tools.TrackUserSetOnce((Map<String, Object>) null);
		tools.Adjust("abc123");

		assertEquals(new YFDataAgent.Event("level_up", Map.of("level", 3.0)),
				YFDataAgent.events.get(YFDataAgent.events.size() - 1));
		// Traced: set-once "a" stays because putIfAbsent ignores "b"; coins go 5.0, then 5.0 + 2 =
		// 7.0; Gson parsing turns the numbers into Double.
		assertEquals(Map.of("first", "a", "coins", 7.0, "vip", true), YFDataAgent.user);
		assertTrue(ShadowLog.getLogsForTag("---> UnityTools ").stream()
				.anyMatch(log -> log.msg.startsWith("Android TrackUserSetOnce Error")));
		assertEquals("abc123", Adjust.events.get(Adjust.events.size() - 1).token);
	}

	@Test
	public void showVideoShowsTheLoadedAdAndLoadsTheNext() {
		// True before any call, so an ad must already be loaded by the time UnityHost.start()
		// returns.
		assertTrue(tools.HasVideo("shop"));
		int shown = RewardedAd.shown;
		int loaded = RewardedAd.loaded;
		tools.ShowVideo("shop");
		assertEquals(shown + 1, RewardedAd.shown);
		// Showing one ad loads exactly one more, which keeps HasVideo true afterwards.
		assertEquals(loaded + 1, RewardedAd.loaded);
		assertTrue(tools.HasVideo("shop"));
	}

	@Test
	public void androidIdStandsInForTheAdvertisingId() {
		Settings.Secure.putString(MainActivity.ins.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The AdvertisingIdClient stub always throws, so the value must come from
		// Settings.Secure.ANDROID_ID.
		assertEquals("a1b2c3", tools.GetAndroidId());
	}

	@Test
	public void openUrlStartsAnActivityOnlyWhenOneResolves() {
		ShadowActivity activity = shadowOf(MainActivity.ins);
		tools.OpenUrl("https://example.com/");
		// Robolectric resolves no activity for a VIEW intent by default, and
		// getNextStartedActivity() returns null when nothing was started.
		assertNull(activity.getNextStartedActivity());

		UnityHost.installBrowser();
		tools.OpenUrl("https://example.com/");
		Intent started = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/", started.getDataString());
	}

	@Test
	public void callUnitySendsJsonAndNullAsNull() {
		tools.CallUnity("OnData", Map.of("level", 3));
		// The Integer 3 appears as 3, not as 3.0.
		assertEquals(new Message("Android2Unity", "OnData", "{\"level\":3}"), last());
		tools.CallUnity("OnData", null);
		// A null payload reaches Unity as a null message, not as the text "null".
		assertEquals(new Message("Android2Unity", "OnData", null), last());
	}
}
