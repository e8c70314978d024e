/*
 * Base activity for screens that act as their own MVP view and use an EmptyPresenterImp, keeping
 * its references at destroy while ActivityStateUtil.isAlive reports true.
 */
package app.mvp

import com.fenreto.lib.common.mvp.imp.EmptyPresenterImp
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import mvp.MvpModel
import mvp.MvpView
import app.util.ActivityStateUtil

abstract class DefaultPresenterActivity : MvpActivity<MvpView, MvpModel, PresenterAdapter<MvpView, MvpModel>>(), MvpView {

    override fun createPresenter(): PresenterAdapter<MvpView, MvpModel> = EmptyPresenterImp()

    override fun createMvpView(): MvpView = this

    override fun shouldRetainPresenter() = ActivityStateUtil.isAlive(this)
}
