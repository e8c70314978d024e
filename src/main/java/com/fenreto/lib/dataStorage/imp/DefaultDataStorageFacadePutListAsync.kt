/*
 * Writes a list under a key through putList, either into a caller-supplied FlowCollector or on the
 * IO dispatcher with the outcome sent to an optional callback.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Runs putList in the caller's context and emits its Boolean into the collector, so the caller
 * chooses the dispatcher and the error handling.
 */
internal suspend fun DefaultDataStorageFacade.putListBlock(
    collector: FlowCollector<Boolean>,
    key: String,
    value: List<NIPStorageData>,
) {
    val res = putList(key, value)
    collector.emit(res)
}

suspend fun DefaultDataStorageFacade.putListAsync(key: String, value: List<NIPStorageData>, callback: NIPStorageCallback<Boolean>?) {
    // An exception and a false result both end in onFailed, and true goes to onSuc.
    flow { emit(putList(key, value)) }.flowOn(Dispatchers.IO)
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
