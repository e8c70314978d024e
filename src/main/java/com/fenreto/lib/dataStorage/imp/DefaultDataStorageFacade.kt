/*
 * Keeps typed objects under string keys in one key-value backend, either a preference store or a
 * large-object store, chosen from the config. A write turns the value into text with the
 * converter, optionally encrypts it with the key, wraps the result with the serializer and stores
 * that string. A read runs the same chain backward and gives null at the first stage that fails.
 * Typed getters delete entries that fail the version check. Each async method runs its blocking
 * counterpart on the IO dispatcher and reports to the callback from a main-scope coroutine.
 */
package com.fenreto.lib.dataStorage.imp

import android.content.Context
import com.fenreto.lib.dataStorage.api.Converter
import com.fenreto.lib.dataStorage.api.Encryption
import com.fenreto.lib.dataStorage.api.NIPDataStorage
import com.fenreto.lib.dataStorage.api.NIPDataStorageFacade
import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.api.Serializer
import com.fenreto.lib.dataStorage.contant.StorageType
import com.fenreto.lib.dataStorage.data.DataInfo
import com.fenreto.lib.dataStorage.data.NIPStorageData
import com.fenreto.lib.dataStorage.utils.TypeUtil
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * A null encryption means values are stored as the converter's plain text, and reads use the
 * stored text directly.
 */
class DefaultDataStorageFacade(
    context: Context,
    converter: Converter,
    mEncryption: Encryption?,
    serializer: Serializer,
    config: StorageConfig
) : NIPDataStorageFacade {
    private val mContext: Context = context
    private val mConverter: Converter = converter
    private val mEncryption: Encryption? = mEncryption
    private val mSerializer: Serializer = serializer
    private val mConfig: StorageConfig = config
    /**
     * Kotlin initializes properties in declaration order, and createStorage reads mConfig and
     * mContext, so this line must stay below them or those fields would still be unset when it
     * runs.
     */
    private val mStorage: NIPDataStorage<String, String> = createStorage()

    // Only data written with object version 1 is accepted
    private fun <T : NIPStorageData> checkClassVersion(data: T): Boolean {
        return data.OBJ_VERSION_CODE == 1
    }

    private fun createStorage(): NIPDataStorage<String, String> {
        // The when is used as a value, so it must cover every StorageType case; a new storage type
        // needs its own branch here.
        return when (mConfig.storageType) {
            StorageType.SP -> {
                SPStorage.newInstants(mContext, mConfig.storageName)
            }

            StorageType.LARGE_OBJ -> {
                MMKVStorage.newInstants(mConfig.storageName)
            }
        }
    }

    /**
     * An empty collection is refused and any entry already under the key is left untouched; a
     * non-empty one is stored as a single value under one key.
     */
    private fun <T> putCollection(key: String, collection: Collection<T>): Boolean {
        return if (collection.isEmpty()) false else realPut(key, collection)
    }

    /**
     * With a null type the converter rebuilds the value from the deserialized DataInfo; getList,
     * getSet and getMap pass an explicit parameterized type instead. Every exception and every
     * null stage turns into a null result, so callers cannot tell a missing key from a corrupt
     * entry.
     */
    private fun <T> realGet(key: String, type: Type?): T? {
        if (key.isEmpty()) {
            return null
        }
        var info: DataInfo
        try {
            // The stored string is the serializer's wrapper, not the value itself; the converted
            // or encrypted text is inside it as cipherText.
            val data = mStorage.get(key)
            if (data == null) {
                return null
            }
            val obj = mSerializer.deserialize(data)
            if (obj == null) {
                return null
            } else {
                info = obj
            }
        } catch (e: Exception) {
            return null
        }
        var text: String?
        if (mEncryption != null) {
            try {
                // The elvis return stops before decrypting when the record has no cipherText. The
                // same key passed to encrypt in realPut is passed here.
                text = mEncryption.decrypt(key, info.cipherText ?: return null)
            } catch (e: Exception) {
                return null
            }
        } else {
            // The empty string sends the next check to cipherText, so unencrypted data is read as
            // stored.
            text = ""
        }
        // Without a decrypted value the stored text is used as is
        if (text.isNullOrEmpty()) {
            text = info.cipherText
            if (text == null) {
                return null
            }
        }

        return try {
            val target = if (type == null) {
                mConverter.fromString<T>(text, info)
            } else {
                mConverter.fromString<T>(text, type)
            }
            target
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A null value deletes the key and returns delete's result, so putting null works as a
     * removal. Otherwise the steps are convert, optionally encrypt, serialize and write, and any
     * null, empty or thrown result returns false without writing.
     */
    private fun <T> realPut(key: String, value: T?): Boolean {
        if (key.isEmpty()) {
            return false
        }
        if (value == null) {
            return delete(key)
        }
        val cipherText: String
        try {
            val text = mConverter.toString(value)
            if (text == null) {
                return false
            } else {
                cipherText = text
            }
        } catch (e: Exception) {
            return false
        }
        val cipher: String?
        if (mEncryption != null) {
            try {
                // The key goes into encryption so that realGet can decrypt with the same key.
                cipher = mEncryption.encrypt(key, cipherText)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        } else {
            cipher = null
        }
        // When encryption is off or gives null or empty text, the plain converted text is stored;
        // realGet's fallback to cipherText reads it back.
        val finalText = if (cipher.isNullOrEmpty()) {
            cipherText
        } else {
            cipher
        }
        val data: CharSequence
        try {
            // The original value goes to the serializer along with the text; when no explicit type
            // is given, realGet later hands the deserialized DataInfo to the converter.
            val charSequence = mSerializer.serialize(finalText, value)
            if (charSequence == null) {
                return false
            } else {
                data = charSequence
            }
        } catch (e: Exception) {
            return false
        }
        // An empty wrapper is refused rather than written as an empty entry.
        if (data.isEmpty()) {
            return false
        }
        val result = mStorage.put(key, data)
        return result
    }

    /**
     * Also called by realPut for null values and by the getters when the version check rejects
     * stored data.
     */
    override fun delete(key: String): Boolean {
        return mStorage.delete(key)
    }

    override fun destroy() {

    }

    override fun deleteAll(): Boolean {
        return mStorage.deleteAll()
    }

    override fun contains(key: String): Boolean {
        return mStorage.contains(key)
    }

    /**
     * Always true, because mStorage is created during construction.
     */
    override fun isBuilt(): Boolean {
        return true
    }

    override fun count(): Long {
        return mStorage.count()
    }

    /**
     * A rejected entry is deleted as well as hidden, so later reads of the key also give null
     * until it is written again.
     */
    override fun <T : NIPStorageData> get(key: String): T? {
        val data = realGet<T>(key, null)
        if (data != null && !checkClassVersion(data)) {
            delete(key)
            return null
        }
        return data
    }

    /**
     * The default is returned for a missing key, an unreadable entry and a rejected version alike.
     */
    override fun <T : NIPStorageData> get(key: String, defaultValue: T): T {
        return get<T>(key) ?: defaultValue
    }

    override fun <T : NIPStorageData> put(key: String, value: T): Boolean {
        return realPut(key, value)
    }

    override fun <T : NIPStorageData> putList(key: String, value: List<T>): Boolean {
        return putCollection(key, value)
    }

    /**
     * Generic element types are erased at runtime, so the MutableList type with the element class
     * is built here for the converter. Only the first element goes through the version check, and
     * a mismatch deletes the whole list.
     */
    override fun <T : NIPStorageData> getList(key: String, elementType: KClass<T>): List<T>? {
        val result = realGet<List<T>>(
            key,
            TypeUtil.newParameterizedType(
                MutableList::class, elementType
            )
        )
        if (result != null && !checkClassVersion(result[0])) {
            delete(key)
            return null
        }
        return result
    }

    override fun <T : NIPStorageData> putSet(key: String, value: Set<T>): Boolean {
        return putCollection(key, value)
    }

    /**
     * The version check looks only at the first element in the set's iteration order.
     */
    override fun <T : NIPStorageData> getSet(key: String, elementType: KClass<T>): Set<T>? {
        val result = realGet<Set<T>>(
            key,
            TypeUtil.newParameterizedType(
                MutableSet::class, elementType
            )
        )

        if (result != null && !checkClassVersion(result.iterator().next())) {
            delete(key)
            return null
        }

        return result
    }

    /**
     * A Map is not a Collection, so the empty check is repeated here instead of using
     * putCollection.
     */
    override fun <K, V : NIPStorageData> putMap(key: String, value: Map<K, V>): Boolean {
        if (value.isEmpty()) return false
        return realPut(key, value)
    }

    /**
     * The map type is built from both key and value classes, and only the first entry's value goes
     * through the version check.
     */
    override fun <K : Any, V : NIPStorageData> getMap(key: String, typeKey: KClass<K>, typeValue: KClass<V>): Map<K, V>? {
        val result = realGet<Map<K, V>>(
            key,
            TypeUtil.newParameterizedType(
                MutableMap::class, typeKey, typeValue
            )
        )
        if (result != null && !checkClassVersion(result.entries.iterator().next().value)) {
            delete(key)
            return null
        }
        return result
    }

    override fun migrate(target: NIPDataStorageFacade): Boolean {
        return true
    }

    /**
     * flowOn moves only the upstream put to the IO dispatcher, while catch and collect run in the
     * main-scope coroutine, so callbacks arrive there. A thrown exception and a false result both
     * give onFailed(-1, ""). A null callback makes the call fire-and-forget.
     */
    override fun <T : NIPStorageData> putAsync(key: String, value: T, callback: NIPStorageCallback<Boolean>?) {
        MainScope().launch {
            flow {
                emit(put(key, value))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback?.onFailed(-1, "")
                }
                .collect {
                    if (it) {
                        callback?.onSuc(it)
                    } else {
                        callback?.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * Same pattern as putAsync; putList's rule on empty lists makes an empty list report onFailed.
     */
    override fun <T : NIPStorageData> putListAsync(
        key: String,
        value: List<T>,
        callback: NIPStorageCallback<Boolean>?
    ) {

        MainScope().launch {
            flow {
                emit(putList(key, value))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback?.onFailed(-1, "")
                }
                .collect {
                    if (it) {
                        callback?.onSuc(it)
                    } else {
                        callback?.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * Same pattern as putAsync, delegating to putSet, so an empty set reports onFailed.
     */
    override fun <T : NIPStorageData> putSetAsync(key: String, value: Set<T>, callback: NIPStorageCallback<Boolean>?) {
        MainScope().launch {
            flow {
                emit(putSet(key, value))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback?.onFailed(-1, "")
                }
                .collect {
                    if (it) {
                        callback?.onSuc(it)
                    } else {
                        callback?.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * Same pattern as putAsync, delegating to putMap, so an empty map reports onFailed.
     */
    override fun <K, V : NIPStorageData> putMapAsync(
        key: String,
        value: Map<K, V>, callback: NIPStorageCallback<Boolean>?
    ) {

        MainScope().launch {
            flow {
                emit(putMap(key, value))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback?.onFailed(-1, "")
                }
                .collect {
                    if (it) {
                        callback?.onSuc(it)
                    } else {
                        callback?.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * The callback is not nullable here, unlike the put methods, because the answer is the point
     * of the call.
     */
    override fun containsAsync(key: String, callback: NIPStorageCallback<Boolean>) {
        MainScope().launch {
            flow {
                emit(contains(key))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback.onFailed(-1, "")
                }
                .collect {
                    // A missing key is reported as a failure
                    if (it) {
                        callback.onSuc(it)
                    } else {
                        callback.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * Every count, zero included, is reported through onSuc; only an exception reaches onFailed.
     */
    override fun countAsync(callback: NIPStorageCallback<Long>) {
        MainScope().launch {
            flow {
                emit(count())
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback.onFailed(-1, "")
                }
                .collect {
                    callback.onSuc(it)
                }
        }
    }

    /**
     * A false result from the backend is reported as failure with the same -1 code used for
     * exceptions.
     */
    override fun deleteAllASync(callback: NIPStorageCallback<Boolean>?) {
        MainScope().launch {
            flow {
                emit(deleteAll())
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback?.onFailed(-1, "")
                }
                .collect {
                    if (it) {
                        callback?.onSuc(it)
                    } else {
                        callback?.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * A null from get covers a missing key, an unreadable entry and a rejected version, and all
     * three reach onFailed.
     */
    override fun <T : NIPStorageData> getAsync(key: String, callback: NIPStorageCallback<T>) {
        MainScope().launch {
            flow<T?> {
                emit(get<T>(key))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback.onFailed(-1, "")
                }
                .collect {
                    if (it != null) {
                        callback.onSuc(it)
                    } else {
                        callback.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * get with a default never gives null, so onSuc is called unless an exception is thrown.
     */
    override fun <T : NIPStorageData> getAsync(key: String, defaultValue: T, callback: NIPStorageCallback<T>) {
        MainScope().launch {
            flow {
                emit(get(key, defaultValue))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback.onFailed(-1, "")
                }
                .collect {
                    callback.onSuc(it)
                }
        }
    }

    /**
     * A null list reaches onFailed; an empty stored list is never produced by putList, which
     * refuses to write it.
     */
    override fun <T : NIPStorageData> getListAsync(
        key: String,
        elementType: KClass<T>,
        callback: NIPStorageCallback<List<T>>
    ) {
        MainScope().launch {
            flow {
                emit(getList(key, elementType))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback.onFailed(-1, "")
                }
                .collect {
                    if (it != null) {
                        callback.onSuc(it)
                    } else {
                        callback.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * Same pattern as getListAsync, delegating to getSet.
     */
    override fun <T : NIPStorageData> getSetAsync(key: String, elementType: KClass<T>, callback: NIPStorageCallback<Set<T>>) {
        MainScope().launch {
            flow {
                emit(getSet(key, elementType))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback.onFailed(-1, "")
                }
                .collect {
                    if (it != null) {
                        callback.onSuc(it)
                    } else {
                        callback.onFailed(-1, "")
                    }
                }
        }
    }

    /**
     * Same pattern as getListAsync, delegating to getMap with both key and value classes.
     */
    override fun <K : Any, V : NIPStorageData> getMapAsync(
        key: String,
        typeKey: KClass<K>,
        typeValue: KClass<V>,
        callback: NIPStorageCallback<Map<K, V>>
    ) {
        MainScope().launch {
            flow {
                emit(getMap(key, typeKey, typeValue))
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    callback.onFailed(-1, "")
                }
                .collect {
                    if (it != null) {
                        callback.onSuc(it)
                    } else {
                        callback.onFailed(-1, "")
                    }
                }
        }
    }
}
