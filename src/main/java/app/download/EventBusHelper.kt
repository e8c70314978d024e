/*
 * Holds a private, empty map of listener sets keyed by string.
 */
package app.download

object EventBusHelper {
    private val listenersByKey = HashMap<String, LinkedHashSet<(Any?) -> Unit>>()
}
