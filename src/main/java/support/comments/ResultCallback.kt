/*
 * Receives either one result of type T or an error code with its reason.
 */
package support.comments

interface ResultCallback<T> {

    fun onSuccess(pageDataList: T)

    fun onError(errorCode: Int, reason: String?)
}
