/*
 * A single shared object that gives page code one entry point to app-level services. Most methods
 * pass straight through to App, PageStyler, ThemeStyler or AdNativeManager: theming, closing or
 * opening pages, handling URLs, loading resources, and reading ids, paths and host names. Only
 * showNotification has logic of its own. It builds an intent for a fragment, places that intent in
 * a back stack rooted at AppStarterActivity, and posts it on the "general" channel. A static
 * counter supplies notification ids when the caller passes zero.
 */
package com.branelor;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.branelor.ads.nativeads.AdNativeCallback;
import com.branelor.ads.nativeads.AdNativeManager;
import com.branelor.ads.nativeads.AdNativeManagerInterface;
import com.branelor.theme.ThemeStyler;
import com.branelor.util.NotificationHelper;
import com.branelor.util.PageStyler;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class SCAppContext {

    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance that getInstance returns.
     */
    private static SCAppContext instance = new SCAppContext();
    /**
     * Shared by every showNotification call; incrementAndGet yields 1, 2, 3 and so on, so a
     * generated id is never the 0 that callers pass to request one.
     */
    private static final AtomicInteger notificationIds = new AtomicInteger(0);

    private SCAppContext() {
    }

    public static SCAppContext getInstance() {
        return instance;
    }

    public void applySCTheme(Context context, EditText editText) {
        // Only an SCActivity supplies a theme, so any other context leaves the EditText unstyled.
        if (context instanceof SCActivity) {
            ThemeStyler.applyToEditText(((SCActivity) context).getSCTheme(), editText);
        }
    }

    public void applyThemeToAppBar(SCActivity activity) {
        PageStyler.applyAppBarTheme(activity);
    }

    public boolean closePage(Fragment fragment) {
        return App.closePage(fragment);
    }

    public AdNativeManagerInterface getAdNativeManager(String placementID, Activity activity, AdNativeCallback adNativeCallback, int numberOfAdsToRotate) {
        return AdNativeManager.create(placementID, activity, adNativeCallback, numberOfAdsToRotate);
    }

    public String getAppExternalStoragePath() {
        return App.getExternalStoragePath();
    }

    public String getAppId() {
        return App.appId;
    }

    public String getAppOwnerId() {
        return App.appOwnerId;
    }

    public String getAppProtectedStoragePath() {
        return App.getProtectedStoragePath();
    }

    public String getAppRelativePath() {
        return App.getRelativePath();
    }

    public Drawable getDrawableResource(String resourcePath) {
        return App.loadDrawable(resourcePath);
    }

    public String getPublisherId() {
        return App.publisherId;
    }

    public String getPublisherServerHostName() {
        return App.publisherServerHostName;
    }

    public InputStream getResourceStream(String resourcePath) {
        return App.getResourceStream(resourcePath);
    }

    public String getResourceUrl(String resourcePath) {
        return App.getResourceUrl(resourcePath);
    }

    public String getServerHostName() {
        return App.serverHostName;
    }

    public boolean processUrl(String url, Fragment source) {
        // The third argument to App.processUrl is fixed at true here, so callers of this method
        // cannot change it.
        return App.processUrl(url, source, true);
    }

    public void setFullScreenSCTheme(SCActivity activity) {
        PageStyler.setFullScreenTheme(activity);
    }

    public void setNoActionBarSCTheme(SCActivity activity) {
        PageStyler.setNoActionBarTheme(activity);
    }

    /**
     * Does nothing when fragmentInfo is null, since there would be no page to open. A null message
     * becomes empty, and a longer one is cut to its first 100 characters; for example, a
     * 150-character message shows characters 0 to 99.
     */
    public void showNotification(String message, int notificationId, FragmentInfo fragmentInfo) {

        if(fragmentInfo == null) {
            return;
        }

        String appName = App.getAppContext().getString(R.string.app_name);
        if(message == null) {
            message = "";
        }
        if(message.length() > 100) {
            message = message.substring(0, 100);
        }

        Intent intent = App.createFragmentIntent(fragmentInfo, App.getAppContext());
        // Marks the intent so the code that receives it can tell it came from a notification.
        intent.putExtra("ARG_STARTED_FROM_NOTIFICATION", true);

        // Zero means "assign one": the first call gets 1, the next gets 2, and so on.
        if(notificationId == 0) {
            notificationId = notificationIds.incrementAndGet();
        }

        // Putting the id in the data URI makes each notification's intent distinct under
        // Intent.filterEquals. Without it, every PendingIntent (all use request code 0) would
        // match, and FLAG_UPDATE_CURRENT would overwrite one notification's extras with another's.
        intent.setData(new Uri.Builder().scheme("data").appendQueryParameter("id", Integer.toString(notificationId)).build());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(App.getAppContext());
        // The first entry restarts AppStarterActivity as a fresh task, so pressing back from the
        // opened page returns to the app's start rather than leaving the app.
        stackBuilder.addNextIntent(Intent.makeRestartActivityTask(new ComponentName(App.getAppContext(), AppStarterActivity.class)));
        stackBuilder.addNextIntent(intent);
        // With FLAG_UPDATE_CURRENT, a PendingIntent already existing for the same id keeps its
        // identity but takes this intent's extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(App.getAppContext(), "general");

        notificationBuilder.setSmallIcon(R.drawable.ic_notif_geofence);
        notificationBuilder.setContentTitle(appName);
        notificationBuilder.setContentText(message);
        // Tapping the notification dismisses it; DEFAULT_ALL turns on the default sound, vibration
        // and lights.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setContentIntent(resultPendingIntent);
        NotificationHelper.showNotification(notificationId, notificationBuilder.build(), "general");
    }

    public void showPageWithId(String pageId, Fragment sourceFragment) {
        App.showPage(pageId, sourceFragment);
    }

}
