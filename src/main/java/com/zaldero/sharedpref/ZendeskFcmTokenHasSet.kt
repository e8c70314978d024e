/*
 * A shared-preference flag in the Config file that records whether the second FCM token was set;
 * its defaultValue is false.
 */
package com.zaldero.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefKey as SharePrefItem

/**
 * Zendesk FCM Token是否已经被设置过
 *
 */
class ZendeskFcmTokenHasSet : SharePrefItem{
    override fun file(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return false
    }
}
