/*
 * Compresses one image in two decoding passes over the source. The first pass reads only the
 * dimensions, which pick a power-of-two sample size. The second decodes the pixels at that size,
 * then the result is optionally rotated and written to outFile.
 */
package compress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream
import stream.StreamSource

/**
 * Decodes the source at the largest power-of-two reduction that still covers maxWidth x maxHeight
 * (when compression is allowed and both are set), turns it by degree, and writes it to outFile in
 * format at quality (100 when compression is not allowed).
 */
internal class ImageCompressor<T>(
    private val source: StreamSource<T>,
    private val outFile: File,
    private val allowCompress: Boolean,
    private val degree: Int,
    private val quality: Int,
    private val format: Bitmap.CompressFormat,
    private val config: Bitmap.Config,
    private val maxHeight: Int,
    private val maxWidth: Int
) {

    fun compress(): File {
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        source.open().use { BitmapFactory.decodeStream(it, null, bounds) }
        // Example: for 4000x3000 with max 1000x700, halving gives 2 (2000x1500), then 4
        // (1000x750). At 8, 500 falls below 1000, so the loop stops at 4.
        var sampleSize = 1
        // Either limit at zero or below, or compression disallowed, keeps full size.
        if (allowCompress && maxWidth > 0 && maxHeight > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2
            }
        }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = config
        }
        // Reads from a separate open() call, since the bounds pass already read and closed its
        // stream. A null decode becomes IllegalArgumentException.
        var bitmap = source.open().use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("source is not a decodable image")
        if (degree != 0) {
            val matrix = Matrix().apply { postRotate(degree.toFloat()) }
            // Replaces the working bitmap with a rotated copy; filtering smooths non-right-angle
            // turns.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        // Quality is forced to 100 when compression is off; the PNG format ignores quality anyway.
        FileOutputStream(outFile).use { bitmap.compress(format, if (allowCompress) quality else 100, it) }
        // Frees the pixels after writing; only the file is returned.
        bitmap.recycle()
        return outFile
    }
}
