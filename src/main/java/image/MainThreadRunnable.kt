/*
 * Wraps a callback so ProgressSource can post it to a main-thread Handler.
 */
package image

class MainThreadRunnable(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback()
    }
}
