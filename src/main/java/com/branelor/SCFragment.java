/*
 * A base fragment for app pages. It forwards lifecycle, menu, title and activity-start events to
 * FragmentEventDispatcher, which maps each fragment to its SCPage. It caches its arguments both as
 * a Bundle and as a BundleFactory. When the arguments name a PAGE_ID and ads are enabled, it loads
 * a banner ad into the sc_ad_container view, then pauses, resumes and destroys that ad together
 * with the fragment. Hiding, showing and user-visible hints are all reported through
 * onActiveChanged. An optional surface view fix detaches the root view from its parent while
 * hidden and reattaches it when shown.
 */
package com.branelor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.branelor.ads.AdsManager;
import com.branelor.ads.BannerAdsHelper;
import com.branelor.dynamiclink.DynamicLinksKt;
import com.branelor.modules.loginregister.LoginRegister;
import com.branelor.theme.SCTheme;

public class SCFragment extends Fragment implements PageFragment {
    /**
     * Takes effect only if it is set before onViewCreated, because the view and its parent are
     * captured there.
     */
    private boolean surfaceViewFix = false;
    private View savedView;
    private ViewGroup savedParent;
    private CharSequence title;
    /**
     * Set when the fragment is restored while marked visible; setUserVisibleHint then holds back
     * activity reports until a true hint arrives.
     */
    private boolean hintPending = false;

    private BundleFactory cachedParams;
    private BannerAdsHelper adHelper;
    private Bundle cachedArgs;

    public Bundle args() {
        // The arguments are read once and cached; with no arguments, an empty Bundle is cached
        // instead. Callers therefore never get null, and anything they put into it lasts for the
        // fragment's life.
        if (cachedArgs != null) {
            return cachedArgs;
        }
        cachedArgs = getArguments();
        if (cachedArgs == null) {
            cachedArgs = new Bundle();
        }

        return cachedArgs;
    }

    public boolean canUseParams() {
        return BundleFactory.canUse(getArguments());
    }

    public SCTheme getSCTheme() {
        // Returns null when the fragment is detached or hosted by an activity other than
        // SCActivity.
        return getActivity() instanceof SCActivity ? ((SCActivity) getActivity()).getSCTheme() : null;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    public void invalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public boolean isSurfaceViewFixEnabled() {
        return surfaceViewFix;
    }

    @Override
    public void onActiveChanged(boolean active) {
        FragmentEventDispatcher.getInstance().onActiveChanged(this, active);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        FragmentEventDispatcher.getInstance().onConfigurationChanged(this, configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        hintPending = bundle != null && getUserVisibleHint();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FragmentEventDispatcher dispatcher = FragmentEventDispatcher.getInstance();
        SCPage page = dispatcher.getPage(this);
        // The login menu appears only when it is enabled and either this page is selected or the
        // app is protected; otherwise the default menu is created. The dispatcher is notified in
        // both cases, and dynamic-link pages also get the share menu.
        if (((page != null && page.isSelected()) || LoginRegister.appProtected)
                && LoginRegister.isLoginMenuEnabled()) {
            if (getActivity() != null) {
                getActivity().getMenuInflater().inflate(R.menu.app_main_login, menu);
            }
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
        FragmentEventDispatcher.getInstance().onCreateOptionsMenu(this, menu, inflater);
        if (DynamicLinksKt.isDynamicLinkPage(page)) {
            inflater.inflate(R.menu.dynamic_links, menu);
        }
    }

    @Override
    public void onDestroyView() {
        // The ad is released before super tears down the view. Clearing the field makes later
        // pause and resume calls skip it.
        if (adHelper != null) {
            adHelper.destroy();
            adHelper = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        // savedView is set only when the surface view fix captured a parent. On show, re-adding
        // appends the view as the parent's last child.
        if (savedView != null) {
            if (isHidden) {
                savedParent.removeView(savedView);
            } else {
                savedParent.addView(savedView);
            }
        }
        super.onHiddenChanged(isHidden);
        onActiveChanged(!isHidden);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item is always consumed here: with no page it does nothing, and otherwise it
        // shares the page's content URL.
        if (item.getItemId() == R.id.dynamic_link_share) {
            FragmentEventDispatcher dispatcher = FragmentEventDispatcher.getInstance();
            SCPage page = dispatcher.getPage(this);
            if (page == null)
                return true;

            DynamicLinksKt.shareLink(getActivity(), page.getContentUrl());

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad pauses after the fragment and before the dispatcher; onResume runs in the reverse
        // order.
        if (adHelper != null) {
            adHelper.pause();
        }
        FragmentEventDispatcher.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentEventDispatcher.getInstance().onResume(this);
        if (adHelper != null) {
            adHelper.resume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captures the view only when the fix is enabled and the parent is a ViewGroup, so
        // onHiddenChanged can detach and reattach it later.
        if (surfaceViewFix && view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
            savedView = view;
            savedParent = (ViewGroup) view.getParent();
        }
        // The sc_ad_container view must be a LinearLayout when present; a layout without it gives
        // null, which initAds ignores.
        initAds((LinearLayout) view.findViewById(R.id.sc_ad_container));
    }

    public BundleFactory params() {
        // Built from the arguments on the first call and reused afterwards, so later argument
        // changes are not seen.
        if (cachedParams != null) {
            return cachedParams;
        }
        return cachedParams = new BundleFactory(getArguments());
    }

    protected void initAds(LinearLayout container) {
        if (container == null) {
            return;
        }
        Bundle arguments = getArguments();
        // Without arguments no ad is loaded; otherwise PAGE_ID picks the page from App.appConfig.
        if (arguments != null) {
            showAdsForPage(container, arguments.getString("PAGE_ID"));
        }
    }

    protected void showAds(LinearLayout container, SCPage page) {
        if (!AdsManager.getInstance().areAdsDisabled()) {
            // Each call creates a new helper and replaces the one held before it.
            adHelper = new BannerAdsHelper();
            adHelper.load(getActivity(), container, page);
        }
    }

    protected void showAdsForPage(LinearLayout container, String pageId) {
        showAds(container, App.appConfig.getPages().get(pageId));
    }

    public void setSurfaceViewFixEnabled(boolean enabled) {
        surfaceViewFix = enabled;
    }

    public void setTitle(int resid) {
        setTitle(getString(resid));
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        // Stores the title for getTitle and hands it to FragmentEventDispatcher.
        FragmentEventDispatcher.setTitle(this, title);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: for a restored, visible fragment, a false hint is ignored; a true hint clears
        // the flag without reporting; only later hints reach the check below.
        if (hintPending) {
            if (isVisibleToUser) {
                hintPending = false;
                return;
            }
            return;
        }
        // Hints that arrive before the fragment is resumed are not reported.
        if (isResumed()) {
            onActiveChanged(isVisibleToUser);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The dispatcher gets the first chance to start the activity; the default Fragment
        // behaviour runs only when it returns false.
        if (!FragmentEventDispatcher.getInstance().startActivityForResult(this, intent, requestCode)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

}
