package feature.support

import entries.SupportEntry
import mvp.MvpView

/**
 * Screen contract for one support entry, or an error message in its place.
 */
interface SupportDetailView : MvpView {
    fun showDetail(entry: SupportEntry)

    fun showError(message: String)
}
