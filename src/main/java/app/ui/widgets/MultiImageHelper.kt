package app.ui.widgets

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.solraren.DeviceInfo
import app.ids.DrawableIds
import app.ids.ViewIds

object MultiImageHelper {

	/**
	 * Passed as the required height when decoding. Being lazy, it is computed once on first use
	 * and then fixed.
	 */
	private val maxWidth: Int by lazy { DeviceInfo.dpToPx(600f).toInt() }
	/**
	 * Passed as the required width when decoding. It is fixed after first use, even if the screen
	 * width later changes.
	 */
	private val halfScreenWidth: Int by lazy { DeviceInfo.getScreenWidth() / 2 }

	/**
	 * Callback for asynchronous bitmap result.
	 */
	interface BitmapCallback {
		fun onBitmapReady(result: Bitmap?)
	}

	/**
	 * Applies drawable intrinsic sizes to desc, price, and WhatsApp views.
	 *
	 * @param descView the description view (or null to skip)
	 * @param descDrawableId drawable resource id for desc (default: puzzle_desc)
	 * @param priceView the price view (or null to skip)
	 * @param priceDrawableId drawable resource id for price (default: puzzle_price)
	 * @param whatsAppView the WhatsApp view (or null to skip)
	 * @param whatsAppDrawableId drawable resource id for whatsapp (default: puzzle_wa)
	 */
	fun applyDrawableSizes(
		descView: View? = null,
		descDrawableId: Int = DrawableIds.puzzle_desc,
		priceView: View? = null,
		priceDrawableId: Int = DrawableIds.puzzle_price,
		whatsAppView: View? = null,
		whatsAppDrawableId: Int = DrawableIds.puzzle_wa,
	) {
		// Each view's layoutParams must be ConstraintLayout.LayoutParams, or the cast throws. If
		// the drawable cannot be found, that view is left unchanged.
		descView?.let { v ->
			ContextCompat.getDrawable(v.context, descDrawableId)?.let { d ->
				val lp = v.layoutParams as ConstraintLayout.LayoutParams
				lp.width = d.intrinsicWidth
				lp.height = d.intrinsicHeight
				// Reassigning layoutParams is what makes the new size take effect.
				v.layoutParams = lp
			}
		}
		priceView?.let { v ->
			ContextCompat.getDrawable(v.context, priceDrawableId)?.let { d ->
				val lp = v.layoutParams as ConstraintLayout.LayoutParams
				lp.width = d.intrinsicWidth
				lp.height = d.intrinsicHeight
				v.layoutParams = lp
			}
		}
		whatsAppView?.let { v ->
			ContextCompat.getDrawable(v.context, whatsAppDrawableId)?.let { d ->
				val lp = v.layoutParams as ConstraintLayout.LayoutParams
				lp.width = d.intrinsicWidth
				lp.height = d.intrinsicHeight
				v.layoutParams = lp
			}
		}
	}

	/**
	 * Binds up to four bitmap paths to iv_first, iv_second, iv_third and iv_fourth and sets the tv_mask text.
	 * Decodes images with inSampleSize, sets them on ImageViews, then creates an offscreen snapshot
	 * of multiple_image_layout once it is laid out.
	 * Fires callback.onBitmapReady(null) right away when fewer than two paths are given.
	 *
	 * @param rootView the root view containing the image views and tv_mask
	 * @param maskText text to set on tv_mask
	 * @param bitmapPaths list of file paths to decode
	 * @param callback callback with the snapshot bitmap
	 */
	fun bindMultipleImages(
		rootView: View,
		maskText: String,
		bitmapPaths: List<String>,
		callback: BitmapCallback,
	) {
		// tv_mask must exist. Its text is set even when no images are bound.
		val tvMask = rootView.findViewById<TextView>(ViewIds.tv_mask)
		tvMask.text = maskText

		// With fewer than two paths, the callback fires at once with null. No images are bound and
		// no snapshot is taken.
		if (bitmapPaths.size < 2) {
			callback.onBitmapReady(null)
			return
		}

		// If a decode fails, the result is null and the ImageView is cleared. iv_first and
		// iv_second are required, while iv_third and iv_fourth may be absent.
		val iv0 = BitmapUtils.decodeSampledFile(bitmapPaths[0], halfScreenWidth, maxWidth)
		rootView.findViewById<ImageView>(ViewIds.iv_first).setImageBitmap(iv0)

		val iv1 = BitmapUtils.decodeSampledFile(bitmapPaths[1], halfScreenWidth, maxWidth)
		rootView.findViewById<ImageView>(ViewIds.iv_second).setImageBitmap(iv1)

		if (bitmapPaths.size > 2) {
			val iv3 = BitmapUtils.decodeSampledFile(bitmapPaths[2], halfScreenWidth, maxWidth)
			rootView.findViewById<ImageView>(ViewIds.iv_third)?.setImageBitmap(iv3)
		}

		// Paths after the fourth are ignored.
		if (bitmapPaths.size > 3) {
			val iv4 = BitmapUtils.decodeSampledFile(bitmapPaths[3], halfScreenWidth, maxWidth)
			rootView.findViewById<ImageView>(ViewIds.iv_fourth)?.setImageBitmap(iv4)
		}

		val container = rootView.findViewById<ViewGroup>(ViewIds.multiple_image_layout)
		// The snapshot waits for the next layout pass, so the container has its final size. The
		// callback therefore fires later, not inside this call.
		container.viewTreeObserver.addOnGlobalLayoutListener(
			SnapshotLayoutListener(container, callback)
		)
	}

	/**
	 * Applies pivot-based scaling to positioned views.
	 *
	 * @param scale the scale factor (capped at 1.0)
	 * @param ivFirst first image view
	 * @param ivFirstWidth width of first image (for pivotX)
	 * @param ivSecond second image view
	 * @param ivSecondHeight height of second image (for pivotY)
	 * @param ivThird third image view
	 * @param ivThirdWidth width of third image (for pivotX)
	 * @param ivThirdHeight height of third image (for pivotY)
	 */
	fun applyPivotScale(
		scale: Float,
		ivFirst: View,
		ivFirstWidth: Int,
		ivSecond: View,
		ivSecondHeight: Int,
		ivThird: View,
		ivThirdWidth: Int,
		ivThirdHeight: Int,
	) {
		// The scale can only shrink the views: 1.5 becomes 1. There is no lower bound.
		val s = minOf(1f, scale)

		// Each pivot pins one corner, so shrinking pulls the view toward it: top-right for the
		// first, bottom-left for the second, bottom-right for the third.
		ivFirst.pivotX = ivFirstWidth * 1f
		ivFirst.pivotY = 0f
		ivFirst.scaleX = s
		ivFirst.scaleY = s

		ivSecond.pivotX = 0f
		ivSecond.pivotY = ivSecondHeight * 1f
		ivSecond.scaleX = s
		ivSecond.scaleY = s

		ivThird.pivotX = ivThirdWidth * 1f
		ivThird.pivotY = ivThirdHeight * 1f
		ivThird.scaleX = s
		ivThird.scaleY = s
	}

	private class SnapshotLayoutListener(
		private val container: ViewGroup,
		private val callback: BitmapCallback?,
	) : ViewTreeObserver.OnGlobalLayoutListener {
		override fun onGlobalLayout() {
			// Global layout fires on every layout pass. Removing the listener first makes the
			// snapshot run only once.
			container.viewTreeObserver.removeOnGlobalLayoutListener(this)
			var bmp: Bitmap? = null
			try {
				// A zero width or height makes createBitmap throw, and the callback then receives
				// null. RGB_565 has no alpha, so the canvas is filled white before the views are
				// drawn.
				bmp = Bitmap.createBitmap(
					container.width,
					container.height,
					Bitmap.Config.RGB_565
				)
				val canvas = Canvas(bmp)
				val bg = Color.WHITE
				canvas.drawColor(bg)
				container.draw(canvas)
			} catch (e: Throwable) {
				bmp = null
			}
			callback?.onBitmapReady(bmp)
		}
	}
}
