/*
 * Shared helpers for the compressor: the application context, image type detection from a stream's
 * header bytes, and logging. Logging happens only in debug.
 */
package compress

import android.content.Context
import android.util.Log
import appcontext.AppContextHolder
import image2.DefaultImageHeaderParser
import image2.ImageType
import java.io.InputStream

internal object CompressUtils {

    fun context(): Context = AppContextHolder.getAppContext()

    /**
     * The type the image header parser reads from the stream's start.
     */
    fun detectType(input: InputStream): ImageType = DefaultImageHeaderParser().getType(input)

    fun log(message: String) {
        // Logs only while AppContextHolder reports debug, so otherwise nothing is written.
        if (AppContextHolder.isDebug()) {
            Log.d("NipPicCompressor", message)
        }
    }
}
