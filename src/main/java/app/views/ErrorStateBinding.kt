package app.views

import android.view.View

/** Binding of support_binder_guess_other_layout: the entry grid, the category list and the title; also
 * a grid entry: its frame, icon and text. */
class ErrorStateBinding(val root: View, val first: View, val second: View, val third: View)
