package app.databinding

import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of support_binder_hint_layout: the time hint text, which is the layout's root. */
class SupportBinderHintLayoutBinding(override val root: TextView, val hintText: TextView) : ViewBinding
