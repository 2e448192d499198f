package com.renlaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.PermissionRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class MainActivityTest extends AppTestBase {

    private void registerActivity(String packageName, String action, String scheme, String mimeType) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        if (scheme != null) filter.addDataScheme(scheme);
        if (mimeType != null) filter.addDataType(mimeType);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void pressBack() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private SharedPreferences cardCache() {
        return activity.getSharedPreferences("BusinessCardCache", Context.MODE_PRIVATE);
    }

    private String cacheCard(String cardId, String url) throws Exception {
        assertEquals(true, call("syncBusinessCardImage", cardId, url));
        String key = "card_path_" + cardId.replaceAll("[^a-zA-Z0-9_-]", "_");
        for (int i = 0; i < 500 && !cardCache().contains(key); i++) Thread.sleep(20);
        return cardCache().getString(key, null);
    }

    private void serveImage(String name) throws Exception {
        Files.write(files.resolve(name), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
    }

    @Test
    public void startBringsUpTheBridgeAndAsksForTheHelperPermissions() throws Exception {
        assertEquals(100, webView().getSettings().getTextZoom());
        assertEquals("com.renlaria.app", call("getPluginPackageName"));
        assertNotNull(shadowOf(webView()).getDownloadListener());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(44016, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.SEND_SMS));
    }

    @Test
    public void backOnABasePageToastsThenExits() {
        webView().loadUrl("https://acme.renlaria.cloud/login?next=%2F");
        shadowOf(webView()).setCanGoBack(true);
        pressBack();
        assertEquals(0, shadowOf(webView()).getGoBackInvocations());
        assertEquals("한번더 누르면 종료합니다", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnAnInnerPageGoesBackInTheWebView() {
        webView().loadUrl("https://acme.renlaria.cloud/customers/7#memo");
        shadowOf(webView()).setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkReachesThePageOnceAndOtherSchemesAreIgnored() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("renlaria://customer/7")));
        assertEquals("window.dispatchEvent(new CustomEvent('wi-crm-deep-link',{detail:{url:\"renlaria:\\/\\/customer\\/7\"}}));",
                lastJavascript());
        webView().evaluateJavascript("marker", null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("renlaria://customer/7")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.renlaria.cloud/x")));
        assertEquals("marker", lastJavascript());
    }

    // The attachment's URL here is relative to the page.
    @Test
    public void mmsSharesTheDownloadedImageWithTheNumber() throws Exception {
        serveImage("card.png");
        registerActivity("com.android.mms", Intent.ACTION_SEND, null, "image/*");
        webView().loadUrl(crmUrl() + "/app/customers/7");
        assertEquals(true, call("composeMmsMessage", "010-1234-5678", "명함입니다", "/files/card.png", "명함"));
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("01012345678", sent.getStringExtra("address"));
        assertEquals("명함입니다", sent.getStringExtra("sms_body"));
        assertEquals("명함", sent.getStringExtra("subject"));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renlaria.app.fileprovider", image.getAuthority());
        assertTrue(image.getPath().startsWith("/mms/mms_attachment_"));
        assertEquals(4, activity.getContentResolver().openInputStream(image).readAllBytes().length);
    }

    @Test
    public void mmsReusesTheCachedCardInsteadOfDownloading() throws Exception {
        serveImage("card.png");
        registerActivity("com.android.mms", Intent.ACTION_SEND, null, "image/*");
        cacheCard("c1", crmUrl() + "/files/card.png");
        Files.delete(files.resolve("card.png"));
        assertEquals(true, call("composeMmsMessage", "01012345678", "", crmUrl() + "/files/card.png", null));
        Uri image = nextStarted().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("/business_cards/c1.png", image.getPath());
    }

    @Test
    public void mmsTakesAProtocolRelativeUrlAsHttps() throws Exception {
        registerActivity("com.android.mms", Intent.ACTION_SEND, null, "image/*");
        File card = new File(activity.getFilesDir(), "business_cards/c2.png");
        assertTrue(card.getParentFile().mkdirs() && card.createNewFile());
        String url = "https://cdn.renlaria.cloud/c2.png";
        cardCache().edit().putString("url_path_" + Integer.toHexString(url.hashCode()), card.getPath()).commit();
        assertEquals(true, call("composeMmsMessage", "0101", "", "//cdn.renlaria.cloud/c2.png", null));
    }

    @Test
    public void mmsAnswersFalseForEmptyInputAndWhenNothingSendsIt() throws Exception {
        serveImage("card.png");
        assertEquals(false, call("composeMmsMessage", " ", "m", crmUrl() + "/files/card.png", null));
        assertEquals(false, call("composeMmsMessage", "0101", "m", "", null));
        assertEquals(false, call("composeMmsMessage", "0101", "m", crmUrl() + "/files/card.png", null));
        assertNull(nextStarted());
    }

    // The image's URL here is relative to the page's folder.
    @Test
    public void cardImageIsCachedAndRemoved() throws Exception {
        serveImage("card.png");
        webView().loadUrl(crmUrl() + "/app");
        String path = cacheCard("card 1", "files/card.png");
        assertEquals(new File(activity.getFilesDir(), "business_cards/card_1.png").getAbsolutePath(), path);
        assertTrue(new File(path).exists());
        assertEquals(crmUrl() + "/files/card.png", cardCache().getString("card_url_card_1", null));
        assertEquals(true, call("removeBusinessCardImageCache", "card 1"));
        assertFalse(new File(path).exists());
        assertTrue(cardCache().getAll().isEmpty());
    }

    @Test
    public void buildFactsAndInstaller() throws Exception {
        assertEquals("1.0.21", call("getPluginVersionName"));
        assertEquals(1784072951L, call("getPluginVersionCode"));
        assertEquals(true, call("isIntegratedPluginBuild"));
        assertEquals(true, call("isPluginInstalled"));
        assertEquals("onestore", call("getDistributionChannel"));
        assertEquals("", call("getInstallerPackageName"));
        shadowOf(activity.getPackageManager()).setInstallSourceInfo("com.renlaria.app", null, "com.skt.skaf.A000Z00040");
        assertEquals("com.skt.skaf.A000Z00040", call("getInstallerPackageName"));
    }

    @Test
    public void biometricStatusAndSettings() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        JSONObject status = new JSONObject((String) call("getBiometricStatus"));
        assertEquals(12, status.getInt("weakResult"));
        assertEquals("There is no biometric hardware on this device.", status.getString("weakReason"));
        assertFalse(status.getBoolean("isAvailable"));
        assertTrue(status.getBoolean("hasFingerprintFeature"));
        assertFalse(status.getBoolean("hasFaceFeature"));
        assertTrue(status.getBoolean("deviceIsSecure"));
        assertEquals(true, call("openBiometricSettings"));
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, settings.getAction());
        assertEquals(0x80FF, settings.getIntExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, 0));
    }

    @Test
    public void biometricLoginReportsSuccessToThePage() throws Exception {
        call("authenticateBiometric", "다시 로그인해 주세요");
        lastJavascript();
        assertEquals("다시 로그인해 주세요", ShadowBiometricPrompt.getCurrentPrompt().getSubtitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals("window.dispatchEvent(new CustomEvent('biometric_auth_result', {detail: {success: true}}));",
                lastJavascript());
    }

    @Test
    public void biometricErrorReachesThePageWithItsQuoteEscaped() throws Exception {
        call("authenticateBiometric", "");
        lastJavascript();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts, it's locked");
        assertEquals("window.dispatchEvent(new CustomEvent('biometric_auth_result', {detail: {success: false, "
                + "error: 'Too many attempts, it\\'s locked'}}));", lastJavascript());
    }

    @Test
    public void workspaceResetKeepsOtherKeysAndExitFinishes() throws Exception {
        SharedPreferences storage = activity.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        storage.edit().putString("wi_crm_workspace_code", "acme").putString("theme", "dark").commit();
        call("clearWorkspaceCode");
        assertFalse(storage.contains("wi_crm_workspace_code"));
        assertEquals("dark", storage.getString("theme", null));
        call("exitApp");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenInTheirApps() throws Exception {
        registerActivity("com.android.chrome", Intent.ACTION_VIEW, "https", null);
        registerActivity("com.skt.skaf.A000Z00040", Intent.ACTION_VIEW, "onestore", null);
        assertEquals(true, call("openUrl", "https://renlaria.cloud/help"));
        assertEquals("https://renlaria.cloud/help", nextStarted().getDataString());
        assertEquals(true, call("openUrlInPackage", "https://renlaria.cloud/help", " com.android.chrome "));
        assertEquals("com.android.chrome", nextStarted().getPackage());
        assertEquals(true, call("openOneStoreProduct", " 0000771234 "));
        Intent store = nextStarted();
        assertEquals("onestore://common/product/0000771234", store.getDataString());
        assertEquals("com.skt.skaf.A000Z00040", store.getPackage());
    }

    @Test
    public void linksAnswerFalseWhenNothingOpensThem() throws Exception {
        assertEquals(false, call("openUrl", "market://details?id=x"));
        assertEquals(false, call("openUrlInPackage", "https://renlaria.cloud", "com.example.none"));
        assertEquals(false, call("openOneStoreProduct", "0000771234"));
        assertEquals(false, call("openOneStoreProduct", ""));
        assertNull(nextStarted());
    }

    @Test
    public void batteryAndNotificationSettings() throws Exception {
        assertEquals(false, call("isIgnoringBatteryOptimizations"));
        assertEquals(true, call("openBatteryOptimizationSettings"));
        Intent battery = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:com.renlaria.app", battery.getDataString());
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.renlaria.app", true);
        assertEquals(true, call("isIgnoringBatteryOptimizations"));
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(false, call("areNotificationsEnabled"));
        assertEquals(true, call("openNotificationSettings"));
        Intent notifications = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals("com.renlaria.app", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void downloadIsEnqueuedWithTheApkTypeAndCookies() {
        android.webkit.CookieManager.getInstance().setCookie(crmUrl(), "sid=abc");
        shadowOf(webView()).getDownloadListener().onDownloadStart(crmUrl() + "/files/crm-1.2.apk?sig=1",
                "TestAgent", "attachment", "application/octet-stream", 10);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
        assertEquals("crm-1.2.apk", shadowOf(request).getTitle());
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("User-Agent TestAgent"));
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("sid=abc"));
        assertEquals("다운로드를 시작합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadOpensTheUrl() {
        shadowOf(webView()).getDownloadListener().onDownloadStart("ftp://files.renlaria.cloud/a.pdf",
                "TestAgent", "", "application/pdf", 10);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("다운로드 실패: "));
        assertEquals("ftp://files.renlaria.cloud/a.pdf", nextStarted().getDataString());
    }

    // The CRM's own pages get the camera and microphone, nothing else and no other site
    @Test
    public void pagePermissionRequestIsGrantedToTheAppsOwnOriginsOnly() {
        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
        String audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        assertTrue(Arrays.equals(new String[] {video, audio}, askPermission("https://acme.renlaria.cloud/", video, audio)));
        assertTrue(Arrays.equals(new String[] {video}, askPermission("https://localhost/", video, PermissionRequest.RESOURCE_MIDI_SYSEX)));
        assertNull(askPermission("https://ads.example.com/", video));
        assertNull(askPermission("https://acme.renlaria.cloud/", PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID));
    }

    private String[] askPermission(String origin, String... resources) {
        String[][] granted = {{"denied"}};
        shadowOf(webView()).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return resources;
            }

            @Override
            public void grant(String[] grantedResources) {
                granted[0] = grantedResources;
            }

            @Override
            public void deny() {
                granted[0] = null;
            }
        });
        return granted[0];
    }
}
