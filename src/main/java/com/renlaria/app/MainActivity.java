/*
 * Hosts the web app in the bridge WebView and surrounds it with native services the page can call.
 * onCreate adjusts the WebView, injects the bridge script, asks for the plugin permissions and
 * installs back handling; injectPlugins then adds a capture-permission filter, the JavaScript
 * object "androidAuthPlugin" and a download listener. Deep links from launch or new intents go
 * through dispatchDeepLinkToWebView, which parks a link in pendingDeepLinkUrl while the WebView is
 * missing and drops a repeat of lastDispatchedDeepLink. Card images and MMS attachments are
 * downloaded into app storage and indexed in one SharedPreferences file by card id and by URL
 * hash, so later MMS sends reuse the local file. A plugin token is saved to preferences and
 * broadcast, and the call and SMS services start only once every plugin permission is granted.
 */
package com.renlaria.app;

import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebChromeClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Methods called from the page run on a WebView background thread, not the UI thread. For that
 * reason the fields below that they write are shared with UI-thread code, and any UI work is
 * posted with runOnUiThread.
 */
public class MainActivity extends BridgeActivity {

    private static final String HELPER_PACKAGE_NAME = "com.renlaria.helper";
    private static final String INTEGRATED_PLUGIN_PACKAGE_NAME = "com.renlaria.app";
    /**
     * SharedPreferences file holding card_path_/card_url_ entries keyed by sanitized card id and
     * url_path_/url_value_ entries keyed by the hex hash of a resolved URL.
     */
    private static final String BUSINESS_CARD_CACHE_PREFS = "BusinessCardCache";
    /**
     * Broadcast action sent by syncIntegratedPluginToken; the broadcast is limited to this app's
     * own package.
     */
    private static final String PLUGIN_SYNC_ACTION = "com.renlaria.helper.SYNC_TOKEN";
    /**
     * Both service names are resolved inside this app's own package. ensureIntegratedPluginService
     * starts both, and requestSmsSync also starts the SMS one.
     */
    private static final String INTEGRATED_CALL_SERVICE_CLASS = "com.renlaria.plugin.call.CallRecordingService";
    private static final String INTEGRATED_SMS_SERVICE_CLASS = "com.renlaria.plugin.call.SmsSenderService";
    /**
     * Package that openOneStoreProduct pins every candidate intent to, so no other app can take
     * those URIs.
     */
    private static final String ONESTORE_PACKAGE_NAME = "com.skt.skaf.A000Z00040";
    /**
     * Links requestIntegratedPluginPermissions to the branch in onRequestPermissionsResult;
     * results with any other code go to the superclass.
     */
    private static final int INTEGRATED_PLUGIN_PERMISSION_REQUEST_CODE = 44016;
    /**
     * Milliseconds of the last back press that showed the exit toast. At 0 the first press is
     * always far more than 2000 ms after it, so it only shows the toast.
     */
    private long backPressedTime = 0;
    /**
     * Set only after a link has actually been evaluated in the page. It stops onStart from firing
     * the same getIntent() link again when the activity returns to the foreground.
     */
    private String lastDispatchedDeepLink = "";
    /**
     * At most one parked link; a newer one replaces it. injectPlugins and onResume flush it.
     */
    private String pendingDeepLinkUrl = null;

    /**
     * Kept so that onRequestPermissionsResult can sync the token again once the permissions
     * arrive.
     */
    private String pendingPluginToken = null;
    /**
     * Name of the page's window function that receives purchase results. Each launchPurchaseFlow
     * call overwrites it, so only the latest caller is answered.
     */
    private String currentIapCallbackName = null;
    private OneStoreBillingHelper oneStoreBillingHelper = new OneStoreBillingHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing text zoom at 100 stops the system font-size setting from scaling the page layout.
        if (bridge != null && bridge.getWebView() != null) {
            bridge.getWebView().getSettings().setTextZoom(100);
        }

        // Inject Capacitor's bridge script at document start so it is available before page scripts run
        try {
            // getDeclaredMethod looks only at the runtime class of bridge and can reach a
            // non-public method once setAccessible is called. If the method is absent, the catch
            // below skips the whole injection.
            Method getJsInjector = bridge.getClass().getDeclaredMethod("getJSInjector");
            getJsInjector.setAccessible(true);
            Object jsInjector = getJsInjector.invoke(bridge);
            String bridgeScript = (String) jsInjector.getClass().getMethod("getScriptString").invoke(jsInjector);

            // On WebViews without document-start script support, this step is skipped without any
            // message.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                // The script runs only in frames whose origin matches the bridge's allowed origin
                // rules.
                Set<String> allowedOrigins = bridge.getAllowedOriginRules();
                WebViewCompat.addDocumentStartJavaScript(
                    bridge.getWebView(),
                    bridgeScript,
                    allowedOrigins
                );
            }
        } catch (Exception e) {
            // Any reflection or injection failure is only logged, and startup continues without
            // it.
            e.printStackTrace();
        }


        // Runs at every launch. If nothing is missing, it starts the services at once instead of
        // showing a dialog.
        checkRuntimePermissions();

        // Registered with this activity as lifecycle owner and enabled from the start, so it
        // replaces the default back behaviour while the activity is alive.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (bridge != null && bridge.getWebView() != null) {
                    String currentUrl = bridge.getWebView().getUrl();
                    boolean isBaseUrl = false;
                    if (currentUrl != null) {
                        String cleanUrl = currentUrl.split("\\?")[0].split("#")[0];
                        // On a base page, back never walks WebView history; it goes straight to
                        // the double-press exit check below.
                        if (cleanUrl.endsWith(".renlaria.cloud/") || 
                            cleanUrl.endsWith(".renlaria.cloud") || 
                            cleanUrl.endsWith("/login") || 
                            cleanUrl.endsWith("/setup") || cleanUrl.startsWith("capacitor://localhost") || 
                            cleanUrl.startsWith("http://localhost")) {
                            isBaseUrl = true;
                        }
                    }

                    if (!isBaseUrl && bridge.getWebView().canGoBack()) {
                        bridge.getWebView().goBack();
                        return;
                    }
                    
                    // Exit needs two presses less than 2000 ms apart. A press at 10000 stores
                    // 10000; a press at 11500 (diff 1500) finishes; a press at 12500 instead (diff
                    // 2500) stores the new time and shows the toast again.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - backPressedTime < 2000) {
                        finish();
                    } else {
                        backPressedTime = currentTime;
                        Toast.makeText(MainActivity.this, "한번더 누르면 종료합니다", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no WebView there is no history to go back through, so the activity ends
                    // on the first press.
                    finish();
                }
            }
        });

        // Runs last, after the bridge and permission setup above.
        injectPlugins();
    }
    
    @Override
    public void onStart() {
        // onNewIntent calls setIntent, so getIntent here returns the newest link. A link that was
        // already sent is dropped by the lastDispatchedDeepLink check.
        super.onStart();
        // Deep link handling if the URL is passed on create
        dispatchDeepLinkToWebView(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delivers a link that was parked because the WebView did not exist when it arrived.
        flushPendingDeepLinkToWebView();
    }

    private void injectPlugins() {
        // Without a WebView none of the interface, chrome client or download listener is
        // installed.
        if (bridge == null || bridge.getWebView() == null) return;
        flushPendingDeepLinkToWebView();
        
        // Subclassing BridgeWebChromeClient keeps the bridge's other chrome handling and overrides
        // only page permission requests.
        bridge.getWebView().setWebChromeClient(new BridgeWebChromeClient(bridge) {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                Uri appUri = Uri.parse(bridge.getAppUrl());
                // An origin counts as the app's own when its host and scheme equal those of the
                // app URL, or when its host matches the bridge's allow-navigation mask.
                boolean appOrigin = origin != null && ((appUri.getHost().equals(origin.getHost()) && appUri.getScheme().equals(origin.getScheme()))
                        || bridge.getAppAllowNavigationMask().matches(origin.getHost()));
                // Only camera and microphone capture are kept. A request for VIDEO_CAPTURE plus
                // PROTECTED_MEDIA_ID from the app origin grants only VIDEO_CAPTURE.
                List<String> captureResources = new ArrayList<>();
                for (String resource : request.getResources()) {
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) || PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                        captureResources.add(resource);
                    }
                }
                // The whole request is denied if the origin is foreign or nothing capturable was
                // asked for.
                if (appOrigin && !captureResources.isEmpty()) {
                    request.grant(captureResources.toArray(new String[0]));
                } else {
                    request.deny();
                }
            }
        });
        
        // 1. JavaScript interface exposed to the web app
        bridge.getWebView().addJavascriptInterface(new Object() {
            // True only when every permission from getIntegratedPluginPermissions is granted for
            // the current API level.
            @android.webkit.JavascriptInterface
            public boolean isPluginConnected() {
                return hasIntegratedPluginPermissions();
            }

            // Checks SEND_SMS alone, regardless of the other plugin permissions.
            @android.webkit.JavascriptInterface
            public boolean hasSmsPermission() {
                return androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.SEND_SMS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
            }

            @android.webkit.JavascriptInterface
            public void checkAndRequestPluginPermissions() {
                requestIntegratedPluginPermissions();
            }

            // Sends the sync action to the SMS service by explicit component, in the foreground
            // form on API 26 and up. A start failure is only logged and nothing is reported to the
            // page.
            @android.webkit.JavascriptInterface
            public void requestSmsSync() {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getPackageName(), INTEGRATED_SMS_SERVICE_CLASS));
                    intent.setAction("com.renlaria.helper.action.SYNC_SMS_NOW");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns false for a blank number or attachment. A null message becomes an empty
            // body, and a subject is added only when not blank. The attachment download happens on
            // the calling thread, so the call returns only after it ends or times out.
            @android.webkit.JavascriptInterface
            public boolean composeMmsMessage(String phoneNumber, String message, String attachmentUrl, String subject) {
                if (phoneNumber == null || phoneNumber.trim().isEmpty() || attachmentUrl == null || attachmentUrl.trim().isEmpty()) return false;

                try {
                    Uri attachmentUri = prepareMmsAttachmentUri(attachmentUrl);
                    if (attachmentUri == null) return false;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The number keeps only digits and '+'; "+1 (555) 010-2000" becomes
                    // "+15550102000".
                    intent.setData(Uri.parse("smsto:" + sanitizePhoneForUri(phoneNumber)));
                    intent.setType("image/*");
                    intent.putExtra("address", sanitizePhoneForUri(phoneNumber));
                    intent.putExtra("sms_body", message == null ? "" : message);
                    if (subject != null && !subject.trim().isEmpty()) {
                        intent.putExtra("subject", subject);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                    // The read grant lets the receiving messaging app open the FileProvider URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Returns false without launching when no installed app handles this send
                    // intent.
                    if (intent.resolveActivity(getPackageManager()) == null) return false;
                    // The launch is posted to the UI thread, so true means it was scheduled. A
                    // later launch failure is only logged.
                    runOnUiThread(() -> {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Returns true as soon as a new worker thread is started. Whether the download works
            // is never reported back, and failures are only logged.
            @android.webkit.JavascriptInterface
            public boolean syncBusinessCardImage(String cardId, String imageUrl) {
                if (cardId == null || cardId.trim().isEmpty() || imageUrl == null || imageUrl.trim().isEmpty()) return false;

                new Thread(() -> {
                    try {
                        cacheBusinessCardImage(cardId, imageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                return true;
            }

            @android.webkit.JavascriptInterface
            public boolean removeBusinessCardImageCache(String cardId) {
                // Removal runs synchronously on the calling thread; false only if clearing throws.
                if (cardId == null || cardId.trim().isEmpty()) return false;

                try {
                    clearBusinessCardCache(cardId);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Saves and broadcasts the token first, then asks for permissions. If they are granted
            // later, onRequestPermissionsResult syncs the same token again and starts the
            // services.
            @android.webkit.JavascriptInterface
            public boolean connectPlugin(String token) {
                pendingPluginToken = token;
                syncIntegratedPluginToken(token);
                requestIntegratedPluginPermissions();
                return true;
            }

            @android.webkit.JavascriptInterface
            public boolean syncToken(String token) {
                // Same token handling as connectPlugin, but with no permission request.
                pendingPluginToken = token;
                syncIntegratedPluginToken(token);
                return true;
            }

            @android.webkit.JavascriptInterface
            public String getPluginVersionName() {
                // Fixed values reported to the page; they are not read from the package manager.
                return "1.0.21";
            }

            @android.webkit.JavascriptInterface
            public long getPluginVersionCode() {
                return 1784072951L;
            }

            @android.webkit.JavascriptInterface
            public boolean isIntegratedPluginBuild() {
                return true;
            }

            @android.webkit.JavascriptInterface
            public String getPluginPackageName() {
                return INTEGRATED_PLUGIN_PACKAGE_NAME;
            }

            // API 30 and up use InstallSourceInfo; older versions use the package manager's
            // installer lookup. A null installer or any exception gives an empty string.
            @android.webkit.JavascriptInterface
            public String getInstallerPackageName() {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        InstallSourceInfo installSourceInfo =
                                getPackageManager().getInstallSourceInfo(getPackageName());
                        return installSourceInfo.getInstallingPackageName() != null
                                ? installSourceInfo.getInstallingPackageName()
                                : "";
                    }
                    String installer = getPackageManager().getInstallerPackageName(getPackageName());
                    return installer != null ? installer : "";
                } catch (Exception ignored) {
                    return "";
                }
            }

            @android.webkit.JavascriptInterface
            public String getDistributionChannel() {
                return "onestore";
            }

            @android.webkit.JavascriptInterface
            public boolean isPluginInstalled() {
                // Integrated helper is part of this APK.
                return true;
            }

            // A JSON string; see buildBiometricStatusJson for its fields and the "{}" fallback.
            @android.webkit.JavascriptInterface
            public String getBiometricStatus() {
                return buildBiometricStatusJson();
            }

            @android.webkit.JavascriptInterface
            public void clearWorkspaceCode() {
                try {
                    // Removes only the wi_crm_workspace_code key from the CapacitorStorage
                    // preferences file; every other stored value stays.
                    SharedPreferences prefs = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
                    prefs.edit().remove("wi_crm_workspace_code").apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @android.webkit.JavascriptInterface
            public void exitApp() {
                finish();
            }

            @android.webkit.JavascriptInterface
            public boolean openUrl(String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @android.webkit.JavascriptInterface
            public boolean openUrlInPackage(String url, String packageName) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    // A blank or null package leaves the intent open to any handler, which is the
                    // same as openUrl.
                    if (packageName != null && !packageName.trim().isEmpty()) {
                        intent.setPackage(packageName.trim());
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @android.webkit.JavascriptInterface
            public boolean openOneStoreProduct(String productCode) {
                if (productCode == null || productCode.trim().isEmpty()) return false;

                String code = productCode.trim();
                String enc = Uri.encode("Wi고객관리");
                String[] uriCandidates = new String[]{
                    "onestore://common/product/" + code,
                    "onestore://common/search/" + enc,
                    "onestore://common/product/bg_update/" + code
                };

                for (String uriText : uriCandidates) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(uriText));
                        intent.setPackage(ONESTORE_PACKAGE_NAME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @android.webkit.JavascriptInterface
            public boolean openBiometricSettings() {
                try {
                    Intent intent;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        intent = new Intent(android.provider.Settings.ACTION_BIOMETRIC_ENROLL);
                        intent.putExtra(
                                android.provider.Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                BiometricManager.Authenticators.BIOMETRIC_WEAK |
                                        BiometricManager.Authenticators.DEVICE_CREDENTIAL
                        );
                    } else {
                        intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @android.webkit.JavascriptInterface
            public boolean isIgnoringBatteryOptimizations() {
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A missing PowerManager is reported as already exempt, while an exception is
                    // reported as not exempt.
                    if (powerManager == null) return true;
                    return powerManager.isIgnoringBatteryOptimizations(getPackageName());
                } catch (Exception ignored) {
                    return false;
                }
            }

            @android.webkit.JavascriptInterface
            public boolean openBatteryOptimizationSettings() {
                try {
                    Intent intent;
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // If the app is not yet exempt, it opens the request dialog for this package;
                    // otherwise it opens the general list of exemptions.
                    if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                        intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                    } else {
                        intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @android.webkit.JavascriptInterface
            public boolean areNotificationsEnabled() {
                try {
                    return NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled();
                } catch (Exception ignored) {
                    return false;
                }
            }

            @android.webkit.JavascriptInterface
            public boolean openNotificationSettings() {
                try {
                    // The package is passed under both the standard extra key and the older
                    // "app_package"/"app_uid" keys. If this launch throws, the app details page is
                    // tried next, and false comes only when both fail.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // The prompt is built and shown on the UI thread. The outcome reaches the page as a
            // window event named biometric_auth_result, and logoutReason is shown as the prompt's
            // subtitle.
            @android.webkit.JavascriptInterface
            public void authenticateBiometric(String logoutReason) {
                runOnUiThread(() -> {
                    try {
                        Executor mainExecutor = ContextCompat.getMainExecutor(MainActivity.this);
                        BiometricPrompt biometricPrompt = new BiometricPrompt(
                            MainActivity.this,
                            mainExecutor,
                            new BiometricPrompt.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationError(int errorCode, CharSequence errString) {
                                    super.onAuthenticationError(errorCode, errString);
                                    // The text is placed inside a single-quoted JavaScript string,
                                    // so quotes are escaped: "Can't" becomes "Can\'t". A null text
                                    // becomes "Unknown Error".
                                    String msg = errString != null ? errString.toString().replace("'", "\\'") : "Unknown Error";
                                    bridge.getWebView().evaluateJavascript("window.dispatchEvent(new CustomEvent('biometric_auth_result', {detail: {success: false, error: '" + msg + "'}}));", null);
                                }

                                @Override
                                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                    super.onAuthenticationSucceeded(result);
                                    bridge.getWebView().evaluateJavascript("window.dispatchEvent(new CustomEvent('biometric_auth_result', {detail: {success: true}}));", null);
                                }

                                // A single failed match sends no event; only an error (a tap on
                                // the cancel button also arrives here) or a success reaches the
                                // page.
                                @Override
                                public void onAuthenticationFailed() {
                                    super.onAuthenticationFailed();
                                    // Prompt stays open on failed attempts
                                }
                            });

                        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                .setTitle("생체 인증")
                                .setSubtitle(logoutReason)
                                .setNegativeButtonText("취소")
                                .build();

                        biometricPrompt.authenticate(promptInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bridge.getWebView().evaluateJavascript("window.dispatchEvent(new CustomEvent('biometric_auth_result', {detail: {success: false, error: 'Internal Error'}}));", null);
                    }
                });
            }
            
            @android.webkit.JavascriptInterface
            public void launchPurchaseFlow(String productId, String callbackName) {
                currentIapCallbackName = callbackName;
                String storeType = "onestore";
                if (!"onestore".equals(storeType)) {
                    sendIapResult(false, storeType, "원스토어 버전이 아닙니다.");
                    return;
                }
                oneStoreBillingHelper.launchPurchaseFlow(MainActivity.this, productId, new BillingCallback() {
                    @Override
                    public void onSuccess(String json) {
                        sendIapResultString(json);
                    }
                    @Override
                    public void onError(String message) {
                        sendIapResult(false, "onestore", message);
                    }
                });
            }

            // Builds {"success","storeType","message"}. A JSON error is swallowed, and then
            // nothing is sent to the page.
            private void sendIapResult(boolean success, String storeType, String message) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("success", success);
                    json.put("storeType", storeType);
                    json.put("message", message);
                    sendIapResultString(json.toString());
                } catch (Exception e) {}
            }

            // Does nothing without a callback name or WebView. The payload is passed through
            // JSONObject.quote, so the callback gets a string. Callback "onIap" with {"ok":true}
            // produces if(window['onIap']) { window['onIap']("{\"ok\":true}"); }.
            private void sendIapResultString(String jsonString) {
                if (currentIapCallbackName != null && bridge != null && bridge.getWebView() != null) {
                    String js = "if(window['" + currentIapCallbackName + "']) { window['" + currentIapCallbackName + "'](" + JSONObject.quote(jsonString) + "); }";
                    // evaluateJavascript must run on the UI thread, and billing callbacks and page
                    // calls may come from other threads.
                    runOnUiThread(() -> {
                        bridge.getWebView().evaluateJavascript(js, null);
                    });
                }
            }
        }, "androidAuthPlugin");

        // 2. File downloads are handed to the system DownloadManager
        bridge.getWebView().setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The default name is guessed from the URL, Content-Disposition and MIME type.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

                String finalMimeType = mimetype;
                if (url.toLowerCase().contains(".apk")) {
                    finalMimeType = "application/vnd.android.package-archive";
                    String cleanedUrl = url.split("\\?")[0];
                    fileName = cleanedUrl.substring(cleanedUrl.lastIndexOf('/') + 1);
                }

                request.setMimeType(finalMimeType);
                // WebView cookies for the URL are forwarded so the download manager request
                // carries the page's session.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("파일 다운로드 중...");
                request.setTitle(fileName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // The file lands in the public Downloads folder under the chosen name, with a
                // notification that stays after completion.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // After a failure the toast shows the exception message, and the URL is handed to
                // an external viewer; a second failure is swallowed.
                Toast.makeText(getApplicationContext(), "다운로드 실패: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch(Exception ex) {}
            }
        });
    }

    private String sanitizePhoneForUri(String raw) {
        // Keeps only digits and '+'; null gives an empty string.
        if (raw == null) return "";
        return raw.replaceAll("[^0-9+]", "");
    }

    private Uri prepareMmsAttachmentUri(String attachmentUrl) throws IOException {
        // A local file already registered for the same resolved URL is reused without network
        // access.
        Uri cachedUri = findCachedBusinessCardUri(attachmentUrl);
        if (cachedUri != null) {
            return cachedUri;
        }

        String resolvedUrl = resolveAttachmentUrl(attachmentUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(resolvedUrl).openConnection();
        // Connect and read each time out after 15 seconds, and the IOException then makes
        // composeMmsMessage return false.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("GET");
        connection.connect();

        try {
            // Only status codes 200 through 299 are accepted; anything else throws before any file
            // is created.
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                throw new IOException("Failed to download MMS attachment: HTTP " + connection.getResponseCode());
            }

            String extension = guessImageExtension(connection.getContentType(), resolvedUrl);
            File dir = new File(getCacheDir(), "mms");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Failed to create MMS cache directory");
            }

            // The timestamp name makes every download a new file in the cache's mms folder; this
            // method does not delete older ones.
            File outFile = new File(dir, "mms_attachment_" + System.currentTimeMillis() + extension);
            try (InputStream inputStream = connection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            }

            // Registered with a null card id, so only the URL keys are written and later sends of
            // the same URL take the cached path.
            cacheBusinessCardFile(null, attachmentUrl, outFile);
            // The authority is the package name plus ".fileprovider"; the URI is what the
            // messaging app is granted to read.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outFile);
        } finally {
            connection.disconnect();
        }
    }

    private String resolveAttachmentUrl(String attachmentUrl) {
        if (attachmentUrl == null) return "";
        String trimmed = attachmentUrl.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        String currentUrl = bridge != null && bridge.getWebView() != null ? bridge.getWebView().getUrl() : null;
        if (currentUrl == null || currentUrl.trim().isEmpty()) {
            return trimmed;
        }
        Uri base = Uri.parse(currentUrl);
        String scheme = base.getScheme() != null ? base.getScheme() : "https";
        String authority = base.getEncodedAuthority();
        if (authority == null || authority.trim().isEmpty()) {
            return trimmed;
        }
        if (trimmed.startsWith("/")) {
            return scheme + "://" + authority + trimmed;
        }
        return scheme + "://" + authority + "/" + trimmed;
    }

    /**
     * The content type is checked first, then the URL text, then ".jpg" as the default.
     * "image/png" gives ".png"; "application/octet-stream" with ".../a.webp?v=2" gives ".webp";
     * "image/jpeg" falls through to ".jpg".
     */
    private String guessImageExtension(String contentType, String url) {
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.contains("png")) return ".png";
        if (type.contains("gif")) return ".gif";
        if (type.contains("webp")) return ".webp";
        if (type.contains("bmp")) return ".bmp";
        String lowerUrl = url == null ? "" : url.toLowerCase();
        if (lowerUrl.contains(".png")) return ".png";
        if (lowerUrl.contains(".gif")) return ".gif";
        if (lowerUrl.contains(".webp")) return ".webp";
        if (lowerUrl.contains(".bmp")) return ".bmp";
        return ".jpg";
    }

    /**
     * Writes to the files folder's business_cards directory as the sanitized id plus extension. A
     * later download for the same id and extension overwrites that file. Non-2xx responses throw
     * before anything is written.
     */
    private void cacheBusinessCardImage(String cardId, String imageUrl) throws IOException {
        String resolvedUrl = resolveAttachmentUrl(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(resolvedUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("GET");
        connection.connect();

        try {
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                throw new IOException("Failed to download business card image: HTTP " + connection.getResponseCode());
            }

            String extension = guessImageExtension(connection.getContentType(), resolvedUrl);
            File dir = new File(getFilesDir(), "business_cards");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Failed to create business card cache directory");
            }

            File outFile = new File(dir, sanitizeBusinessCardId(cardId) + extension);
            try (InputStream inputStream = connection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            }

            // The original URL is passed here and resolved again inside, so the stored URL matches
            // what findCachedBusinessCardUri computes.
            cacheBusinessCardFile(cardId, imageUrl, outFile);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * URL keys use Integer.toHexString of the resolved URL's hashCode, so a negative hash such as
     * -1 becomes "ffffffff". Card keys are written only when a non-blank id is given. apply()
     * saves asynchronously.
     */
    private void cacheBusinessCardFile(String cardId, String imageUrl, File outFile) {
        String resolvedUrl = resolveAttachmentUrl(imageUrl);
        SharedPreferences.Editor editor = getSharedPreferences(BUSINESS_CARD_CACHE_PREFS, Context.MODE_PRIVATE).edit();
        if (cardId != null && !cardId.trim().isEmpty()) {
            editor.putString("card_path_" + sanitizeBusinessCardId(cardId), outFile.getAbsolutePath());
            editor.putString("card_url_" + sanitizeBusinessCardId(cardId), resolvedUrl);
        }
        editor.putString("url_path_" + Integer.toHexString(resolvedUrl.hashCode()), outFile.getAbsolutePath());
        editor.putString("url_value_" + Integer.toHexString(resolvedUrl.hashCode()), resolvedUrl);
        editor.apply();
    }

    /**
     * The card file is removed only if its path is recorded and it exists, and the delete result
     * is not checked. The URL keys removed are those of the URL stored for this card, so MMS-only
     * entries for other URLs remain.
     */
    private void clearBusinessCardCache(String cardId) {
        String safeCardId = sanitizeBusinessCardId(cardId);
        SharedPreferences prefs = getSharedPreferences(BUSINESS_CARD_CACHE_PREFS, Context.MODE_PRIVATE);
        String cachedPath = prefs.getString("card_path_" + safeCardId, "");
        String cachedUrl = prefs.getString("card_url_" + safeCardId, "");
        if (cachedPath != null && !cachedPath.trim().isEmpty()) {
            File cachedFile = new File(cachedPath);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("card_path_" + safeCardId);
        editor.remove("card_url_" + safeCardId);
        if (cachedUrl != null && !cachedUrl.trim().isEmpty()) {
            String hash = Integer.toHexString(cachedUrl.hashCode());
            editor.remove("url_path_" + hash);
            editor.remove("url_value_" + hash);
        }
        editor.apply();
    }

    /**
     * Resolves and hashes the URL the same way cacheBusinessCardFile does. A missing entry gives
     * null; an entry whose file is gone is removed first, so the caller downloads again.
     */
    private Uri findCachedBusinessCardUri(String attachmentUrl) {
        String resolvedUrl = resolveAttachmentUrl(attachmentUrl);
        SharedPreferences prefs = getSharedPreferences(BUSINESS_CARD_CACHE_PREFS, Context.MODE_PRIVATE);
        String hash = Integer.toHexString(resolvedUrl.hashCode());
        String cachedPath = prefs.getString("url_path_" + hash, "");
        if (cachedPath == null || cachedPath.trim().isEmpty()) {
            return null;
        }
        File cachedFile = new File(cachedPath);
        if (!cachedFile.exists()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("url_path_" + hash);
            editor.remove("url_value_" + hash);
            editor.apply();
            return null;
        }
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cachedFile);
    }

    /**
     * Null maps to "main". Characters other than letters, digits, '_' and '-' become '_', so "card
     * 7/a" gives "card_7_a", and ids such as "a/b" and "a.b" share one file and one set of keys.
     */
    private String sanitizeBusinessCardId(String cardId) {
        if (cardId == null) return "main";
        return cardId.replaceAll("[^a-zA-Z0-9_-]", "_");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets a later onStart's getIntent() see this link.
        setIntent(intent);
        dispatchDeepLinkToWebView(intent);
    }

    private void dispatchDeepLinkToWebView(Intent intent) {
        if (intent == null || intent.getDataString() == null) return;
        dispatchDeepLinkToWebView(intent.getDataString());
    }

    private void flushPendingDeepLinkToWebView() {
        // The field is cleared before dispatching, so if the WebView is still missing the link can
        // be parked again.
        if (pendingDeepLinkUrl == null || pendingDeepLinkUrl.trim().isEmpty()) return;
        String url = pendingDeepLinkUrl;
        pendingDeepLinkUrl = null;
        dispatchDeepLinkToWebView(url);
    }

    /**
     * Accepts only URLs with one of the two prefixes checked below, so plain https links are
     * ignored. The page receives a wi-crm-deep-link window event with the URL in detail.url, 300
     * ms after the call.
     */
    private void dispatchDeepLinkToWebView(String url) {
        if (url == null || url.trim().isEmpty()) return;
        if (!(url.startsWith("renlaria:") || url.startsWith("intent:"))) return;
        if (url.equals(lastDispatchedDeepLink)) return;

        if (bridge == null || bridge.getWebView() == null) {
            pendingDeepLinkUrl = url;
            return;
        }

        // lastDispatchedDeepLink is set only when the delayed runnable runs, so two calls with the
        // same URL within 300 ms both reach the page.
        bridge.getWebView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the bridge or WebView may be gone by the time the delay
                // ends.
                if (bridge == null || bridge.getWebView() == null) return;
                String js = "window.dispatchEvent(new CustomEvent('wi-crm-deep-link',{detail:{url:"
                    + JSONObject.quote(url)
                    + "}}));";
                bridge.getWebView().evaluateJavascript(js, null);
                lastDispatchedDeepLink = url;
            }
        }, 300);
    }

    private void checkRuntimePermissions() {
        // Shares the request path with the page's permission calls, including starting services
        // when nothing is missing.
        requestIntegratedPluginPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read; all permissions are checked again. After a partial grant
        // nothing starts and no new request is made.
        if (requestCode == INTEGRATED_PLUGIN_PERMISSION_REQUEST_CODE) {
            if (hasIntegratedPluginPermissions()) {
                if (pendingPluginToken != null && !pendingPluginToken.trim().isEmpty()) {
                    syncIntegratedPluginToken(pendingPluginToken);
                }
                ensureIntegratedPluginService();
            }
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean hasIntegratedPluginPermissions() {
        // Returns false at the first permission that is not granted; every entry must be granted
        // for true.
        String[] permissions = getIntegratedPluginPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private String[] getIntegratedPluginPermissions() {
        // API 33 and up need five permissions, including media audio and notifications; older
        // versions need four, with external storage in place of those two.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return new String[] {
                    android.Manifest.permission.READ_CALL_LOG,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.READ_MEDIA_AUDIO,
                    android.Manifest.permission.POST_NOTIFICATIONS,
                    android.Manifest.permission.SEND_SMS
            };
        }

        return new String[] {
                android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.SEND_SMS
        };
    }

    /**
     * Asks only for the permissions not yet granted. If none are missing, it starts the services
     * directly, with no dialog and no callback.
     */
    private void requestIntegratedPluginPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : getIntegratedPluginPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    android.content.pm.PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.isEmpty()) {
            ensureIntegratedPluginService();
            return;
        }

        ActivityCompat.requestPermissions(
                this,
                missingPermissions.toArray(new String[0]),
                INTEGRATED_PLUGIN_PERMISSION_REQUEST_CODE
        );
    }

    private void syncIntegratedPluginToken(String token) {
        try {
            String authToken = token;
            String apiUrl = null;
            if (token != null && token.contains("|")) {
                String[] parts = token.split("\\|", 2);
                authToken = parts[0];
                apiUrl = parts[1];
            }

            SharedPreferences.Editor editor = getSharedPreferences("HelperConfig", MODE_PRIVATE).edit();
            // A null token is stored as null, which SharedPreferences treats as removing the key.
            editor.putString("crm_auth_token", authToken);
            if (apiUrl != null && (apiUrl.startsWith("http://") || apiUrl.startsWith("https://"))) {
                editor.putString("crm_api_url", apiUrl);
            }
            editor.apply();

            Intent intent = new Intent(PLUGIN_SYNC_ACTION);
            // The broadcast carries the full original token, including any URL part.
            intent.putExtra("token", token);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureIntegratedPluginService() {
        try {
            // Both starts share one try, so if the call service fails to start, the SMS service
            // start is skipped.
            startIntegratedForegroundService(INTEGRATED_CALL_SERVICE_CLASS, "ENSURE_HELPER_SERVICE");
            startIntegratedForegroundService(INTEGRATED_SMS_SERVICE_CLASS, "ENSURE_SMS_SERVICE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startIntegratedForegroundService(String className, String action) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), className);
        intent.setAction(action);
        // On API 26 and up this is a foreground start, which the started service must follow by
        // calling startForeground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * On API 30 and up weak and strong biometrics are checked separately; below that one check
     * fills both, so the two results are equal. isAvailable comes from the weak result, and any
     * exception gives "{}".
     */
    private String buildBiometricStatusJson() {
        try {
            JSONObject json = new JSONObject();
            BiometricManager biometricManager = BiometricManager.from(this);

            int weakResult;
            int strongResult;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                weakResult = biometricManager.canAuthenticate(
                        BiometricManager.Authenticators.BIOMETRIC_WEAK
                );
                strongResult = biometricManager.canAuthenticate(
                        BiometricManager.Authenticators.BIOMETRIC_STRONG
                );
            } else {
                weakResult = biometricManager.canAuthenticate();
                strongResult = biometricManager.canAuthenticate();
            }

            PackageManager packageManager = getPackageManager();
            KeyguardManager keyguardManager =
                    (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            json.put("weakResult", weakResult);
            json.put("strongResult", strongResult);
            json.put("weakReason", getBiometricReason(weakResult));
            json.put("strongReason", getBiometricReason(strongResult));
            // Availability keys become true only for BIOMETRIC_SUCCESS; any other code gives false
            // with the text from getBiometricReason.
            json.put("isAvailable", weakResult == BiometricManager.BIOMETRIC_SUCCESS);
            json.put("strongBiometryIsAvailable", strongResult == BiometricManager.BIOMETRIC_SUCCESS);
            json.put("hasFingerprintFeature", packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT));
            json.put("hasFaceFeature", packageManager.hasSystemFeature("android.hardware.biometrics.face"));
            json.put("hasIrisFeature", packageManager.hasSystemFeature("android.hardware.biometrics.iris"));
            json.put("deviceIsSecure", keyguardManager != null && keyguardManager.isKeyguardSecure());
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Codes without a case, BIOMETRIC_SUCCESS among them, map to an empty string, so a usable
     * sensor reports an empty reason.
     */
    private String getBiometricReason(int result) {
        switch (result) {
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                return "Unable to determine whether the user can authenticate.";
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return "Biometry hardware is present, but currently unavailable.";
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return "The user does not have any biometrics enrolled.";
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return "There is no biometric hardware on this device.";
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                return "A security update is required before this biometric sensor can be used.";
            case 20:
                return "Identity Check is not active on this device right now.";
            case 21:
                return "Biometrics is not allowed to verify the user in apps.";
            default:
                return "";
        }
    }

}
