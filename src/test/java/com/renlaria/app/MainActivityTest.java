package com.renlaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class MainActivityTest extends AppTestBase {

    // J1
    @Test
    public void startBringsUpTheBridgeAndAsksForTheHelperPermissions() throws Exception {
        assertEquals(100, webView().getSettings().getTextZoom());
        assertEquals("com.renlaria.app", call("getPluginPackageName"));
        assertNotNull(shadowOf(webView()).getDownloadListener());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(44016, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.SEND_SMS));
    }
}
