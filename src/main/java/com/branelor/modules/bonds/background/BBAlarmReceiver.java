package com.branelor.modules.bonds.background;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.branelor.App;
import com.branelor.location.LocationProvider;
import com.branelor.modules.bonds.CaptiraApiClient;
import com.branelor.modules.bonds.model.Alarm;
import com.branelor.modules.bonds.model.BBLocation;

import java.util.Calendar;
import java.util.Collections;

/**
 * The location heartbeat: a repeating alarm whose every broadcast takes the device's current
 * location and stores it with Captira while the device is registered there.
 */
public class BBAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_HEARTBEAT = "com.branelor.modules.bonds.HEARTBEAT";

    private static final String HEARTBEAT_ID = "heartbeat";

    /** Schedules the heartbeat every fifteen minutes from now, replacing one scheduled before. */
    public static void startHeartbeat(Context context) {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MINUTE, 15);
        // The fixed id and group name this alarm every time, so a new schedule takes the place of
        // the old one.
        Alarm alarm = new Alarm.AlarmBuilder().action(ACTION_HEARTBEAT).group(HEARTBEAT_ID).date(first).build();
        alarm.setId(HEARTBEAT_ID);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Since API 19 setRepeating is inexact, so heartbeats may drift from the fifteen-minute
        // mark.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarm.getTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                alarm.createPendingIntent(context, BBAlarmReceiver.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Alarm alarm = Alarm.fromIntent(intent);
        // Broadcasts for other alarms are ignored.
        if (alarm == null || !ACTION_HEARTBEAT.equals(alarm.getAction())) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // The receiver may run in a process the app hasn't set up yet.
        App.ensureInitialized(appContext);
        if (!CaptiraApiClient.getInstance(appContext).isRegistered()) {
            return;
        }
        // Keeps the broadcast alive past onReceive while the fix and request run; every path must
        // call finish once.
        final PendingResult result = goAsync();
        try {
            // A single-update listener: the provider stops after the first fix.
            new LocationProvider(appContext, new LocationProvider.Listener(true) {
                @Override
                public void onLocation(Location location) {
                    storeLocation(appContext, new BBLocation(location), result);
                }
            }).start();
        } catch (SecurityException e) {
            Log.w("BBAlarmReceiver", "No location permission: " + e);
            // No updates were requested, so the broadcast ends here.
            result.finish();
        }
    }

    private static void storeLocation(final Context context, final BBLocation location, final PendingResult result) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A network request, so it runs off the main thread where location fixes
                    // arrive.
                    CaptiraApiClient.getInstance(context).storeLocations(Collections.singletonList(location));
                } catch (Exception e) {
                    Log.w("BBAlarmReceiver", "Can't store the location: " + e);
                }
                // Called whether or not storing worked, ending the broadcast.
                result.finish();
                return null;
            }
        }.execute();
    }
}
