package com.branelor.floatingnav

import android.view.View

interface NavItemClickListener {
    /**
     * Both the view and the target page id may be null.
     */
    fun onNavItemClicked(v: View?, position: Int, navigateToPageId: String?)
}
