/*
 * Defers a runnable: running this wrapper only enqueues it into the DispatchQueue.
 */
package androidx.lifecycle

internal class DispatchRunnable(
  private val dispatcher: DispatchQueue,
  private val runnable: Runnable
) : Runnable {
  override fun run() {
    dispatcher.enqueue(runnable)
  }
}
