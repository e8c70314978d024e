/*
 * Generic keyed store contract: writes take E and reads return T, and migrate targets a store with
 * the two types swapped.
 */
package com.fenreto.lib.dataStorage.api

interface NIPDataStorage<out T, in E> {
    fun put(key: String, value: E): Boolean
    fun get(key: String): T?
    fun delete(key: String): Boolean
    fun deleteAll(): Boolean
    fun contains(key: String): Boolean
    fun count(): Long
    fun migrate(storage: NIPDataStorage<E, T>): Boolean
}
