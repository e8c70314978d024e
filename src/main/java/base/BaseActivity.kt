/*
 * Base MVP activity that acts as its own view and always builds a NormalPresenter.
 */
package base

import app.mvp.MvpActivity
import mvp.MvpModel
import mvp.MvpView
import com.fenreto.feature.common.ui.activity.normal.NormalPresenter
import com.fenreto.lib.common.mvp.imp.PresenterAdapter

abstract class BaseActivity : MvpActivity<MvpView, MvpModel, PresenterAdapter<MvpView, MvpModel>>(), MvpView {

  private val extras: MutableMap<String, Any> = mutableMapOf()

  override fun createMvpView(): MvpView {
    return this
  }

  override fun createPresenter(): PresenterAdapter<MvpView, MvpModel> {
    return NormalPresenter()
  }

  /**
   * A dark status bar is requested only while the activity is neither finishing nor destroyed.
   */
  override fun isDarkStatusBar(): Boolean {
    return !isFinishing && !isDestroyed
  }
}
