/*
 * Builds a map from each flow id to its Setting, read from the mode and exclusive_set properties
 * of the flow's start event. An error for one id, including a failed Setting construction, drops
 * only that id and the loop goes on. A repeated id overwrites its earlier entry.
 */
package com.fenreto.feature.support.support

import faq.FaqFlowResolver
import org.activiti.bpmn.model.FlowNode
import support.faq.Setting

internal suspend fun faqModeMapBuilder(idList: List<String>): HashMap<String, Setting> {
    val resolver = FaqFlowResolver.getInstance()
    val map= HashMap<String, Setting>()
    for (id in idList) {
        try {
            val flowId = id
            val event = resolver.findStartEvent(id) as? FlowNode
            val modeStr =
                resolver.getPropertyResult(event, "mode")
                    .first
            val setStr =
                resolver.getPropertyResult(event, "exclusive_set")
                    .first
            // An exclusive_set of "a,b" gives {a, b}, and a null property gives an empty set.
            val set = if (setStr != null) setStr.split(",") else emptyList<String>()
            // A mode string that matches no Mode value keeps Default.
            var mode = Setting.Mode.Default
            for (e in Setting.Mode.values()) {
                if (e.value == modeStr) {
                    mode = e
                    break
                }
            }
            var setting: Setting? = null
            try {
                setting = Setting(flowId, mode, set.toSet())
            } catch (ignored: Throwable) {
            }
            if (setting != null) map.put(id, setting)
        } catch (ignored: Throwable) {
        }
    }
    return map
}
