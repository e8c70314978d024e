// Stand-in for PictureSelector v2's image engine (engine.ImageEngine) and the Glide engine apps hand it
// (entity.GlideEngine): loads a picked or previewed image into a view.
package com.luck.picture.lib.engine

import android.content.Context
import android.widget.ImageView

/**
 * Only this one load method is declared; the real interface has more.
 */
interface ImageEngine {
    fun loadImage(context: Context, url: String, imageView: ImageView)
}
