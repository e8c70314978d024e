/*
 * Keeps values in memory in an LruCache keyed by string. Each entry has the cache's default size
 * of one, so once the cache holds maxSize entries, a new entry evicts the least recently used one.
 * Instances come only from newInstants, which rejects a maxSize of zero or less before the cache
 * is built.
 */
package com.fenreto.lib.dataStorage.imp

import androidx.collection.LruCache
import com.fenreto.lib.dataStorage.api.NIPDataStorage

/**
 * Backed by an LruCache.
 * Thread-safe
 */
class MemoryStorage<E : Any> private constructor(maxSize: Int) : NIPDataStorage<E, E> {
    private
    var mCache: LruCache<String, E> = LruCache(maxSize)


    @Synchronized
    override fun contains(key: String): Boolean {
        // Reading through get also marks the entry as most recently used.
        return null != mCache.get(key)
    }

    @Synchronized
    override fun count(): Long {
        synchronized(mCache) {
            return mCache.size().toLong()
        }
    }

    @Synchronized
    override fun delete(key: String): Boolean {
        return null != mCache.remove(key)
    }

    @Synchronized
    override fun deleteAll(): Boolean {
        // Trimming to -1 evicts every entry, since no cache size can be at or below it.
        mCache.trimToSize(-1)
        return true
    }

    @Synchronized
    override fun get(key: String): E? {
        return try {
            mCache.get(key)
        } catch (e: Exception) {
            null
        }

    }

    @Synchronized
    override fun put(key: String, o: E): Boolean {
        return try {
            mCache.put(key, o)
            true
        } catch (e: Exception) {
            false
        }

    }

    override fun migrate(target: NIPDataStorage<out E, E>): Boolean {
        return true
    }

    companion object {

        fun <E : Any> newInstants(maxSize: Int): MemoryStorage<E> {
            if (maxSize <= 0) {
                throw IllegalArgumentException("cache size must be greater than 0")
            }
            return MemoryStorage(maxSize)
        }
    }
}
