/*
 * Gives each answer view a two-argument callback that receives the toggled answer and its
 * selection flag. For single-response questions, it clears the selection on every other answer
 * view of the owning fragment. The question and the answer views are read from the fragment at
 * call time, so changes made by renderAnswers are seen.
 */
package nl.obdebex.android.ui.toolbox;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import nl.obdebex.android.model.objects.PossibleAnswer;
import nl.obdebex.android.model.objects.toolbox.ToolboxQuestion;

final class AnswerToggleHandler extends Lambda implements Function2 {
    final PossibleAnswer answer;
    final int index;
    final boolean hasGivenAnswer;
    final boolean isGiven;
    final ToolboxQuestion question;
    final ToolboxQuestionFragment fragment;

    /*
    * For single response questions, deselects every other answer
    * when an answer is toggled.
    * */
    public final void onAnswerToggled(PossibleAnswer answer, boolean answerSelected) {
        ToolboxQuestion question = this.fragment.getQuestion();
        // The selection flag is not checked, so deselecting an answer also clears the others.
        // Questions of any other type, or a question that is missing or no longer valid, leave the
        // views alone.
        if (question != null && question.isValid() && Intrinsics.areEqual(question.getType(), "singleResponse")) {
            for (AnswerOptionView answerView : this.fragment.getAnswerViews()) {
                // Views are matched by the answer each one holds, so the toggled answer's own view
                // is left as it is.
                if (!Intrinsics.areEqual(answerView.getAnswer(), answer)) {
                    answerView.markSelected(false);
                }
            }
        }
    }

    @Override
    public Object invoke(Object answer, Object answerSelected) {
        // Unboxes the flag, so a null Boolean would throw a NullPointerException.
        this.onAnswerToggled((PossibleAnswer) answer, (Boolean) answerSelected);
        return Unit.INSTANCE;
    }

    AnswerToggleHandler(PossibleAnswer answer, int index, boolean hasGivenAnswer, boolean isGiven, ToolboxQuestion question, ToolboxQuestionFragment fragment) {
        // Arity 2 matches the two parameters of invoke.
        super(2);
        this.answer = answer;
        this.index = index;
        this.hasGivenAnswer = hasGivenAnswer;
        this.isGiven = isGiven;
        this.question = question;
        this.fragment = fragment;
    }
}
