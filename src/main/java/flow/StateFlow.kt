/*
 * Collectors can read value at any moment without waiting for an emission.
 */
package flow

/**
 * A [MulticastFlow] that always holds a current [value].
 */
interface StateFlow<T> : MulticastFlow<T> {
    val value: T
}
