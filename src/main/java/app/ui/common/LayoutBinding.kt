package app.ui.common

import android.view.View
import androidx.viewbinding.ViewBinding

/** A binding that holds only its layout's root view. */
class LayoutBinding(override val root: View) : ViewBinding
