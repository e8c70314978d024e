/*
 * Loads a stored map by key and its key and value classes on the IO dispatcher, passing the map or
 * failure code -1 to the callback.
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

internal suspend fun DefaultDataStorageFacade.getMapAsyncBody(
    key: String,
    typeKey: KClass<Any>,
    typeValue: KClass<NIPStorageData>,
    callback: NIPStorageCallback<Map<Any, NIPStorageData>>,
) {
    flow {
        emit(getMap(key, typeKey, typeValue))
    }.flowOn(Dispatchers.IO).catch {
        // catch covers only getMap; an exception thrown by onSuc inside collect propagates instead
        // of reaching onFailed.
        callback.onFailed(-1, "")
    }.collect {
        if (it != null) {
            callback.onSuc(it)
        } else {
            callback.onFailed(-1, "")
        }
    }
}
