package support.ui

import account.auth.AppExecutors
import android.os.Handler
import android.os.Message
import app.help.HelpConfigLoader
import com.fenreto.feature.support.support.CustomerServiceStartAction
import com.fenreto.feature.support.support.EnterTicketAction
import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.EmbeddedEventType
import com.fenreto.feature.webview.web.WebViewPresenter
import com.fenreto.feature.youtube.YoutubePlayerActivity

/**
 * One callback type serves three owners. kind 0, 1 or 2 decides how target is cast.
 */
class MessageHandlerCallback private constructor(
    val kind: Int,
    private val target: Any
) : Handler.Callback {

    constructor(presenter: SupportPresenter) : this(0, presenter)

    constructor(presenter: WebViewPresenter) : this(1, presenter)

    constructor(activity: YoutubePlayerActivity) : this(2, activity)

    /**
     * Returning true for every message means the Handler's own handleMessage never runs for these
     * messages.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (kind) {
            0 -> (target as SupportPresenter).run mainHandler@{
                when (msg.what) {
                    11001 -> this@mainHandler.recordEmbedding(EmbeddedEventType.EmbeddedChangeQuestion, "faq_question_change")
                    // msg.obj must be a String here, or the cast throws.
                    11002 -> this@mainHandler.recordEmbedding(EmbeddedEventType.EmbeddedQuestionClassification, msg.obj as String)
                    11000 -> recordEmbeddingCustomParams("enter_ticket", HelpConfigLoader.buildHelpConfig().ticketConfig.enterTicketParams)
                    11003 -> {
                        (getView() as SupportView?)?.showEmptyState()
                        AppExecutors.runOnCommon(CustomerServiceStartAction(this@mainHandler))
                    }

                    11004 -> {
                        AppExecutors.runOnCommon(EnterTicketAction(this@mainHandler))
                    }

                    else -> {}
                }
            }

            1 -> (target as WebViewPresenter).run mainHandler@{
                when (msg.what) {
                    1001 -> {
                        reportFirstOpenProcess("client_auto")
                        // 每次重发时延迟翻倍
                        val delayMs = msg.obj.toString().toLong() * 2
                        // Example: obj 500 causes a resend after 1000 ms carrying 1000, then 2000
                        // ms, and so on.
                        val msg2 = Message.obtain(msg.target, 1001, delayMs)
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
        return true
    }
}
