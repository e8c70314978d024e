/*
 * Stores one value under a key on the IO dispatcher and reports the Boolean outcome through an
 * optional callback.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun DefaultDataStorageFacade.collectPutAsync(
    key: String,
    value: NIPStorageData,
    callback: NIPStorageCallback<Boolean>?,
) {
    // With a null callback the put still runs, but no result is reported, whether it is success,
    // false or an exception.
    flow {
        emit(put(key, value))
    }.flowOn(Dispatchers.IO)
        .catch {
            callback?.onFailed(-1, "")
        }
        .collect { result ->
            if (result) {
                callback?.onSuc(result)
            } else {
                callback?.onFailed(-1, "")
            }
        }
}
