package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import gi.b_2
import ji.g0_2
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun DefaultDataStorageFacade.getMapAsyncBody(
    key: String,
    typeKey: b_2,
    typeValue: b_2,
    callback: NIPStorageCallback,
) {
    flow {
        emit(getMap(key, typeKey, typeValue))
    }.flowOn(g0_2.b).catch {
        callback.onFailed(-1, "")
    }.collect {
        // A null map reports the same failure as an exception; only getMap errors are caught, not
        // those from onSuc.
        if (it != null) {
            callback.onSuc(it)
        } else {
            callback.onFailed(-1, "")
        }
    }
}
