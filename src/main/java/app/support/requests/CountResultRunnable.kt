/*
 * Passes success and the list size, or zero when null, to the callback.
 */
package app.support.requests

class CountResultRunnable(private val callback: (Boolean, Int, String, Int) -> Unit, private val list: List<Any>?) : Runnable {
    override fun run() {
        callback(true, 0, "", list?.size ?: 0)
    }

}
