package com.zaldero.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import preference.SharePrefItem

/**
 * used to storage install referrer
 *
 */
class InstallReferrer : SharePrefItem{
    override fun prefFile(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return ""
    }
}
