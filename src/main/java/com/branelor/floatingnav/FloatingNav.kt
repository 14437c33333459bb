/*
 * Builds and controls a floating navigation menu, and keeps the floating button, the inflated menu
 * frame and its adapter as shared singleton state. addFab places a tinted button with a
 * Glide-loaded icon in a root view. inflateNavigation inflates one of two frame layouts, depending
 * on whether a logo is shown, and fills its grid with a NavAdapter over the configured items.
 * toggleMenu and hideMenu switch the menu between VISIBLE and INVISIBLE and swap the button tint
 * to match. The three properties stay null until these methods run, and reset sets them back to
 * null.
 */
package com.branelor.floatingnav

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.branelor.App
import com.branelor.R
import com.branelor.util.NetworkUtils

object FloatingNav {

    var fab: FloatingActionButton? = null
        private set

    var layout: ConstraintLayout? = null
        private set

    var adapter: NavAdapter? = null
        private set

    /**
     * If the menu is VISIBLE, hideMenu makes it INVISIBLE and restores the configured tint.
     * Otherwise showMenu makes it VISIBLE and clears the tint. GONE counts as not visible.
     */
    @JvmStatic
    fun toggleMenu(menu: ViewGroup, fab: FloatingActionButton) {
        // Only VISIBLE counts as open, so a menu that starts GONE is shown on the first toggle.
        if (isMenuVisible(menu.visibility)) {
            hideMenu(menu, fab)
        } else {
            showMenu(menu, fab)
        }
    }

    @JvmStatic
    fun hideMenu(menu: ViewGroup, fab: FloatingActionButton) {
        // Hide menu
        menu.visibility = View.INVISIBLE

        // Change FAB color back to normal
        val buttonColor = App.appConfig.navigationSettings.floatingButtonColor
        // hideMenu reapplies the configured tint because showMenu clears it.
        fab.backgroundTintList = ColorStateList.valueOf(buttonColor)
    }

    private fun isMenuVisible(visibility: Int) = visibility == View.VISIBLE

    @JvmStatic
    fun addFab(context: Context, rootView: ViewGroup) {
        // Each call creates a new button and overwrites the stored reference, so calling it twice
        // adds a second button to rootView.
        fab = FloatingActionButton(context)

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The same dp-derived margin is used on all four sides.
        val fabMargin = NetworkUtils.dpToPx(context, 16F)
        params.setMargins(fabMargin, fabMargin, fabMargin, fabMargin)
        // Gravity here takes effect only when rootView is a FrameLayout, since these are
        // FrameLayout params.
        params.gravity = Gravity.BOTTOM or Gravity.END
        fab?.layoutParams = params
        fab?.size = FloatingActionButton.SIZE_NORMAL

        val buttonColor = App.appConfig.navigationSettings.floatingButtonColor
        fab?.let {
            it.backgroundTintList = ColorStateList.valueOf(buttonColor)
        }

        // The request is only built here; the load starts when into() is called below.
        val drawableRequest = Glide.with(context)
            .load(App.resolveImageUrl(App.appConfig.navigationSettings.floatingButtonIcon))

        // fab was assigned a few lines earlier, so this block runs, and the button gets its icon
        // before it is attached.
        fab?.let { fabView ->
            drawableRequest.into(fabView)
            rootView.addView(fabView)
        }
    }

    @JvmStatic
    fun inflateNavigation(context: Context, view: ViewGroup) {
        // The showLogo flag chooses the layout and also which RecyclerView id is used further
        // down, rvNavigationItems or rvNavigationItemsWithoutLogo.
        val showLogo = App.appConfig.navigationSettings.showLogo
        val layoutId =
            if (showLogo) R.layout.floating_navigation_frame_with_logo else R.layout.floating_navigation_frame_without_logo

        // It is inflated with a null root, so no parent params come from the XML; explicit params
        // are assigned after it is added to view.
        layout = ViewGroup.inflate(context, layoutId, null) as ConstraintLayout

        val navItems = App.appConfig.navigationItems

        // The adapter starts without a listener; callers attach one through
        // adapter.setNavItemClickListener before taps are reported.
        adapter = NavAdapter(navItems, context, null)

        // Three columns by default; only the landscape no-logo branch swaps in four.
        var layoutManager = GridLayoutManager(context, 3)

        val gridLayoutParams: FrameLayout.LayoutParams

        // It is added before its params are set, so the assignments below replace whatever params
        // the parent gave it when it was added.
        view.addView(layout)

        layout?.let {
            if (showLogo) {
                gridLayoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                layout?.layoutParams = gridLayoutParams

                // With a logo, landscape gets spacing of 16dp and 16dp, while portrait gets 32dp
                // and 8dp in the same argument slots.
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    it.findViewById<RecyclerView>(R.id.rvNavigationItems).addItemDecoration(
                        GridSpacingDecoration(
                            0, NetworkUtils.dpToPx(context, 16F),
                            NetworkUtils.dpToPx(context, 16F)
                        )
                    )
                } else {
                    it.findViewById<RecyclerView>(R.id.rvNavigationItems).addItemDecoration(
                        GridSpacingDecoration(
                            0, NetworkUtils.dpToPx(context, 32F),
                            NetworkUtils.dpToPx(context, 8F)
                        )
                    )
                }
                it.findViewById<RecyclerView>(R.id.rvNavigationItems).layoutManager =
                    layoutManager
                it.findViewById<RecyclerView>(R.id.rvNavigationItems).setHasFixedSize(true)
                it.findViewById<RecyclerView>(R.id.rvNavigationItems).adapter = adapter

                // The logo loads asynchronously into ivLogo inside the logo layout.
                val logoRequest =
                    Glide.with(context).load(App.resolveImageUrl(App.appConfig.navigationSettings.logoUrl))
                layout?.let { frame ->
                    logoRequest.into(frame.findViewById<ImageView>(R.id.ivLogo))
                }
            } else {
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape without a logo the grid uses four columns and fills the parent.
                    layoutManager = GridLayoutManager(context, 4)
                    gridLayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    layout?.layoutParams = gridLayoutParams
                    it.findViewById<RecyclerView>(R.id.rvNavigationItemsWithoutLogo).addItemDecoration(
                        GridSpacingDecoration(
                            0, NetworkUtils.dpToPx(context, 32F),
                            NetworkUtils.dpToPx(context, 16F)
                        )
                    )
                } else {
                    // In portrait without a logo the frame is a fixed 400dp tall and pinned to the
                    // bottom of the parent.
                    gridLayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, NetworkUtils.dpToPx(context, 400F)
                    )
                    gridLayoutParams.gravity = Gravity.BOTTOM
                    layout?.layoutParams = gridLayoutParams
                    it.findViewById<RecyclerView>(R.id.rvNavigationItemsWithoutLogo).addItemDecoration(
                        GridSpacingDecoration(
                            0, NetworkUtils.dpToPx(context, 32F),
                            NetworkUtils.dpToPx(context, 16F)
                        )
                    )
                }
                it.findViewById<RecyclerView>(R.id.rvNavigationItemsWithoutLogo).layoutManager =
                    layoutManager
                it.findViewById<RecyclerView>(R.id.rvNavigationItemsWithoutLogo).setHasFixedSize(true)
                it.findViewById<RecyclerView>(R.id.rvNavigationItemsWithoutLogo).adapter = adapter
            }
        }
    }

    private fun showMenu(menu: ViewGroup, fab: FloatingActionButton) {
        menu.visibility = View.VISIBLE
        // A null tint list removes the tint, so the button shows its untinted background while the
        // menu is open.
        fab.backgroundTintList = null
    }

    /**
     * This releases the stored views and adapter; addFab and inflateNavigation must run again
     * before the properties are non-null.
     */
    fun reset() {
        fab = null
        layout = null
        adapter = null
    }
}
