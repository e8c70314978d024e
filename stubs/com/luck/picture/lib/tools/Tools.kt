// Stand-in for PictureSelector v2's helpers (tools.SdkVersionUtils, tools.ToastUtils).
package com.luck.picture.lib.tools

import android.content.Context
import android.os.Build
import android.widget.Toast

object SdkVersionUtils {
    @JvmStatic
    fun checkedAndroid_Q() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}

object ToastUtils {
    @JvmStatic
    fun s(context: Context, text: String?) {
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
