// Stand-in for the ONE store IAP SDK (v21) PurchaseFlowParams; see PurchaseClient.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    private final String productId;
    private final String productType;

    private PurchaseFlowParams(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;
        private String productType;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(productId, productType);
        }
    }
}
