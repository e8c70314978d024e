/*
 * Base class for per-row binders of a RecyclerView adapter: createHolder inflates the row from
 * getLayoutId and keeps the parent's context and the shared item list, and bindItem then records
 * the position and tags the row view. The tag depends on items, so createHolder must receive a
 * non-null list before binding for the last-row check to apply.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class ItemBinder<Data : Any> {
  var position: Int = 0
  var context: Context? = null
  /**
   * Replaced only by createHolder when it gets a non-null list; while this list is empty, bindItem
   * never treats a row as last.
   */
  var items: MutableList<out Data> = mutableListOf()
  /**
   * The tag given to every row except the final one in items, which always gets false.
   */
  @JvmField
  var lastItemTagValue: Boolean = true

  abstract fun getLayoutId(): Int

  /**
   * The adapter's view type for this binder's rows: its layout.
   */
  open fun getViewType(): Int = getLayoutId()

  open fun bindItem(holder: ItemViewHolder, item: Data, position: Int) {
    this.position = position
    // Example: with 5 items, position 4 is last and gets the tag false, while positions 0 to 3 get
    // lastItemTagValue.
    if(items.size > 0 && this.position == items.size - 1) {
      holder.view.setTag(false)
    }else{
      holder.view.setTag(lastItemTagValue)
    }
  }
  open fun bindItemAt(holder: ItemViewHolder, item: Data, position: Int) {
    this.bindItem(holder, item, position)
  }

  fun createHolder(inflater: LayoutInflater, group: ViewGroup, items: MutableList<out Data>?): ItemViewHolder {
    context = group.context
    if (items != null) {
      this.items = items
    }
    val view = inflater.inflate(getLayoutId(), group, false)
    return ItemViewHolder(view)
  }

}
