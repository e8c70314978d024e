package bi

/**
 * Wraps a Java class when Kotlin reflection is not available.
 */
class ClassReference(
    override val jClass: Class<*>,
    moduleName: String
) : ClassContainer {
    /**
     * Equality and hash use only jClass. References that differ only in moduleName are equal.
     */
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
