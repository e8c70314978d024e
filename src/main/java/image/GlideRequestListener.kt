/*
 * Glide listener that reports a load result through an optional callback and keeps the image from
 * being delivered once its owner is gone. Both callbacks first remove the URL's progress listener.
 * They then ask shouldCancel whether the weakly held context, fragment or activity is still
 * usable.
 */
package image

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.lang.ref.WeakReference

class GlideRequestListener(
    private val url: String?,
    private val onResult: ((Boolean) -> Unit)?,
    private val contextRef: WeakReference<Context>?,
    private val fragmentRef: WeakReference<Fragment>?,
    private val activityRef: WeakReference<Activity>?
) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        url?.let { ProgressInterceptor.removeListener(it) }
        val cancel = shouldCancel()
        // Returning true tells Glide the event is handled, so a cancelled load never reaches the
        // target; onResult gets true only for a delivered image.
        onResult?.invoke(!cancel)
        return cancel
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        url?.let { ProgressInterceptor.removeListener(it) }
        val cancel = shouldCancel()
        onResult?.invoke(false)
        return cancel
    }

    private fun shouldCancel(): Boolean {
        val cxRef = contextRef
        // The first non-null reference decides the result. With none of the three, the load is
        // never cancelled.
        if (cxRef != null) {
            return cxRef.get() == null
        }

        val fRef = fragmentRef
        return if (fRef != null) {
            !ImageLoader.isActivityAlive(fRef.get()?.activity)
        } else {
            val aRef = activityRef
            aRef != null && !ImageLoader.isActivityAlive(aRef.get())
        }
    }
}
