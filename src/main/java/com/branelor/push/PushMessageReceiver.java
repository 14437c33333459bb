package com.branelor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelor.App;
import com.branelor.esignature.ui.SigningNotifier;

/**
 * Receives the app's push messages (the delivery is a broadcast of ACTION_MESSAGE carrying the
 * message data as extras) and hands esignature messages ("type" "esignature") to SigningNotifier.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.branelor.push.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        // Other types, and broadcasts without extras, are ignored.
        if (data != null && "esignature".equals(data.getString("type"))) {
            // The broadcast can arrive before any activity has run in this process, so the app is
            // set up first.
            App.ensureInitialized(context);
            SigningNotifier.notifyIfAuthorized(context, data);
        }
    }
}
