/*
 * Stands in for a Kotlin class reference backed only by a Java Class; equality and hashing follow
 * that Class.
 */
package bi

import kotlin.jvm.internal.ClassBasedDeclarationContainer as ClassContainer
import kotlin.reflect.KCallable

/**
 * Wraps a Java class when Kotlin reflection is not available.
 */
class ClassReference(
    override val jClass: Class<*>,
    moduleName: String
) : ClassContainer {
    /**
     * Listing members needs full Kotlin reflection, so any access throws.
     */
    override val members: Collection<KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun equals(other: Any?): Boolean {
        return other is ClassReference && jClass == other.jClass
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return "$jClass (Kotlin reflection is not available)"
    }
}
