package com.renlaria.app;

public interface BillingCallback {
    void onSuccess(String json);

    void onError(String message);
}
