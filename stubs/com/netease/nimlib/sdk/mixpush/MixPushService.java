// Stand-in for the NetEase IM SDK: reads an FCM notification intent. FCM puts the message's data
// payload into the intent's extras beside its own "google.*"/"from"/"collapse_key" keys.
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPushService {
    public boolean isFCMIntent(Intent intent) {
        return intent != null && intent.hasExtra("google.message_id");
    }

    /** The data payload as a JSON object of its string values. */
    public String parseFCMPayload(Intent intent) {
        JSONObject payload = new JSONObject();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (key.startsWith("google.") || key.equals("from") || key.equals("collapse_key") || value == null) continue;
                try {
                    payload.put(key, String.valueOf(value));
                } catch (JSONException ignored) {
                }
            }
        }
        return payload.toString();
    }
}
