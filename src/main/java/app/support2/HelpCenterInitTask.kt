package app.support2

import app.support.SupportDataManager
import app.support.SupportUtil
import kotlinx.coroutines.CoroutineScope

/** 帮助中心数据初始化任务 */
val initHelpCenterData: suspend CoroutineScope.() -> Unit = {
    SupportDataManager.syncHelpCenter()
    SupportUtil.loadManualWorkTimeConfig()
}
