/*
 * Keeps the state of SupportPresenter.initFaqHelper between suspensions. On resume it stores the
 * result, flags stateBits and calls initFaqHelper again with null and itself. The suppressions let
 * it extend the library-internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private class InitFaqHelperContinuation(
    private val presenter: SupportPresenter,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var spill1: Any? = null
    var spill2: Any? = null
    var spill3: Any? = null
    var spill4: Any? = null
    var spill5: Any? = null
    var result: Any? = null
    var stateBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Only the sign bit is set; the lower bits keep their value.
        stateBits = stateBits or Int.MIN_VALUE
        return presenter.initFaqHelper(null, this)
    }
}
