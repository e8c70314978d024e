package app.download

import android.os.Looper
import app.solraren.mainHandler

@JvmSuppressWildcards
object EventBus {
    /**
     * Read and changed only on the main thread, since calls from other threads are posted to
     * mainHandler.
     */
    private val listenersByType = HashMap<Class<*>, LinkedHashSet<(Any?) -> Unit>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> subscribe(type: Class<T>, callback: (T) -> Unit) {
        if (Looper.myLooper() !== Looper.getMainLooper()) {
            mainHandler.post { listenersByType.getOrPut(type) { LinkedHashSet() }.add(callback as (Any?) -> Unit) }
        } else {
            listenersByType.getOrPut(type) { LinkedHashSet() }.add(callback as (Any?) -> Unit)
        }
    }

    fun <T> publish(type: Class<T>, value: T) {
        if (Looper.myLooper() !== Looper.getMainLooper()) {
            mainHandler.post {
                // A throwing listener is ignored, but the listeners after it miss this value.
                try {
                    listenersByType[type]?.forEach { it(value) }
                } catch (ignore: Throwable) {
                }
            }
        } else {
            try {
                listenersByType[type]?.forEach { it(value) }
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * Removal is by equality, so pass the same function instance that was given to subscribe.
     */
    fun <T> unsubscribe(type: Class<T>, callback: (T) -> Unit) {
        if (Looper.myLooper() !== Looper.getMainLooper()) {
            mainHandler.post {
                listenersByType[type]?.remove(callback)
            }
        } else {
            listenersByType[type]?.remove(callback)
        }
    }
}
