package gatekeeper

/**
 * As a data class, two instances are equal only when both name and value match.
 */
data class GateKeeper(
    val name: String,
    val value: Boolean
)
