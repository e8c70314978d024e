/*
 * Carries one result flag, which defaults to true when the caller omits it.
 */
package app.event

data class DismissLoadingActivityEvent(val result: Boolean = true)
