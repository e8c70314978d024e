// Stand-in for PictureSelector v2's constants and shared config (config.PictureConfig, PictureMimeType,
// PictureSelectionConfig): the choose modes, the selection modes, and the image engine the preview uses.
package com.luck.picture.lib.config

import com.luck.picture.lib.engine.ImageEngine

object PictureConfig {
    const val SINGLE = 1
    const val MULTIPLE = 2
}

object PictureMimeType {
    @JvmStatic
    fun ofImage() = 1

    @JvmStatic
    fun ofVideo() = 2
}

object PictureSelectionConfig {
    @JvmField
    var imageEngine: ImageEngine? = null
}
