/*
 * Robolectric tests of ToolboxActivity's self-test and content blocks, using the toolboxes that
 * Realm holds after TestSupport.login. tb-1 has a single-answer question q1 whose correct answer
 * is A and a multi-answer question q2 whose correct answers are A and C, and tb-2 starts with a
 * meeting block. The getters look up the fragment, its views and the stored toolbox again on every
 * access, so they follow whichever question is showing and the latest saved results. click idles
 * the main looper after each tap so fragment changes and saves finish before the next assertion.
 * setUp logs in and tearDown logs out around every test.
 */
package nl.obdebex.android.toolbox

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import io.realm.Realm
import java.io.File
import nl.obdebex.android.TestSupport
import nl.obdebex.android.data.Model
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.EmbeddedToolboxes
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.model.objects.toolbox.Toolbox
import nl.obdebex.android.ui.shared.photofullscreenslider.PhotoSliderActivity
import nl.obdebex.android.ui.toolbox.ContentBlockView
import nl.obdebex.android.ui.toolbox.ToolboxActivity
import nl.obdebex.android.ui.toolbox.ToolboxQuestionFragment
import nl.obdebex.android.wl.witteveenbos.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolboxActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: ToolboxActivity
    /**
     * Looked up on every access, so it always refers to whatever fragment questionContainer holds
     * for the current question.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.questionContainer) as ToolboxQuestionFragment
    private val options get() = fragment.answerViews
    private val button get() = fragment.requireView().findViewById<Button>(R.id.executeButton)
    private val resultText get() = fragment.requireView().findViewById<TextView>(R.id.answerResultText)
    private val toolbox: Toolbox get() = Realm.getDefaultInstance().where(ToDoItem::class.java).equalTo(ToDoItem.ID, "tb-1").findFirst()!!.toolbox!!

    @Before
    fun setUp() = TestSupport.login()

    @After
    fun tearDown() = TestSupport.logout()

    private fun open(id: String = "tb-1") {
        // The assignId is read from the stored item so the intent names the same assignment the
        // stored data holds.
        val assignId = Realm.getDefaultInstance().where(ToDoItem::class.java).equalTo(ToDoItem.ID, id).findFirst()!!.assignId
        activity = Robolectric.buildActivity(ToolboxActivity::class.java, Intent(app, ToolboxActivity::class.java)
                .putExtra("toolboxId", id).putExtra("assignId", assignId)).setup().get()
    }

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens tb-1 and goes to its first question. */
    private fun startTest() {
        open()
        click(activity.findViewById(R.id.startSelfTestButton))
    }

    /**
     * Taps the options at the given indexes, then presses the button once to submit.
     */
    private fun answer(vararg indexes: Int) {
        indexes.forEach { click(options[it]) }
        click(button)
    }

    @Test
    fun singleResponseKeepsOneAnswerMultiResponseSeveral() {
        startTest()
        assertEquals(listOf("A", "B", "C"), options.map { it.findViewById<TextView>(R.id.answerLetter).text.toString() })
        // q1 takes a single answer, so tapping B after A leaves only B selected, and tapping B
        // again clears it.
        click(options[0]); click(options[1])
        assertEquals(listOf(false, true, false), options.map { it.answerSelected })
        click(options[1])
        assertEquals(listOf(false, false, false), options.map { it.answerSelected })

        // Submits A for q1; the extra button press then moves on to q2, where several options stay
        // selected.
        answer(0)
        click(button)
        click(options[0]); click(options[2])
        assertEquals(listOf(true, false, true), options.map { it.answerSelected })
    }

    @Test
    fun submittingNothingShowsToastAndSavesNothing() {
        startTest()
        click(button)

        assertEquals(app.getString(R.string.toolbox_self_test_error_minimal_answer), ShadowToast.getTextOfLatestToast())
        // Nothing was submitted, so no results object is created and no answer is recorded.
        assertNull(toolbox.results)
        assertNull(fragment.givenAnswer)
        assertEquals(app.getString(R.string.toolbox_self_test_submit), button.text.toString())
    }

    @Test
    fun correctAnswerIsShownSavedAndFoundAgain() {
        startTest()
        answer(0)

        assertEquals(app.getString(R.string.toolbox_self_test_answer_hint_correct), resultText.text.toString())
        assertEquals(ContextCompat.getColor(app, R.color.answerTextTrue), resultText.currentTextColor)
        assertEquals("✓", options[0].findViewById<TextView>(R.id.answerMark).text.toString())
        assertEquals(app.getString(R.string.toolbox_self_test_next_question), button.text.toString())
        // Results are saved as soon as an answer is submitted. modified is set and the test is not
        // complete with one of two questions answered.
        val results = toolbox.results!!
        assertTrue(results.modified)
        assertFalse(results.isComplete)
        assertEquals(listOf("q1"), results.answers.map { it.id })
        assertEquals(listOf(0), results.answers[0].answers)
        assertTrue(results.answers[0].isCorrect)
        // The submitted answer is final.
        click(options[1])
        assertEquals(listOf(true, false, false), options.map { it.answerSelected })

        // Reopening rebuilds the screen from the stored results: the answered question comes back
        // selected, locked, with its verdict and the next-question button.
        activity.finish()
        startTest()
        assertEquals(listOf(true, false, false), options.map { it.answerSelected })
        assertFalse(options[0].isClickable)
        assertEquals(app.getString(R.string.toolbox_self_test_answer_hint_correct), resultText.text.toString())
        assertEquals(app.getString(R.string.toolbox_self_test_next_question), button.text.toString())
        // The second answer goes into the existing results.
        click(button)
        // The q2 answer is appended to the results saved earlier instead of starting new ones.
        answer(0, 2)
        assertEquals(listOf("q1", "q2"), toolbox.results!!.answers.map { it.id })
    }

    @Test
    fun wrongAnswersShowTheCorrectLetters() {
        startTest()
        answer(1)
        // The hint names the correct letters: "A" for q1, and "A, C" for q2, joined with a comma
        // and a space.
        assertEquals(app.getString(R.string.toolbox_self_test_answer_hint_incorrect_single, "A"), resultText.text.toString())
        assertEquals(ContextCompat.getColor(app, R.color.answerTextFalse), resultText.currentTextColor)
        assertEquals("✗", options[1].findViewById<TextView>(R.id.answerMark).text.toString())
        assertFalse(toolbox.results!!.answers[0].isCorrect)

        click(button)
        // The question-type message is shown on q2, the multi-answer question.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.questionTypeMessage).visibility)
        answer(0)
        assertEquals(app.getString(R.string.toolbox_self_test_answer_hint_incorrect_multiple, "A, C"), resultText.text.toString())
    }

    @Test
    fun lastQuestionFinishesTheTestAndACompleteToolboxOpensForReview() {
        startTest()
        assertFalse(fragment.isReviewMode)
        answer(0)
        click(button)
        answer(0, 2)
        // After submitting the last question the button offers to finish.
        assertEquals(app.getString(R.string.toolbox_self_test_finish), button.text.toString())
        click(button)
        assertTrue(toolbox.results!!.isComplete)
        assertTrue(activity.isFinishing)
        // modified returns to false once the results have gone to the server. The server's copy
        // for this assignment is then fetched and must hold both answers.
        TestSupport.waitUntil { !toolbox.results!!.modified }
        val sent = Model.gson.fromJson(Model.request("api/toolboxes", SessionManager.getSession().token), EmbeddedToolboxes::class.java)
                .toolboxes!!.first { it.assignId == "a-2" }.toolbox!!.results!!
        assertTrue(sent.isComplete)
        assertEquals(listOf("q1" to listOf(0), "q2" to listOf(0, 2)), sent.answers.map { it.id to it.answers.toList() })

        // A complete toolbox opens with every option locked. Moving past the first question enters
        // review mode, which shows the stored answers and offers to close.
        startTest()
        assertFalse(options.any { it.isClickable })
        assertEquals(app.getString(R.string.toolbox_self_test_next_question), button.text.toString())
        click(button)
        assertTrue(fragment.isReviewMode)
        assertEquals(listOf(true, false, true), options.map { it.answerSelected })
        assertEquals(app.getString(R.string.toolbox_self_test_close), button.text.toString())
        click(button)
        assertTrue(activity.isFinishing)
        // Reviewing adds no answers to the stored results.
        assertEquals(2, toolbox.results!!.answers.size)
    }

    @Test
    fun contentBlocksShow() {
        open()
        val blocks = activity.findViewById<LinearLayout>(R.id.blocksContainer)
        assertEquals(4, blocks.childCount)
        // Returns null for a hidden view, so a null expectation means the block hides that field.
        fun text(block: Int, id: Int) = blocks.getChildAt(block).findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
        assertEquals("Waarom?", text(0, R.id.blockTitle))
        assertEquals("Vallen is oorzaak nummer 1", text(0, R.id.blockSubtitle))
        assertEquals("Most serious accidents on site are falls from height.", text(0, R.id.blockText)?.trim())
        assertNull(text(0, R.id.blockList))
        // List items are each prefixed with a bullet and joined by newlines.
        assertEquals("• Harnas gekeurd?\n• Ankerpunt gecontroleerd?\n• Leuningen aanwezig?", text(1, R.id.blockList))
        click(blocks.getChildAt(2).findViewById(R.id.blockVideo))
        // Tapping the video starts an activity whose data is the block's video address.
        assertEquals("https://example.com/videos/werken-op-hoogte.mp4", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(1, blocks.getChildAt(3).findViewById<LinearLayout>(R.id.blockPhotos).childCount)

        open("tb-2")
        val meeting = activity.findViewById<LinearLayout>(R.id.blocksContainer).getChildAt(0) as ContentBlockView
        val text = meeting.findViewById<TextView>(R.id.blockMeeting).text.toString()
        // The hour is left open because the meeting time is rendered in the JVM's time zone; the
        // minutes are fixed.
        assertTrue(text, text.matches(Regex("3 February 2027 \\d\\d:30 h\nLocation: Bouwkeet Kade Noord")))
    }

    @Test
    fun tappingAPhotoOpensTheSliderOverTheBlocksPhotos() {
        // A drawable is copied into a temp file so there is a real local image; true lets it
        // overwrite the empty temp file.
        val file = File.createTempFile("photo", ".png").apply { File("src/main/res/drawable/cat_toolbox.png").copyTo(this, true) }
        // The local photo is appended after the block's existing photo, so it sits at index 1 in
        // the photo row.
        Realm.getDefaultInstance().executeTransaction { toolbox.blocks[3].photosBlock!!.photos.add(Photo().apply { this.file = file.path }) }
        open()
        click(activity.findViewById<LinearLayout>(R.id.blocksContainer).getChildAt(3).findViewById<LinearLayout>(R.id.blockPhotos).getChildAt(1))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoSliderActivity::class.java.name, intent.component!!.className)

        val slider = Robolectric.buildActivity(PhotoSliderActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = slider.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // The slider opens at the tapped photo, index 1 of the block's two photos.
        assertEquals(1, pager.currentItem)
        // instantiateItem returns the fragment the adapter already made for that page, so its
        // image view can be checked.
        fun photoShown() = (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).requireView().findViewById<ImageView>(R.id.photoView).drawable != null
        // The local file shows at once; the server photo waits for Glide.
        assertTrue(photoShown())
        pager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        // Even after idling, the server photo's image view is still empty.
        assertFalse(photoShown())
    }
}
