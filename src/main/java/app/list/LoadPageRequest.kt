/*
 * Storage callback that records the load outcome on the presenter and passes it to the presenter's
 * view.
 */
package app.list

import com.fenreto.feature.common.ui.fragment.list.ListFragmentPresenter
import com.fenreto.lib.dataStorage.api.NIPStorageCallback as ResultCallback

/**
 * Hands a first page (or a refresh) to the list view through onDataLoaded; a failure gives an
 * empty list and the message.
 */
class LoadPageRequest(val presenter: ListFragmentPresenter) : ResultCallback<List<Any>> {
    override fun onSuc(value: List<Any>) {
        // The flag is set before the view is told, so the view can read it; with no view attached
        // only the flag changes.
        presenter.loadFailed = false
        presenter.view?.onDataLoaded(true, value, "")
    }

    override fun onFailed(code: Int, msg: String) {
        presenter.loadFailed = true
        presenter.view?.onDataLoaded(false, emptyList(), msg)
    }
}
