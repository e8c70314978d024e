/*
 * Declares typed key-value storage for NIPStorageData subclasses, covering single values, lists,
 * sets and maps, plus delete, contains, count, migration and lifecycle calls. Each blocking method
 * has an Async twin that reports through an NIPStorageCallback instead of a return value. That
 * callback is nullable on writes and on deleteAll, but required on reads, contains and count.
 */
package com.fenreto.lib.dataStorage.api

import com.fenreto.lib.dataStorage.data.NIPStorageData

import kotlin.reflect.KClass

interface NIPDataStorageFacade {
    fun <T : NIPStorageData> put(key: String, value: T): Boolean
    fun <T : NIPStorageData> get(key: String): T?
    fun <T : NIPStorageData> get(key: String, defaultValue: T): T
    /**
     * Collection getters give null for a missing or unreadable entry, like the single-value get.
     */
    fun <T : NIPStorageData> getList(key: String, typeRef: KClass<T>): List<T>?
    fun <T : NIPStorageData> putList(key: String, list: List<T>): Boolean
    fun <T : NIPStorageData> putSet(key: String, set: Set<T>): Boolean
    fun <T : NIPStorageData> getSet(key: String, typeRef: KClass<T>): Set<T>?
    fun <K, V : NIPStorageData> putMap(key: String, map: Map<K, V>): Boolean
    /**
     * Needs KClass tokens for both the key and the value, because generic type arguments are
     * erased at runtime and the element types must be passed in.
     */
    fun <K : Any, V : NIPStorageData> getMap(key: String, keyType: KClass<K>, valueType: KClass<V>): Map<K, V>?
    fun delete(key: String): Boolean
    fun deleteAll(): Boolean
    fun contains(key: String): Boolean
    fun count(): Long
    /**
     * Takes another facade, which may have been built with a different converter, serializer or
     * encryption.
     */
    fun migrate(storage: NIPDataStorageFacade): Boolean
    fun isBuilt(): Boolean
    fun destroy()

    // 以下为异步调用方法
    fun <T : NIPStorageData> putAsync(key: String, value: T, callback: NIPStorageCallback<Boolean>?)
    fun <T : NIPStorageData> getAsync(key: String, callback: NIPStorageCallback<T>)
    /**
     * With a default given, the callback gets the stored value or the default.
     */
    fun <T : NIPStorageData> getAsync(key: String, defaultValue: T, callback: NIPStorageCallback<T>)
    /**
     * Like getList, it takes a KClass token because List<T> alone carries no element type at
     * runtime.
     */
    fun <T : NIPStorageData> getListAsync(key: String, typeRef: KClass<T>, callback: NIPStorageCallback<List<T>>)
    fun <T : NIPStorageData> putListAsync(key: String, list: List<T>, callback: NIPStorageCallback<Boolean>?)
    fun <T : NIPStorageData> putSetAsync(key: String, set: Set<T>, callback: NIPStorageCallback<Boolean>?)
    fun <T : NIPStorageData> getSetAsync(key: String, typeRef: KClass<T>, callback: NIPStorageCallback<Set<T>>)
    fun <K, V : NIPStorageData> putMapAsync(key: String, map: Map<K, V>, callback: NIPStorageCallback<Boolean>?)
    fun <K : Any, V : NIPStorageData> getMapAsync(key: String, keyType: KClass<K>, valueType: KClass<V>, callback: NIPStorageCallback<Map<K, V>>)
    fun deleteAllASync(callback: NIPStorageCallback<Boolean>?)
    fun containsAsync(key: String, callback: NIPStorageCallback<Boolean>)
    fun countAsync(callback: NIPStorageCallback<Long>)
}
