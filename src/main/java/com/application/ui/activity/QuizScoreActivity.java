/*
 * Shows the result of a finished quiz and decides where the learner goes next. loadIntentExtras
 * reads the score, the time taken, the incorrectly answered questions and the course list from the
 * launching intent, then calls updateViews. updateViews fills the header, builds the review pager,
 * and picks the primary button label from the attempt and passing data in the Universal object.
 * Each click handler acts on the button's current label, so the label itself is the state that
 * decides between paging, retaking, moving to the next course item and closing. For a
 * QuestionBank, the next item is first downloaded and stored, and AssessmentQuizActivity is
 * started only after that request succeeds.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.QuizScorePagerInfo;
import com.application.beans.Universal;
import com.application.ui.view.CirclePageIndicator;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.AlertDialog2;
import unnamed.AnalyticsTracker;
import unnamed.ApiRequestTask;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BroadcastDataLoader;
import unnamed.BroadcastStats;
import unnamed.NextCourseLauncher;
import unnamed.QuizPagerAdapter;
import unnamed.TrainingQuizContract;

/**
 * The primary button's visible text is compared against string resources on every click, so any
 * code that changes its label also changes what the next click does.
 */
public class QuizScoreActivity extends BaseActivity {

    /**
     * If the intent carries no such extras, loadIntentExtras sets these to null; the parse in
     * updateViews then throws, the error is logged, and the correct-count text keeps its layout
     * value.
     */
    private String total = "0", totalInCorrect = "0";
    private AppCompatTextView scoreText, pointsText, timeValueText, timeUnitText, reviewLabel;
    private Intent intent;
    /**
     * Set by setupPager when there are fewer than 7 incorrect questions: true pages with the dot
     * indicator, false pages with the "n / size" counter text.
     */
    private boolean useIndicator = false;
    private String points, timeTaken, totalPoints;
    private static final String TAG = QuizScoreActivity.class.getSimpleName();
    private boolean isFromNotification = false;
    private String moduleId;
    private String category;
    private AppCompatTextView doneTextView;
    private CirclePageIndicator pageIndicator;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    private QuizPagerAdapter pagerAdapter;
    private ArrayList<QuizScorePagerInfo> incorrectQuizList;
    /**
     * Forced to true near the end of loadIntentExtras, after showAnswers has taken the intent's
     * value, so the pager check in updateViews then turns only on having incorrect questions.
     */
    private boolean showCorrectAnswer = false;
    /**
     * Set only when updateViews chooses the Retake label; setupPager and updateNavigation read it
     * to put Retake back on the last review page.
     */
    private boolean canRetake = false;
    /**
     * Holds the intent's showCorrectAnswer flag and is passed to the pager adapter.
     */
    private boolean showAnswers = false;
    private Toolbar toolbar;
    private AppCompatTextView titleText;
    private ImageView backImage;
    /**
     * Index of the current item in courses; -1 means the intent gave none, and every next-item and
     * retake path then does nothing.
     */
    private int position = -1;
    private ArrayList<Course> courses;
    private AppCompatButton primaryButton, secondaryButton;
    /**
     * Created here so its getters can be called before or without the "universal_object" extra;
     * loadIntentExtras replaces it when that extra is present.
     */
    private Universal universal;
    private RelativeLayout mainLayout;
    private ProgressWheel progressWheel;
    private AppCompatTextView pageCounterText;

    public QuizScoreActivity() {
        this.universal = new Universal();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_score);
        initActivity();
        initToolbar();
        findViews();
        initUi();
        loadIntentExtras();
        initNavigation();
    }

    /**
     * The toolbar label is shown only for training or QuestionBank when a course list is given and
     * there is an item after position. Example: with 3 courses, position 1 shows it (3 > 2), while
     * position 2 keeps it hidden (3 > 3 is false).
     */
    private void loadIntentExtras() {
        try {
            intent = getIntent();
            boolean booleanExtra = intent.getBooleanExtra("Course", false);
            boolean booleanExtra2 = intent.getBooleanExtra("QuestionBank", false);
            isFromNotification = intent.getBooleanExtra("isFromNotification", false);
            showCorrectAnswer = intent.getBooleanExtra("showCorrectAnswer", false);
            timeTaken = intent.getStringExtra("timeTaken");
            points = intent.getStringExtra("points");
            totalPoints = intent.getStringExtra("totalPoints");
            total = intent.getStringExtra("total");
            totalInCorrect = intent.getStringExtra("totalInCorrect");
            incorrectQuizList = intent.getParcelableArrayListExtra("quizInCorrect");
            moduleId = intent.getStringExtra("moduleId");
            Logger.logMessage(TAG, showCorrectAnswer + " >>>>> isShowCorrectAnswer >>>> ");
            if (showCorrectAnswer) {
                showAnswers = true;
            }
            if (intent.hasExtra("universal_object")) {
                universal = intent.getParcelableExtra("universal_object");
            }
            // Concatenating with "" keeps category non-null: a missing extra becomes the text
            // "null", which matches no category, so the later equalsIgnoreCase calls cannot throw.
            category = "" + intent.getStringExtra("category");
            try {
                if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                    courses = intent.getParcelableArrayListExtra("course");
                    position = intent.getIntExtra("position", -1);
                    if ((courses != null && courses.size() > 0) && (position != -1 && courses.size() > (position + 1))) {
                        doneTextView.setVisibility(View.VISIBLE);
                        if (category.equalsIgnoreCase("QuestionBank")) {
                            // For a QuestionBank the shown label reads next-question; its click
                            // handler does not check the text, only whether the label is visible
                            // and which category is set.
                            doneTextView.setText(getResources().getString(R.string.navigate_next_question));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            showCorrectAnswer = true;
            // Must come after category, position and the toolbar label's visibility are set,
            // because the label choice in updateViews reads all three.
            updateViews();
        } catch (Exception e2) {
            Logger.logException(TAG, e2);
        }
    }

    /**
     * The back image's click handler is attached later in setListeners; this method only sets the
     * title and installs the toolbar as the action bar.
     */
    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.titleText = (AppCompatTextView) findViewById(R.id.txt_label);
        this.titleText.setText(getResources().getString(R.string.score));
        this.backImage = (ImageView) findViewById(R.id.image_back);
        setSupportActionBar(this.toolbar);
    }

    /**
     * A failure here is only logged and leaves later fields null; the methods that use them catch
     * and log the resulting exceptions.
     */
    private void findViews() {
        try {
            FrameLayout headerLayout = (FrameLayout) findViewById(R.id.score_header_layout);
            FrameLayout pagerLayout = (FrameLayout) findViewById(R.id.score_pager_layout);
            this.primaryButton = (AppCompatButton) findViewById(R.id.score_btn_primary);
            this.secondaryButton = (AppCompatButton) findViewById(R.id.score_btn_secondary);
            this.timeValueText = (AppCompatTextView) findViewById(R.id.time_text);
            this.timeUnitText = (AppCompatTextView) findViewById(R.id.time_text_unit);
            this.pointsText = (AppCompatTextView) findViewById(R.id.score_text);
            AppCompatTextView binaryQuestionText = (AppCompatTextView) findViewById(R.id.binary_question_text);
            this.scoreText = (AppCompatTextView) findViewById(R.id.correct_text);
            AppCompatTextView incorrectText = (AppCompatTextView) findViewById(R.id.incorrect_text);
            this.reviewLabel = (AppCompatTextView) findViewById(R.id.incorrect_label);
            this.viewPager = (ViewPager) findViewById(R.id.pager_multiple_result);
            this.pageIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);
            this.pageCounterText = (AppCompatTextView) findViewById(R.id.page_counter);
            this.doneTextView = (AppCompatTextView) findViewById(R.id.toolbar_done);
            this.progressWheel = (ProgressWheel) findViewById(R.id.scorePageLoader);
            this.mainLayout = (RelativeLayout) findViewById(R.id.scorePageMainLayout);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Attempts are stored as strings and parsed on each call. A limit of 0 means unlimited; a
     * count of 0 or less also passes. Example: limit 3 with count 2 gives true, count 3 gives
     * false. Any missing or non-numeric value is logged and gives true, so a retake stays offered.
     */
    public boolean hasAttemptsLeft() {
        try {
            String passingPoints = this.universal.getPassingPoints();
            String attemptLimit = this.universal.getAttemptLimit();
            String attemptCount = this.universal.getAttemptCount();
            String pointsScored = this.universal.getPointsScored();
            if (Integer.parseInt(attemptLimit) == 0) {
                return true;
            }
            if (Integer.parseInt(attemptCount) <= 0 || Integer.parseInt(attemptCount) < Integer.parseInt(attemptLimit)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return true;
        }
    }

    /**
     * Compares points scored with the passing points as integers, e.g. 7 against 6 is a pass; a
     * missing or non-numeric value is logged and counts as not passed.
     */
    public boolean isPassed() {
        try {
            String passingPoints = this.universal.getPassingPoints();
            String pointsScored = this.universal.getPointsScored();
            if (Integer.parseInt(pointsScored) >= Integer.parseInt(passingPoints)) {
                return true;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return false;
    }

    /**
     * Empties the stored answer value and id on the top-level questions and on every course's
     * questions, so the object handed to a retake or to the next course item carries no earlier
     * answers. If a list is null, the exception is logged and the questions already cleared stay
     * cleared.
     */
    private void clearAnswers() {
        try {
            if (this.universal != null) {
                for (int i = 0; i < this.universal.getmArrayListQuestions().size(); i++) {
                    this.universal.getmArrayListQuestions().get(i).setUserAnswerValue("");
                    this.universal.getmArrayListQuestions().get(i).setUserAnswerId("");
                }
                for (int i2 = 0; i2 < this.universal.getmArrayListCourses().size(); i2++) {
                    for (int i3 = 0; i3 < this.universal.getmArrayListCourses().get(i2).getmArrayListQuestions().size(); i3++) {
                        this.universal.getmArrayListCourses().get(i2).getmArrayListQuestions().get(i3).setUserAnswerValue("");
                        this.universal.getmArrayListCourses().get(i2).getmArrayListQuestions().get(i3).setUserAnswerId("");
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Fills the header first, then the review pager, then picks the primary label. An exception in
     * any step except the score count is caught by the outer handler and skips every step after
     * it.
     */
    private void updateViews() {
        String[] split;
        try {
            if (!TextUtils.isEmpty(points)) {
                // Shown as scored over total, e.g. "8/10"; totalPoints is not checked, so a
                // missing value prints as "null".
                this.pointsText.setText(points + "/" + totalPoints);
            }
            if (!TextUtils.isEmpty(timeTaken)) {
                // Expects the formatted duration to hold a value and a unit separated by a space;
                // with fewer parts the index throws and the outer catch skips the pager and the
                // button labels.
                split = AppUtils.formatDuration(Long.parseLong(timeTaken)).split(" ");
                this.timeValueText.setText(split[0]);
                this.timeUnitText.setText(split[1]);
            }
            try {
                // Correct answers are total minus incorrect, clamped at zero. Example: total 10
                // with 3 incorrect shows "7/10"; with 12 incorrect it shows "0/10".
                int parseInt = Integer.parseInt(total) - Integer.parseInt(totalInCorrect);
                int i = 0;
                if (parseInt >= 0) {
                    i = parseInt;
                }
                this.scoreText.setText(i + "/" + total);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            // The previous-page button is hidden in both branches; setupPager runs before the
            // label choice below, so that choice replaces any label it sets.
            if (this.incorrectQuizList != null && this.incorrectQuizList.size() > 0 && (this.showCorrectAnswer || this.showAnswers)) {
                setupPager();
                this.reviewLabel.setVisibility(View.VISIBLE);
                this.secondaryButton.setVisibility(View.GONE);
            } else {
                this.viewPager.setVisibility(View.GONE);
                this.secondaryButton.setVisibility(View.GONE);
                this.reviewLabel.setVisibility(View.GONE);
            }
            // With attempts left, other categories always get Continue. Training and QuestionBank
            // get Continue on a pass, and Retake plus canRetake on a fail. Without attempts left,
            // a visible toolbar label gives Done for training and Continue otherwise.
            if (hasAttemptsLeft()) {
                if (!category.equalsIgnoreCase("training") && !category.equalsIgnoreCase("QuestionBank")) {
                    this.primaryButton.setText(getResources().getString(R.string.continue_text));
                } else {
                    if (isPassed()) {
                        this.primaryButton.setText(getResources().getString(R.string.continue_text));
                    } else {
                        this.canRetake = true;
                        this.primaryButton.setText(getResources().getString(R.string.retake_quiz));
                    }
                    // When isFeedbackAvailable is false the toolbar label reads continue instead of
                    // DONE; the training branch of its click then closes rather than going on.
                    if (!isFeedbackAvailable(position + 1)) {
                        this.doneTextView.setText(getResources().getString(R.string.continue_text));
                    }
                    // hasAttemptsLeft gives the same answer as above within this call, so a
                    // QuestionBank with attempts left always ends with a Retake styled as a
                    // secondary button, even after a pass, and its toolbar label is forced visible
                    // with the next-question text.
                    if (hasAttemptsLeft() && category.equalsIgnoreCase("QuestionBank")) {
                        this.canRetake = true;
                        this.primaryButton.setText(getResources().getString(R.string.retake_quiz));
                        this.primaryButton.setTextColor(getResources().getColor(R.color.palette_6));
                        this.primaryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.secondary_button_bg));
                        this.doneTextView.setVisibility(View.VISIBLE);
                        this.doneTextView.setText(getResources().getString(R.string.navigate_next_question));
                    }
                }
            } else if (this.doneTextView.getVisibility() == View.VISIBLE) {
                if (category.equalsIgnoreCase("training")) {
                    this.primaryButton.setText(getResources().getString(R.string.done));
                } else {
                    this.primaryButton.setText(getResources().getString(R.string.continue_text));
                }
            } else {
                this.primaryButton.setText(getResources().getString(R.string.continue_text));
            }
        } catch (Exception e2) {
            Logger.logException(TAG, e2);
        }
    }

    private void styleButtons() {
        try {
            applyButtonStyle(primaryButton);
            applyButtonStyle(secondaryButton);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    private void initUi() {
        // Listeners are attached once, before any label is chosen; they read the labels only at
        // click time, so later changes in updateViews and updateNavigation take effect without
        // rebinding.
        styleButtons();
        setListeners();
    }

    private void setListeners() {
        try {
            this.primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Labels are matched case-insensitively in this order, so if two resource
                        // strings had the same text, the earlier branch would win.
                        if (primaryButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.next_text))) {
                            // Moves one page forward; the page listener then updates the labels
                            // for the new page.
                            setCurrentPageItem(viewPager.getCurrentItem() + 1);
                        } else if (primaryButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.navigate_next_question))) {
                            finish();
                            ActivityNavigator.animateExit(QuizScoreActivity.this);
                            if (isFromNotification) {
                                Intent intent = new Intent(QuizScoreActivity.this, MotherActivity.class);
                                intent.putExtra("category", getCategoryName("Course"));
                                startActivity(intent);
                            }
                        } else if (primaryButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.done))) {
                            // Done hands off to the toolbar label's click, so both controls share
                            // one navigation path.
                            doneTextView.performClick();
                        } else if (primaryButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.retake_quiz))) {
                            try {
                                // Answers are cleared before either launch so that the retaken
                                // quiz starts empty.
                                clearAnswers();
                                if (category.equalsIgnoreCase("training")) {
                                    if (position != -1 && courses != null && courses.size() > 0) {
                                        // Relaunches the same position, not position + 1, so the
                                        // learner repeats this item.
                                        NextCourseLauncher.create(QuizScoreActivity.this, universal, courses, position, moduleId).launch();
                                    }
                                } else if (category.equalsIgnoreCase("QuestionBank") && position != -1) {
                                    // Assigns the intent field, replacing the launching intent
                                    // that was kept there.
                                    intent = new Intent(QuizScoreActivity.this, AssessmentQuizActivity.class);
                                    intent.putParcelableArrayListExtra("course", courses);
                                    intent.putExtra("position", position);
                                    intent.putExtra("category", "QuestionBank");
                                    intent.putExtra("universal_object", universal);
                                    intent.putExtra("moduleId", universal.getModuleID());
                                    intent.putExtra("id", universal.getBroadcastID());
                                    startActivity(intent);
                                    ActivityNavigator.animateEnter(QuizScoreActivity.this);
                                    finish();
                                }
                                // The retake event is sent whichever branch ran, including when
                                // neither branch launched anything because position was -1.
                                if (MixPanel.getInstance() != null) {
                                    MixPanel.getInstance().actionPerformed("Retake Quiz", null, null, null, null, null, null, null, String.valueOf(universal.getAttemptCount()), String.valueOf(universal.getAttemptLimit()), points, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);
                                }
                            } catch (Exception e) {
                                Logger.logException(TAG, e);
                            }
                        } else if (primaryButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.continue_text))) {
                            // Continue goes on as the toolbar action does (next item, or close).
                            doneTextView.performClick();
                        } else if (primaryButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.finish_text))) {
                        }
                    } catch (Exception e2) {
                        Logger.logException(TAG, e2);
                    }
                }
            });
            this.secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves one page back; updateNavigation disables this button on the first
                    // page.
                    setCurrentPageItem(viewPager.getCurrentItem() - 1);
                }
            });
            this.doneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    try {
                        // Hidden, the label has no next course item or section to go to and only
                        // closes (its text stays the layout's DONE). Shown, whatever its text, it
                        // goes on through the category branches.
                        if (doneTextView.getVisibility() != View.VISIBLE) {
                            try {
                                if (isFromNotification) {
                                    // When the screen was opened from a notification, closing it
                                    // opens the module screen built from the category and the
                                    // group data, instead of only returning to the previous
                                    // screen.
                                    intent = AppUtils.buildModuleIntent(QuizScoreActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                Logger.logException(TAG, e);
                            }
                            finish();
                            ActivityNavigator.animateExit(QuizScoreActivity.this);
                        } else if (category.equalsIgnoreCase("training")) {
                            if (position != -1 && courses != null && courses.size() > 0) {
                                // Example: with 4 courses, position 3 gives 4 <= 4 and closes;
                                // position 1 checks isFeedbackAvailable and, if true, launches the
                                // item at index 2.
                                if (courses.size() <= position + 1) {
                                    finish();
                                    ActivityNavigator.animateExit(QuizScoreActivity.this);
                                } else if (isFeedbackAvailable(position + 1)) {
                                    clearAnswers();
                                    NextCourseLauncher.create(QuizScoreActivity.this, universal, courses, position + 1, moduleId).launch();
                                } else {
                                    finish();
                                    ActivityNavigator.animateExit(QuizScoreActivity.this);
                                }
                            }
                        } else if (category.equalsIgnoreCase("QuestionBank") && position != -1 && courses != null && courses.size() > 0) {
                            if (courses.size() <= position + 1) {
                                finish();
                                ActivityNavigator.animateExit(QuizScoreActivity.this);
                            } else {
                                // The next QuestionBank item must be downloaded first;
                                // fetchBroadcast starts the quiz only when the request succeeds.
                                fetchBroadcast(position + 1);
                            }
                        }
                    } catch (Exception e2) {
                        Logger.logException(TAG, e2);
                    }
                }
            });
            this.backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handles the back image the same way as the home menu item: close, then open
                    // the module screen when the screen was opened from a notification.
                    QuizScoreActivity.this.finish();
                    ActivityNavigator.animateExit(QuizScoreActivity.this);
                    if (isFromNotification) {
                        Intent intent = AppUtils.buildModuleIntent(QuizScoreActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void setupPager() {
        try {
            // Example: 3 incorrect questions use the dots; 9 use the counter, which starts at "1 /
            // 9".
            if (this.incorrectQuizList.size() < 7) {
                this.useIndicator = true;
            }
            String str = null;
            // Tells the adapter which kind of review to build; any category other than training or
            // QuestionBank passes null.
            if (this.category.equalsIgnoreCase("training")) {
                str = "quiz";
            } else if (this.category.equalsIgnoreCase("QuestionBank")) {
                str = "questionbank";
            }
            this.pagerAdapter = new QuizPagerAdapter(getSupportFragmentManager(), str, this.showAnswers, this.incorrectQuizList);
            // The listener must exist before it is attached below, or a null listener would be
            // registered.
            createPageListener();
            this.viewPager.setAdapter(this.pagerAdapter);
            if (this.useIndicator) {
                this.pageIndicator.setViewPager(this.viewPager);
                this.pageIndicator.setOnPageChangeListener(this.pageChangeListener);
            } else {
                this.pageCounterText.setVisibility(View.VISIBLE);
                this.pageIndicator.setVisibility(View.GONE);
                this.viewPager.setOnPageChangeListener(this.pageChangeListener);
                this.pageCounterText.setText("1 / " + this.incorrectQuizList.size());
            }
            // A single review page is never selected by swiping, so the page listener cannot set
            // its label; this branch applies the same last-page rules as updateNavigation.
            if (this.incorrectQuizList.size() == 1) {
                this.secondaryButton.setVisibility(View.GONE);
                if (this.doneTextView.getVisibility() == View.VISIBLE) {
                    if (this.category.equalsIgnoreCase("training")) {
                        this.primaryButton.setText(getResources().getString(R.string.done));
                    } else {
                        this.primaryButton.setText(getResources().getString(R.string.continue_text));
                    }
                } else if (!this.canRetake) {
                    this.primaryButton.setText(getResources().getString(R.string.continue_text));
                } else if (this.category.equalsIgnoreCase("training")) {
                    this.primaryButton.setText(getResources().getString(R.string.retake_quiz));
                } else {
                    this.primaryButton.setText(getResources().getString(R.string.continue_text));
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void createPageListener() {
        // Only page selection matters; it turns the pager's 0-based index into the 1-based page
        // number that updateNavigation expects.
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateNavigation(position + 1);
            }
        };
    }

    /**
     * Called with type 11 after a QuestionBank item has been downloaded. An intent is built only
     * for that type when canAttemptCourseQuiz allows it; otherwise nothing is started and this
     * screen stays open.
     */
    private void launchQuiz(int type, int index) {
        Intent intent = null;
        try {
            if (11 == type && canAttemptCourseQuiz(index)) {
                intent = new Intent(this, AssessmentQuizActivity.class);
                intent.putExtra("category", "questionbank");
                intent.putExtra("id", this.courses.get(index).getmBroadcastID());
            }
            if (11 != type || 10 != type) {
                try {
                    // Records a view action for the item's assessment, with the current module and
                    // category.
                    BroadcastStats.markBroadcastRead(this.courses.get(index).getmAssessmentId(), this.moduleId, this.category, Actions.getInstance().getView(), "");
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }
            if (intent != null) {
                intent.putParcelableArrayListExtra("course", this.courses);
                intent.putExtra("position", index);
                // Overwrites the "category" value set above, so the quiz receives "QuestionBank".
                intent.putExtra("category", "QuestionBank");
                intent.putExtra("universal_object", this.universal);
                intent.putExtra("moduleId", this.moduleId);
                startActivity(intent);
                ActivityNavigator.animateEnter(this);
                // Finishing after the start keeps this score screen out of the back stack.
                finish();
            }
        } catch (Exception e2) {
            Logger.logException(TAG, e2);
        }
    }

    private void setCurrentPageItem(int i) {
        // Scrolls with animation; the listener's onPageSelected then updates the labels.
        this.viewPager.setCurrentItem(i, true);
    }

    /**
     * Reads the stored attempt data of the course quiz; only a reached attempt limit blocks the quiz.
     */
    private boolean canAttemptCourseQuiz(int index) {
        try {
            // Looks up the stored row for this item's broadcast id in the current category; only
            // the first matching row is read.
            Cursor query = getContentResolver().query(TrainingQuizContract.CONTENT_URI, null, "_training_quiz_id=? AND _training_type=?", new String[]{this.courses.get(index).getmBroadcastID(), this.category}, null);
            // With no stored row the limit stays "0", which counts as unlimited and allows the
            // attempt.
            String attemptLimit = "0";
            String attemptCount;
            String score;
            String passingPoints;
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                passingPoints = query.getString(query.getColumnIndex("_training_quiz_passing_points"));
                attemptLimit = query.getString(query.getColumnIndex("_training_quiz_attempt"));
                attemptCount = query.getString(query.getColumnIndex("_training_quiz_attempt_count"));
                score = query.getString(query.getColumnIndex("_training_quiz_score"));
            } else {
                passingPoints = "0";
                attemptCount = "0";
                score = "0";
            }
            if (query != null) {
                query.close();
            }
            if (Integer.parseInt(attemptLimit) == 0) {
                return true;
            }
            // Example: limit 2 with count 2 shows the toast and blocks; count 1 goes on. A parse
            // failure is logged and allows the attempt.
            if (Integer.parseInt(attemptCount) > 0 && Integer.parseInt(attemptCount) >= Integer.parseInt(attemptLimit)) {
                ActivityNavigator.showToast(this, "You already attempted " + attemptCount + " from Attempt Limit " + attemptLimit);
                return false;
            }
            if (Integer.parseInt(passingPoints) > 0 && Integer.parseInt(attemptCount) > 0) {
                if (Integer.parseInt(score) >= Integer.parseInt(passingPoints)) {
                    return true;
                }
            } else if (Integer.parseInt(passingPoints) == 0 && Integer.parseInt(attemptCount) > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return true;
    }

    /**
     * Reads the attempt count of the last feedback question in the current Universal object, not
     * in the course at the given index. No feedback question, a count of 0 or less, or any error
     * gives true; a count of 1 gives false, and the next training item is then skipped.
     */
    private boolean isFeedbackAvailable(int i) {
        try {
            ArrayList<QuizQuestion> questions = this.universal.getmArrayListQuestions();
            String attemptCount = "0";
            for (int i2 = 0; i2 < questions.size(); i2++) {
                QuizQuestion quizQuestion = questions.get(i2);
                if (quizQuestion.getQuestionType().equalsIgnoreCase("feedback")) {
                    attemptCount = quizQuestion.getAttemptCount();
                }
            }
            if (Integer.parseInt(attemptCount) <= 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return true;
        }
    }

    private void fetchBroadcast(final int index) {
        try {
            // While the request runs, the main layout is hidden behind the progress wheel; the
            // callback restores both views whatever the outcome.
            if (AppUtils.isConnected()) {
                this.mainLayout.setVisibility(View.GONE);
                this.progressWheel.setVisibility(View.VISIBLE);
                // The path is made from the QuestionBank API category, the next item's assessment
                // id and the signed-in user's id.
                String str = "https://quiz-api.example/api/broadcast/" + AppUtils.getApiCategory("QuestionBank") + "/" + this.courses.get(index).getmAssessmentId() + "/" + ApplicationLoader.getInstance().getPreferences().getUserId();
                ApiRequestTask apiRequestTask = new ApiRequestTask(this, false, getResources().getString(R.string.loading), null, str, 0, TAG);
                // Uses the thread pool executor when ActivityNavigator reports support for it, and
                // the plain execute call otherwise.
                if (ActivityNavigator.supportsExecutor()) {
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiRequestTask.execute(new String[0]);
                }
                apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mainLayout.setVisibility(View.VISIBLE);
                            progressWheel.setVisibility(View.GONE);
                            if (AppUtils.isSuccessResponse(response)) {
                                // Only the first element of the response's "data" array is stored
                                // before the quiz for that item is launched.
                                BroadcastDataLoader.parseAndStore(new JSONObject(response).getJSONArray("data").getJSONObject(0), false, true);
                                if (-1 != index) {
                                    launchQuiz(11, index);
                                }
                            }
                            // A non-empty error message in the response is shown as a toast and
                            // closes this screen.
                            if (!TextUtils.isEmpty(AppUtils.getErrorMessage(response))) {
                                ActivityNavigator.showToast(QuizScoreActivity.this, AppUtils.getErrorMessage(response));
                                finish();
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                });
                return;
            }
            if (!AppUtils.isConnected()) {
                // Offline, a dialog that cannot be dismissed by tapping outside offers Retry or
                // Cancel; Cancel closes this screen.
                AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
                builder.content("Please enable internet connection and press retry");
                builder.contentColor(AppUtils.getDialogColor());
                builder.positiveText("RETRY");
                builder.positiveColor(AppUtils.getDialogColor());
                builder.negativeText("CANCEL");
                builder.negativeColor(AppUtils.getDialogColor());
                builder.cancelable(false);
                builder.callback(new AlertDialog2.DialogListener() {
                    @Override
                    public void onNegative(AlertDialog2 dialog) {
                        super.onNegative(dialog);
                        finish();
                    }

                    @Override
                    public void onPositive(AlertDialog2 dialog) {
                        // Retry runs the whole method again, so if the device is still offline, a
                        // new dialog appears.
                        fetchBroadcast(index);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Takes a 1-based page number. Example with 4 review pages: page 2 shows Next, page 4 shows
     * the last-page label, and page 1 disables the previous button.
     */
    private void updateNavigation(int i) {
        try {
            if (!this.useIndicator) {
                this.pageCounterText.setText( i + " / " + this.incorrectQuizList.size());
            }
            // The last page follows the same rules as updateViews: Done for training with a
            // visible toolbar label, Retake when canRetake is set, and Continue otherwise.
            if (i == this.incorrectQuizList.size()) {
                if (this.doneTextView.getVisibility() == View.VISIBLE) {
                    if (this.category.equalsIgnoreCase("training")) {
                        this.primaryButton.setText(getResources().getString(R.string.done));
                    } else {
                        this.primaryButton.setText(getResources().getString(R.string.continue_text));
                    }
                } else if (this.canRetake) {
                    this.primaryButton.setText(getResources().getString(R.string.retake_quiz));
                } else {
                    this.primaryButton.setText(getResources().getString(R.string.continue_text));
                }
            } else if (i == 1) {
                this.primaryButton.setText(getResources().getString(R.string.next_text));
            } else {
                this.primaryButton.setText(getResources().getString(R.string.next_text));
            }
            if (i == 1) {
                this.secondaryButton.setEnabled(false);
            } else {
                this.secondaryButton.setEnabled(true);
            }
            // A single page is both first and last; this block makes the last-page label win and
            // hides the previous button.
            if (this.incorrectQuizList.size() == 1) {
                this.secondaryButton.setVisibility(View.INVISIBLE);
                if (this.doneTextView.getVisibility() == View.VISIBLE) {
                    if (this.category.equalsIgnoreCase("training")) {
                        this.primaryButton.setText(getResources().getString(R.string.done));
                    } else {
                        this.primaryButton.setText(getResources().getString(R.string.continue_text));
                    }
                } else if (this.canRetake) {
                    this.primaryButton.setText(getResources().getString(R.string.retake_quiz));
                } else {
                    this.primaryButton.setText(getResources().getString(R.string.continue_text));
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first; opened from a notification, the module
        // screen is then started, and otherwise only the exit animation runs.
        super.onBackPressed();
        if (this.isFromNotification) {
            startActivity(AppUtils.buildModuleIntent(this, this.category, this.moduleId, this.universal.getGroupType(), this.universal.getGroupID(), this.universal.getTagID()));
        } else {
            ActivityNavigator.animateExit(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Only the home item is handled here; every other item goes to the superclass.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        ActivityNavigator.animateExit(this);
        if (this.isFromNotification) {
            startActivity(AppUtils.buildModuleIntent(this, this.category, this.moduleId, this.universal.getGroupType(), this.universal.getGroupID(), this.universal.getTagID()));
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so returning to this screen logs the view again; a tracking
            // failure is only logged.
            AnalyticsTracker.trackScreen("Quiz Score", this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void initNavigation() {
        try {
            // Binds the ads helper to this activity and its toolbar; a failure is logged and the
            // screen works without it.
            AdsHelper.getInstance(this).bind(this, this, this.toolbar);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
