/*
 * Posts a notification for a signing event described by a data bundle, but only when the auth
 * manager reports stored credentials or enabled auth. The bundle's "name" text, cut to 50
 * characters, becomes the notification text under the app name as title. The same bundle is turned
 * into a Transaction and passed as an argument to TransactionDetailFragment. Tapping the
 * notification starts a two-intent back stack: a restarted start activity beneath that detail
 * screen.
 */
package com.branelor.esignature.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.branelor.App;
import com.branelor.AppStarterActivity;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.appauth.AppAuthManager;
import com.branelor.modules.esignature.utility.Transaction;
import com.branelor.modules.esignature.utility.TransactionUtils;
import com.branelor.util.NotificationHelper;

public class SigningNotifier {

    private static void showNotification(Context context, Bundle data) {
        String notificationMessage = data.getString("name");
        String appName = context.getString(R.string.app_name);
        final int kNotificationTitleMaxLength = 50;

        // A null name skips the trim and is passed on as is; a 70-character name keeps only
        // characters 0 to 49.
        if (notificationMessage != null && notificationMessage.length() > kNotificationTitleMaxLength) {
            notificationMessage = notificationMessage.substring(0, kNotificationTitleMaxLength);
        }

        // The same id is used to post the notification and is put into the result intent's data
        // URI below.
        int notificationId = NotificationHelper.nextNotificationId();

        App.ensureInitialized(context);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Restart the app's task first so that back navigation leads to the start screen.

        stackBuilder.addNextIntent(Intent.makeRestartActivityTask(new ComponentName(context, AppStarterActivity.class)));

        Bundle extras = new Bundle();
        Transaction transaction = TransactionUtils.fromBundle(data);
        extras.putParcelable("transaction", transaction);

        FragmentInfo detailsFragmentInfo = new FragmentInfo(TransactionDetailFragment.class.getName(), extras);
        Intent resultIntent = App.createFragmentIntent(detailsFragmentInfo, context);
        // Intent.filterEquals compares data URIs, so a URI unique to this notification id keeps
        // each notification's PendingIntent separate even though all use request code 0.
        resultIntent.setData(new Uri.Builder().scheme("data").appendQueryParameter("id", "" + notificationId).build());
        resultIntent.putExtra("ARG_STARTED_FROM_NOTIFICATION", true);
        stackBuilder.addNextIntent(resultIntent);

        // FLAG_CANCEL_CURRENT cancels any matching pending intent before creating one with the
        // current extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "other");

        notificationBuilder.setSmallIcon(R.drawable.ic_notif_message);
        notificationBuilder.setContentTitle(appName);
        notificationBuilder.setContentText(notificationMessage);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        NotificationHelper.showNotification(notificationId, notification, "other");
    }

    public static void notifyIfAuthorized(Context context, Bundle data) {
        // With neither condition true, the data is dropped and nothing is shown.
        if (AppAuthManager.hasCredentials() || AppAuthManager.isAuthEnabled()) {
            showNotification(context, data);
        }
    }
}
