package com.branelor.widget.progress.config

import com.branelor.App

object ProgressCalculator {
    /** The progress page shipped in the app's page resources. */
    fun progressPagePath(): String = App.getResourceUrl("progress.html")

    /** The value as a whole percent of max, from 0 to 100; 0 when there is no max. */
    fun calculatePercent(value: Int, max: Int): Int {
        if (max <= 0) {
            return 0
        }
        // Example: 3 of 8 gives 37, truncated. Working in Long keeps value * 100 from overflowing
        // an Int, and a negative value gives 0.
        return (value.toLong() * 100 / max).coerceIn(0, 100).toInt()
    }
}
