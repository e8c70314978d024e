/*
 * Renders each selected photo into a shareable image, then hands the resulting paths to the
 * presenter once every index is done. Each photo is decoded, capped to the preview size and
 * squeezed between a top strip for the header and a bottom strip for the WhatsApp or footer image.
 * The optional bitmaps are drawn over it, and the result is written as a JPEG into the image cache
 * directory. In multi mode only the first path is rendered and the rest pass through unchanged.
 */
package app.puzzle.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import app.solraren.MediaFileHelper
import app.resources3.ShopCache
import app.ui.widgets.BitmapUtils
import com.fenreto.feature.puzzle.fragment.PuzzleEditFragment
import feature.puzzle.PuzzleConfig
import java.util.UUID

/**
 * presenter is read from the receiver, while every other setting comes from the fragment
 * parameter.
 */
internal fun PuzzleEditFragment.BuildMultiBitmapCoroutine(
    filePaths: ArrayList<String>,
    fragment: PuzzleEditFragment,
    title: String,
    subtitle: String,
    footer: String,
    headerBitmap: Bitmap?,
    footerBitmap: Bitmap?,
    whatsAppBitmap: Bitmap,
    hasWhatsAppBitmap: Boolean
) {
    // An entry stays null where decoding or saving fails, and that null is passed on to the share
    // call.
    val savedFiles = arrayOfNulls<String>(filePaths.size)
    val finished = arrayOfNulls<Boolean>(filePaths.size)

    filePaths.forEachIndexed { index, path ->
        savedFiles[index] = if (fragment.mMode == PuzzleConfig.PuzzleMode.Multi && index != 0) {
            path
        } else {
            val decoded = fragment.decodeScaledBitmap(path)
            val bitmap = decoded.first
            val options = decoded.second
            // The width and the height are each capped to the preview size.
            val widthLimit = minOf(options.width, fragment.previewWidth)
            val heightLimit = minOf(options.height, fragment.previewHeight)
            val initialRect = Rect(0, 0, widthLimit, heightLimit)
            if (bitmap == null) {
                null
            } else {
                val scaleFactor = fragment.computeScaleFactor(options)
                // Overlays shrink along with the photo but are never enlarged, so a scale of 2.5
                // still draws them at their own size.
                val pivotFactor = scaleFactor.coerceAtMost(1f)
                val titleOffset = (BitmapUtils.tenDp.times(pivotFactor)).toInt().let {
                    if (headerBitmap == null) 0 else it
                }
                // This reserves the WhatsApp image's height even when only the footer is given;
                // with pivot 0.5 and an 80 px image it is 40 px.
                val waterOffset = (whatsAppBitmap.height.times(pivotFactor)).toInt().let {
                    if (footerBitmap == null && !hasWhatsAppBitmap) 0 else it
                }

                val finalMultiBitmap = Bitmap.createBitmap(
                    initialRect.width(), initialRect.height(), Bitmap.Config.RGB_565
                )

                val canvas = Canvas(finalMultiBitmap)
                canvas.drawColor(Color.parseColor("#FFEEEEEE"))

                // Example: a 1080x1440 canvas with offsets 15 and 40 leaves a 1080x1385 area for
                // the photo, drawn from y = 15.
                val targetRect = Rect(initialRect).apply {
                    top = titleOffset
                    bottom = initialRect.bottom - waterOffset
                }

                // The photo is drawn before the overlays so they land on top, and the decoded and
                // scaled copies are recycled at once to free memory.
                Bitmap.createScaledBitmap(bitmap, targetRect.width(), targetRect.height(), true)
                    .let {
                        canvas.drawBitmap(it, 0f, titleOffset.toFloat(), null)
                        bitmap.recycle()
                        it.recycle()
                    }

                // The header sits at the top-right corner, inside the strip kept by titleOffset.
                headerBitmap?.let {
                    val width = (it.width * pivotFactor).toInt()
                    val height = (it.height * pivotFactor).toInt()
                    Bitmap.createScaledBitmap(it, width, height, true).let { bg ->
                        canvas.drawBitmap(bg, (initialRect.width() - width).toFloat(), 0f, null)
                        bg.recycle()
                    }
                }

                // The WhatsApp image is pinned to the bottom-right and the footer to the
                // bottom-left, both within the strip kept by waterOffset.
                if (hasWhatsAppBitmap) {
                    val width = (whatsAppBitmap.width * pivotFactor).toInt()
                    val height = (whatsAppBitmap.height * pivotFactor).toInt()
                    Bitmap.createScaledBitmap(whatsAppBitmap, width, height, true).let { bg ->
                        canvas.drawBitmap(
                            bg,
                            (initialRect.width() - width).toFloat(), (initialRect.height() - height).toFloat(), null
                        )
                        bg.recycle()
                    }

                }

                footerBitmap?.let {
                    val width = (it.width * pivotFactor).toInt()
                    val height = (it.height * pivotFactor).toInt()
                    Bitmap.createScaledBitmap(it, width, height, true).let { bg ->
                        canvas.drawBitmap(bg, 0f, (initialRect.height() - height).toFloat(), null)
                        bg.recycle()
                    }
                }

                // The UUID with its dashes stripped gives each output a fresh file name in the
                // cache directory.
                val saved = MediaFileHelper.saveBitmapToFile(
                    finalMultiBitmap,
                    "${ShopCache.instance.getImageSaveCacheDir()}/${UUID.randomUUID().toString().replace("-", "")}.jpg"
                )
                finalMultiBitmap.recycle()
                saved.value?.absolutePath
            }
        }

        finished[index] = true
        // The loop runs synchronously, so no null remains only after the last index; an empty list
        // never reaches the share call.
        if (null !in finished) {
            presenter.saveFilesAndShare(
                filePathArray = savedFiles, puzzleMode = fragment.mMode.code, indexStr = fragment.startIndex.toString(),
                productText = fragment.productDesc, productIdStr = fragment.mProductId, imageType = fragment.imageType,
                userDesc = title, userWhatsApp = subtitle, sharePrice = footer, fromPage = fragment.fromPage
            )
        }
    }
}
