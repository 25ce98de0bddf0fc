// Stand-in for the billing SDK's GoogleBillingUtil (only what UnityTools calls). No store is
// reached and nothing is paid: a purchase of a listed sku reports onPurchaseFailed(UNPAID).
// Only a test's own call to payNextPurchase() lets the next one go through.
package com.yifants.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class GoogleBillingUtil {

	/** The code onPurchaseFailed reports: the purchase was not paid. */
	public static final int UNPAID = 1;
	private static boolean payNext;
	private String[] inAppSkus = {};
	private VerifyPurchaseUtil verifier;
	private OnStartSetupFinishedListener setupListener;
	private OnPurchaseFinishedListener purchaseListener;

	/** For tests only: the next purchase of a listed sku is paid. */
	public static void payNextPurchase() {
		payNext = true;
	}

	public static GoogleBillingUtil getInstance() {
		return new GoogleBillingUtil();
	}

	public GoogleBillingUtil setDebugAble(boolean debug) {
		return this;
	}

	public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil verifier) {
		this.verifier = verifier;
		return this;
	}

	public GoogleBillingUtil setInAppSKUS(String[] skus) {
		inAppSkus = skus == null ? new String[0] : skus;
		return this;
	}

	public GoogleBillingUtil setSubsSKUS(String[] skus) {
		return this;
	}

	public GoogleBillingUtil setAutoConsumeAsync(boolean auto) {
		return this;
	}

	public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
		setupListener = listener;
		return this;
	}

	public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
		return this;
	}

	public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
		return this;
	}

	public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
		purchaseListener = listener;
		return this;
	}

	public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
		return this;
	}

	public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
		return this;
	}

	public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
		return this;
	}

	public GoogleBillingUtil build(Activity activity) {
		if (setupListener != null) {
			setupListener.onSetupSuccess();
		}
		return this;
	}

	public void purchaseInApp(Activity activity, String sku) {
		if (!Arrays.asList(inAppSkus).contains(sku)) {
			purchaseListener.onPurchaseError("not a listed sku: " + sku);
		} else if (!payNext) {
			purchaseListener.onPurchaseFailed(UNPAID);
		} else {
			payNext = false;
			String token = UUID.randomUUID().toString();
			purchaseListener.onPurchaseCompleted(0, new Purchase(token));
			if (verifier != null && verifier.listener != null) {
				verifier.listener.onVerifyFinish(new GooglePurchase(sku, token));
			}
		}
	}

	public interface OnStartSetupFinishedListener {
		void onSetupSuccess();

		void onSetupFail(int code);

		void onSetupError();
	}

	public interface OnQueryFinishedListener {
		void onQuerySuccess(String type, List<SkuDetails> skuDetailsList);

		void onQueryFail(int code, String type, List<SkuDetails> skuDetailsList);

		void onQueryError();
	}

	public interface OnQueryUnConsumeOrderListener {
		void onQueryUnConsumeFail(int code, String errorMsg);

		void onQueryUnConsumeSuccess(int unConsumeNum, List<GooglePurchase> list);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseCompleted(int purchaseResult, Purchase purchase);

		void onPurchaseFailed(int purchaseResult);

		void onPurchaseCanceled();

		void onPurchaseError(String errorMsg);

		void onPurchasePending(int purchaseResult, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeSuccess(String param);

		void onConsumeFail(int consumeCode, String orderId);

		void onRepeatConsume(String orderId);
	}

	public interface OnQueryHistoryQurchaseListener {
		void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> history);
	}

	public interface OnQueryPurchasesAsyncListener {
		void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchases);
	}
}
