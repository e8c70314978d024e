/*
 * Bottom-sheet style share picker. It reads a key, message, URIs and column count from the Intent.
 * It takes the items registered under that key from ShareRegistry and, unless share-only, appends
 * installed apps that accept a matching send Intent. It shows them in a grid and reports Finished
 * or Cancel back to ShareRegistry under the same key.
 */
package com.fenreto.lib.common.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import base.AppActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartForResultContract
import app.solraren.DeviceInfo
import sharing.ShareAdapter
import app.share.ui.ShareItemClickListener
import app.share.ui.ShareRegistry
import app.view.setThrottledClick as setOnThrottledClickListener

class CommonShareActivity : AppActivity() {

    companion object {

        const val DEFAULT_VALUE = 0
    }

    lateinit var mKey: String
    @JvmField var shareMessage: String? = null
    @JvmField var shareItem: ShareRegistry.ShareItem? = null
    @JvmField val imageUris = ArrayList<Uri>()
    var shareOnly = false
    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * starts. Any result from the launched share closes the picker and reports Finished with the
     * chosen shareItem.
     */
    @JvmField val resultLauncher = registerForActivityResult(StartForResultContract()) {
        finish()
        ShareRegistry.report(mKey, ShareRegistry.ShareStatus.Finished, shareItem)
    }

    /**
     * Back is swallowed, so the picker closes only through cancel or a share result.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.fenreto.lib.R.layout.common_share_layout)
        var columns = 4
        // Falls back to "" so the lateinit key is always set before the launcher or cancel
        // callback reads it.
        mKey = intent?.getStringExtra("key_key") ?: ""
        intent?.run {
            shareMessage = getStringExtra("key_share_msg")
            shareOnly = getBooleanExtra("key_share_only", shareOnly)
            columns = getIntExtra("key_share_num_columns", columns)
            getParcelableArrayListExtra<Uri>("key_share_uri")?.let {
                imageUris.addAll(it)
            }
        }
        val cancelView: View = findViewById(com.fenreto.lib.R.id.common_share_cancel)
        // Cancel reports without a share item, unlike the result callback.
        cancelView.setOnThrottledClickListener({
            finish()
            ShareRegistry.report(mKey, ShareRegistry.ShareStatus.Cancel)
        }, 1000L)
        // remove consumes the registered items, so a second lookup with the same key finds none
        // and gets an empty list.
        val shareData = ShareRegistry.pendingItems.remove(mKey)?.toList() ?: arrayListOf()
        val shareList = if (shareOnly) {
            // 只分享，没有更多
            ArrayList(shareData)
        } else {
            val defaultShare = arrayListOf<ShareRegistry.ShareItem>()
            try {
                val intent = Intent().apply {
                    action = if (imageUris.size > 1)
                        Intent.ACTION_SEND_MULTIPLE
                    else
                        Intent.ACTION_SEND
                    type = if (imageUris.isEmpty()) "text/plain" else "image/*"
                }
                // The inner try drops only an app whose label or icon fails to load. The outer try
                // leaves defaultShare empty if the query itself fails.
                packageManager.queryIntentActivities(intent, 0).forEach {
                    try {
                        val multi = intent.action == Intent.ACTION_SEND_MULTIPLE
                        // Apps without a package name are skipped by the isNotEmpty check below.
                        val pkg = it.activityInfo?.packageName ?: ""
                        val cls = it.activityInfo?.name
                        // 已在分享列表中的应用不再重复添加
                        if (pkg.isNotEmpty() && shareData.indexOfFirst { item ->
                                    item.packageName == pkg && item.className == cls
                                } == -1)
                            defaultShare.add(
                                ShareRegistry.ShareItem(
                                    it.loadLabel(packageManager).toString(),
                                    pkg,
                                    cls, it.loadIcon(packageManager), multi
                                )
                            )
                    } catch (ignored: Throwable) {
                    }
                }
            } catch (ignored: Throwable) {
            }
            // Both branches put registered items first. For example, registered [A, B] and system
            // [X] give [A, B, X].
            if (defaultShare.isNotEmpty()) {
                defaultShare.addAll(0, shareData)
            } else {
                defaultShare.addAll(shareData)
            }
            defaultShare
        }
        val items = (findViewById<View>(com.fenreto.lib.R.id.common_share_grid) as GridView).apply {
            numColumns = columns
            onItemClickListener = ShareItemClickListener(shareList, this@CommonShareActivity)
        }
        // 超过4行，完全铺满
        if (shareList.size > 4 * 4) {
            // With four columns, 17 items need a fifth row. The panel is then fixed at half the
            // screen height and the grid takes the leftover space by weight, so it scrolls instead
            // of growing.
            findViewById<LinearLayout>(com.fenreto.lib.R.id.common_share_parent).apply {
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    height = DeviceInfo.screenHeight.value.toInt() / 2
                }
            }
            items.layoutParams = (items.layoutParams as LinearLayout.LayoutParams).apply {
                height = 0
                weight = 1f
            }
        }
        // The adapter and the click listener share one list, so a click at a given position always
        // refers to the item shown there.
        items.adapter = ShareAdapter(shareList, layoutInflater)
    }
}
