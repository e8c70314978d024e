package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import gi.b_2
import ji.g0_2
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun DefaultDataStorageFacade.getListAsyncBody(
    key: String,
    elementType: b_2,
    callback: NIPStorageCallback,
) {
    flow {
        emit(getList(key, elementType))
    }.flowOn(g0_2.b).catch {
        callback.onFailed(-1, "")
    }.collect {
        // A null list and a thrown read both reach onFailed(-1, ""), so callers cannot tell them
        // apart.
        if (it != null) {
            callback.onSuc(it)
        } else {
            callback.onFailed(-1, "")
        }
    }
}
