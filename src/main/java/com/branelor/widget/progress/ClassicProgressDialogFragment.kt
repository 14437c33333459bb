/*
 * Shows progress as a ring ProgressBar with percent and file-count texts, styled from the current
 * theme of ProgressThemeProvider. onCreateView inflates the layout into viewDialog, applies the
 * theme's colours and visibility options, tints the ring and sets viewReady. setProgress does
 * nothing while maxValue is null, so setMaxFiles has to run first. Every setter looks up its views
 * in viewDialog, so onCreateView must already have run.
 */
package com.branelor.widget.progress

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.branelor.R
import com.branelor.widget.progress.config.ProgressCalculator
import com.branelor.widget.progress.config.ProgressThemeProvider

class ClassicProgressDialogFragment : ProgressDialogFragment(), ProgressUpdater {
    val layoutId: Int = R.layout.classic_progress_fragment

    override fun setMaxFiles(count: Int) {
        maxValue = count
        // Example: a count of 12 shows "12 files".
        val textMax = "$maxValue files"
        viewDialog.findViewById<TextView>(R.id.maxValue).text = textMax
    }

    override fun setTitle(title: String) {
        viewDialog.findViewById<TextView>(R.id.title).text = title
    }

    override fun setProgress(value: Int) {
        // ProgressCalculator.calculatePercent(value, max) gives the bar position and the percent
        // text; the raw value goes to progressValue.
        maxValue?.let {
            val progressPercent = ProgressCalculator.calculatePercent(value, it)
            val percent = progressPercent.toString()

            viewDialog.findViewById<ProgressBar>(R.id.progressBar).progress = progressPercent
            viewDialog.findViewById<TextView>(R.id.percentProgress).text = percent
            viewDialog.findViewById<TextView>(R.id.progressValue).text = value.toString()
        }
    }

    /**
     * The base dismissal runs first, then the onDismissed hook, which is empty in this class.
     */
    override fun dismiss() {
        super.dismiss()
        onDismissed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewDialog = inflater.inflate(layoutId, container, false)

        viewDialog.findViewById<TextView>(R.id.title).text = arguments?.getString("title")

        val progressTheme = ProgressThemeProvider.currentTheme()

        // These options only hide views; setProgress still writes into the hidden texts.
        val showPercent = progressTheme.options().showPercent()
        val showFileCount = progressTheme.options().showFileCount()

        // Theme colours may be null, in which case the defaults are black text, a white background
        // and a blue accent.
        val progressTextColor = progressTheme.colors().textColor() ?: Color.BLACK
        val backgroundColor = progressTheme.colors().backgroundColor() ?: Color.WHITE
        val accentColor = progressTheme.colors().accentColor() ?: Color.BLUE

        viewDialog.apply {
            if (!showPercent) {
                findViewById<TextView>(R.id.percentProgress).visibility = View.GONE
                findViewById<TextView>(R.id.percent).visibility = View.GONE
            }
            if (!showFileCount) {
                findViewById<TextView>(R.id.progressValue).visibility = View.GONE
                findViewById<TextView>(R.id.separator).visibility = View.GONE
                findViewById<TextView>(R.id.maxValue).visibility = View.GONE
            }
            findViewById<TextView>(R.id.title).setTextColor(progressTextColor)
            findViewById<TextView>(R.id.percentProgress).setTextColor(progressTextColor)
            findViewById<TextView>(R.id.percent).setTextColor(progressTextColor)
            findViewById<TextView>(R.id.progressValue).setTextColor(progressTextColor)
            findViewById<TextView>(R.id.separator).setTextColor(progressTextColor)
            findViewById<TextView>(R.id.maxValue).setTextColor(progressTextColor)
            findViewById<ConstraintLayout>(R.id.clContainer).setBackgroundColor(backgroundColor)
        }


        // The ring resource must be a LayerDrawable whose progressCircleTest layer is a
        // RotateDrawable wrapping a GradientDrawable; any other structure makes these casts throw
        // ClassCastException. Only that gradient is recoloured with the accent.
        val ringDrawable: Drawable? = ContextCompat.getDrawable(
            inflater.context,
            R.drawable.progress_bar_ring_rotation,
        )
        val ringLayers = ringDrawable as LayerDrawable
        val ringLayer = ringLayers.findDrawableByLayerId(R.id.progressCircleTest)
        val gradientDrawable = (ringLayer as RotateDrawable).drawable as GradientDrawable
        gradientDrawable.setColor(accentColor)

        viewDialog.findViewById<ProgressBar>(R.id.progressBar).progressDrawable = ringLayers

        viewReady = true
        return viewDialog
    }

    /**
     * Empty hook that runs after every dismiss.
     */
    fun onDismissed() {}
}
