package helpmodel

import base.BaseAction

/**
 * Model of the help-centre answer screen; its data lives in the support_center_table.
 */
class AnswerModel : BaseAction()
