package com.renlaria.app;

import static org.junit.Assert.assertTrue;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;

import org.junit.After;
import org.junit.Test;

// launchPurchaseFlow(productId, callbackName) hands the purchase's result to window[callbackName].
public class OneStoreBillingTest extends AppTestBase {

    @After
    public void resetStore() {
        PurchaseClient.setTestPurchase(null);
        PurchaseClient.setTestSetupResult(null);
    }

    @Test
    public void unpaidPurchaseReachesTheCallbackAsCancelled() throws Exception {
        call("launchPurchaseFlow", "premium_1m", "onIap");
        String js = lastJavascript();
        assertTrue(js, js.startsWith("if(window['onIap']) { window['onIap']("));
        assertTrue(js, js.contains("\\\"success\\\":false") && js.contains("사용자가 결제를 취소했습니다."));
    }

    @Test
    public void completedPurchaseReachesTheCallbackWithItsToken() throws Exception {
        PurchaseClient.setTestPurchase(new PurchaseData(
                "{\"productId\":\"premium_1m\",\"orderId\":\"ORD-7\",\"purchaseToken\":\"tok-7\"}"));
        call("launchPurchaseFlow", "premium_1m", "onIap");
        String js = lastJavascript();
        assertTrue(js, js.contains("\\\"success\\\":true") && js.contains("\\\"storeType\\\":\\\"onestore\\\""));
        assertTrue(js, js.contains("\\\"purchaseToken\\\":\\\"tok-7\\\"") && js.contains("ORD-7"));
    }

    @Test
    public void failedSetupEndsInAnError() throws Exception {
        PurchaseClient.setTestSetupResult(new IapResult(2, "서비스를 사용할 수 없습니다."));
        call("launchPurchaseFlow", "premium_1m", "onIap");
        String js = lastJavascript();
        assertTrue(js, js.contains("\\\"success\\\":false") && js.contains("서비스를 사용할 수 없습니다."));
    }
}
