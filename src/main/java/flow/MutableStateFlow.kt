package flow

/**
 * A [StateFlow] whose [value] can also be set.
 */
interface MutableStateFlow<T> : StateFlow<T>, Channel<T> {
    /**
     * Replaces the read-only value from StateFlow with a settable property.
     */
    override var value: T
}
