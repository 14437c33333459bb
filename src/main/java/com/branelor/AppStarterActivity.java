/*
 * Extends SCActivity, so App.ensureInitialized has run in super.onCreate before App.appConfig is
 * read. On first creation it shows the page of the first navigation item in its own container
 * rather than launching another activity. It then wires up the floating navigation: the button
 * toggles the menu, and an item opens its page through App.showPage. As the DynamicLinkCallback,
 * it is called back to open a page by item index or by file name.
 */
package com.branelor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.branelor.dynamiclink.DynamicLinkCallback;
import com.branelor.dynamiclink.DynamicLinksKt;
import com.branelor.floatingnav.FloatingNav;
import com.branelor.floatingnav.NavItemClickListener;

import java.util.List;

/**
 * The launcher: loads the config, shows the first navigation item's page with the floating
 * navigation over it, and opens the page a launching link names.
 */
public class AppStarterActivity extends SCActivity implements DynamicLinkCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ConfigItem> items = App.appConfig.getNavigationItems();
        // On recreation the fragment manager restores the page already shown, so the page is added
        // only on first creation; with no items, nothing is shown.
        if (savedInstanceState == null && !items.isEmpty()) {
            SCPage page = App.appConfig.getPages().get(items.get(0).getNavigateToPageId());
            showFragment(page.getModule(), App.pageArguments(page));
        }
        ViewGroup root = findViewById(R.id.sc_root);
        FloatingNav.inflateNavigation(this, root);
        // The menu starts hidden, and toggleMenu shows or hides it together with the button.
        FloatingNav.INSTANCE.getLayout().setVisibility(View.INVISIBLE);
        FloatingNav.addFab(this, root);
        FloatingNav.INSTANCE.getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingNav.toggleMenu(FloatingNav.INSTANCE.getLayout(), FloatingNav.INSTANCE.getFab());
            }
        });
        FloatingNav.INSTANCE.getAdapter().setNavItemClickListener(new NavItemClickListener() {
            @Override
            public void onNavItemClicked(View v, int position, String pageId) {
                FloatingNav.toggleMenu(FloatingNav.INSTANCE.getLayout(), FloatingNav.INSTANCE.getFab());
                // Item pages open in new SCActivity instances, started from the current fragment.
                App.showPage(pageId, getCurrentFragment());
            }
        });
        DynamicLinksKt.getDynamicLinkController(this).handleDynamicLink(this, this);
    }

    @Override
    public boolean openPageIfExists(String pageName) {
        List<ConfigItem> items = App.appConfig.getItems();
        int index = DynamicLinksKt.findPageIndex(pageName);
        // Both bounds are checked, so a negative index or one past the end of the item list
        // returns false.
        if (index < 0 || index >= items.size()) {
            return false;
        }
        App.showPage(items.get(index).getNavigateToPageId(), getCurrentFragment());
        return true;
    }

    @Override
    public void openPage(String pageName) {
        // Strips only a trailing ".html", so "about.html" becomes "about"; other names are used as
        // ids unchanged, and showPage only logs an unknown id.
        App.showPage(pageName.replaceFirst("\\.html$", ""), getCurrentFragment());
    }
}
