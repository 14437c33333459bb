/*
 * Robolectric tests of app start-up and page hosting. Starting AppStarterActivity shows the first
 * navigation page and the floating menu, and page intents open in SCActivity. Options menus follow
 * page flags, launch links pick pages by name, and SCPage takes its mode and columns from the app
 * config. Each test starts from a cleared config and a reset floating nav. Many tests edit the
 * config before calling start, so the activity sees those edits.
 */
package com.branelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branelor.dynamiclink.DynamicLinksKt;
import com.branelor.floatingnav.FloatingNav;
import com.branelor.stubs.appauth.SignInFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void freshConfig() {
        // Clears the shared config and resets the floating nav singleton before initialising,
        // because both are static and would otherwise carry state between tests.
        App.appConfig = null;
        FloatingNav.INSTANCE.reset();
        App.ensureInitialized(RuntimeEnvironment.getApplication());
    }

    private AppStarterActivity start(Intent intent) {
        // setup() runs create, start and resume; idling the main looper then runs the posted work,
        // so the first page is in place before any assertion.
        ActivityController<AppStarterActivity> controller = Robolectric.buildActivity(AppStarterActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ConfigItem item(int index) {
        // Navigation items in config order; the page of item 0 is the one shown at start.
        return App.appConfig.getNavigationItems().get(index);
    }

    private static void assertOpensPage(AppStarterActivity activity, String pageId) {
        // Takes the next recorded start, so repeated calls check different intents. The page must
        // open in SCActivity with its module class name and its id in the fragment arguments.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(App.appConfig.getPages().get(pageId).getModule(), started.getStringExtra(App.EXTRA_FRAGMENT_CLASS));
        assertEquals(pageId, started.getBundleExtra(App.EXTRA_FRAGMENT_ARGS).getString("PAGE_ID"));
    }

    @Test
    public void startShowsFirstPageWithItsTitleAndTheFloatingButton() {
        AppStarterActivity activity = start(null);
        // The first page is the one that the first navigation item points to.
        SCPage first = App.appConfig.getPages().get(item(0).getNavigateToPageId());
        assertEquals(first.getTitle(), activity.getTitle().toString());
        assertEquals(first.getId(), activity.getCurrentFragment().getArguments().getString("PAGE_ID"));
        // The floating button must be both visible and attached to a parent view.
        assertEquals(View.VISIBLE, FloatingNav.INSTANCE.getFab().getVisibility());
        assertNotNull(FloatingNav.INSTANCE.getFab().getParent());
    }

    @Test
    public void floatingButtonTogglesTheMenuAndAnItemOpensItsPage() {
        AppStarterActivity activity = start(null);
        View menu = FloatingNav.INSTANCE.getLayout();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        FloatingNav.INSTANCE.getFab().performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertNotNull(menu.findViewById(R.id.ivLogo));

        RecyclerView grid = menu.findViewById(R.id.rvNavigationItems);
        // The grid is measured and laid out by hand so that the view holder of the last item
        // exists to be clicked.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        int last = App.appConfig.getNavigationItems().size() - 1;
        grid.findViewHolderForAdapterPosition(last).itemView.performClick();
        // Picking an item hides the menu again as the page opens.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertOpensPage(activity, item(last).getNavigateToPageId());
    }

    @Test
    public void menuWithoutLogo() throws Exception {
        // With showLogo false, the menu uses the grid without a logo and has no logo view.
        App.appConfig.json.getJSONObject("navigation").put("showLogo", false);
        start(null);
        assertNull(FloatingNav.INSTANCE.getLayout().findViewById(R.id.ivLogo));
        assertNotNull(FloatingNav.INSTANCE.getLayout().findViewById(R.id.rvNavigationItemsWithoutLogo));
    }

    @Test
    public void pageShowsInSCActivityAndBackCloses() {
        SCPage page = App.appConfig.getPages().get(item(0).getNavigateToPageId());
        // Builds the same kind of intent the app uses to host a page fragment, from the page's
        // module and arguments.
        Intent intent = App.createFragmentIntent(new FragmentInfo(page.getModule(), App.pageArguments(page)),
                RuntimeEnvironment.getApplication());
        SCActivity activity = Robolectric.buildActivity(SCActivity.class, intent).setup().get();
        Fragment fragment = activity.getCurrentFragment();
        assertEquals(page.getModule(), fragment.getClass().getName());
        assertEquals(page.getId(), fragment.getArguments().getString("PAGE_ID"));
        assertEquals(page.getTitle(), activity.getTitle().toString());
        // With only one page, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A page fragment of the test's own: it records what it is told and titles itself by it. */
    public static class ProbePage extends SCFragment {
        /**
         * One entry for each onActiveChanged call, in call order.
         */
        final List<Boolean> reports = new ArrayList<>();

        @Override
        public void onActiveChanged(boolean active) {
            super.onActiveChanged(active);
            reports.add(active);
            setTitle(active ? "Active" : "Inactive");
        }
    }

    @Test
    public void pageIsActiveWhileResumedAndItsTitleReachesTheScreen() {
        Intent intent = App.createFragmentIntent(new FragmentInfo(ProbePage.class.getName(), new Bundle()),
                RuntimeEnvironment.getApplication());
        ActivityController<SCActivity> controller = Robolectric.buildActivity(SCActivity.class, intent).setup();
        ProbePage page = (ProbePage) controller.get().getCurrentFragment();
        // Resuming reports active once and pausing adds one inactive report; each time, the title
        // the fragment sets reaches the activity.
        assertEquals(Arrays.asList(true), page.reports);
        assertEquals("Active", controller.get().getTitle().toString());
        controller.pause();
        assertEquals(Arrays.asList(true, false), page.reports);
        assertEquals("Inactive", controller.get().getTitle().toString());
    }

    @Test
    public void pageMenuHasLoginAndShareItems() throws Exception {
        // Turning the login menu on and marking the first page selected are the conditions this
        // test sets up for the login and share items.
        App.appConfig.json.put("loginMenuEnabled", true);
        App.appConfig.getPages().get(item(0).getNavigateToPageId()).setSelected(true);
        AppStarterActivity activity = start(null);
        SCFragment fragment = (SCFragment) activity.getCurrentFragment();
        Menu menu = new RoboMenu(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertNotNull(menu.findItem(R.id.app_main_login));
        MenuItem share = menu.findItem(R.id.dynamic_link_share);
        assertNotNull(share);

        assertTrue(fragment.onOptionsItemSelected(share));
        // Share goes through a chooser; its wrapped intent carries the localised prefix, ": " and
        // the page's content URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String url = App.appConfig.getPages().get(item(0).getNavigateToPageId()).getContentUrl();
        assertEquals(activity.getString(R.string.dynamic_link_check_out) + ": " + url, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void choosingLogInOpensTheSignInPage() throws Exception {
        App.appConfig.json.put("loginMenuEnabled", true);
        App.appConfig.getPages().get(item(0).getNavigateToPageId()).setSelected(true);
        AppStarterActivity activity = start(null);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.app_main_login));
        // clickMenuItem acts on the menu the activity actually inflated, not on a fresh one.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.app_main_login));
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInFragment.class.getName(), signIn.getStringExtra(App.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void noMenuItemsForAPageThatIsNeitherSelectedNorReloadable() {
        SCPage page = App.appConfig.getPages().get(item(0).getNavigateToPageId());
        // With reload off and no selection, the page's menu must stay empty.
        page.setReloadable(false);
        AppStarterActivity activity = start(null);
        Menu menu = new RoboMenu(activity);
        activity.getCurrentFragment().onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertEquals(0, menu.size());
    }

    @Test
    public void launchLinkOpensThePageItNames() {
        int last = App.appConfig.getNavigationItems().size() - 1;
        // The link path is the item's name without .html, so an item named news.html is linked as
        // /news.
        String name = item(last).getName().replace(".html", "");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example.com/" + name));
        // The link arrives nested as an extra under dynamic_link_src_key, not as the activity's
        // own data.
        AppStarterActivity activity = start(new Intent().putExtra("dynamic_link_src_key", link));
        assertOpensPage(activity, item(last).getNavigateToPageId());
    }

    @Test
    public void linkWithoutPageNameOpensNothing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example.com"));
        AppStarterActivity activity = start(new Intent().putExtra("dynamic_link_src_key", link));
        // A link with no path segment starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void findPageIndexMatchesNamesAndTabNumbers() {
        List<ConfigItem> items = App.appConfig.getItems();
        // A name maps to its own index, and tabN.html maps to N for N from 1 to the item count;
        // one past that, a tab name that isn't a number, blank text and unknown names all give -1.
        assertEquals(items.size() - 1, DynamicLinksKt.findPageIndex(items.get(items.size() - 1).getName()));
        assertEquals(1, DynamicLinksKt.findPageIndex("tab1.html"));
        assertEquals(items.size(), DynamicLinksKt.findPageIndex("tab" + items.size() + ".html"));
        assertEquals(-1, DynamicLinksKt.findPageIndex("tab" + (items.size() + 1) + ".html"));
        assertEquals(-1, DynamicLinksKt.findPageIndex("tabx.html"));
        assertEquals(-1, DynamicLinksKt.findPageIndex(" "));
        assertEquals(-1, DynamicLinksKt.findPageIndex("unknown.html"));
    }

    @Test
    public void inheritedModeAndColumnsComeFromTheApp() throws Exception {
        App.appConfig.json.put("mode", "grid").put("columnHint", 12);
        SCPage page = new SCPage("p");
        page.setColumnHint(4);
        // The assertions fix these pairs: page hint 4 gives 5 columns, app hint 12 gives 11, and
        // app hint 1 gives 3.
        assertEquals(5, page.getColumns());
        assertNull(page.getMode());
        // Until its mode is set to inherited, the page has no mode of its own. After that, mode
        // and columns both follow the app config, and a later change to the app hint shows at
        // once.
        page.setMode("inherited");
        assertEquals("grid", page.getMode());
        assertEquals(11, page.getColumns());
        App.appConfig.json.put("columnHint", 1);
        assertEquals(3, page.getColumns());
    }
}
