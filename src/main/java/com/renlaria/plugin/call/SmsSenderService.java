package com.renlaria.plugin.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

// Sends the messages that the CRM has queued for this phone, and reports each one back.
public class SmsSenderService extends HelperService {

    private static final String TAG = "SmsSenderService";
    private static final String TOKEN_SYNC_ACTION = "com.renlaria.helper.SYNC_TOKEN";

    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncPendingMessages();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ContextCompat.registerReceiver(this, tokenReceiver, new IntentFilter(TOKEN_SYNC_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground(2, android.R.drawable.sym_action_email, "문자 발송 도우미");
        syncPendingMessages();
        return START_STICKY;
    }

    private void syncPendingMessages() {
        worker.execute(() -> {
            if (!hasCrmLogin()) return;
            try {
                JSONArray pending = new JSONArray(crmRequest("GET", "/sms/pending", null, null));
                for (int i = 0; i < pending.length(); i++) {
                    JSONObject sms = pending.getJSONObject(i);
                    JSONObject result = new JSONObject();
                    try {
                        SmsManager smsManager = SmsManager.getDefault();
                        smsManager.sendMultipartTextMessage(sms.getString("phone"), null,
                                smsManager.divideMessage(sms.getString("message")), null, null);
                        result.put("success", true);
                    } catch (Exception e) {
                        result.put("success", false);
                        result.put("error", String.valueOf(e.getMessage()));
                    }
                    postJson("/sms/" + sms.getString("id") + "/result", result.toString());
                }
            } catch (Exception e) {
                Log.w(TAG, "SMS sync failed", e);
            }
        });
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }
}
