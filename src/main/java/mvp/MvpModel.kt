/*
 * Contract with a single cancel() hook.
 */
package mvp

/**
 * A presenter's model; cancel() is called when the presenter drops it.
 */
interface MvpModel {
    fun cancel()
}
