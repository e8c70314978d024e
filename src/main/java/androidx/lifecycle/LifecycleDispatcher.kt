/*
 * Coroutine dispatcher that feeds each block into a pausable DispatchQueue, detouring through the
 * main immediate dispatcher when a thread switch is needed or the queue is paused.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * A [CoroutineDispatcher] that runs its tasks through a [DispatchQueue] which can be paused.
 */
internal class LifecycleDispatcher : CoroutineDispatcher() {
  val queue = DispatchQueue()

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    val immediate = Dispatchers.Main.immediate
    // A detoured block is wrapped in DispatchRunnable, so it reaches the queue only once the main
    // dispatcher runs it, not inline.
    if (immediate.isDispatchNeeded(context) || queue.isPaused) {
      immediate.dispatch(context, DispatchRunnable(queue, block))
    } else {
      queue.enqueue(block)
    }
  }

  override fun isDispatchNeeded(context: CoroutineContext): Boolean {
    return Dispatchers.Main.immediate.isDispatchNeeded(context) || queue.isPaused
  }
}
