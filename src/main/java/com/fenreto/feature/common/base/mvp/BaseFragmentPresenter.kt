package com.fenreto.feature.common.base.mvp

import basemodel.BaseModel
import com.fenreto.lib.common.mvp.imp.PresenterAdapter

/**
 * Adds nothing to PresenterAdapter; fragment presenters inherit its behaviour unchanged.
 */
abstract class BaseFragmentPresenter<V, M : BaseModel> : PresenterAdapter<V, M>()
