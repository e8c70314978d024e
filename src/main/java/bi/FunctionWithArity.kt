package bi

import kotlin.jvm.internal.FunctionBase

/**
 * A function whose number of parameters is known.
 */
interface FunctionWithArity<out R> : FunctionBase<R> {
    /**
     * The number of parameters of the function.
     */
    override val arity: Int
}
