/*
 * Plain ViewBinding holder; the children are typed Any, so users cast them back to the view or
 * binding they stored.
 */
package app.binding

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * A list item's binding of three slots: its root view and two children (a view or a nested
 * binding), as the puzzle adapters build it.
 */
class BinderRegistry(
    val rootView: View,
    val firstChild: Any,
    val secondChild: Any,
) : ViewBinding {
    override val root: View get() = rootView
}
