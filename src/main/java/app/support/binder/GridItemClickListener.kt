/*
 * Reports the tapped entry to the holder's callback by using the grid position to pick from
 * options, so options must match the grid's order.
 */
package app.support.binder

import android.view.View
import android.widget.AdapterView

/** A tap on an entry of the "other questions" grid reports that entry's style. */
class GridItemClickListener(
    private val holder: GuessOtherBinder.GuessOtherHolder,
    private val options: List<ConsultStyle>,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A position past the end of options throws IndexOutOfBoundsException.
        holder.myOtherClickCallback(options[position])
    }
}
