// Stand-in for the billing library's Purchase: UnityTools reads only its token.
package com.android.billingclient.api;

public class Purchase {

	private final String purchaseToken;

	/**
	 * This stub takes the token directly, while the billing library's constructor takes the
	 * purchase JSON and a signature and reads the token from that JSON.
	 */
	public Purchase(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
