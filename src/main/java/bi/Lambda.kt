package bi

import java.io.Serializable
import kotlin.jvm.internal.Reflection

/**
 * Base class for lambdas.
 * @constructor Creates a lambda with the given [arity].
 */
abstract class Lambda<out R>(override val arity: Int) : FunctionWithArity<R>, Serializable {
    /**
     * The text form comes from Reflection, not from this class's fields.
     */
    public override fun toString(): String = Reflection.renderLambdaToString(this)
}
