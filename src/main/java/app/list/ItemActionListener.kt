/*
 * Callback for an action on a list item; payload may be null.
 */
package app.list

/**
 * An action on the list item at position, with what the action carries.
 */
interface ItemActionListener {
    fun onItemAction(position: Int, payload: Any?)
}
