/*
 * Serves as one Handler.Callback for three screens, chosen by which constructor ran. Kind 0
 * forwards every message to a SupportPresenter. Kind 1 drives a WebViewPresenter's first-open
 * resend and timeout. Kind 2 hides a YouTube player's seek bar.
 */
package support.ui

import android.os.Handler
import android.os.Message
import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.webview.web.WebViewPresenter
import com.fenreto.feature.youtube.YoutubePlayerActivity

/**
 * The private primary constructor ties kind to the type of target, so each cast in handleMessage
 * matches the object that was passed in.
 */
class MessageHandlerCallback private constructor(
    val kind: Int,
    private val target: Any
) : Handler.Callback {

    constructor(presenter: SupportPresenter) : this(0, presenter)

    constructor(presenter: WebViewPresenter) : this(1, presenter)

    constructor(activity: YoutubePlayerActivity) : this(2, activity)

    override fun handleMessage(msg: Message): Boolean {
        when (kind) {
            0 -> (target as SupportPresenter).handleMainMessage(msg)

            1 -> (target as WebViewPresenter).run mainHandler@{
                when (msg.what) {
                    1001 -> {
                        reportFirstOpenProcess("client_auto")
                        // 每次重发时延迟翻倍
                        val delayMs = msg.obj.toString().toLong() * 2
                        // Example: obj 500 resends after 1000 ms carrying 1000, then after 2000 ms
                        // carrying 2000. A non-numeric obj makes toLong throw.
                        val msg2 = Message.obtain(msg.target, 1001, delayMs)
                        // Sent back to the same handler the current message came from.
                        msg.target.sendMessageDelayed(msg2, delayMs)
                    }
                    1111 -> {
                        // A null firstOpenHandler skips the clearing, but tracking is still ended.
                        firstOpenHandler?.removeCallbacksAndMessages(null)
                        reportFirstOpenFinished("timeout", null)
                        releaseFirstOpenHandler()
                    }
                    else -> {}
                }
            }

            else -> (target as YoutubePlayerActivity).run mainHandler@{
                when (msg.what) {
                    1115 -> hideSeekBar()
                    else -> {}
                }
            }
        }
        // Returning true stops the Handler from running its own handleMessage, even for what codes
        // matched by no branch.
        return true
    }
}
