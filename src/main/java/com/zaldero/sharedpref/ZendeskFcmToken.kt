package com.zaldero.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import preference.SharePrefItem

/**
 * Zendesk FCM Token
 *
 */
class ZendeskFcmToken : SharePrefItem{
    override fun prefFile(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return ""
    }
}
