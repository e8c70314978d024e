package com.zaldero.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import preference.SharePrefItem

/**
 * FCM Token是否已经被设置过
 *
 */
class FcmTokenHasSet : SharePrefItem{
    override fun prefFile(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return false
    }
}
