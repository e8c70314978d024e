/*
 * Defines a serializable two-value holder with destructuring and value-based equality.
 */
package core

import java.io.Serializable

/*
 * A pair of two values, either of which may be null.
 */
class Result<A,B>(val first: A, val second: B): Serializable {
    operator fun component1(): A = first
    operator fun component2(): B = second
    override fun toString() = "($first, $second)"
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Result<*, *>) return false
        if (first != other.first) return false
        if (second != other.second) return false
        return true
    }
    /**
     * Combines hashes as 31 × first + second, with null counting as 0, so equal pairs hash alike;
     * (null, null) hashes to 0.
     */
    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }
}
