package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.data.NIPStorageData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits putList's result unchanged; the collecting flow decides the dispatcher.
 */
internal suspend fun DefaultDataStorageFacade.putListBlock(
    collector: FlowCollector<Boolean>,
    key: String,
    value: List<NIPStorageData>,
) {
    val res = putList(key, value)
    collector.emit(res)
}
