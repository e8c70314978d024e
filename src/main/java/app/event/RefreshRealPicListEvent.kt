/*
 * Carries one result flag, which defaults to true when no argument is given.
 */
package app.event

data class RefreshRealPicListEvent(val result: Boolean = true)
