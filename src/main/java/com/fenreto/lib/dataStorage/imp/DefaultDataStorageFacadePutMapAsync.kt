/*
 * Saves a map through putMap on the IO dispatcher and suspends until the single Boolean result
 * reaches the optional callback, with false and exceptions both reported as onFailed(-1, "").
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

suspend fun DefaultDataStorageFacade.putMapAsync(key: String, value: Map<Any?, NIPStorageData>, callback: NIPStorageCallback<Boolean>?) {
    // Only the putMap call moves to IO, so onSuc and onFailed run in the caller's coroutine
    // context.
    flow { emit(putMap(key, value)) }.flowOn(Dispatchers.IO)
            .catch {
                callback?.onFailed(-1, "")
            }
            .collect { value ->
                if (value) {
                    callback?.onSuc(value)
                } else {
                    callback?.onFailed(-1, "")
                }
            }
}
