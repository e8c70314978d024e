/*
 * Receives async results: onSuc gets the value, and onFailed gets a code and a message.
 */
package com.fenreto.lib.dataStorage.api

interface NIPStorageCallback<T> {
    fun onSuc(value: T)
    fun onFailed(code: Int, msg: String)
}
