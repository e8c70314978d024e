// Stand-in for PictureSelector v2's style holders (style.PictureWindowAnimationStyle,
// style.PictureSelectorUIStyle): kept with the request; the system picker shows its own look.
package com.luck.picture.lib.style

class PictureWindowAnimationStyle private constructor(val activityEnterAnimation: Int, val activityExitAnimation: Int) {
    companion object {
        @JvmStatic
        fun ofCustomWindowAnimationStyle(enterAnimation: Int, exitAnimation: Int) = PictureWindowAnimationStyle(enterAnimation, exitAnimation)
    }
}

/**
 * Only two of the real style's many fields exist here.
 */
class PictureSelectorUIStyle private constructor() {
    @JvmField
    var picture_bottom_selectedText = 0

    @JvmField
    var picture_bottom_completeNormalText = 0

    companion object {
        @JvmStatic
        fun ofDefaultStyle() = PictureSelectorUIStyle()
    }
}
