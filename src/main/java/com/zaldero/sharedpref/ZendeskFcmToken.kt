/*
 * A shared-preference key for a second FCM token, kept in the Config file, whose defaultValue is
 * an empty string.
 */
package com.zaldero.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefKey as SharePrefItem

/**
 * Zendesk FCM Token
 *
 */
class ZendeskFcmToken : SharePrefItem{
    override fun file(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return ""
    }
}
