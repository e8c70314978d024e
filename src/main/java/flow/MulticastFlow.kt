package flow

/**
 * A flow that several collectors can collect at once, each seeing the values emitted while it
 * collects.
 */
interface MulticastFlow<T> : Flow2<T>
