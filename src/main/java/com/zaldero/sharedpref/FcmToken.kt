package com.zaldero.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import preference.SharePrefItem

/**
 * FCM Token
 *
 */
class FcmToken : SharePrefItem{
    override fun prefFile(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return ""
    }
}
