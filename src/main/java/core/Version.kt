/*
 * Represents a major.minor.patch version packed into one int, which drives ordering, equality and
 * hashing.
 */
package core

class Version(val major: Int, val minor: Int, val patch: Int): Comparable<Version> {
    val encoded: Int
    init {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Each part fits eight bits, so 1.6.10 encodes as 65536 + 1536 + 10 = 67082; values stay
        // below 2^24, so the subtraction in compareTo cannot overflow.
        encoded = (major shl 16) + (minor shl 8) + patch
    }
    override fun compareTo(other: Version) = encoded - other.encoded
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false
        return encoded == other.encoded
    }
    override fun hashCode() = encoded
    override fun toString(): String  = "$major.$minor.$patch"
    companion object {
        val CURRENT = Version(1, 6, 10)
    }
}
