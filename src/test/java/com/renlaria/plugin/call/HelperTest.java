package com.renlaria.plugin.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.renlaria.app.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

// Connecting the helper, SMS sending and call records, against the CRM stand-in.
public class HelperTest extends AppTestBase {

    private SharedPreferences helperConfig() {
        return activity.getSharedPreferences("HelperConfig", Context.MODE_PRIVATE);
    }

    private <T extends HelperService> T runService(Class<T> serviceClass, Intent startedIntent) {
        assertEquals(serviceClass.getName(), startedIntent.getComponent().getClassName());
        T service = Robolectric.buildService(serviceClass, startedIntent).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        return service;
    }

    private static void awaitWork(HelperService service) throws InterruptedException {
        service.worker.shutdown();
        assertTrue(service.worker.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    public void connectSavesTheLoginAndStartsBothServicesOncePermitted() throws Exception {
        ShadowApplication app = shadowOf(activity.getApplication());
        assertEquals(true, call("connectPlugin", TOKEN + "|" + crmUrl()));
        assertEquals(TOKEN, helperConfig().getString("crm_auth_token", null));
        assertEquals(crmUrl(), helperConfig().getString("crm_api_url", null));
        Intent sync = app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1);
        assertEquals("com.renlaria.helper.SYNC_TOKEN", sync.getAction());
        assertEquals("com.renlaria.app", sync.getPackage());
        assertEquals(false, call("isPluginConnected"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertNull(app.getNextStartedService());

        app.grantPermissions(asked);
        activity.onRequestPermissionsResult(44016, asked, new int[asked.length]);
        assertEquals(true, call("isPluginConnected"));
        assertEquals(true, call("hasSmsPermission"));
        Intent call = app.getNextStartedService();
        assertEquals(CallRecordingService.class.getName(), call.getComponent().getClassName());
        assertEquals("ENSURE_HELPER_SERVICE", call.getAction());
        assertEquals("ENSURE_SMS_SERVICE", app.getNextStartedService().getAction());
    }

    @Test
    public void loginKeepsOnlyAnHttpApiUrl() throws Exception {
        call("syncToken", "only-token");
        assertEquals("only-token", helperConfig().getString("crm_auth_token", null));
        assertFalse(helperConfig().contains("crm_api_url"));
        call("syncToken", "t2|ftp://crm.example");
        assertEquals("t2", helperConfig().getString("crm_auth_token", null));
        assertFalse(helperConfig().contains("crm_api_url"));
    }

    @Test
    public void smsSyncSendsEachQueuedMessageAndReportsIt() throws Exception {
        call("syncToken", TOKEN + "|" + crmUrl());
        crmRequest("POST", "/sms", "{\"phone\":\"010-1111-2222\",\"message\":\"첫 번째 안내\"}");
        crmRequest("POST", "/sms", "{\"phone\":\"010-3333-4444\",\"message\":\"두 번째 안내\"}");
        // the phone's SMS service, which SmsManager asks for the SIM to send with
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        call("requestSmsSync");
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.renlaria.helper.action.SYNC_SMS_NOW", started.getAction());
        awaitWork(runService(SmsSenderService.class, started));

        JSONArray sent = new JSONArray(crmRequest("GET", "/sms", null));
        assertEquals(2, sent.length());
        for (int i = 0; i < sent.length(); i++) {
            assertTrue(sent.getJSONObject(i).getJSONObject("result").getBoolean("success"));
        }
        assertEquals("010-3333-4444",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("[]", crmRequest("GET", "/sms/pending", null));
    }

    @Test
    public void endedCallIsPostedWithItsRecording() throws Exception {
        call("syncToken", TOKEN + "|" + crmUrl());
        long now = System.currentTimeMillis();
        Rows.callLog = new MatrixCursor(new String[] {"number", "type", "duration", "date"});
        Rows.media = new MatrixCursor(new String[] {"_id", "mime_type"});
        Rows.callLog.addRow(new Object[] {"010-5555-6666", 2, 75L, now});
        Rows.media.addRow(new Object[] {9L, "audio/mp4"});
        Robolectric.setupContentProvider(Rows.class, "call_log");
        Robolectric.setupContentProvider(Rows.class, "media");
        Uri recording = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "9");
        shadowOf(activity.getContentResolver()).registerInputStream(recording, new ByteArrayInputStream(new byte[1234]));

        Intent start = new Intent("ENSURE_HELPER_SERVICE").setClassName(activity, CallRecordingService.class.getName());
        CallRecordingService service = runService(CallRecordingService.class, start);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        awaitWork(service);

        JSONArray calls = new JSONArray(crmRequest("GET", "/calls", null));
        assertEquals(1, calls.length());
        JSONObject call = calls.getJSONObject(0).getJSONObject("call");
        assertEquals("010-5555-6666", call.getString("phone"));
        assertEquals(2, call.getInt("type"));
        assertEquals(75, call.getInt("duration"));
        assertEquals(now, call.getLong("date"));
        JSONObject uploaded = calls.getJSONObject(0).getJSONObject("recording");
        assertEquals(1234, uploaded.getInt("bytes"));
        assertEquals("audio/mp4", uploaded.getString("type"));
    }

    // The system's call log and media store, one table each.
    public static class Rows extends ContentProvider {
        static MatrixCursor callLog;
        static MatrixCursor media;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return uri.getAuthority().equals("call_log") ? callLog : media;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
