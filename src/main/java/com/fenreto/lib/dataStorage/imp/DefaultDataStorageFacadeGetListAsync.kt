/*
 * Loads a stored list by key and element type on the IO dispatcher and reports it, or failure code
 * -1, to the callback.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.NIPStorageCallback
import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlin.reflect.KClass

internal suspend fun DefaultDataStorageFacade.getListAsyncBody(
    key: String,
    elementType: KClass<NIPStorageData>,
    callback: NIPStorageCallback<List<NIPStorageData>>,
) {
    flow {
        emit(getList(key, elementType))
    }.flowOn(Dispatchers.IO).catch {
        callback.onFailed(-1, "")
    }.collect {
        if (it != null) {
            callback.onSuc(it)
        } else {
            // A null from getList is reported like a thrown error, with code -1 and an empty
            // message.
            callback.onFailed(-1, "")
        }
    }
}
