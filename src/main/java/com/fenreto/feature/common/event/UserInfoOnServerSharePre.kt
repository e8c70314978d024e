/*
 * Describes a preference entry stored in the Config preference file, with an empty string as its
 * default value.
 */
package com.fenreto.feature.common.event

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefSpec

class UserInfoOnServerSharePre: SharePrefSpec {
    override fun file(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): Any {
        return ""
    }

}
