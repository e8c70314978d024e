package models

import base.BaseAction

/**
 * The model of a presenter that needs none of its own. The number is not kept.
 */
class DefaultModel(@Suppress("UNUSED_PARAMETER") type: Int) : BaseAction()
