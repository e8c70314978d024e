package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class LifecycleCoroutineScope : CoroutineScope {
  abstract val lifecycle: Lifecycle

  /**
   * Launches and runs the given [block] when [Lifecycle] controlling this
   * [LifecycleCoroutineScope] is at least [Lifecycle.State.CREATED].
   */
  fun launchWhenCreated(block: suspend CoroutineScope.() -> Unit): Job = launch {
    // The block runs inside this launch, so cancelling the returned Job cancels the block too.
    lifecycle.whenStateAtLeast(Lifecycle.State.CREATED, block)
  }
}
