// Stand-in for the ONE store IAP SDK (v21) interface of the same name; see PurchaseClient.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases);
}
