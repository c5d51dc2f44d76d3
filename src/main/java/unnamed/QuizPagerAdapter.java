package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.application.beans.QuizScorePagerInfo;

import java.util.ArrayList;

/**
 * The review pages of the score screen: one {@link QuizReviewFragment} per wrongly answered
 * question, with its correct answer when showAnswers is set.
 */
public class QuizPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = QuizPagerAdapter.class.getSimpleName();

    /** "quiz", "questionbank" or null. */
    public String quizType;
    public boolean showAnswers;
    public ArrayList<QuizScorePagerInfo> incorrect;

    public QuizPagerAdapter(FragmentManager fragmentManager, String quizType, boolean showAnswers, ArrayList<QuizScorePagerInfo> incorrect) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.quizType = quizType;
        this.showAnswers = showAnswers;
        this.incorrect = incorrect;
    }

    @Override
    public Fragment getItem(int position) {
        return QuizReviewFragment.newInstance(incorrect.get(position), showAnswers);
    }

    @Override
    public int getCount() {
        return incorrect == null ? 0 : incorrect.size();
    }
}
