/*
 * A shared-preference key for the FCM token, kept in the Config file, whose defaultValue is an
 * empty string.
 */
package com.zaldero.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefKey as SharePrefItem

/**
 * FCM Token
 *
 */
class FcmToken : SharePrefItem{
    override fun file(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return ""
    }
}
