/*
 * Holds one target URL string; two events with equal URLs compare equal.
 */
package app.event

data class StartLoginEvent(val targetUrl: String)
