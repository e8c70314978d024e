/*
 * Starts one picker launch. It makes a fresh tag, registers the callback under it, then adds a
 * PickerFragment carrying that tag to the given activity or fragment, so the result can later find
 * its callback. callback takes priority over fallbackCallback, and activity over fragment.
 */
package app.solraren

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import java.util.UUID

class LaunchPickerTask(
    private val callback: FilePicker.PickCallback?,
    private val fallbackCallback: FilePicker.PickCallbackWithDelete?,
    private val activity: FragmentActivity?,
    private val requestType: PickerFragment.RequestType,
    private val mimeTypes: Array<String>,
    private val fragment: Fragment?,
): Runnable {

    override fun run() {
        // A random UUID with its dashes removed gives a 32-character hex tag, so two concurrent
        // launches are very unlikely to share a key.
        val tag = UUID.randomUUID().toString().replace("-", "")
        if (this.callback != null) {
            FilePicker.pendingPickCallbacks.put(tag, this.callback)
        } else if (this.fallbackCallback != null) {
            FilePicker.pendingCallbacks.put(tag, this.fallbackCallback)
        }
        if (this.activity != null) {
            PickerFragment.launchFromActivity(
                this.activity, tag, requestType, mimeTypes
            )
        }
        else if (this.fragment != null) {
            PickerFragment.launchFromFragment(
                this.fragment, tag, requestType, mimeTypes
            )
        }
    }
}
