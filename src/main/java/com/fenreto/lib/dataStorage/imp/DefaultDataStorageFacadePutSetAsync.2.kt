package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

private suspend fun DefaultDataStorageFacade.putSetAsync(
    key: String,
    value: Set<Any>,
    callback: NIPStorageCallback<Set<Any>>?
) {
    flow {
        val s = putSet(key, value)
        if (s) {
            emit(value)
        } else {
            // A false result is thrown here so that the catch step below reports it through
            // onFailed.
            throw RuntimeException("(the set type put failed)")
        }
    }.flowOn(Dispatchers.IO)
        .catch {
            onUiThread {
                callback?.onFailed(289378, getExceptionTip(it))
            }
        }
        .collect {
            onUiThread {
                callback?.onSuc(it)
            }
        }
}
