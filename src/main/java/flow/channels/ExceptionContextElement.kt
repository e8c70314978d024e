/*
 * Carries a Throwable inside a coroutine context, looked up through its companion Key.
 */
package flow.channels

import kotlin.coroutines.CoroutineContext

internal class ExceptionContextElement(@JvmField val cause: Throwable) : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ExceptionContextElement>

    override val key: CoroutineContext.Key<*>
        get() = Key
}
