/*
 * Saves a set through putSet off the caller's thread and suspends until its one Boolean result is
 * handled: true goes to onSuc, while false or an exception goes to onFailed(-1, "").
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

suspend fun DefaultDataStorageFacade.putSetAsync(key: String, value: Set<NIPStorageData>, callback: NIPStorageCallback<Boolean>?) {
    flow { emit(putSet(key, value)) }.flowOn(Dispatchers.IO)
            .catch {
                // catch sees only exceptions from putSet upstream, so an exception thrown by onSuc
                // or onFailed inside collect reaches the caller.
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
