package bi

import java.io.Serializable

/**
 * Base class for lambdas.
 * @constructor Creates a lambda with the given [arity].
 */
abstract class Lambda<out R>(override val arity: Int) : FunctionWithArity<R>, Serializable {
    /**
     * The text form comes from Reflection.factory, not from this class's fields.
     */
    public override fun toString(): String = Reflection.factory.renderLambdaToString(this)
}
