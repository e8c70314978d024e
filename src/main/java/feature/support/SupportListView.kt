/*
 * MVP view contract for listing support items, showing search results separately, and posting a
 * message.
 */
package feature.support

import com.fenreto.feature.support.data.SupportItemWrapper
import mvp.MvpView

interface SupportListView : MvpView {
    fun showItems(items: List<SupportItemWrapper>)
    fun showSearchResults(items: List<SupportItemWrapper>)
    fun showMessage(message: String)
}
