/*
 * Drives the e-signature screens under Robolectric against a local HTTP server that starts for
 * each test. Setup clears sign-in, turns auth config off and runs AsyncTask bodies on the calling
 * thread, so each request finishes before the next assertion. Idling the main looper then delivers
 * the UI work that was posted. Tests either broadcast a push message and inspect the notification
 * it posts, or launch SCActivity hosting a fragment with a Transaction argument and check the
 * views, toasts, loaded URLs and started activities that follow. Teardown stops the server and
 * restores the AsyncTask executor.
 */
package com.branelor.esignature.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.appauth.AppAuthManager;
import com.branelor.modules.esignature.utility.Transaction;
import com.branelor.push.PushMessageReceiver;
import com.branelor.stubs.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SigningTest {
    /**
     * Application context shared by the broadcasts, string lookups and system-service shadows
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Longer than 50 characters, so the notification test can check that its text is cut to the
     * first 50.
     */
    private static final String NAME = "Lease agreement, 12 Harbour Street, with the parking and storage annex";

    @Before
    public void setUp() throws Exception {
        App.ensureInitialized(context);
        // Auth is off for every test unless the test turns it on itself after setup, as the
        // sign-in test does.
        App.appConfig.json.put("authEnabled", false);
        // Clears any sign-in left by an earlier test in the same process.
        AppAuthManager.setSignedIn(null, false);
        // Port 0 lets the server choose a free port; the value start returns becomes the port part
        // of the host the app requests against.
        App.serverHostName = "127.0.0.1:" + AppServer.start(0);
        // AsyncTask work runs inline on the calling thread, so server replies are handled before
        // assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        AppServer.stop();
        // Restores the default executor so the inline override does not reach other test classes.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Broadcasts an esignature push with subject, package and role, limited to this app's package.
     * It idles the main looper so the receiver runs, then returns every notification the shadow
     * NotificationManager holds.
     */
    private List<Notification> sendSigningMessage() {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("type", "esignature").putExtra("name", NAME)
                .putExtra("packageId", "pkg-1001").putExtra("roleId", "tenant"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Builds a tenant Transaction for the given package id with the long subject.
     */
    private ActivityController<SCActivity> open(Class<?> fragment, String packageId) {
        return open(fragment, new Transaction(packageId, "tenant", NAME));
    }

    /**
     * The transaction goes in as the Parcelable "transaction" argument, null included. setup()
     * takes the activity through create, start and resume before it is returned.
     */
    private ActivityController<SCActivity> open(Class<?> fragment, Transaction transaction) {
        Bundle args = new Bundle();
        args.putParcelable("transaction", transaction);
        Intent intent = App.createFragmentIntent(new FragmentInfo(fragment.getName(), args), context);
        return Robolectric.buildActivity(SCActivity.class, intent).setup();
    }

    @Test
    public void signingMessageNotifiesAndOpensTransactionDetailsAboveStart() {
        // Signing in first is what lets the push post a notification; without it nothing is
        // posted.
        AppAuthManager.onSignIn("ann", "token-1");
        List<Notification> notifications = sendSigningMessage();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification text is NAME cut at 50 characters.
        assertEquals(NAME.substring(0, 50), notification.extras.getString(Notification.EXTRA_TEXT));

        // The content PendingIntent holds a stack of intents: the starter activity first, then the
        // details screen, which the test launches itself from intents[1].
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals("com.branelor.AppStarterActivity", intents[0].getComponent().getClassName());
        Activity details = Robolectric.buildActivity(SCActivity.class, intents[1]).setup().get();
        assertEquals(String.format(context.getString(R.string.esignature_transaction_message), NAME),
                ((TextView) details.findViewById(R.id.transaction_subject_text_view)).getText().toString());
        // Signed in, so the list container shows rather than the sign-in message.
        assertEquals(View.VISIBLE, details.findViewById(R.id.container_list).getVisibility());
    }

    @Test
    public void signingMessageWithoutCredentialsOrAuthPostsNothing() {
        // With nobody signed in and auth disabled by setup, the receiver posts nothing.
        assertEquals(0, sendSigningMessage().size());
    }

    @Test
    public void transactionDetailsSignInOpenDocumentsAndSignOut() throws Exception {
        // With auth on and nobody signed in, the details screen shows the message container
        // instead of the list.
        App.appConfig.json.put("authEnabled", true);
        ActivityController<SCActivity> controller = open(TransactionDetailFragment.class, "pkg-1001");
        SCActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container_list).getVisibility());

        activity.findViewById(R.id.sign_in_button).performClick();
        // The sign-in button starts another SCActivity; the test builds it from the recorded
        // intent and fills the fields it finds by tag.
        Activity signIn = Robolectric.buildActivity(SCActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View page = signIn.getWindow().getDecorView();
        ((EditText) page.findViewWithTag("userId")).setText("ann");
        ((EditText) page.findViewWithTag("password")).setText("secret");
        page.findViewWithTag("signIn").performClick();
        // A successful sign-in finishes the sign-in screen.
        assertTrue(signIn.isFinishing());
        // Only after this pause and resume does the details screen show the list.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_list).getVisibility());

        activity.findViewById(R.id.go_to_documents_button).performClick();
        Intent documents = shadowOf(activity).getNextStartedActivity();
        // Only the fragment class named in the started intent is checked; the signing page is not
        // launched here.
        assertEquals(SigningWebFragment.class.getName(), documents.getStringExtra(App.EXTRA_FRAGMENT_CLASS));

        // Signing out from the options menu brings back the message container.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.sign_out));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_message).getVisibility());
    }

    @Test
    public void signingPageLoadsTheServersUrlOnce() {
        AppAuthManager.onSignIn("ann", "token-1");
        ActivityController<SCActivity> controller = open(SigningWebFragment.class, "pkg-1001");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = controller.get().findViewById(R.id.base_web_view);
        View progress = controller.get().findViewById(R.id.base_web_progress);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The server supplies the signing URL for pkg-1001, with role and user id in its query;
        // only that prefix is checked.
        assertTrue(url, url.startsWith("http://" + App.serverHostName + "/esignature/sign?packageId=pkg-1001&roleId=tenant&userId=ann"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The test calls the client's onPageFinished directly, and that call is what hides the
        // progress view.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());

        // After a pause and resume the progress stays hidden, so the page is not requested and
        // loaded a second time.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void signingPageLoadsAStoredUrlWithoutARequest() {
        AppAuthManager.onSignIn("ann", "token-1");
        Transaction transaction = new Transaction("pkg-9", "tenant", NAME);
        // A signing URL already set on the transaction is loaded as is, although pkg-9 makes the
        // server fail in the error test.
        transaction.setSigningUrl("http://" + App.serverHostName + "/esignature/sign?stored");
        ActivityController<SCActivity> controller = open(SigningWebFragment.class, transaction);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = controller.get().findViewById(R.id.base_web_view);
        assertEquals(transaction.getSigningUrl(), shadowOf(webView).getLastLoadedUrl());
        // The activity is not finishing, so no failed request took place.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void transactionDetailsWithoutATransactionClose() {
        // A null transaction makes the details screen finish at once.
        assertTrue(open(TransactionDetailFragment.class, (Transaction) null).get().isFinishing());
    }

    @Test
    public void signingPageServerErrorShowsMessageAndCloses() {
        AppAuthManager.onSignIn("ann", "token-1");
        // The server fails for pkg-9, which leads to the internal-server-error toast and a
        // finished activity.
        ActivityController<SCActivity> controller = open(SigningWebFragment.class, "pkg-9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.common_internal_server_error), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void signingPageWithoutNetworkShowsNoNetwork() {
        AppAuthManager.onSignIn("ann", "token-1");
        AppServer.stop();
        // The server is stopped and the shadow ConnectivityManager reports no active network, so
        // the page shows the no-network toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(SigningWebFragment.class, "pkg-1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.common_no_network), ShadowToast.getTextOfLatestToast());
    }
}
