package com.renlaria.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

// Starts the app in Robolectric: mvn -B -q test -Dtest=AppHost
// It does only the host's part that Robolectric lacks, the system WebView (a provider package and a
// service-worker controller, which Capacitor's Bridge asks for), and launches MainActivity.
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                    return null;
                }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {
                }
            };
        }
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "130.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void start() {
        MainActivity activity = launch(null).get();
        System.out.println("MainActivity started, web view at " + activity.getBridge().getWebView().getUrl());
    }
}
