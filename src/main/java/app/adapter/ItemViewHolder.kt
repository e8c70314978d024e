/*
 * Holds the inflated row view as a public field so binders can reach it.
 */
package app.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Item Holder
 */
class ItemViewHolder: RecyclerView.ViewHolder {
  @JvmField
  val view: View

  constructor(view: View): super(view) {
    this.view = view
  }
}
