package com.renlaria.app;

import android.app.Activity;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;

import org.json.JSONObject;

import java.util.List;

public class OneStoreBillingHelper {

    public void launchPurchaseFlow(Activity activity, String productId, BillingCallback callback) {
        new Purchase(activity, productId, callback).start();
    }

    // One purchase: connect, launch the flow, report once, then end the connection.
    private static class Purchase implements PurchaseClientStateListener, PurchasesUpdatedListener {
        private final Activity activity;
        private final String productId;
        private final BillingCallback callback;
        private final PurchaseClient purchaseClient;
        private boolean finished = false;

        Purchase(Activity activity, String productId, BillingCallback callback) {
            this.activity = activity;
            this.productId = productId;
            this.callback = callback;
            this.purchaseClient = PurchaseClient.newBuilder(activity).setListener(this).build();
        }

        void start() {
            purchaseClient.startConnection(this);
        }

        @Override
        public void onSetupFinished(IapResult iapResult) {
            if (!iapResult.isSuccess()) {
                finish(null, "원스토어 연결에 실패했습니다: " + iapResult.getMessage());
                return;
            }
            PurchaseFlowParams params = PurchaseFlowParams.newBuilder()
                    .setProductId(productId)
                    .setProductType(PurchaseClient.ProductType.INAPP)
                    .build();
            IapResult launchResult = purchaseClient.launchPurchaseFlow(activity, params);
            if (!launchResult.isSuccess()) {
                finish(null, launchResult.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected() {
            finish(null, "원스토어 서비스 연결이 끊어졌습니다.");
        }

        @Override
        public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
            if (!iapResult.isSuccess() || purchases == null || purchases.isEmpty()) {
                finish(null, iapResult.getMessage());
                return;
            }
            PurchaseData purchase = purchases.get(0);
            try {
                JSONObject json = new JSONObject();
                json.put("success", true);
                json.put("storeType", "onestore");
                json.put("message", "구매가 완료되었습니다.");
                json.put("productId", purchase.getProductId());
                json.put("orderId", purchase.getOrderId());
                json.put("purchaseToken", purchase.getPurchaseToken());
                json.put("originalJson", purchase.getOriginalJson());
                finish(json.toString(), null);
            } catch (Exception e) {
                finish(null, "구매 결과를 읽지 못했습니다.");
            }
        }

        private void finish(String successJson, String errorMessage) {
            if (finished) return;
            finished = true;
            purchaseClient.endConnection();
            if (successJson != null) {
                callback.onSuccess(successJson);
            } else {
                callback.onError(errorMessage);
            }
        }
    }
}
