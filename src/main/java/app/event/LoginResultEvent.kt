package app.event

/**
 * mSuccess is the only field, so events with the same flag compare equal.
 */
data class LoginResultEvent(val mSuccess: Boolean)
