package nl.obdebex.android.ui.toolbox

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import io.realm.Realm
import nl.obdebex.android.activity.StartupActivity
import nl.obdebex.android.data.Model
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.model.objects.toolbox.Toolbox
import nl.obdebex.android.model.objects.toolbox.ToolboxResults
import nl.obdebex.android.wl.witteveenbos.R

/**
 * A toolbox talk: its content blocks, then its self-test questions one at a time. The last
 * question is shown in review mode, so its button finishes the test (or closes it once the
 * results are complete).
 */
class ToolboxActivity : StartupActivity(), ToolboxQuestionFragment.OnSelfTestInteractionListener {
    private var toolbox: Toolbox? = null
    /**
     * Starts at -1, so the first onNextQuestion shows question 0.
     */
    private var questionIndex = -1
    private var assignId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbox)

        // "toolboxId" holds the to-do item's id.
        val toDoItem = Realm.getDefaultInstance().where(ToDoItem::class.java).equalTo(ToDoItem.ID, intent.getStringExtra("toolboxId")).findFirst()
        title = toDoItem?.title
        toolbox = toDoItem?.toolbox
        // The assignment whose results are reported.
        assignId = intent.getStringExtra("assignId")
        toolbox?.blocks?.forEach { findViewById<LinearLayout>(R.id.blocksContainer).addView(ContentBlockView(this, it)) }
        findViewById<Button>(R.id.startSelfTestButton).setOnClickListener { onNextQuestion() }
    }

    /**
     * The answer is saved by the fragment; nothing more to do here.
     */
    override fun onQuestionAnswered() {}

    override fun onNextQuestion() {
        val toolbox = toolbox ?: return
        // Increments before comparing. Moving past the last question closes the test, and with no
        // questions the start button closes it at once.
        if (++questionIndex >= toolbox.questions.size) return onCloseSelfTest()
        // The content blocks are hidden once the first question appears, and stay hidden.
        findViewById<View>(R.id.contentScroll).visibility = View.GONE
        val question = toolbox.questions[questionIndex]
        supportFragmentManager.beginTransaction().replace(R.id.questionContainer,
                ToolboxQuestionFragment.factory.newInstance(toolbox, question, questionIndex == toolbox.questions.size - 1)).commit()
    }

    /**
     * After the last question the results are complete; changed ones are sent.
     */
    override fun onCloseSelfTest() {
        // Marked complete even when there were no questions.
        Realm.getDefaultInstance().executeTransaction { toolbox?.results?.isComplete = true }
        // Only modified results are sent. Unmodified ones are still marked complete locally.
        toolbox?.results?.takeIf { it.modified }?.let { send(it) }
        finish()
    }

    /**
     * The results stay modified until the server has them.
     */
    private fun send(results: ToolboxResults) {
        // copyFromRealm gives gson plain objects instead of managed ones, taken now before the
        // activity finishes.
        val json = Model.gson.toJson(mapOf("answers" to Realm.getDefaultInstance().copyFromRealm(results.answers), "isComplete" to results.isComplete))
        val token = SessionManager.getSession().token
        Model.requestAsync("api/toolboxes/$assignId/results", token, json)
                .subscribe({ Realm.getDefaultInstance().executeTransaction { if (results.isValid()) results.modified = false } },
                        { Log.e("ToolboxActivity", "Sending results failed", it) })
    }
}
