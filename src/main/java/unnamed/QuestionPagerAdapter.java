package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.application.beans.QuizQuestion;

import java.util.ArrayList;

/**
 * The question pages of the quiz, question-bank and feedback screens: one
 * {@link QuestionPageFragment} per question, which reports each answer to its screen.
 */
public class QuestionPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = QuestionPagerAdapter.class.getSimpleName();

    public String category;
    /** "quiz", "questionbank", or what the screen passes in its place (may be null). */
    public String quizType;
    public ArrayList<QuizQuestion> questions;

    public QuestionPagerAdapter(FragmentManager fragmentManager, String category, String quizType, ArrayList<QuizQuestion> questions) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.category = category;
        this.quizType = quizType;
        this.questions = questions;
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionPageFragment.newInstance(questions.get(position), position);
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }
}
