package com.renlaria.plugin.call;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;

// Sends each finished call, from the call log, to the CRM with the recording made during it.
public class CallRecordingService extends HelperService {

    private static final String TAG = "CallRecordingService";

    private PhoneStateListener callStateListener;
    private boolean inCall = false;
    private long callStartedAt = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground(1, android.R.drawable.sym_action_call, "통화 기록 도우미");
        if (callStateListener == null) {
            callStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    onCallState(state);
                }
            };
            getSystemService(TelephonyManager.class).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        return START_STICKY;
    }

    private void onCallState(int state) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            if (!inCall) {
                inCall = true;
                callStartedAt = System.currentTimeMillis();
            }
        } else if (inCall) {
            inCall = false;
            long startedAt = callStartedAt;
            worker.execute(() -> reportCall(startedAt));
        }
    }

    private void reportCall(long startedAt) {
        if (!hasCrmLogin()) return;
        try (Cursor calls = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE},
                null, null, CallLog.Calls.DATE + " DESC")) {
            if (calls == null || !calls.moveToFirst()) return;
            JSONObject call = new JSONObject();
            call.put("phone", calls.getString(0));
            call.put("type", calls.getInt(1));
            call.put("duration", calls.getLong(2));
            call.put("date", calls.getLong(3));
            String callId = new JSONObject(postJson("/calls", call.toString())).getString("id");
            uploadRecording(callId, startedAt);
        } catch (Exception e) {
            Log.w(TAG, "Call report failed", e);
        }
    }

    private void uploadRecording(String callId, long startedAt) throws Exception {
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor audio = getContentResolver().query(audioUri,
                new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE},
                MediaStore.Audio.Media.DATE_ADDED + " >= ?", new String[] {String.valueOf(startedAt / 1000)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            if (audio == null || !audio.moveToFirst()) return;
            byte[] recording;
            try (InputStream inputStream = getContentResolver().openInputStream(
                    ContentUris.withAppendedId(audioUri, audio.getLong(0)))) {
                recording = readAll(inputStream);
            }
            crmRequest("PUT", "/calls/" + callId + "/recording", recording, audio.getString(1));
        }
    }

    @Override
    public void onDestroy() {
        if (callStateListener != null) {
            getSystemService(TelephonyManager.class).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }
}
