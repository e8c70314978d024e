/*
 * Routes picker results back to the callback registered under each launch's tag. deliverResult
 * delivers on the main thread and posts a DispatchResultTask when called from any other thread.
 * The callback is removed from its map before it is called, so a second delivery for the same key
 * finds nothing. CreateDocument results go to a PickCallbackWithDelete, which also receives an
 * action that deletes the new document if the caller reports that writing failed.
 */
package app.solraren

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import androidx.collection.ArrayMap

import java.util.concurrent.atomic.AtomicBoolean

object FilePicker {
    /**
     * Keyed by the random tag from LaunchPickerTask; CreateDocument results go here, and all other
     * request types go to pendingPickCallbacks. Each launch is answered once, so its callback is
     * removed when its result is delivered.
     */
    val pendingCallbacks = ArrayMap<String, PickCallbackWithDelete>()
    val pendingPickCallbacks = ArrayMap<String, PickCallback>()
    private val deliveryPending = AtomicBoolean(false)

    fun deliverResult(
        key: String,
        requestType: PickerFragment.RequestType,
        uri: Uri?,
        result: PickResult?,
    ) {
        // Off the main looper the same work is posted as a task, so callbacks and the map removals
        // happen on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(
                DispatchResultTask(requestType, key, uri, result)
            )
        } else {
            deliveryPending.set(false)
            if (requestType == PickerFragment.RequestType.CreateDocument) {
                val cb = pendingCallbacks.remove(key)
                if (cb != null) {
                    // When both are set, onUri runs before onResult. When both are null, the
                    // callback is still removed but is never called.
                    if (uri != null) cb.onUri(uri, DeleteDocumentAction(uri))
                    if (result != null) cb.onResult(result)
                }
            } else {
                val cb = pendingPickCallbacks.remove(key)
                if (cb != null) {
                    if (uri != null) cb.onUri(uri)
                    if (result != null) cb.onResult(result)
                }
            }
        }
    }

    private class DispatchResultTask(
        private val requestType: PickerFragment.RequestType,
        private val key: String,
        private val uri: Uri?,
        private val result: PickResult?,
    ): Runnable {

        /**
         * Does the same delivery as the main-thread branch of deliverResult, run later by the main
         * handler.
         */
        override fun run() {
            deliveryPending.set(false)
            if (requestType == PickerFragment.RequestType.CreateDocument) {
                val cb = pendingCallbacks.remove(key)
                if (cb != null) {
                    if (uri != null) cb.onUri(uri, DeleteDocumentAction(uri))
                    if (result != null) cb.onResult(result)
                }
            } else {
                val cb = pendingPickCallbacks.remove(key)
                if (cb != null) {
                    if (uri != null) cb.onUri(uri)
                    if (result != null) cb.onResult(result)
                }
            }
        }
    }

    interface PickCallback {

        fun onUri(uri: Uri)
        fun onResult(result: PickResult)
    }

    interface PickCallbackWithDelete {

        /**
         * Calling deleteAction with success=false deletes the document that was just created;
         * passing true leaves it in place.
         */
        fun onUri(uri: Uri, deleteAction: (context: Context, success: Boolean) -> Unit)
        fun onResult(result: PickResult)
    }

    /**
     * Covers the outcomes that are not a picked Uri: a thrown error, or the user cancelling.
     */
    sealed class PickResult {
        data class Failure(val throwable: Throwable): PickResult() {
            override fun toString(): String = "Error(t=$throwable)"
        }
        object Cancelled: PickResult()
    }

    // Deletes the created document when the caller reports that writing it failed.
    private class DeleteDocumentAction(private val uri: Uri): (Context, Boolean) -> Unit {

        override fun invoke(context: Context, success: Boolean) {
            if (!success) {
                try {
                    // Provider errors are printed and swallowed, so invoking the action never
                    // throws.
                    DocumentsContract.deleteDocument(context.contentResolver, uri)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    class ResultBox<T>(val value: T?, error: Throwable?)
}
