package com.branelor.widget.progress.config

import android.graphics.Color
import com.branelor.App
import org.json.JSONObject

/** The progress views' options and colours, from "progressTheme" in the app config. */
object ProgressThemeProvider {
    /**
     * The config is read again on each call, so changes to it take effect the next time.
     */
    fun currentTheme(): Theme = Theme(App.appConfig.json.optJSONObject("progressTheme") ?: JSONObject())

    class Theme(private val json: JSONObject) {
        fun options(): Options = Options(json.optJSONObject("options") ?: JSONObject())
        fun colors(): Colors = Colors(json.optJSONObject("colors") ?: JSONObject())
    }

    class Options(private val json: JSONObject) {
        /**
         * Both options are on unless the config turns them off.
         */
        fun showPercent(): Boolean = json.optBoolean("showPercent", true)
        fun showFileCount(): Boolean = json.optBoolean("showFileCount", true)
    }

    /** Each colour is null when the config leaves it unset. */
    class Colors(private val json: JSONObject) {
        fun textColor(): Int? = color("text")
        fun backgroundColor(): Int? = color("background")
        fun accentColor(): Int? = color("accent")

        /**
         * optString with a null default gives null for a missing key; a value that is not a colour
         * makes parseColor throw IllegalArgumentException.
         */
        private fun color(name: String): Int? = json.optString(name, null)?.let { Color.parseColor(it) }
    }
}
