package app.ui.widgets

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import app.solraren.DeviceInfo
import feature.puzzle.DisplayOptions
import feature.puzzle.PuzzleConfig.PuzzleMode
import java.util.regex.Pattern

/**
 * Shared bitmap/image utility functions.
 */
object BitmapUtils {

    /**
     * Calculates the optimal inSampleSize for BitmapFactory.Options so that the
     * decoded bitmap is as close to but not smaller than the requested dimensions.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // options must come from a bounds-only decode. If that decode failed, both sides are -1
        // and the result is 1. Example: for 4000x3000 with a 500x500 request, the result is 4,
        // giving 1000x750. It is always a power of two, and both sides stay at or above the
        // request.
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            try {
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            } catch (e: Throwable) {
            }
        }
        return inSampleSize
    }

    /**
     * Decodes a bitmap from a file path with inSampleSize.
     * Returns null on failure or for an empty path.
     */
    fun decodeSampledFile(pathName: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        var result: Bitmap? = null
        try {
            if (pathName.length > 0) {
                // The first pass reads only the dimensions and allocates no pixels.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(pathName, options)
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
                options.inJustDecodeBounds = false
                // If the file cannot be decoded, the result is null. Exceptions also leave the
                // result null.
                result = BitmapFactory.decodeFile(pathName, options)
            }
        } catch (e: Throwable) {
        }
        return result
    }

    /**
     * Decodes a bitmap from a drawable resource with inSampleSize.
     */
    fun decodeSampledResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {
        // Unlike the file variant, there is no try here, so exceptions reach the caller.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(res, resId, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res, resId, options)
    }

    /**
     * Gets bitmap dimensions via inJustDecodeBounds without decoding pixel data.
     * Returns null if path is empty.
     */
    fun decodeBounds(pathName: String): BitmapFactory.Options? {
        var options: BitmapFactory.Options? = null
        if (pathName.length != 0) {
            try {
                val decoded = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // When the file cannot be read, the options are still returned, with outWidth and
                // outHeight of -1. Null is returned only for an empty path or a thrown exception.
                BitmapFactory.decodeFile(pathName, decoded)
                options = decoded
            } catch (e: Throwable) {
            }
        }
        return options
    }

    /**
     * Strips spaces and inserts a space after the first and the second group of four characters.
     */
    fun formatCardNumber(raw: String): String {
        var r = raw
        try {
            // Examples: "123456" becomes "1234 56", "123456789012" becomes "1234 5678 9012", and
            // up to four characters stay unchanged. Anything after the second group is left as one
            // block. On an exception, raw is returned unchanged.
            var stripped = raw.replace(" ", "")
            if (stripped.length > 8) {
                val p = Pattern.compile("(.{4})(.{4})(.*)")
                stripped = p.matcher(stripped).replaceAll("$1 $2 $3")
            } else if (stripped.length > 4) {
                val p = Pattern.compile("(.{4})(.*)")
                stripped = p.matcher(stripped).replaceAll("$1 $2")
            }
            r = stripped
        } catch (e: Throwable) {
        }
        return r
    }

    /** 10dp in pixels. */
    val tenDp by lazy { DeviceInfo.dpToPx(10.0f) }

	/**
	 * Sets visibility of desc, price, and WhatsApp views based on puzzle mode.
	 *
	 * @param mode the puzzle mode determining visibility
	 * @param descView the description view
	 * @param priceView the price view
	 * @param whatsAppView the WhatsApp view
	 * @param invisibleInsteadOfGone true = use INVISIBLE, false = use GONE
	 */
	fun setModeVisibility(
		mode: PuzzleMode,
		descView: View,
		priceView: View,
		whatsAppView: View,
		invisibleInsteadOfGone: Boolean = true,
	) {
		// hidden applies only to the WhatsApp view. The desc and price views always use GONE when
		// they are hidden.
		val hidden = if (invisibleInsteadOfGone) View.INVISIBLE else View.GONE
		when (mode) {
			PuzzleMode.None -> {
				priceView.visibility = View.GONE
				descView.visibility = View.GONE
				whatsAppView.visibility = hidden
			}

			PuzzleMode.AddPrice -> {
				priceView.visibility = View.VISIBLE
				descView.visibility = View.GONE
				whatsAppView.visibility = hidden
			}

			PuzzleMode.AddWA -> {
				priceView.visibility = View.GONE
				descView.visibility = View.GONE
				whatsAppView.visibility = View.VISIBLE
			}

			PuzzleMode.AddDesc -> {
				priceView.visibility = View.GONE
				descView.visibility = View.VISIBLE
				whatsAppView.visibility = hidden
			}

			PuzzleMode.NoPrice -> {
				priceView.visibility = View.GONE
				descView.visibility = View.VISIBLE
				whatsAppView.visibility = View.VISIBLE
			}

			PuzzleMode.NoWA -> {
				priceView.visibility = View.VISIBLE
				descView.visibility = View.VISIBLE
				whatsAppView.visibility = hidden
			}

			PuzzleMode.NoDesc -> {
				priceView.visibility = View.VISIBLE
				descView.visibility = View.GONE
				whatsAppView.visibility = View.VISIBLE
			}

			PuzzleMode.All, PuzzleMode.Multi -> {
				priceView.visibility = View.VISIBLE
				descView.visibility = View.VISIBLE
				whatsAppView.visibility = View.VISIBLE
			}
		}
	}

    /**
     * Compares the image's aspect ratio with the target's, scales one side of the
     * image to the target's ratio and returns both sides, the ratio between the
     * scaled and the original side, and which side was scaled.
     */
    fun computeFit(
        imgW: Int,
        imgH: Int,
        targetW: Int,
        targetH: Int
    ): DisplayOptions {
        // The products compare aspect ratios without division. imgW/imgH >= targetW/targetH takes
        // the first branch, and equal ratios also go there. The products are Int, so each must fit
        // in Int.
        val criteria = imgW * targetH - imgH * targetW >= 0
        return if (criteria) {
            // Example: image 2000x1000 and target 500x1000 give h = 500 and ratio 0.25, so the
            // arguments are (1000, 500, 0.25, true). toInt truncates.
            val h = (imgH * 1f * targetW / targetH).toInt()
            val ratio = h * 1f / imgW
            DisplayOptions(
                imgH,
                h,
                ratio,
                criteria
            )
        } else {
            // Example: image 1000x2000 and target 1000x500 give w = 500 and ratio 0.25, so the
            // arguments are (500, 1000, 0.25, false).
            val w = (imgW * 1f * targetH / targetW).toInt()
            val ratio = w * 1f / imgH
            DisplayOptions(
                w,
                imgW,
                ratio,
                criteria
            )
        }
    }
}
