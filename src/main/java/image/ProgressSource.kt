package image

import android.os.Looper
import okhttp3.ResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.Source

/**
 * Reports the download progress in percent to the interceptor's listener and to the listener
 * registered for the request's tag, always on the main thread.
 */
class ProgressSource(
    private val interceptor: ProgressInterceptor,
    private val delegateBody: ResponseBody,
    private val tag: String,
    source: Source
) : ForwardingSource(source) {

    private var bytesRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val l = super.read(sink, byteCount)
        val contentLength = delegateBody.contentLength()
        // This guards the percentage division, so a body of zero or unknown length reports no progress.
        if (contentLength <= 0L) {
            return l
        }
        // A result of -1 marks the end of the stream and adds no bytes. The percentage is
        // cumulative: 50,000 of 200,000 bytes gives 25.
        bytesRead += if (l != -1L) l else 0
        val p = (bytesRead * 100f / contentLength).toInt()

        val notifier: () -> Unit = {
            interceptor.listener?.invoke(p)
            ProgressInterceptor.listenersByTag[tag]?.invoke(p)
        }

        // Off the main thread, callbacks are posted and run after this read returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val mainListener = MainThreadRunnable(notifier)
            interceptor.handler.post(mainListener)
        } else {
            notifier()
        }
        return l
    }
}
