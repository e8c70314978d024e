package cachekey

// Equality and hashing use only the query.
class CacheKey(val query: String, val page: Int, val size: Int) {
    /**
     * Keys differing only in page or size are equal and share one hash.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else if (other !is CacheKey) false else this.query == other.query
    }

    override fun hashCode(): Int {
        return this.query.hashCode()
    }
}
