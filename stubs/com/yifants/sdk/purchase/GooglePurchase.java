// Stand-in for the billing SDK's GooglePurchase: the verified purchase, which UnityTools sends to
// Unity as JSON.
package com.yifants.sdk.purchase;

public class GooglePurchase {

	final String sku;
	final String purchaseToken;

	GooglePurchase(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}
}
