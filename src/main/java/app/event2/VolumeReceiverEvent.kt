/*
 * Pairs a key with a method name string; both are required and non-null.
 */
package app.event2

data class VolumeReceiverEvent(
    val key: String,
    val registerMethodName: String
)
