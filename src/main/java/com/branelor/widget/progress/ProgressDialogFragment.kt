/*
 * Holds state shared by progress dialogs: the inflated root view, the maximum file count and a
 * ready flag.
 */
package com.branelor.widget.progress

import android.view.View
import androidx.fragment.app.DialogFragment

abstract class ProgressDialogFragment : DialogFragment() {

    lateinit var viewDialog: View
    var maxValue: Int? = null
    var viewReady: Boolean = false

}
