/*
 * Opens the PictureSelector gallery with one fixed configuration: portrait only, Glide for image
 * loading, custom slide animations, previews, the camera option, GIFs and compression. The chosen
 * media go to the caller's listener.
 */
package app.support

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import app.resources.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.GlideEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureWindowAnimationStyle

object PictureSelectorLauncher {
    @SuppressLint("SourceLockedOrientationActivity")
    fun openPictureGallery(
        activity: Activity,
        maxNum: Int,
        selected: List<LocalMedia>,
        listener: OnResultCallbackListener<LocalMedia?>
    ) {
        // maxNum is passed to openGallery as the media type, and it also sets the selection cap.
        // When it equals PictureMimeType.ofVideo() only one item may be picked; otherwise up to
        // nine, with at least one required.
        PictureSelector.create(activity)
            .openGallery(maxNum)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .theme(R.style.picture_default_style)
            .imageEngine(GlideEngine.createGlideEngine())
            .setPictureWindowAnimationStyle(
                PictureWindowAnimationStyle.ofCustomWindowAnimationStyle(
                    R.anim.picture_anim_up_in,
                    R.anim.picture_anim_down_out
                )
            )
            .maxSelectNum(if (maxNum == PictureMimeType.ofVideo()) 1 else 9)
            .minSelectNum(1)
            .isAndroidQTransform(true)
            .isGif(true)
            .selectionMode(PictureConfig.MULTIPLE)
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isEnablePreviewAudio(false)
            .isCamera(true)
            .compressQuality(60)
            .selectionData(selected)
            .minimumCompressSize(100)
            .videoQuality(1)
            .forResult(listener)
    }
}
