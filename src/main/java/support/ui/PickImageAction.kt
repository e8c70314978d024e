/*
 * Function2 callback that opens the gallery picker limited to images when its first argument is
 * true, passing results to a MediaResultListener built with true and the presenter.
 */
package support.ui

import app.support.PictureSelectorLauncher
import base.AppActivity
import com.luck.picture.lib.config.PictureMimeType
import com.fenreto.feature.support.support.SupportPresenter

class PickImageAction(private val activity: AppActivity, private val presenter: SupportPresenter) :
    Function2<Boolean, Int, Unit> {
    /**
     * The second argument is ignored, and a false first argument does nothing.
     */
    override fun invoke(p1: Boolean, p2: Int) {
        if (p1) {
            val listener = MediaResultListener(true, presenter)
            PictureSelectorLauncher.openPictureGallery(activity, PictureMimeType.ofImage(), emptyList(), listener)
        }
    }
}
