/*
 * Dispatches values to callbacks kept in sets keyed by the Class name they were subscribed under.
 * When called off the main looper, subscribe, publish and unsubscribe post their work through
 * mainHandler instead of running it on the caller's thread. A subscribe from a background thread
 * therefore takes effect later, and a publish made right after it may miss the new callback.
 */
package app.download

import android.os.Looper
import app.solraren.mainHandler

@JvmSuppressWildcards
object EventBus {
    val listeners = HashMap<String, LinkedHashSet<(Any?) -> Unit>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> subscribe(type: Class<T>, callback: (T) -> Unit) {
        if (Looper.myLooper() !== Looper.getMainLooper()) {
            mainHandler.post { listeners.getOrPut(type.name) { LinkedHashSet() }.add(callback as (Any?) -> Unit) }
        } else {
            listeners.getOrPut(type.name) { LinkedHashSet() }.add(callback as (Any?) -> Unit)
        }
    }

    fun <T> publish(type: Class<T>, value: T) {
        if (Looper.myLooper() !== Looper.getMainLooper()) {
            mainHandler.post {
                try {
                    // An exception from one listener is swallowed, but it also stops delivery to
                    // the listeners after it in the set.
                    listeners[type.name]?.forEach { it(value) }
                } catch (ignore: Throwable) {
                }
            }
        } else {
            try {
                listeners[type.name]?.forEach { it(value) }
            } catch (ignore: Throwable) {
            }
        }
    }

    fun <T> unsubscribe(type: Class<T>, callback: (T) -> Unit) {
        if (Looper.myLooper() !== Looper.getMainLooper()) {
            mainHandler.post {
                // Only a callback equal to the subscribed one is removed, which for lambdas
                // normally means the same instance.
                listeners[type.name]?.remove(callback)
            }
        } else {
            listeners[type.name]?.remove(callback)
        }
    }

    fun <T> register(type: Class<T>, callback: (T) -> Unit) = subscribe(type, callback)

    fun <T> observe(type: Class<T>, callback: (T) -> Unit) = subscribe(type, callback)

    fun <T> unregister(type: Class<T>, callback: (T) -> Unit) = unsubscribe(type, callback)

    fun <T> removeObserver(type: Class<T>, callback: (T) -> Unit) = unsubscribe(type, callback)

    fun <T> post(type: Class<T>, value: T) = publish(type, value)

    /**
     * This overload keys by the runtime class, so an instance of a subclass reaches only
     * subscribers of that exact class.
     */
    fun post(value: Any) = publish(value.javaClass, value)
}
