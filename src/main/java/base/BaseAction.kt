/*
 * Gives every model an empty cancel(), so subclasses override it only when they need to.
 */
package base

import mvp.MvpModel

/**
 * Base of the models: holds no work of its own, so cancel() has nothing to stop.
 */
abstract class BaseAction : MvpModel {
    override fun cancel() {
    }
}
