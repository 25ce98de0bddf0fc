/*
 * Bridges Android services to a Unity game: it sets up Google Play billing with purchase
 * verification, forwards ad, analytics and Adjust calls, and supplies device helpers such as an
 * advertising or Android ID, the time in seconds and opening links. Results flow back to Unity as
 * UnitySendMessage calls on the object named Android2Unity, as plain strings from the purchase
 * listeners and as Gson JSON from the verifier. Init must run before PurchaseInApp, because
 * billingUtil stays null until Init assigns it, and both Init and most helpers need
 * MainActivity.ins to be set.
 */
package com.evnetra.tycoon.free;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.List;
import java.util.Map;

public class UnityTools {

	/**
	 * The verifier is built first because the billing helper takes it through
	 * setAutoVerifyPurchase, so verification outcomes arrive through the verifier's listener while
	 * purchase outcomes arrive through the purchase listener below.
	 */
	public void Init(String[] inAppSkus) {
		log("Init..." + inAppSkus);
		verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
				.setMaxVerifyTime(15)
				.setOnVerifyPurchaseListener(new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
					@Override
					public void onVerifyFinish(GooglePurchase purchase) {
						log("onVerifyFinish");
						// The whole GooglePurchase is sent as Gson JSON; a null purchase sends a
						// null message instead.
						CallUnity("OnVerifyFinish", purchase);
					}

					@Override
					public void onVerifyError(int oaCode, GooglePurchase purchase) {
						// Only the purchase JSON reaches Unity, so the oaCode value is not passed
						// on.
						CallUnity("OnVerifyError", purchase);
					}
				}).build(MainActivity.ins);
		billingUtil = GoogleBillingUtil
				.getInstance()
				// 设置true，打印谷歌支付流程相关日志，RELEASE版本注意设置为false
				.setDebugAble(MainActivity.isDebug)
				// 设置在谷歌的控制台配置的商品ID，注意：内购商品和订阅商品的ID不要填反了
				.setAutoVerifyPurchase(verifyPurchaseUtil)
				.setInAppSKUS(inAppSkus)
				.setSubsSKUS(null)
				.setAutoConsumeAsync(true)
				// 初始化谷歌支付成功
				.setOnStartSetupFinishedListener(new GoogleBillingUtil.OnStartSetupFinishedListener() {
					@Override
					public void onSetupSuccess() {
						log("onSetupSuccess");
					}

					// 初始化谷歌支付错误
					@Override
					public void onSetupFail(int responseCode) {
						log("onSetupFail " + responseCode);
					}

					// 初始化谷歌支付过程中服务不可用
					@Override
					public void onSetupError() {
						log("onSetupError ");
					}
				})
				// 设置查询商品信息监听
				.setOnQueryFinishedListener(new GoogleBillingUtil.OnQueryFinishedListener() {
					// 查询商品信息成功
					@Override
					public void onQuerySuccess( String type, List<SkuDetails> skuDetailsList) {
					}

					// 查询商品信息错误
					@Override
					public void onQueryFail(int responseCode, String type, List<SkuDetails> skuDetailsList) {
					}

					// 查询商品信息过程中服务不可用
					@Override
					public void onQueryError() {

					}
				})
				// 设置查询未消耗商品信息监听
				.setOnQueryUnConsumeOrderListener(new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {
					@Override
					public void onQueryUnConsumeFail(int responseCode, String errorMsg) {
					}

					@Override
					public void onQueryUnConsumeSuccess(int unConsumeNum, List<GooglePurchase> list) {
					}
				})
				// 设置购买商品监听
				.setOnPurchaseFinishedListener(new GoogleBillingUtil.OnPurchaseFinishedListener() {
					@Override
					public void onPurchaseCompleted(int purchaseResult, Purchase purchase) {
						log("onPurchaseCompleted  " + purchase.getPurchaseToken());

						// Unity gets only the purchase token, not the product or order details.
						Send2Unity("OnPurchaseCompleted", purchase.getPurchaseToken());
					}

					@Override
					public void onPurchaseFailed(int purchaseResult) {
						log("onPurchaseFailed  " + purchaseResult);

						// Failure and error share the OnPurchaseFailed callback and differ only by
						// message prefix; a purchaseResult of 7 sends "onPurchaseFailed : 7".
						Send2Unity("OnPurchaseFailed", "onPurchaseFailed : " + purchaseResult);
					}

					@Override
					public void onPurchaseCanceled() {
						log("onPurchaseCanceled  ");

						// A cancel goes to a separate callback, OnPurchaseQuit.
						Send2Unity("OnPurchaseQuit", "onPurchaseCanceled");
					}

					@Override
					public void onPurchaseError(String errorMsg) {
						log("onPurchaseError  " + errorMsg);

						Send2Unity("OnPurchaseFailed", "onPurchaseError : " + errorMsg);
					}

					@Override
					public void onPurchasePending(int purchaseResult, Purchase purchase) {
					}
				})
				//设置消耗商品监听
				.setOnConsumeFinishedListener(new GoogleBillingUtil.OnConsumeFinishedListener() {
					@Override
					public void onConsumeSuccess(String param) {

					}

					@Override
					public void onConsumeFail(int consumeCode, String orderId) {

					}

					@Override
					public void onRepeatConsume(String orderId) {

					}
				})
				//设置查询历史订单监听
				.setOnQueryHistoryQurchaseListener(new GoogleBillingUtil.OnQueryHistoryQurchaseListener() {
					@Override
					public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> history) {

					}
				})
				// 设置查Purchase
				.setOnQueryPurchasesAsyncListener(new GoogleBillingUtil.OnQueryPurchasesAsyncListener() {
					@Override
					public void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchases) {
					}
				})
				.build(MainActivity.ins);

	}
	/**
	 * Public and static so other code can assign it; GetAdsPlatform returns whatever it holds at
	 * the time of the call.
	 */
	public static String AdsPlatform = "";
	/**
	 * Both fields are null until Init assigns them.
	 */
	GoogleBillingUtil billingUtil;
	VerifyPurchaseUtil verifyPurchaseUtil;
	/**
	 * The outcome is not returned here; it reaches Unity later through the purchase listener set
	 * in Init.
	 */
	public void PurchaseInApp(String sku) {
		log("PurchaseInApp -> " + sku);
		billingUtil.purchaseInApp(MainActivity.ins, sku);
	}

	public void Adjust(String token) {
		try {
			// Any exception is logged under the Adjust.Error tag and not rethrown, so the caller
			// never sees a failure.
			Adjust.trackEvent(new AdjustEvent(token));
			log("Adjust -> " + token);
		} catch (Exception e) {
			Log.e("Adjust.Error", e.toString());
		}
	}

	public void ShowRate() {
		log("ShowRate");
	}


	/**
	 * Returns false for every placement name.
	 */
	public boolean HasInterstitial(String placeName) {
		return false;
	}

	public void ShowInterstitial(String placeName, int priceCent) {
		log("ShowInterstitial " + placeName);
	}

	public void ShowVideo(String placeName) {
		log("ShowVideo " + placeName);
		MainActivity.ins.ShowAD();
	}

	public static boolean hasLoadADSucceeded = false;

	/**
	 * placeName is only logged, and the answer comes from MainActivity.ins.HasAD(); any exception
	 * leaves the result false.
	 */
	public boolean HasVideo(String placeName) {
		boolean ret = false;
		log("HasVideo.Start :  " + placeName);
		try {
			ret = MainActivity.ins.HasAD();

			log("HasVideo.end " + placeName + "    " + ret);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public boolean IsDebug() {
		return MainActivity.isDebug;
	}

	public long CurrentTimeMillis() {
		// Returns whole seconds since the epoch, not milliseconds: 1700000123456 ms gives
		// 1700000123.
		return System.currentTimeMillis() / 1000;
	}
	/**
	 * Prefers the Google advertising ID and falls back to Settings.Secure.ANDROID_ID when the
	 * lookup throws any exception.
	 */
	public String GetAndroidId() {
		String id = null;
		try {
			id = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.ins).getId();
		} catch (Exception e) {
			id = Settings.Secure.getString(MainActivity.ins.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public void OpenUrl(String url) {
		Uri webpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

		// Without an activity that can handle the URI, startActivity would throw
		// ActivityNotFoundException; here nothing happens at all.
		if (intent.resolveActivity(MainActivity.ins.getPackageManager()) != null) {
			MainActivity.ins.startActivity(intent);
		}
	}

	/**
	 * Any exception is swallowed, so a failed send never propagates into the billing listeners
	 * that call this.
	 */
	protected void Send2Unity(String callBack, String msg) {
		try {
			UnityPlayer.UnitySendMessage("Android2Unity", callBack, msg);
		} catch (Exception e) {
		}
	}

	/**
	 * A fresh Gson is made on each call; a null object is forwarded as a null message rather than
	 * the JSON text "null".
	 */
	protected void CallUnity(String callBack, Object obj) {
		try {
			if (obj != null) {
				Send2Unity(callBack, new Gson().toJson(obj));
			} else {
				Send2Unity(callBack, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both strings pass to the agent unchanged; a failure is logged along with the inputs instead
	 * of being thrown.
	 */
	public void TrackEvents(final String s, final String json) {
		try {
			log("Android TrackEvents : " + s + "    " + json);
			YFDataAgent.trackEvents( s,json);
		} catch (Exception e) {
			log("Android TrackEvents Error: " + s + "    " + json + "    " + e.toString());
		}
	}

	/**
	 * Unlike the Map overload below, these String overloads have no try/catch, so agent exceptions
	 * reach the caller.
	 */
	public void TrackUserSetOnce(final String data) {
		YFDataAgent.trackUserSetOnce(data);
	}

	public void TrackUserSet(final String data) {
		YFDataAgent.trackUserSet(data);
	}

	public void TrackUserAdd(final String data) {
		YFDataAgent.trackUserAdd(data);
	}

	private void log(String text) {
		Log.w("---> UnityTools ", text);
	}

	public void TestStart() {
		log("Test Start");
	}
	/**
	 * Same seconds value as CurrentTimeMillis, but as a decimal string and callable without an
	 * instance.
	 */
	public static String GetTimeString() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public void TrackUserSetOnce(Map<String, Object> maps) {
		try {
			YFDataAgent.trackUserSetOnce(maps);
			// The entry count is logged only after the agent call returns without throwing.
			log("Android TrackUserSetOnce: Map<String, Object> maps : " + maps.size());
		} catch (Exception e) {
			log("Android TrackUserSetOnce Error: " + e.toString());
		}
	}

	public void TrackUserSet(Map<String, Object> maps) {
		YFDataAgent.trackUserSet(maps);
		// With no try/catch here, exceptions from the agent or from maps.size() reach the caller.
		log("Android TrackUserSet: Map<String, Object> maps : " + maps.size());


	}

	public String GetAdsPlatform() {
		return AdsPlatform;
	}
}
