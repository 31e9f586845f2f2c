package nl.obdebex.android.ui.toolbox

import android.content.Context
import android.widget.LinearLayout
import nl.obdebex.android.model.objects.PossibleAnswer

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

    fun markSelected(selected: Boolean) { answerSelected = selected }

    fun showCorrectAnswer() { }
}
