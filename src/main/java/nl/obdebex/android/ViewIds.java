package nl.obdebex.android;

import nl.obdebex.android.wl.witteveenbos.R;

/**
 * View ids of the self-test question screen.
 */
public final class ViewIds {
    public static final int answerContainer = R.id.answerContainer;
    public static final int executeButton = R.id.executeButton;
    public static final int questionText = R.id.questionText;
    public static final int questionTypeMessage = R.id.questionTypeMessage;
    public static final int contentContainer = R.id.contentContainer;
    public static final int answerResultText = R.id.answerResultText;
}
