package bi

import core.Function

/**
 * A function whose number of parameters is known.
 */
interface FunctionWithArity<out R> : Function<R> {
    /**
     * The number of parameters of the function.
     */
    val arity: Int
}
