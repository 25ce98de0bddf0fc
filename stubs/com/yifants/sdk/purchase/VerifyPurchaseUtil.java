// Stand-in for the billing SDK's VerifyPurchaseUtil (only what UnityTools calls). It checks
// nothing itself: GoogleBillingUtil hands each paid purchase to its listener.
package com.yifants.sdk.purchase;

import android.app.Activity;

public class VerifyPurchaseUtil {

	OnVerifyPurchaseListener listener;

	public static VerifyPurchaseUtil getInstance() {
		return new VerifyPurchaseUtil();
	}

	public VerifyPurchaseUtil setMaxVerifyTime(int seconds) {
		return this;
	}

	public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
		this.listener = listener;
		return this;
	}

	public VerifyPurchaseUtil build(Activity activity) {
		return this;
	}

	public interface OnVerifyPurchaseListener {
		void onVerifyFinish(GooglePurchase purchase);

		void onVerifyError(int oaCode, GooglePurchase purchase);
	}
}
