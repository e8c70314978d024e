/*
 * A broadcast receiver whose onReceive is empty, so each delivered broadcast is accepted and
 * ignored.
 */
package com.zaldero

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 保活广播
 *
 */
internal class KeepAliveReceiver:BroadcastReceiver(){

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context:Context?,intent:Intent?){
    }


}
