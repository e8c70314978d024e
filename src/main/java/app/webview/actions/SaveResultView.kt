/*
 * Extends MvpView with the callbacks a save flow needs to report its outcome.
 */
package app.webview.actions

import mvp.MvpView

interface SaveResultView : MvpView {
    fun showToast(msg: String)
    fun hideLoading()
    fun openUrl(url: String)
}
