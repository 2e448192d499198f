// Stand-in for the ONE store IAP SDK (v21) interface of the same name; see PurchaseClient.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);

    void onServiceDisconnected();
}
