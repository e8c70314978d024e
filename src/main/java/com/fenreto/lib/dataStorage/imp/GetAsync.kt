/*
 * Reads the value under key on Dispatchers.IO and passes it to the callback; exceptions and null
 * results both fail with code -1.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

fun DefaultDataStorageFacade.getAsync(key: String, callback: NIPStorageCallback<NIPStorageData>) {
    launchExtKtx {
        flow {
            emit(this@getAsync.get<NIPStorageData>(key))
        }.flowOn(Dispatchers.IO)
            .catch {
                // Only errors from the read are caught here; one thrown by onSuc during collect
                // escapes this catch.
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
