/*
 * A shared-preference key for the install referrer, stored in the Config file, whose defaultValue
 * is an empty string.
 */
package com.zaldero.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefKey as SharePrefItem

/**
 * used to storage install referrer
 *
 */
class InstallReferrer : SharePrefItem{
    override fun file(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return ""
    }
}
