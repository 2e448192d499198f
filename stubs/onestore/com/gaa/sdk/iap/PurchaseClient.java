// Stand-in for the ONE store IAP SDK (v21) PurchaseClient, which no reachable registry serves.
// Only the members the app calls. It answers unpaid: the connection is set up and every purchase
// ends cancelled by the user with no purchase, unless a test's own call to setTestPurchase or
// setTestSetupResult says otherwise. The app never calls those two.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class PurchaseClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class ResponseCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
    }

    private static IapResult testSetupResult;
    private static PurchaseData testPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void setTestSetupResult(IapResult result) {
        testSetupResult = result;
    }

    public static void setTestPurchase(PurchaseData purchase) {
        testPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(PurchaseClientStateListener stateListener) {
        IapResult result = testSetupResult != null
                ? testSetupResult : new IapResult(ResponseCode.RESULT_OK, "");
        handler.post(() -> stateListener.onSetupFinished(result));
    }

    public void endConnection() {
    }

    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        PurchaseData purchase = testPurchase;
        handler.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(new IapResult(ResponseCode.RESULT_USER_CANCELED,
                        "사용자가 결제를 취소했습니다."), null);
            } else {
                listener.onPurchasesUpdated(new IapResult(ResponseCode.RESULT_OK, ""),
                        Collections.singletonList(purchase));
            }
        });
        return new IapResult(ResponseCode.RESULT_OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }
}
