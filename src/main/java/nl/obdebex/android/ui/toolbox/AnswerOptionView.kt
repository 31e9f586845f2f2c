package nl.obdebex.android.ui.toolbox

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import nl.obdebex.android.model.objects.PossibleAnswer
import nl.obdebex.android.wl.witteveenbos.R

/**
 * One answer option of a self-test question: its letter and text, toggled by a click until the
 * answer is submitted. An answered question shows the given answers and takes no clicks.
 */
class AnswerOptionView(
        context: Context,
        val answer: PossibleAnswer,
        private val isCorrect: Boolean,
        private val answered: Boolean,
        private val isGiven: Boolean,
        private val index: Int,
        private val multiResponse: Boolean,
        private val handler: (answer: PossibleAnswer, selected: Boolean) -> Unit
) : LinearLayout(context) {
    var answerSelected: Boolean = false
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.view_answer_option, this, true)
        // The index gives the letter: 0 shows "A" and 2 shows "C".
        findViewById<TextView>(R.id.answerLetter).text = ('A' + index).toString()
        findViewById<TextView>(R.id.answerText).text = answer.text
        // Toggles first, then reports the new state to the handler.
        setOnClickListener {
            markSelected(!answerSelected)
            handler(answer, answerSelected)
        }
        // This listener is set first and then removed by showCorrectAnswer, so an answered option
        // never toggles.
        if (answered) {
            // The answers given are shown selected before the marks are added.
            markSelected(isGiven)
            showCorrectAnswer()
        }
    }

    /**
     * Only shows the state; the handler is not called, so the toggle handler can use it.
     */
    fun markSelected(selected: Boolean) {
        answerSelected = selected
        setBackgroundColor(if (selected) ContextCompat.getColor(context, R.color.dividerGreyLight) else Color.TRANSPARENT)
    }

    /**
     * Marks a correct answer, or a selected wrong one, and ends the toggling.
     */
    fun showCorrectAnswer() {
        setOnClickListener(null)
        isClickable = false
        // Correct options are marked whether or not they were chosen. An unchosen wrong option
        // gets no mark.
        if (isCorrect || answerSelected) {
            findViewById<TextView>(R.id.answerMark).apply {
                text = if (isCorrect) "✓" else "✗"
                setTextColor(ContextCompat.getColor(context, if (isCorrect) R.color.answerTextTrue else R.color.answerTextFalse))
            }
        }
    }
}
