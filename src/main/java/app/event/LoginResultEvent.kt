package app.event

/**
 * success is the only field, so events with the same flag compare equal.
 */
data class LoginResultEvent(val success: Boolean)
