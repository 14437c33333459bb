package com.branelor.widget.progress

/** What a download screen calls on its progress view. */
interface ProgressUpdater {
    /**
     * What a download screen calls on its progress view.
     */
    fun setMaxFiles(count: Int)
    fun setTitle(title: String)
    fun setProgress(value: Int)
    fun dismiss()
}
