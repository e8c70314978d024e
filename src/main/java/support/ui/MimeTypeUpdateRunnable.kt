/*
 * Runnable that shows the media's mime type as the title of the presenter's view, and does nothing
 * when getView() returns null.
 */
package support.ui

import com.luck.picture.lib.entity.LocalMedia
import com.fenreto.feature.support.support.SupportPresenter

class MimeTypeUpdateRunnable(private val presenter: SupportPresenter, private val media: LocalMedia) : Runnable {
    override fun run() {
        presenter.getView()?.showTitle(media.mimeType)
    }
}
