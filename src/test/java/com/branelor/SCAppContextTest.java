/*
 * Robolectric tests of SCAppContext's notification, URL and page-opening calls against one page,
 * "notices", whose module is SCFragment. setUp rebuilds the static app config and registers that
 * page, so each test starts from a fresh configuration. The helpers build the page's FragmentInfo,
 * read posted notifications from the shadow NotificationManager, and start an SCActivity that
 * shows the page. The assertions check which activity the captured intents start and which PAGE_ID
 * sits in their fragment-argument bundle.
 */
package com.branelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCAppContextTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SCPage page;

    @Before
    public void setUp() {
        // App.appConfig is static, so it is cleared before ensureInitialized; otherwise the page
        // put into it below could carry over between tests.
        App.appConfig = null;
        App.ensureInitialized(context);
        page = new SCPage("notices");
        page.setModule(SCFragment.class.getName());
        // The page is keyed by its id so that lookups by id, as in processUrl and showPageWithId,
        // can find it.
        App.appConfig.getPages().put(page.getId(), page);
    }

    private FragmentInfo pageInfo() {
        // App.pageArguments supplies the bundle whose PAGE_ID assertOpensPage later reads back.
        return new FragmentInfo(page.getModule(), App.pageArguments(page));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private SCActivity openPage() {
        // setup() takes the activity through its start-up lifecycle, so getCurrentFragment returns
        // the page's fragment when a test asks for it.
        return Robolectric.buildActivity(SCActivity.class, App.createFragmentIntent(pageInfo(), context)).setup().get();
    }

    private static void assertOpensPage(Intent intent, String pageId) {
        assertEquals(SCActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pageId, intent.getBundleExtra(App.EXTRA_FRAGMENT_ARGS).getString("PAGE_ID"));
    }

    @Test
    public void notificationNeedsPageInfoAndTakesANullMessageAsEmpty() {
        // Without a FragmentInfo nothing is posted at all.
        SCAppContext.getInstance().showNotification("Shipped", 3, null);
        assertTrue(notifications().isEmpty());
        SCAppContext.getInstance().showNotification(null, 3, pageInfo());
        // A null message is shown as empty text rather than failing.
        assertEquals("", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        SCAppContext.getInstance().showNotification("Shipped", 0, pageInfo());
        SCAppContext.getInstance().showNotification("Delivered", 0, pageInfo());
        // Three in all: the null-message notification plus these two, so two calls with the same
        // type value both stay posted.
        assertEquals(3, notifications().size());
    }

    @Test
    public void longMessageIsCutAndTappingOpensThePageAboveTheStartScreen() {
        // Nine copies of an 18-character phrase give 162 characters, longer than the 100 that are
        // kept.
        String message = String.join("", Collections.nCopies(9, "Geofence entered. "));
        SCAppContext.getInstance().showNotification(message, 7, pageInfo());
        Notification notification = notifications().get(0);
        assertEquals(message.substring(0, 100), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notif_geofence, notification.getSmallIcon().getResId());
        // The tap intent holds a stack: AppStarterActivity first, then the page intent, so the
        // page opens on top of the start screen.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(AppStarterActivity.class.getName(), intents[0].getComponent().getClassName());
        assertOpensPage(intents[1], page.getId());
    }

    @Test
    public void processUrlOpensANamedPageAndViewsAnyOtherUrl() {
        SCActivity activity = openPage();
        Fragment source = activity.getCurrentFragment();
        // A URL whose file name is the page id plus ".html" opens that page in SCActivity, and
        // true means the URL was handled.
        assertTrue(SCAppContext.getInstance().processUrl("https://links.example.com/" + page.getId() + ".html", source));
        assertOpensPage(shadowOf(activity).getNextStartedActivity(), page.getId());

        // Any other URL goes out unchanged in an ACTION_VIEW intent.
        assertTrue(SCAppContext.getInstance().processUrl("https://www.example.com/report.pdf", source));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/report.pdf", view.getDataString());
    }

    @Test
    public void showPageWithIdOpensThatPage() {
        SCActivity activity = openPage();
        SCAppContext.getInstance().showPageWithId(page.getId(), activity.getCurrentFragment());
        assertOpensPage(shadowOf(activity).getNextStartedActivity(), page.getId());
    }
}
