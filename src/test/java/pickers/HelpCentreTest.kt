/*
 * Opens the help centre through its route and checks its two modes against the bundled data. In
 * the category list, tapping a sub category unfolds its questions. The search list shows an empty
 * state when nothing matches and opens the answer screen for a hit. Loading and searching finish
 * asynchronously, so each step waits with idleUntil, which also advances the main looper's clock
 * so delayed work comes due.
 */
package pickers

import android.view.View
import com.fenreto.feature.support.help_center.HelpCenterActivity
import com.fenreto.feature.support.help_center.HelpCenterAnswerActivity
import nav.routes.RouteNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The help centre reads the bundled assets/support_center_data.json (no help-centre URL is set). */
@RunWith(RobolectricTestRunner::class)
class HelpCentreTest {
    private fun openHelpCentre(): HelpCenterActivity {
        RouteNavigator.buildPostcard("/support/help_center").navigation(app)
        val started = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(HelpCenterActivity::class.java, started).setup().get()
        // The list turns visible only once the bundled data has loaded, so this wait marks the
        // screen as ready.
        idleUntil { screen.binding.childList.visibility == View.VISIBLE }
        return screen
    }

    @Test
    fun listsCategoriesAndASubCategoryOpensItsQuestions() {
        val screen = openHelpCentre()
        val list = screen.binding.childList
        layOut(list)
        // top categories with their sub categories; the questions stay folded
        assertEquals(listOf("Orders", "Order status", "Returns", "Account", "Sign-in"), texts(list))

        list.getChildAt(1).performClick()
        // Tapping row 1, Order status, takes five rows to seven as its two questions unfold under
        // it.
        idleUntil { list.adapter!!.itemCount == 7 }
        layOut(list)
        assertTrue(texts(list).containsAll(listOf("Where is my order?", "When will my order be shipped?")))
    }

    @Test
    fun aSearchWithoutMatchShowsTheEmptyStateAndAMatchOpensItsAnswer() {
        val screen = openHelpCentre()
        screen.binding.searchEdit.requestFocus()
        screen.binding.searchEdit.setText("zzz")
        idleUntil { screen.searchParams.content == "zzz" }
        assertEquals(0, screen.searchAdapter.items.size)
        assertEquals(View.VISIBLE, screen.binding.emptyLayout.visibility)

        screen.binding.searchEdit.setText("sign")
        idleUntil { screen.searchAdapter.items.size == 1 }
        layOut(screen.binding.searchList)
        screen.binding.searchList.getChildAt(0).performClick()

        val answer = shadowOf(app).nextStartedActivity
        // The search hit hands the answer screen only the question id. That screen loads the
        // question and answer text itself, which the wait below allows for.
        assertEquals("201", answer.getStringExtra("questionId"))
        val answerScreen = Robolectric.buildActivity(HelpCenterAnswerActivity::class.java, answer).setup().get()
        idleUntil { answerScreen.window.decorView.let { texts(it).contains("I cannot sign in") } }
        assertTrue(texts(answerScreen.window.decorView).contains("Check that your WhatsApp number is right, then try again."))
    }
}
