// Stand-in for the billing library's SkuDetails: UnityTools only names the type.
package com.android.billingclient.api;

public class SkuDetails {
}
