/*
 * Builds an agent's text message from a sentence that holds a bare web address. It checks that the
 * styled text carries exactly one LinkSpan whose target is that address, without the words around
 * it.
 */
package app.chat

import android.app.Application
import appcontext.AppContextHolder
import io.noties.markwon.core.spans.LinkSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** An agent's text in the chat is rendered through HtmlSpanner: a bare web address becomes a link. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgentTextLinkTest {

    @Test
    fun bareWebAddressInAnAgentsTextIsALink() {
        // The holder is filled with Robolectric's application first, because nothing else in the
        // test sets it.
        AppContextHolder.application.set(RuntimeEnvironment.getApplication())
        val text = "Silakan cek https://zaldero.example/bantuan ya"
        val message = Message2.factory.newText(
            TextTriple(text, text, null), "m1",
            userInfo = HelpMessage(HelpMessage.SenderType.ManualSender, "Agen")
        )
        val styled = requireNotNull(message.styledText)
        val links = styled.getSpans(0, styled.length, LinkSpan::class.java)
        // Comparing a whole list checks both the count and the target: one span, ending before the
        // next word.
        assertEquals(listOf("https://zaldero.example/bantuan"), links.map { it.link })
    }
}
