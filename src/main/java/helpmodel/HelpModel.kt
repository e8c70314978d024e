package helpmodel

import base.BaseAction

/**
 * Model of the help-centre screen; its data lives in the support_center_table.
 */
class HelpModel : BaseAction()
