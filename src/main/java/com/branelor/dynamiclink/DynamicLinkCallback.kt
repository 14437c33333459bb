package com.branelor.dynamiclink

/** Opens the pages that links name. */
interface DynamicLinkCallback {
    /** Opens the page if the app has it; false when it has none of that name. */
    fun openPageIfExists(pageName: String): Boolean

    /**
     * Unlike openPageIfExists, reports nothing about whether the page was found.
     */
    fun openPage(pageName: String)
}
