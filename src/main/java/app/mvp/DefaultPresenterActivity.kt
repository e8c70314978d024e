package app.mvp

import com.fenreto.lib.common.mvp.imp.EmptyPresenterImp
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import contract.MvpModel
import contract.MvpView
import util.ActivityStateUtil

abstract class DefaultPresenterActivity : MvpActivity<MvpView, MvpModel, PresenterAdapter<MvpView, MvpModel>>(), MvpView {

    /**
     * Uses an empty presenter and acts as its own MvpView, so subclasses need neither a separate
     * presenter nor a separate view.
     */
    override fun createPresenter(): PresenterAdapter<MvpView, MvpModel> = EmptyPresenterImp<MvpView, MvpModel>()

    override fun createMvpView(): MvpView = this

    override fun shouldRetainPresenter() = ActivityStateUtil.isAlive(this)
}
