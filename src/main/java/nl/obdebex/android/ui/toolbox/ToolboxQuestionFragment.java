/*
 * Shows one self-test question with its content blocks and selectable answer options. It checks
 * the user's choice against the question's correct answer indices, stores the choice in Realm and
 * reports to the hosting activity through OnSelfTestInteractionListener. Factory.newInstance sets
 * the toolbox, the question and review mode, then looks up an earlier stored answer. onStart
 * renders the question and wires the execute button, which works in two stages. While no given
 * answer exists, the button validates and saves the selection, shows the result and relabels
 * itself; once givenAnswer is set, the button only navigates. AnswerToggleHandler calls back into
 * getQuestion and getAnswerViews to keep single-response selections exclusive.
 */
package nl.obdebex.android.ui.toolbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import nl.obdebex.android.extensions.ExtensionsKt;
import nl.obdebex.android.model.objects.ContentBlock;
import nl.obdebex.android.model.objects.PossibleAnswer;
import nl.obdebex.android.model.objects.toolbox.Toolbox;
import nl.obdebex.android.model.objects.toolbox.ToolboxGivenAnswer;
import nl.obdebex.android.model.objects.toolbox.ToolboxQuestion;
import nl.obdebex.android.model.objects.toolbox.ToolboxResults;
import nl.obdebex.android.wl.witteveenbos.R;

/**
 * This fragment shows a toolbox question for either presenting or review in a self test.
 * create an instance of this fragment by invoking its factory function.
 * activities that embed this fragment must implement the OnSelfTestInteractionListener.
 * @param toolbox the toolbox where the question belongs to. needed to add the question to the toolbox results.
 * @param question the question to render with its possible answers.
 * @param reviewMode if this flag is set the question is in review mode.
 */
public final class ToolboxQuestionFragment extends Fragment {
    /**
     * Shared factory created in the static initializer; new fragments come from
     * factory.newInstance.
     */
    public static final Factory factory;
    /**
     * Host activity, cast in onAttach and cleared in onDetach. Every callback site checks it for
     * null, so nothing is reported while detached.
     */
    private OnSelfTestInteractionListener listener;
    /**
     * Maps a view id to the view found under getView(). findCachedView creates it lazily, and
     * onDestroyView empties it so views of a destroyed hierarchy are not reused.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Callbacks the host activity receives; onAttach throws unless the context implements this
     * interface.
     */
    public interface OnSelfTestInteractionListener {
        /**
         * after the user has answered the question by clicking 'submit'.
         */
        void onQuestionAnswered();
        /**
         * when the user wants to navigate to the next question in the test.
         */
        void onNextQuestion();
        /**
         * when the user closes the self test from review mode.
         */
        void onCloseSelfTest();
    }

    private Toolbox toolbox;
    private boolean reviewMode;
    private ToolboxQuestion question;
    /**
     * Stored answer for this question; null means not yet answered. A non-null value turns the
     * execute button from submit into navigation and lets showAnswerResult display a result.
     */
    private ToolboxGivenAnswer givenAnswer;
    /**
     * One view per rendered possible answer, in render order. The click handler treats a view's
     * position in this list as its answer index.
     */
    private List<AnswerOptionView> answerViews = new ArrayList<>();
    /**
     * Maps an answer index to the letter shown in the incorrect-answer hint: index 0 gives A and
     * index 25 gives Z.
     */
    private String[] answerLetters = new String[]{
            "A", "B", "C", "D",
            "E", "F", "G", "H",
            "I", "J", "K", "L",
            "M", "N", "O", "P",
            "Q", "R", "S", "T",
            "U", "V", "W", "X",
            "Y", "Z"
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time instead of at the first button click.
        if (context instanceof OnSelfTestInteractionListener) {
            this.listener = (OnSelfTestInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnZelftestInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_zelftest_question, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the null checks in the click handler skip callbacks after detach.
        this.listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; clearing forces fresh lookups once the
        // view is recreated.
        clearViewCache();
    }

    public boolean isReviewMode() {
        return reviewMode;
    }

    /**
     * Returns the list itself. AnswerToggleHandler iterates it, and renderAnswers clears and
     * refills it.
     */
    public List<AnswerOptionView> getAnswerViews() {
        return answerViews;
    }

    public ToolboxGivenAnswer getGivenAnswer() {
        return givenAnswer;
    }

    public ToolboxQuestion getQuestion() {
        return question;
    }

    public Toolbox getToolbox() {
        return toolbox;
    }

    public void setGivenAnswer(ToolboxGivenAnswer givenAnswer) {
        this.givenAnswer = givenAnswer;
    }

    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    public void setQuestion(ToolboxQuestion question) {
        this.question = question;
    }

    public void setToolbox(Toolbox toolbox) {
        this.toolbox = toolbox;
    }

    /*
    * Removes the previous set of answer views
    * and renders a view for each possible answer of the question.
    * */
    public void renderAnswers() {
        ToolboxQuestion question = this.question;
        if (question != null) {
            ((LinearLayout) findCachedView(R.id.answerContainer)).removeAllViews();
            this.answerViews.clear();

            int i = 0;
            for (Object item : question.getPossibleAnswers()) {
                PossibleAnswer answer = (PossibleAnswer) item;

                ToolboxGivenAnswer givenAnswer = this.givenAnswer;
                // Every option gets the same answered flag, which is true whenever any answer for
                // this question is stored.
                boolean questionAnswered = givenAnswer != null;
                RealmList<Integer> givenAnswers;
                // An option counts as given when its index is in the stored index list; stored [0,
                // 2] marks the first and third options.
                boolean isGiven = givenAnswer != null && (givenAnswers = givenAnswer.getAnswers()) != null
                        ? givenAnswers.contains(i) : false;

                Context context = getContext();
                // Without a context the option is skipped, but i still advances. Later options
                // keep their own index while answerViews becomes shorter than the answer list.
                if (context != null) {
                    ToolboxQuestion currentQuestion = this.question;
                    boolean multiResponse = Intrinsics.areEqual(currentQuestion != null ? currentQuestion.getType() : null, "multiResponse");
                    // Correctness comes from the captured non-null question, while the type check
                    // above re-reads the field.
                    boolean isCorrect = question.getCorrectAnswers().contains(i);
                    // The handler clears the other selections of a single-response question when
                    // this option is toggled.
                    AnswerToggleHandler handler = new AnswerToggleHandler(answer, i, questionAnswered, isGiven, question, this);
                    AnswerOptionView answerView = new AnswerOptionView(context, answer, isCorrect, questionAnswered, isGiven, i, multiResponse, handler);
                    this.answerViews.add(answerView);
                    ((LinearLayout) findCachedView(R.id.answerContainer)).addView(answerView);
                    // Applies the same small margin, in pixels from the dimension resource, above
                    // and below each option.
                    int margin = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
                    ExtensionsKt.setMarginTop(answerView, margin);
                    ExtensionsKt.setMarginBottom(answerView, margin);
                }
                i += 1;
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Wired in onStart, after onCreateView has built the view that findCachedView needs; each
        // start replaces the click listener.
        Button executeButton = (Button) findCachedView(R.id.executeButton);
        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Once an answer is stored the button only navigates: onCloseSelfTest() in review
                // mode, onNextQuestion() otherwise.
                if (ToolboxQuestionFragment.this.getGivenAnswer() != null) {
                    if (ToolboxQuestionFragment.this.isReviewMode()) {
                        OnSelfTestInteractionListener currentListener = listener;
                        if (currentListener != null) {
                            currentListener.onCloseSelfTest();
                        }
                    } else {
                        OnSelfTestInteractionListener currentListener = listener;
                        if (currentListener != null) {
                            currentListener.onNextQuestion();
                        }
                    }
                } else {
                    // Indices are positions in answerViews, which match possible-answer indices
                    // only when every option was rendered.
                    ArrayList<Integer> selectedAnswers = new ArrayList<>();
                    int i = 0;
                    for (AnswerOptionView answerView : ToolboxQuestionFragment.this.getAnswerViews()) {
                        if (answerView.getAnswerSelected()) {
                            selectedAnswers.add(i);
                        }

                        i++;
                    }

                    // With no selection, only a toast is shown; nothing is saved and the button
                    // keeps its submit role.
                    if (selectedAnswers.size() == 0) {
                        Toast.makeText(ToolboxQuestionFragment.this.getActivity(), ToolboxQuestionFragment.this.getString(R.string.toolbox_self_test_error_minimal_answer), Toast.LENGTH_LONG).show();
                    } else {
                        // Reveals correctness on every option before the answer is saved.
                        for (AnswerOptionView answerView : ToolboxQuestionFragment.this.getAnswerViews()) {
                            answerView.showCorrectAnswer();
                        }
                        // saveAnswers must run before showAnswerResult because it sets
                        // givenAnswer, which showAnswerResult reads. The same field turns the next
                        // click into navigation.
                        ToolboxQuestionFragment.this.saveAnswers(selectedAnswers);
                        ToolboxQuestionFragment.this.showAnswerResult();
                        OnSelfTestInteractionListener currentListener = listener;
                        if (currentListener != null) {
                            currentListener.onQuestionAnswered();
                        }

                        // Relabels the button for the next click. In review mode it shows Close
                        // when the toolbox results are complete and Finish otherwise; outside
                        // review mode it shows Next question.
                        if (ToolboxQuestionFragment.this.isReviewMode()) {
                            Toolbox toolbox = ToolboxQuestionFragment.this.getToolbox();
                            if (toolbox != null) {
                                ToolboxResults results = toolbox.getResults();
                                if (results != null && results.isComplete()) {
                                    Button button = (Button) ToolboxQuestionFragment.this.findCachedView(R.id.executeButton);
                                    button.setText(ToolboxQuestionFragment.this.getResources().getText(R.string.toolbox_self_test_close));
                                    // The return skips the Finish label set below.
                                    return;
                                }
                            }

                            Button button = (Button) ToolboxQuestionFragment.this.findCachedView(R.id.executeButton);
                            button.setText(ToolboxQuestionFragment.this.getResources().getText(R.string.toolbox_self_test_finish));
                        } else {
                            Button button = (Button) ToolboxQuestionFragment.this.findCachedView(R.id.executeButton);
                            button.setText(ToolboxQuestionFragment.this.getResources().getText(R.string.toolbox_self_test_next_question));
                        }
                    }
                }

            }
        });
        // Restores the answered state when the fragment starts with a stored answer, using the
        // same label rules as after a submit.
        if (this.givenAnswer != null) {
            if (this.reviewMode) {
                Toolbox toolbox = this.toolbox;
                ToolboxResults results;
                if (toolbox != null && (results = toolbox.getResults()) != null && results.isComplete()) {
                    executeButton.setText(getResources().getText(R.string.toolbox_self_test_close));
                } else {
                    executeButton.setText(getResources().getText(R.string.toolbox_self_test_finish));
                }
            } else {
                executeButton.setText(getResources().getText(R.string.toolbox_self_test_next_question));
            }

            this.showAnswerResult();
        }

        ToolboxQuestion question = this.question;
        // Nothing is rendered for a missing question, or for a Realm object that was deleted or
        // whose Realm is closed.
        if (question != null && question.isValid()) {
            TextView questionText = (TextView) findCachedView(R.id.questionText);
            questionText.setText(question.getTitle());
            this.renderContentBlocks();
            // renderAnswers reads givenAnswer, so an answer found by loadGivenAnswer shows up as
            // given options.
            this.renderAnswers();
            TextView questionTypeMessage = (TextView) findCachedView(R.id.questionTypeMessage);
            // More than one correct answer shows the message.
            if (question.getCorrectAnswers().size() > 1) {
                questionTypeMessage.setVisibility(View.VISIBLE);
            } else {
                questionTypeMessage.setVisibility(View.GONE);
            }
        }

    }

    /*
    * Recycle existing content block views,
    * create a content block view for each content block of the question and
    * show it in the UI.
    * */
    public void renderContentBlocks() {
        ToolboxQuestion question = this.question;
        if (question != null) {
            ((LinearLayout) findCachedView(R.id.contentContainer)).removeAllViews();

            for (ContentBlock block : question.getBlocks()) {
                Context context = this.getContext();
                if (context != null) {
                    ContentBlockView contentBlockView = new ContentBlockView(context, block);
                    ((LinearLayout) findCachedView(R.id.contentContainer)).addView(contentBlockView);
                }
            }

            LinearLayout contentContainer = (LinearLayout) findCachedView(R.id.contentContainer);
            // The container is hidden when no block view was added, which includes the case of no
            // context.
            if (contentContainer.getChildCount() == 0) {
                contentContainer.setVisibility(View.GONE);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /*
    * Computes if given answer is the correct answer.
    * The correct answer only has to list the answers within the given answer
    * and vice versa.
    * */
    public boolean isCorrectAnswer(List<Integer> answer) {
        ToolboxQuestion question = this.question;
        boolean correct = false;
        // Without a question, the answer counts as wrong.
        if (question != null) {
            // Mutual containsAll means set equality, ignoring order and repeats. With correct
            // answers [0, 2], the answers [2, 0] and [0, 0, 2] pass and [0] fails; an empty answer
            // passes only when there are no correct answers.
            if (answer.containsAll(question.getCorrectAnswers()) && question.getCorrectAnswers().containsAll(answer)) {
                correct = true;
            }
        }

        return correct;
    }

    /*
    * Shows whether the question was answered correctly.
    * When the user gives the correct answer,
    * a message saying this is shown.
    * When the user gives the wrong answer,
    * a message showing the actual correct answer is shown instead.
    * */
    public void showAnswerResult() {
        Context context = this.getContext();
        // Needs a context for the colour resource and a stored answer; without either, the result
        // text stays unchanged.
        if (context != null) {
            ToolboxGivenAnswer givenAnswer = this.givenAnswer;
            if (givenAnswer != null) {
                // Uses the correctness stored with the answer rather than checking again.
                if (givenAnswer.isCorrect()) {
                    TextView answerResultText = (TextView) findCachedView(R.id.answerResultText);
                    answerResultText.setText(getString(R.string.toolbox_self_test_answer_hint_correct));
                    ((TextView) findCachedView(R.id.answerResultText)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.answerTextTrue, null));
                } else {
                    ToolboxQuestion question = this.question;
                    Iterable<Integer> correctAnswers;
                    String correctAnswersMessage;
                    if (question != null && (correctAnswers = question.getCorrectAnswers()) != null) {
                        // Each correct index picks a letter from answerLetters, so indices must be
                        // 0 to 25. With correct answers [0, 2] the message becomes "A, C".
                        Collection<String> letters = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(correctAnswers, 10));
                        for (Integer index : correctAnswers) {
                            letters.add(this.answerLetters[index.intValue()]);
                        }

                        // A limit of -1 means no truncation, so the "..." marker is never used.
                        correctAnswersMessage = CollectionsKt.joinToString(letters, ", ", "", "", -1, "...", null);
                    } else {
                        // A null message reaches the format string when the question or its
                        // correct list is missing.
                        correctAnswersMessage = null;
                    }

                    ToolboxQuestion currentQuestion = this.question;
                    // The wording differs for multi-response questions; both formats receive the
                    // same letter list.
                    if (Intrinsics.areEqual(currentQuestion != null ? currentQuestion.getType() : null, "multiResponse")) {
                        TextView answerResultText = (TextView) findCachedView(R.id.answerResultText);
                        answerResultText.setText(getString(R.string.toolbox_self_test_answer_hint_incorrect_multiple, correctAnswersMessage));
                    } else {
                        TextView answerResultText = (TextView) findCachedView(R.id.answerResultText);
                        answerResultText.setText(getString(R.string.toolbox_self_test_answer_hint_incorrect_single, correctAnswersMessage));
                    }

                    ((TextView) findCachedView(R.id.answerResultText)).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.answerTextFalse, null));
                }
            }
        }

    }

    /*
    * Saves the user's answer to the question to the realm database.
    * This creates a new answer object,
    * marking whether the question was answered correctly,
    * putting the answer into the answers list of the result
    * (creating the result when the toolbox has none yet)
    * and setting the modified flag on the result.
    * */
    public void saveAnswers(final List<Integer> answers) {
        // The caller's indices are copied into a new RealmList that the transaction stores.
        final RealmList<Integer> realmAnswers = new RealmList<>();
        realmAnswers.addAll(answers);
        RealmObject realmQuestion = this.question;
        // Skips only when the question exists but is no longer valid; the id check below also
        // requires a question.
        if (realmQuestion == null || realmQuestion.isValid()) {
            ToolboxQuestion question = this.question;
            if ((question != null ? question.getId() : null) != null) {
                // Opens a Realm instance of its own, which is closed after the transaction.
                Realm realm = Realm.getDefaultInstance();
                if (realm != null) {
                    // executeTransaction runs the block on this thread and commits it, or cancels
                    // it if the block throws.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public final void execute(Realm transactionRealm) {
                            ToolboxGivenAnswer givenAnswer = transactionRealm.createObject(ToolboxGivenAnswer.class);
                            givenAnswer.setAnswers(realmAnswers);
                            ToolboxQuestion currentQuestion = getQuestion();
                            String id;
                            if (currentQuestion == null || (id = currentQuestion.getId()) == null) {
                                // The empty id is only a fallback, since the outer check already
                                // required a non-null id.
                                id = "";
                            }
                            givenAnswer.setId(id);
                            // Correctness is computed once here and stored; showAnswerResult later
                            // reads the stored flag.
                            givenAnswer.setCorrect(isCorrectAnswer(realmAnswers));
                            ToolboxGivenAnswer answer = transactionRealm.copyToRealm(givenAnswer);
                            // Storing the answer turns the next button click into navigation.
                            setGivenAnswer(answer);
                            Toolbox toolbox = getToolbox();
                            // For the first answer of a test, a results object is created that
                            // holds the answer and is attached to the toolbox. Later answers are
                            // appended to the existing list.
                            if ((toolbox != null ? toolbox.getResults() : null) == null) {
                                ToolboxResults result = transactionRealm.createObject(ToolboxResults.class);
                                result.getAnswers().add(answer);
                                Toolbox currentToolbox = getToolbox();
                                if (currentToolbox != null) {
                                    currentToolbox.setResults(result);
                                }
                            } else {
                                Toolbox currentToolbox = getToolbox();
                                if (currentToolbox != null) {
                                    ToolboxResults result = currentToolbox.getResults();
                                    if (result != null) {
                                        RealmList<ToolboxGivenAnswer> resultAnswers = result.getAnswers();
                                        if (resultAnswers != null) {
                                            resultAnswers.add(answer);
                                        }
                                    }
                                }
                            }

                            // The modified flag is set on both paths above.
                            Toolbox currentToolbox = getToolbox();
                            if (currentToolbox != null) {
                                ToolboxResults result = currentToolbox.getResults();
                                if (result != null) {
                                    result.setModified(true);
                                }
                            }
                        }
                    });
                    // Closed only after executeTransaction has returned.
                    realm.close();
                }
            }
        }

    }

    /*
    * Loads a given answer for the question being shown.
    * Searches the answers of the toolbox results for an answer for the question.
    * */
    public void loadGivenAnswer() {
        Toolbox toolbox = this.toolbox;
        if (toolbox != null) {
            ToolboxResults results = toolbox.getResults();
            if (results != null) {
                RealmList<ToolboxGivenAnswer> answers = results.getAnswers();
                if (answers != null) {
                    // Searches only the answers inside this toolbox's results, matching the stored
                    // id against the question id.
                    RealmQuery<ToolboxGivenAnswer> query = answers.where();
                    if (query != null) {
                        String idField = ToolboxGivenAnswer.Companion.getID();
                        ToolboxQuestion question = this.question;
                        RealmQuery<ToolboxGivenAnswer> idQuery = query.equalTo(idField, question != null ? question.getId() : null);
                        if (idQuery != null) {
                            RealmResults<ToolboxGivenAnswer> found = idQuery.findAll();
                            if (found != null && !found.isEmpty()) {
                                // Takes the first match. With no match, givenAnswer keeps its
                                // previous value, which is null for a new fragment.
                                this.givenAnswer = found.get(0);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Looks a view up by id once per view hierarchy and returns the cached view afterwards. It
     * returns null before onCreateView and after the view is gone, and callers cast and use the
     * result directly, so they must run while the view exists.
     */
    public View findCachedView(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(resId);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(resId);
            // A null lookup result is stored as well, but get returns null again, so the id is
            // looked up again on the next call.
            this.viewCache.put(resId, view);
        }

        return view;
    }

    public void clearViewCache() {
        HashMap<Integer, View> cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    static {
        factory = new Factory(null);
    }

    /**
     * Builds fragments; the public constructor ignores its marker argument and delegates to the
     * private one.
     */
    public static final class Factory {
        public final ToolboxQuestionFragment newInstance(Toolbox toolbox,
                                                         ToolboxQuestion question,
                                                         boolean reviewMode) {
            // State is written to the instance fields directly, not passed as fragment arguments.
            ToolboxQuestionFragment fragment = new ToolboxQuestionFragment();
            fragment.setToolbox(toolbox);
            fragment.setQuestion(question);
            fragment.setReviewMode(reviewMode);
            // Must come after setToolbox and setQuestion, because the lookup uses both.
            fragment.loadGivenAnswer();
            return fragment;
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
