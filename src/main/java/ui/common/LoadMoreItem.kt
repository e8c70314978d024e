/*
 * Load-more row that only swaps in the common default load-more layout.
 */
package ui.common

import app.resources3.ResourceLayouts
import app.adapter.LoadMoreBinder

open class LoadMoreItem(name: String, enabled: Boolean) : LoadMoreBinder(name, enabled) {

    override fun getLayoutId(): Int {
        return ResourceLayouts.common_item_default_load_more
    }
}
