/*
 * Immutable value holding one callback method name; equal names give equal events.
 */
package app.event

data class CallbackJsGooglePlayInstallReferrerEvent(val callBackMethod: String)
