/*
 * Produces an output image file from a stream source on the shared compression dispatcher. It
 * detects the image type from the stream and names a new file in the configured output directory
 * after that type. It then either copies the bytes unchanged or hands them to ImageCompressor with
 * settings read from the config. The source is closed in the finally block whether the work
 * succeeds or throws.
 */
package compress

import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.withContext
import stream.StreamSource

abstract class AbstractFileBuilder<T, R>(lifecycle: Lifecycle) : CompressConfig<T, R>(lifecycle) {

    suspend fun compress(source: StreamSource<T>) = withContext(CompressConfig.EXECUTOR) {
        val req = this@AbstractFileBuilder
        try {
            // A null or empty directory fails the whole call with IOException before the source is
            // opened.
            val realOpenDir = req.outputDir?.takeIf { it.isNotEmpty() }
                    ?: throw IOException("mOutPutDir cannot be null or check permissions")
            val inputStream = source.open()
            // The byte count reported by the first opened stream is the size compared with
            // minSizeBytes below.
            val size = inputStream.available()
            val type = CompressUtils.detectType(inputStream)

            val outPutFile = File(
                    realOpenDir + "/" + System.nanoTime().toString() + '.' + type.extension
            )
            val cf = type.compressFormat
            // Types with alpha get 4-byte ARGB_8888 pixels, and the others get 2-byte RGB_565,
            // which has no alpha.
            val config = if (type.hasAlphaChannel) {
                Bitmap.Config.ARGB_8888
            } else {
                Bitmap.Config.RGB_565
            }
            CompressUtils.log("源大小:" + size +
                    " 类型:" + type +
                    " 透明层:" + type.hasAlphaChannel +
                    " 期望质量:" + req.quality +
                    " 输出格式:" + cf +
                    " 输出文件:" + outPutFile)

            // 如果过滤器不允许压缩或者源文件小，那么直接拷贝并返回文件路径
            if (!req.filter(source.key()) || req.minSizeBytes >= size) {
                FileOutputStream(outPutFile).use { outputStream ->
                    val inputStream1 = source.open()
                    val buffer = ByteArray(8192)
                    var numRead = inputStream1.read(buffer)
                    while (numRead >= 0) {
                        outputStream.write(buffer, 0, numRead)
                        numRead = inputStream1.read(buffer)
                    }
                }
                outPutFile
            } else {
                // Reached only when the filter accepts the key and the size exceeds minSizeBytes.
                ImageCompressor(source, outPutFile,
                        req.allowCompress,
                        0,
                        req.quality,
                        cf,
                        config,
                        req.maxHeight,
                        req.maxWidth).compress()
            }
        } finally {
            source.close()
        }
    }
}
