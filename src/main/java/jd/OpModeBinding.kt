package jd

import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding

/** The views of op_mode_activity_mode: the toolbar and the operator-mode and share-link switches. */
class OpModeBinding(
    override val root: LinearLayout,
    val toolbar: Toolbar,
    val switchMode: SwitchCompat,
    val switchShare: SwitchCompat,
) : ViewBinding
