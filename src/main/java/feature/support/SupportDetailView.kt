/*
 * MVP view contract for showing one support entry or an error message.
 */
package feature.support

import com.fenreto.feature.support.util.SupportEntry
import mvp.MvpView

interface SupportDetailView : MvpView {
    fun showDetail(entry: SupportEntry)

    fun showError(message: String)
}
