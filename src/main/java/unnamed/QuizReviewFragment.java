/*
 * Shows one review page from its fragment arguments. newInstance stores the review info and the
 * show-answer flag in a Bundle, and onCreateView reads both back to fill the question number, the
 * title and the correct-answer line.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.application.R;
import com.application.beans.QuizScorePagerInfo;

/**
 * One wrongly answered question on the score screen: its number and title, and the correct
 * answer when the screen may show it.
 */
public class QuizReviewFragment extends Fragment {
    public static final String TAG = QuizReviewFragment.class.getSimpleName();

    public static QuizReviewFragment newInstance(QuizScorePagerInfo info, boolean showAnswer) {
        QuizReviewFragment fragment = new QuizReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("info", info);
        args.putBoolean("showAnswer", showAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_review, container, false);
        try {
            // Read only from the arguments, so the page survives recreation; without arguments the
            // exception is caught and logged and the layout is returned unfilled.
            QuizScorePagerInfo info = getArguments().getParcelable("info");
            boolean showAnswer = getArguments().getBoolean("showAnswer");
            ((TextView) view.findViewById(R.id.review_question_no)).setText(getString(R.string.question) + " " + info.getmQuestionNo());
            ((TextView) view.findViewById(R.id.review_question_title)).setText(info.getmQuestionTitle());
            TextView correct = view.findViewById(R.id.review_correct_answer);
            // The answer text is set even when the line is hidden; only the visibility depends on
            // the flag.
            correct.setText(getString(R.string.quiz_correct_answer, info.getmCorrectAnswer()));
            correct.setVisibility(showAnswer ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return view;
    }
}
