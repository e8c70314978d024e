package core

/**
 * The type with only one value: the `Unit` object.
 */
public object Unit {
    /**
     * Returns "kotlin.Unit"
     */
    override fun toString() = "kotlin.Unit"
}
