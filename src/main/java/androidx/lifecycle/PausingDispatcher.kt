package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Runs given [block] on the main thread through a [LifecycleDispatcher] whose queue is
 * driven by a [LifecycleController] for this [Lifecycle] and [minState].
 *
 * The controller is finished once the [block] returns or throws.
 *
 * @param minState State to run the [block].
 * @param block The block to run when lifecycle state is at least [minState].
 */
internal suspend fun <T> Lifecycle.whenStateAtLeast(
  minState: Lifecycle.State,
  block: suspend CoroutineScope.() -> T
): T {
  // Starts on the main thread, so the controller is created and finished there.
  return withContext(Dispatchers.Main.immediate) {
    // The controller needs this job, so a context without a parent job fails fast.
    val job = coroutineContext[Job]
      ?: throw IllegalStateException("when[State] methods should have a parent job")
    val dispatcher = LifecycleDispatcher()
    val controller = LifecycleController(this@whenStateAtLeast, minState, dispatcher.queue, job)
    try {
      // Resumptions of the block go through the pausable queue rather than straight to main.
      withContext(dispatcher, block)
    } finally {
      controller.finish()
    }
  }
}
