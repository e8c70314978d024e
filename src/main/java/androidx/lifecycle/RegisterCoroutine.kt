/*
 * Observes the lifecycle from INITIALIZED up; any lower state cancels the scope's context instead.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

fun LifecycleCoroutineScopeImpl.register(scope: CoroutineScope) {
  if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
    lifecycle.addObserver(this)
  } else {
    scope.coroutineContext.cancel()
  }
}
