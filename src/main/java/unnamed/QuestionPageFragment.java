/*
 * Builds one page of a question form from a QuizQuestion. The element name picks radio buttons,
 * check boxes or a text field, and these are filled from the options parsed out of the question's
 * answer JSON and pre-set from the user's saved answer. Each control reports through report, which
 * finds the host activity by its type and calls that activity's answer setter with the question
 * id. Saved answers are restored before listeners are attached, so showing a page never reports an
 * answer by itself.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.application.R;
import com.application.beans.AnswersQuestion;
import com.application.beans.QuizQuestion;
import com.application.ui.activity.AssessmentQuizActivity;
import com.application.ui.activity.FeedbackActivity;
import com.application.ui.activity.QuizActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One question: its title and, by element, a single choice (radio, stars, scale, smileys,
 * thumbs), several choices (checkbox: ids and titles comma-joined) or a text field (textarea,
 * input:...). Every change is reported to the screen as (questionId, answerId, answerText).
 */
public class QuestionPageFragment extends Fragment {
    public static final String TAG = QuestionPageFragment.class.getSimpleName();

    public static final String ARG_QUESTION = "question";
    public static final String ARG_POSITION = "position";

    /** The screen's own question object, so answers made earlier are shown again. */
    public QuizQuestion question;
    public int position;
    /**
     * Rebuilt in onCreateView; addCheckBoxes relies on its order matching the order of the check
     * boxes it creates.
     */
    public ArrayList<AnswersQuestion> answers = new ArrayList<>();

    public static QuestionPageFragment newInstance(QuizQuestion question, int position) {
        QuestionPageFragment fragment = new QuestionPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUESTION, question);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        // The fields point to the caller's own object; the arguments are a fallback for when the
        // fragment is rebuilt without these fields.
        fragment.question = question;
        fragment.position = position;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_page, container, false);
        try {
            // A fragment recreated by the system has default fields, so the question and position
            // are read back from the arguments instead.
            if (question == null && getArguments() != null) {
                question = getArguments().getParcelable(ARG_QUESTION);
                position = getArguments().getInt(ARG_POSITION);
            }
            ((TextView) view.findViewById(R.id.question_title)).setText(question.getTitle());
            view.findViewById(R.id.question_optional).setVisibility(question.getIsOptional() ? View.VISIBLE : View.GONE);
            answers = parseAnswers(question.getAnswers());
            LinearLayout options = view.findViewById(R.id.question_options);
            // A null element becomes "" and, like any unlisted name, falls through to the text
            // field; lowercasing lets "Radio" or "CHECKBOX" match.
            String element = question.getElement() == null ? "" : question.getElement().toLowerCase();
            if (element.equals("checkbox")) {
                addCheckBoxes(options);
            } else if (element.equals("radio") || element.equals("stars") || element.equals("scale")
                    || element.equals("smileys") || element.equals("thumbs")) {
                addRadioGroup(options);
            } else {
                addTextField(options, element);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return view;
    }

    /** The answer options of the question's Answers JSON text ([{AnswerID, Title}]); empty if none. */
    public static ArrayList<AnswersQuestion> parseAnswers(String answersJson) {
        ArrayList<AnswersQuestion> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(answersJson)) {
                // Fails on text that is not a JSON array; the catch then returns whatever was
                // added before the failure, e.g. the first two options if the third cannot be
                // read.
                JsonArray array = JsonParser.parseString(answersJson).getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    AnswersQuestion answer = new AnswersQuestion();
                    answer.dataSetter(array.get(i).getAsJsonObject());
                    list.add(answer);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return list;
    }

    public final void addRadioGroup(LinearLayout options) {
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.VERTICAL);
        for (final AnswersQuestion answer : answers) {
            RadioButton button = new RadioButton(getContext());
            // Gives each button its own id, which RadioGroup uses to track and clear the checked
            // button.
            button.setId(View.generateViewId());
            button.setText(answer.getTitle());
            button.setTag(answer.getAnswerID());
            group.addView(button);
            // Checked before the listener is attached below, so restoring the saved answer does
            // not report it again.
            if (answer.getAnswerID().equals(question.getUserAnswerId())) {
                button.setChecked(true);
            }
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a new button also unchecks the old one, which calls back with
                    // false; only the newly checked button reports.
                    if (isChecked) {
                        report(answer.getAnswerID(), answer.getTitle());
                    }
                }
            });
        }
        options.addView(group);
    }

    public final void addCheckBoxes(LinearLayout options) {
        // The saved answer holds ids joined by commas, e.g. "3,7" becomes [3, 7]; an empty answer
        // leaves every box unchecked.
        final List<String> chosen = TextUtils.isEmpty(question.getUserAnswerId())
                ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(question.getUserAnswerId().split(",")));
        final ArrayList<CheckBox> boxes = new ArrayList<>();
        for (AnswersQuestion answer : answers) {
            CheckBox box = new CheckBox(getContext());
            box.setText(answer.getTitle());
            box.setTag(answer.getAnswerID());
            box.setChecked(chosen.contains(answer.getAnswerID()));
            boxes.add(box);
            options.addView(box);
        }
        // Listeners are attached only after all boxes are built and pre-checked, so restoring
        // reports nothing and every callback sees the full list.
        for (CheckBox box : boxes) {
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<String> titles = new ArrayList<>();
                    // Box i was made from answers item i. With ids 3, 5, 7, titles A, B, C, and
                    // the first and last boxes checked, this reports ("3,7", "A,C"); unchecking
                    // every box reports two empty strings.
                    for (int i = 0; i < boxes.size(); i++) {
                        if (boxes.get(i).isChecked()) {
                            ids.add(answers.get(i).getAnswerID());
                            titles.add(answers.get(i).getTitle());
                        }
                    }
                    report(TextUtils.join(",", ids), TextUtils.join(",", titles));
                }
            });
        }
    }

    public final void addTextField(LinearLayout options, String element) {
        EditText input = new EditText(getContext());
        input.setId(R.id.question_input);
        input.setHint(R.string.quiz_answer_hint);
        if (element.equals("textarea")) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setMinLines(3);
        } else if (element.equals("input:numeric")) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (element.equals("input:email")) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (element.equals("input:date")) {
            input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        } else if (element.equals("input:time")) {
            input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Filled before the watcher is added, so the restored value is not reported.
        input.setText(question.getUserAnswerValue());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text answers carry no answer id; the text is trimmed, so "  42 " is reported as
                // "42".
                report("", s.toString().trim());
            }
        });
        options.addView(input);
    }

    /** Hands the answer to the screen showing this page. */
    public final void report(String answerId, String answerText) {
        try {
            // Null when detached, which matches none of the types below, so the answer is dropped;
            // a host of any other type also gets nothing.
            Activity host = getActivity();
            if (host instanceof QuizActivity) {
                ((QuizActivity) host).setAnswer(question.getQuestionID(), answerId, answerText);
            } else if (host instanceof AssessmentQuizActivity) {
                ((AssessmentQuizActivity) host).setAnswer(question.getQuestionID(), answerId, answerText);
            } else if (host instanceof FeedbackActivity) {
                ((FeedbackActivity) host).recordAnswer(question.getQuestionID(), answerId, answerText);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
