package com.fenreto.feature.common.base.mvp

import basemodel.BaseModel
import com.fenreto.lib.common.mvp.imp.PresenterAdapter

/**
 * Adds nothing to PresenterAdapter; subclasses inherit its behaviour unchanged.
 */
abstract class BasePresenter<V, M : BaseModel>: PresenterAdapter<V, M>()
