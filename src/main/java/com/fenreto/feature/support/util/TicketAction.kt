/*
 * Outcomes of resolveTicketAction, which only ever returns None, RefreshUi or SendManualText.
 */
package com.fenreto.feature.support.util

enum class TicketAction(val label: String) {
    None("None"),
    RefreshUi("RefreshUi"),
    SendManualText("SendManualText"),
    ShowSwitchManualButton("ShowSwitchManualButton") //展示转人工开关弹框
}
