/*
 * Runs a timed quiz screen for one broadcast record: the launching Intent supplies a Universal
 * object, and its chapter's questions are paged in a ViewPager while answers arrive through
 * setAnswer. On submit, scoreQuiz fills pointsScored, totalPoints and incorrectQuestions. The
 * answers are then either sent by SubmitQuizTask on a background thread or queued with
 * AppUtils.saveOfflineRequest, and showScoreScreen records the attempt and opens
 * QuizScoreActivity. A separate thread counts elapsedSeconds up to timeLimit and calls
 * handleTimeOut at the limit. onCreate must read the extras and bind the views before
 * loadQuizData, because populateUi writes into those views.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.CompletionListener;
import com.application.beans.Course;
import com.application.beans.CourseList;
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.QuizScorePagerInfo;
import com.application.beans.TagModel;
import com.application.beans.Universal;
import com.application.ui.view.CirclePageIndicator;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AlertDialog2;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.ActivityNavigator;
import unnamed.AssessmentContract;
import unnamed.AttemptsContract;
import unnamed.BaseActivity;
import unnamed.BroadcastManager;
import unnamed.BroadcastStats;
import unnamed.CacheManager;
import unnamed.DialogStyles;
import unnamed.DropDownMenu;
import unnamed.JsonBuilder;
import android.app.ProgressDialog;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import unnamed.QuestionContract;
import unnamed.QuestionPagerAdapter;
import unnamed.QuizContract;
import unnamed.TrainingContract;

/**
 * Most fields carry state from one step to the next: refreshData fills the limits and counters,
 * the timer thread advances elapsedSeconds, scoreQuiz writes the score fields, and the submit path
 * reads them all.
 */
public class AssessmentQuizActivity extends BaseActivity {
    private static final String logTag = AssessmentQuizActivity.class.getSimpleName();
    /**
     * Seconds counted so far by the timer thread. updateTimerText reads it to show the time left,
     * and each submission copies it into timeTaken.
     */
    private int elapsedSeconds = 0;
    /**
     * Time limit in seconds, parsed from universal in refreshData. A value of 0 means no timer
     * runs and populateUi hides the timer view.
     */
    private int timeLimit = 0;
    private String quizId;
    private String category;
    private ArrayList<Course> courses;
    private ArrayList<QuizQuestion> questions = new ArrayList<>();
    /**
     * Rebuilt on each scoreQuiz call with one entry per question marked wrong or unanswered. It is
     * sent to the score screen as the quizInCorrect extra.
     */
    private ArrayList<QuizScorePagerInfo> incorrectQuestions;
    private String description;
    private String likeCount;
    /**
     * Worker thread made by startTimer. It stays null when timeLimit is 0, because startTimer is
     * then never called.
     */
    private Thread timerThread;
    /**
     * Set to true while the timer loop is running and set back to false after the loop exits.
     */
    private boolean loading;

    /**
     * True when the chapter has fewer than 7 questions. setupViewPager then shows the circle
     * indicator instead of the "n / total" text counter, and updatePageInfo leaves that counter
     * alone.
     */
    private boolean useIndicator = false;
    private boolean liked = false;
    private boolean fromNotification = false;
    /**
     * Guards against starting a second submission. SubmitQuizTask's constructor sets it to true,
     * and onPostExecute, the offline path and the next button's error handler clear it.
     */
    private boolean submitting = false;
    /**
     * Copied from universal in refreshData. It decides whether setupTags shows the section
     * drop-down or hides tagView.
     */
    private boolean showTagDropDown;
    private int pointsScored = 0;
    private int timeTaken = 0;
    private int totalPoints = 0;
    /**
     * Attempts already made, parsed from universal. Outgoing payloads and stats use attemptCount +
     * 1 as the number of the attempt in progress.
     */
    private int attemptCount = 0;
    /**
     * Maximum attempts from universal; 0 or less means no limit. It gates handleTimeOut and
     * decides showCorrectAnswer in showScoreScreen.
     */
    private int attemptLimit = 0;
    /**
     * Read flag copied from universal, passed to shouldReportRead when an attempt is recorded.
     */
    private boolean read;
    /**
     * Set to "quiz" for training or "questionbank" for QuestionBank in loadQuizData and passed to
     * QuestionPagerAdapter; other categories leave it null.
     */
    private String quizType;

    /**
     * Time of the last accepted submit, in milliseconds. submitQuiz ignores any call within 2000
     * ms of it.
     */
    private long lastClickTime;
    private long currentTime;

    /**
     * Starts empty and is replaced by the Intent extra, then possibly by a row from the attempts
     * table or a server reload in refreshData.
     */
    private Universal universal = new Universal();
    /**
     * Broadcast id taken from the Intent's universal object; used as the key for the read, attempt
     * and timeout stats.
     */
    private String broadcastId = null;
    /**
     * Chapter index from the Intent, -1 when absent. refreshData falls back to chapter 0 for any
     * index outside the chapter list.
     */
    private int position = -1;
    private String moduleId;
    private Handler handler;
    /**
     * Wall-clock milliseconds at the end of onCreate. endTime is set on each submit attempt, and
     * the payload reports endTime - startTime as the duration.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Volatile because the timer thread reads it while the UI thread writes it. While it is true
     * the loop does not advance elapsedSeconds; onResume clears it and onDestroy sets it.
     */
    private volatile boolean paused = false;
    /**
     * Distinct tags of the current chapter in order of first appearance, with duplicates found by
     * TagModel equality. It feeds the drop-down and updateTagForPage.
     */
    private List<TagModel> tags = new ArrayList<>();
    private Toolbar toolbar;
    private AppCompatTextView titleView;
    private ImageView backButton;
    private FrameLayout loadingContainer;
    private AppCompatTextView questionCounterView;
    private AppCompatTextView pageCounterView;
    private AppCompatTextView tagView;
    private AppCompatTextView timerView;
    private AppCompatButton nextButton;
    private AppCompatButton previousButton;
    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;
    private QuestionPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ProgressBar progressBar;
    private AppCompatTextView descriptionView;

    /**
     * Clears the application-wide cache. A failure is only logged so that onCreate carries on.
     */
    private void clearAppCache() {
        try {

            // ApplicationLoader.getInstance() supplies the process-wide cache object being cleared
            // here.
            ApplicationLoader.getInstance().getAppCache().clear();
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Kept so that loadQuizData can read the course and position extras after readIntentExtras has
     * stored the Intent.
     */
    private Intent intent;

    /**
     * Scores every question in one pass. Each question adds its points to totalPoints, and to
     * pointsScored only when judged correct. Questions judged wrong get a question number and id
     * on a QuizScorePagerInfo, which puts them into incorrectQuestions. Any exception, such as
     * non-numeric points, ends the loop; the totals gathered so far stay and the error is logged.
     */
    private void scoreQuiz() {

        try {
            // Reset first so that a second submit does not add to the totals of an earlier one.
            pointsScored = 0;
            totalPoints = 0;
            incorrectQuestions = new ArrayList<>();
            for (int i = 0; i < questions.size(); i++) {
                QuizQuestion q = questions.get(i);
                // Built for every question, but kept only if a question number is later set on it,
                // which happens only for a wrong answer.
                QuizScorePagerInfo pagerInfo = new QuizScorePagerInfo();
                pagerInfo.setmQuestionTitle(q.getTitle());
                pagerInfo.setmCorrectAnswer(q.getCorrectAnswers());
                pagerInfo.setmCorrectAnswerPosition(q.getCorrectAnswerPosition());

                String answersSelected = q.getUserAnswerId();

                // Points arrive as a string; parseInt throws on a non-numeric value and stops
                // scoring at this question.
                int points = Integer.parseInt(q.getPoints());

                String element = q.getElement();

                String questionId = q.getQuestionID();

                String selected = q.getAnswers();
                // Added whether or not the question was answered, so totalPoints is the quiz's
                // full maximum.
                totalPoints += points;
                // Grading by answer happens only when both the chosen answer ids and the
                // question's answer list are non-empty; otherwise the unanswered branch below
                // applies.
                if (!TextUtils.isEmpty(answersSelected)
                        && !TextUtils.isEmpty(selected)) {
                    String answers = q.getCorrectAnswerIds();
                    // A radio question scores only if the selected id string equals the correct id
                    // string, ignoring case.
                    if (element.equalsIgnoreCase("radio")) {
                        if (answersSelected.equalsIgnoreCase(answers)) {
                            pointsScored += points;
                        } else {
                            pagerInfo.setmQuestionNo(String.valueOf(i + 1));
                            pagerInfo.setmQuestionId(questionId);
                        }
                    } else if (element.equalsIgnoreCase("checkbox")) {

                        // A checkbox question first needs the selected-id string to have the same
                        // character length as the correct-id string. With correct "3,7": selected
                        // "7,3" has length 3 and passes on to the set check, while "3,7,9" has
                        // length 5 and is marked wrong at once.
                        if (answersSelected.length() == answers.length()) {
                            String[] answerIds;

                            // A single correct id has no comma, so it is wrapped in a one-element
                            // array instead of being split.
                            if (answers.contains(",")) {
                                answerIds = answers.split(",");
                            } else {
                                answerIds = new String[]{answers};
                            }

                            // Records, for each correct id, whether it appears among the
                            // comma-separated selected ids. Any false entry means a correct choice
                            // is missing.
                            Map<String, Boolean> contains = new HashMap<>();
                            // Example with correct "3,7": selected "3,8" has the same length 3,
                            // but 7 is absent, so the map gets 7=false and the question is marked
                            // wrong.
                            for (int j = 0; j < answerIds.length; j++) {
                                if (Arrays.asList(answersSelected.split(",")).contains(answerIds[j])) {
                                    contains.put(answerIds[j], true);
                                } else {
                                    contains.put(answerIds[j], false);
                                }
                            }

                            if (!contains.containsValue(false)) {
                                pointsScored += points;
                            } else {
                                pagerInfo.setmQuestionNo(String.valueOf(i + 1));
                                pagerInfo.setmQuestionId(questionId);
                            }
                        } else {
                            pagerInfo.setmQuestionNo(String.valueOf(i + 1));
                            pagerInfo.setmQuestionId(questionId);
                        }
                    } else {
                        pointsScored += points;
                    }

                } else {
                    // Unanswered free-entry elements (textarea and the input types) still earn
                    // their points, so leaving them blank costs nothing.
                    if (element.equalsIgnoreCase("textarea")
                            || element.equalsIgnoreCase("input:numeric")
                            || element
                            .equalsIgnoreCase("input:alphanumeric")
                            || element.equalsIgnoreCase("input:text")
                            || element.equalsIgnoreCase("input:email")
                            || element.equalsIgnoreCase("input:date")
                            || element.equalsIgnoreCase("input:time")
                            ) {
                        pointsScored += points;
                    } else {
                        pagerInfo.setmQuestionNo(String.valueOf(i + 1));
                        pagerInfo.setmQuestionId(questionId);
                    }
                }

                // Only questions given a question number above are the wrong ones, and only those
                // go into the list.
                if (!TextUtils.isEmpty(pagerInfo.getmQuestionNo()
                )) {
                    incorrectQuestions.add(pagerInfo);
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Copies the quiz id, category, module id and notification flag from the launching Intent. The
     * universal_object extra is required; without it the activity finishes. Any exception also
     * finishes the activity, so onCreate goes on with an activity that is already closing.
     */
    private void readIntentExtras() {
        intent = this.getIntent();
        try {
            if (intent != null) {
                if (intent.hasExtra("id")) {
                    quizId = intent.getStringExtra("id");
                }

                if (intent.hasExtra("category")) {
                    // Concatenating with "" turns a null value for a present key into the text
                    // "null", so category is non-null whenever the key exists.
                    category = "" + intent.getStringExtra("category");
                }

                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }

                // Set when the screen was opened from a push notification. The exit paths then
                // start the home screen through AppUtils.getHomeIntent instead of only closing.
                fromNotification = intent.getBooleanExtra(
                        "isFromNotification", false);

                if (intent.hasExtra("universal_object")) {
                    universal = intent
                            .getParcelableExtra("universal_object");
                    // broadcastId is taken from the parcelled object at once, because universal
                    // may later be replaced in refreshData.
                    broadcastId = universal.getBroadcastID();
                } else {
                    finish();
                    ActivityNavigator.applyExitTransition(this);
                }

            }
        } catch (Exception e) {
            Logger.error(logTag, e);
            finish();
            ActivityNavigator.applyExitTransition(this);

        }
    }

    /**
     * Needs both a quiz id and a category, or the activity closes. Training and QuestionBank also
     * read the course list and chapter position; other categories keep courses null and position
     * -1, so refreshData uses chapter 0.
     */
    private void loadQuizData() {
        if (!TextUtils.isEmpty(quizId) && !TextUtils.isEmpty(category)) {

            if (category.equalsIgnoreCase("training")) {
                quizType = "quiz";
                this.courses = intent
                        .getParcelableArrayListExtra("course");
                position = intent.getIntExtra("position", -1);
            } else if (category.equalsIgnoreCase("QuestionBank")) {
                quizType = "questionbank";
                this.courses = intent
                        .getParcelableArrayListExtra("course");
                position = intent.getIntExtra("position", -1);

            }
            // false means the local attempts table has not been tried yet; refreshData checks it
            // before going to the server.
            refreshData(false);
        } else {
            finish();
            ActivityNavigator.applyExitTransition(this);
        }
    }

    /**
     * Finds the toolbar, sets the fixed "Quiz" title and makes the toolbar the support action bar,
     * so the menu from onCreateOptionsMenu appears on it. A failure is logged and not rethrown.
     */
    private void initToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            titleView = (AppCompatTextView) findViewById(R.id.tvTitle);
            titleView.setText("Quiz");
            backButton = (ImageView) findViewById(R.id.ivBack);
            // Must come before any options-menu work, because onCreateOptionsMenu inflates into
            // this action bar.
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Looks up the views that later steps write to. It has to run before loadQuizData, because
     * populateUi and setupViewPager use these fields. Several views are looked up into locals that
     * nothing else reads.
     */
    private void bindViews() {
        loadingContainer = (FrameLayout) findViewById(R.id.loading_container);
        questionCounterView = (AppCompatTextView) findViewById(R.id.tvQuestionCounter);
        pageCounterView = (AppCompatTextView) findViewById(R.id.tvPageCounter);
        descriptionView = (AppCompatTextView) findViewById(R.id.quiz_description_text);
        RelativeLayout viewNoInternetConnection = (RelativeLayout) findViewById(R.id.re_newslettersNo);
        RelativeLayout viewError = (RelativeLayout) findViewById(R.id.re_newsletterServerError);
        progressBar = (ProgressBar) findViewById(R.id.loading_indicator);
        tagView = (AppCompatTextView) findViewById(R.id.tvTagName);
        AppCompatTextView actConnectionError = (AppCompatTextView) findViewById(R.id.actConnectionError);
        AppCompatButton btnRetryConnection = (AppCompatButton) findViewById(R.id.btnRetryConnection);

        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.layout_container);
        FrameLayout positionContainer = (FrameLayout) findViewById(R.id.position_container);
        timerView = (AppCompatTextView) findViewById(R.id.quiz_time);
        nextButton = (AppCompatButton) findViewById(R.id.btnNextQuiz);
        previousButton = (AppCompatButton) findViewById(R.id.btnPreviousQuiz);
        viewPager = (ViewPager) findViewById(R.id.quiz_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);

        // From API 21 the progress bar is tinted white with tint lists. Older versions use a white
        // SRC_IN color filter on a mutated copy of the indeterminate drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        } else {
            // mutate() gives this bar its own drawable state, so the color filter does not spread
            // to other users of the same drawable resource.
            Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
            progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            progressBar.setProgressDrawable(progressDrawable);
        }
    }

    /**
     * Called from refreshData only once the chapter's questions are complete. It shows the
     * description, builds the pager, starts the timer when there is a limit, and makes the
     * description scroll.
     */
    private void populateUi() {
        try {
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
            }

            Logger.debug(logTag, " setIntentDataToUi set quiz view pager called ");
            setupViewPager();

            // A time limit of 0 means an untimed quiz, so no timer thread is created and timerView
            // is hidden.
            if (timeLimit != 0) {
                startTimer();
            } else
                timerView.setVisibility(View.GONE);

            refreshMenu();
            enableScrolling();
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    private void applyFonts() {
        try {
            applyTypeface(nextButton);
            applyTypeface(previousButton);
            applyTypeface(questionCounterView);
        } catch (Exception e) {
            Logger.error(logTag, e);
        }

    }

    /**
     * Wires the three buttons. The next button's action depends on its current label, which
     * updatePageInfo and setupViewPager switch between next_quiz and submit.
     */
    private void setListeners() {
        try {

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The label is compared with the string resources, so the button moves to
                        // the next page until it reads "submit", and then it submits.
                        if (nextButton
                                .getText()
                                .toString()
                                .equalsIgnoreCase(
                                        getResources().getString(
                                                R.string.next_quiz))) {
                            goToPage(viewPager.getCurrentItem() + 1);
                        } else if (nextButton
                                .getText()
                                .toString()
                                .equalsIgnoreCase(
                                        getResources().getString(
                                                R.string.submit))) {

                            // false means a manual submit, so submitQuiz first sends the user to
                            // the first unanswered mandatory question, if there is one.
                            submitQuiz(false);

                        }
                    } catch (Exception e) {
                        // Clears the in-progress flag after a failure so that the user can tap
                        // submit again.
                        submitting = false;
                        Logger.error(logTag, e);
                    }
                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToPage(viewPager.getCurrentItem() - 1);
                }
            });

            // Leaves the quiz without submitting. From a notification it first opens the home
            // screen for this module and group, and it interrupts the timer so that the counting
            // thread stops.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    ActivityNavigator.applyExitTransition(AssessmentQuizActivity.this);

                    try {
                        if (fromNotification) {
                            Intent intent = AppUtils.getHomeIntent(
                                    AssessmentQuizActivity.this, category,
                                    moduleId, universal.getGroupType(),
                                    universal.getGroupID(),
                                    universal.getTagID());
                            startActivity(intent);
                        } else {
                            ActivityNavigator.applyExitTransition(AssessmentQuizActivity.this);
                        }
                        // Interrupting makes the timer loop's sleep throw, so the loop breaks
                        // instead of counting on after the screen closes.
                        timerThread.interrupt();
                        timerThread = null;
                        finish();
                        ActivityNavigator.applyExitTransition(AssessmentQuizActivity.this);
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Starts a worker thread that ticks once per second. Each tick posts a text update through a
     * Handler tied to the calling thread's Looper, and the loop ends when elapsedSeconds reaches
     * timeLimit or the thread is interrupted.
     */
    private void startTimer() {
        try {
            handler = new Handler();
            final Runnable updateValuesRunnable = new Runnable() {
                @Override
                public void run() {
                    updateTimerText();
                }
            };


            Runnable timerRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        loading = true;
                        // The loop ends when the limit is reached or when onDestroy, the back
                        // button or the home menu item interrupts the thread.
                        while (elapsedSeconds < timeLimit && !Thread.currentThread().isInterrupted()) {
                            if (!paused) {
                                // The text is posted before the increment, so the first tick shows
                                // the full limit. With a 60-second limit the view first shows 60
                                // seconds left and counts down from there.
                                handler.post(updateValuesRunnable);

                                elapsedSeconds++;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // sleep clears the interrupt flag when it throws, so an
                                    // explicit break is needed; the loop condition alone would not
                                    // end the loop.
                                    break;
                                }

                                // Checked after the increment and sleep. With timeLimit 60 this is
                                // true on the 60th pass, about 60 seconds after the start.
                                if (elapsedSeconds == timeLimit) {
                                    ActivityNavigator
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Logger.debug(
                                                            logTag,
                                                            String.valueOf(elapsedSeconds)
                                                                    + String.valueOf(timeLimit));
                                                    // The time-out submit runs only while attempts
                                                    // remain: an attemptLimit of 0 means unlimited, and
                                                    // otherwise attemptCount must still be below the
                                                    // limit.
                                                    if (attemptLimit == 0 || attemptCount < attemptLimit) {
                                                        handleTimeOut();
                                                    }
                                                }
                                            });
                                }
                            }

                        }
                        loading = false;
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                    }
                }

            };

            // Counts down on a background thread, posting each tick to the UI thread
            timerThread = new Thread(timerRunnable);
            timerThread.start();
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Shows the time remaining, timeLimit - elapsedSeconds. Limits over an hour use the long
     * format: a 5400-second limit shows hours, while a 600-second limit uses the short format for
     * its whole run.
     */
    private void updateTimerText() {
        try {
            if (timeLimit > 3600) {
                timerView.setText(AppUtils.formatTimeLong((timeLimit
                        - elapsedSeconds)));
            } else {
                timerView.setText(AppUtils.formatTimeShort((timeLimit
                        - elapsedSeconds)));
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Builds the question pager for the current questions list. It picks dots or a text counter,
     * attaches the page listener to whichever one drives the pager, and sets the first page's
     * buttons.
     */
    private void setupViewPager() {
        try {
            Logger.debug(logTag, " setQuizViewPager called");

            if (questions != null && questions.size() > 0) {

                // For example, 6 questions show dots, while 7 or more show a "1 / 7" style text
                // counter.
                if (questions.size() < 7) {
                    useIndicator = true;
                }

                // Tags are built before the adapter, so tagView and its drop-down are ready when
                // the first page appears.
                setupTags(questions);
                pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(),
                        category, quizType, questions);

                // The listener is created before either setOnPageChangeListener call, because
                // those calls take the pageChangeListener field.
                createPageListener();
                viewPager.setAdapter(pagerAdapter);
                if (useIndicator) {
                    pageIndicator.setViewPager(viewPager);

                    pageIndicator.setOnPageChangeListener(pageChangeListener);
                } else {
                    pageCounterView.setVisibility(View.VISIBLE);
                    pageIndicator.setVisibility(View.GONE);

                    viewPager.setOnPageChangeListener(pageChangeListener);
                    // Seeds the counter for page one, because onPageSelected does not fire for the
                    // first page shown.
                    pageCounterView.setText("1" + " / "
                            + questions.size());
                }

                // With a single question the first page is also the last, so the button reads
                // Submit at once; archived records hide it, since submitQuiz refuses archived
                // records anyway.
                if (questions.size() == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(getResources().getString(
                            R.string.submit));

                    if (universal != null && universal.getIsArchived()) {
                        nextButton.setVisibility(View.GONE);
                    }
                }

                // Page one has no previous page, so the button is hidden whatever the question
                // count.
                previousButton.setVisibility(View.INVISIBLE);

            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Lets a long description scroll inside its own text view.
     */
    private void enableScrolling() {
        try {
            // enable scrolling
            descriptionView
                    .setMovementMethod(new ScrollingMovementMethod());
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Sets the button fonts and click listeners; onCreate calls it after bindViews, which fills
     * the button fields.
     */
    private void setupViews() {

        applyFonts();
        setListeners();
    }

    /**
     * Only page selection matters: the zero-based position is passed as a one-based question
     * number to updatePageInfo and as a list index to updateTagForPage.
     */
    private void createPageListener() {
        try {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position,
                                             float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    updatePageInfo(position + 1);
                    updateTagForPage(position);

                }

            };

        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Runs on the UI thread when the timer reaches the limit. For a record that is not archived,
     * it first reports a timeout stat with the next attempt number and submits with timeOut=true,
     * which skips the unanswered-question check and the progress dialog. In all cases it then
     * shows a time-up dialog that cannot be cancelled and closes the screen when OK is tapped.
     */
    private void handleTimeOut() {
        try {

            if (universal != null && !universal.getIsArchived()) {
                BroadcastStats.markBroadcastRead(
                        broadcastId,
                        moduleId,
                        category,
                        Actions.getInstance().getTimeOut(),
                        String.valueOf(attemptCount + 1));

                // true lets submitQuiz score and send even with mandatory questions unanswered,
                // and keeps SubmitQuizTask silent.
                submitQuiz(true);

                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance()
                            .actionPerformed(
                                    "Time Out",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    universal.getTitle() + " - "
                                            + String.valueOf(attemptCount + 1),
                                    String.valueOf(attemptLimit),
                                    universal.getTitle() + " - 0", null,
                                    universal.getTitle(),
                                    AppUtils.getModuleCode(moduleId), null);
                }
            }
        } catch (Exception e1) {
            Logger.error(logTag, e1);
        }

        // Built in its own try block, so a failure in the stats or submit step above still leaves
        // the user with the time-up dialog.
        try {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(
                    this);
            builder.title(getResources().getString(R.string.time_up));
            builder.titleFont(AppUtils.getAppTypeface());
            builder.positiveText(getResources().getString(
                    R.string.ok));
            builder.positiveFont(AppUtils.getAppTypeface());
            // The dialog cannot be cancelled, so the only way out is OK, which finishes the
            // activity.
            builder.cancelable(false);
            builder.callback(new AlertDialog2.DialogListener() {
                @Override
                public void onPositive(AlertDialog2 dialog) {
                    dialog.dismiss();

                    finish();
                    ActivityNavigator.applyExitTransition(AssessmentQuizActivity.this);
                }

            });
            builder.show();

        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }
    /**
     * Returns the mandatory questions still lacking an answer, keyed by their zero-based index as
     * a string. Optional questions are skipped. Choice and rating elements need both an answer id
     * and an answer value; every other element needs only a value. For example, a mandatory text
     * question with an empty value at index 2 gives key "2".
     */
    private HashMap<String, QuizQuestion> getUnansweredQuestions() {

        HashMap<String, QuizQuestion> mList = new HashMap<>();
        try {

            for (int i = 0; i < questions.size(); i++) {
                QuizQuestion q = questions.get(i);

                if (!q.getIsOptional()) {
                    String element = q.getElement();
                    String userAnswerId = q.getUserAnswerId();
                    String userAnswerValue = q.getUserAnswerValue();


                    if (element.equalsIgnoreCase("radio")
                            || element.equalsIgnoreCase("checkbox")) {
                        if (TextUtils.isEmpty(userAnswerId) || TextUtils.isEmpty(userAnswerValue)) {
                            mList.put(String.valueOf(i), q);
                        }
                    } else if (element.equalsIgnoreCase("stars")
                            || element.equalsIgnoreCase("scale")
                            || element.equalsIgnoreCase("smileys")
                            || element.equalsIgnoreCase("thumbs")) {
                        if (TextUtils.isEmpty(userAnswerId) || TextUtils.isEmpty(userAnswerValue)) {
                            mList.put(String.valueOf(i), q);
                        }
                    } else if (TextUtils.isEmpty(userAnswerValue)) {
                        mList.put(String.valueOf(i), q);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
        return mList;
    }

    /**
     * Records a finished attempt, but only for the QuestionBank category; other categories return
     * 0 and write nothing. It raises the attempt count on universal, writes rows to the attempts
     * and question tables, and reports attempt and read stats. The returned count decides
     * showCorrectAnswer in showScoreScreen.
     */
    private int recordAttempt(String points, String timeProgress, boolean silent) {
        int currentAttempt = 0;
        try {
            if (!category.equalsIgnoreCase("QuestionBank")) {
                return currentAttempt;
            }

            // Next attempt number, capped at a positive limit. Count "2" with limit "3" gives 3;
            // count "3" with limit "3" gives 4, which is capped to 3. A limit that does not parse
            // is logged and no cap applies.
            currentAttempt = Integer.parseInt(universal.getAttemptCount()) + 1;
            try {
                int limit = Integer.parseInt(universal.getAttemptLimit());

                if (limit > 0 && currentAttempt > limit) {
                    currentAttempt = limit;
                }

            } catch (Exception e) {
                Logger.error(logTag, e);
            }

            // universal is updated too, because it is sent on to the score screen as
            // universal_object.
            universal.setAttemptCount(String
                    .valueOf(currentAttempt));
            universal.setIsRead(true);

            // The attempts-table row holds count, score, time taken and read flag, keyed by module
            // and broadcast id; refreshData later reads this table back by the same two ids.
            ContentValues values = new ContentValues();
            values.put(
                    "_attemptcount",
                    String.valueOf(currentAttempt));
            values.put(
                    "_pointsscored",
                    points);
            values.put(
                    "_timeprogress",
                    timeProgress);
            values.put("_isread",
                    String.valueOf(true));
            values.put("_moduleid",
                    universal.getModuleID());
            values.put(
                    "_broadcastid",
                    universal.getBroadcastID());
            MediaUniversalRepository.getInstance().upsertUniversal
                    (this,
                            getContentResolver(),
                            AttemptsContract.CONTENT_URI,
                            values,
                            false, "", null);

            // The question-table row takes its question type from the first question, so an empty
            // questions list throws here and the rest of the recording is skipped.
            ContentValues values1 = new ContentValues();
            values1.put(
                    "_attemptcount",
                    String.valueOf(currentAttempt));
            values1.put(
                    "_moduleid",
                    universal.getModuleID());
            values1.put(
                    "_broadcastid",
                    universal.getBroadcastID());
            values1.put(
                    "_questiontype",
                    questions.get(0).getQuestionType());
            MediaUniversalRepository.getInstance().upsertUniversal
                    (this,
                            getContentResolver(),
                            QuestionContract.CONTENT_URI,
                            values1,
                            false, "", null);


            // Archived records get no stats; the local rows above are still written.
            if (universal != null && !universal.getIsArchived()) {
                BroadcastStats.markBroadcastRead(
                        broadcastId,
                        moduleId,
                        category,
                        Actions.getInstance().getAttempt(),
                        String.valueOf(currentAttempt));

                // The read action is reported on top of the attempt action when shouldReportRead
                // allows it for the stored read flag.
                if (shouldReportRead(read)) {
                    BroadcastStats.markBroadcastRead(
                            broadcastId,
                            moduleId,
                            category,
                            Actions.getInstance().getRead(),
                            String.valueOf(currentAttempt));
                }

                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance()
                            .actionPerformed(
                                    "Quiz Attempted",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    universal.getTitle() + " - "
                                            + String.valueOf(currentAttempt),
                                    String.valueOf(attemptLimit),
                                    universal.getTitle() + " - " + points,
                                    null, universal.getTitle(),
                                    AppUtils.getModuleCode(moduleId)
                                    , null);
                }
            }

        } catch (Exception e1) {
            Logger.error(logTag, e1);
        }

        return currentAttempt;
    }

    /**
     * Stores an answer on the first question whose id matches, ignoring case. Nothing changes when
     * no id matches, and a null id throws and is only logged. scoreQuiz and getUnansweredQuestions
     * read these values later.
     */
    public void setAnswer(String id, String answerId, String answer) {

        Logger.debug(logTag, "QID: " + id + " questionID:" + id
                + " answerID:" + answerId + " answer:" + answer);

        try {
            for (int i = 0; i < questions.size(); i++) {
                if (id.equalsIgnoreCase(questions.get(i).getQuestionID())) {
                    questions.get(i).setUserAnswerValue(answer);
                    questions.get(i).setUserAnswerId(answerId);
                    break;
                }
            }

        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Opens the score screen after a submission. It goes ahead on a success response, when the
     * answers were queued offline, or on a timeout; in any other case it does nothing. The attempt
     * is recorded before the intent is built, because the returned attempt number decides whether
     * the correct answers are shown.
     */
    public void showScoreScreen(String response, boolean noInternet,
                                boolean silent) {
        try {
            if (AppUtils.isSuccessResponse(response)
                    || noInternet || silent) {
                int currentAttempt = recordAttempt(String.valueOf(pointsScored),
                        String.valueOf(timeTaken), silent);

                // The extras pass the score, totals, wrong-question list and navigation context,
                // so that the score screen can show results and return to the right module.
                Intent intent = new Intent(this, QuizScoreActivity.class);
                intent.putExtra("training",
                        category.equalsIgnoreCase("training"));

                intent.putExtra("QuestionBank", category.equalsIgnoreCase("QuestionBank"));
                intent.putExtra("timeTaken",
                        String.valueOf(timeTaken));
                intent.putExtra("points", String.valueOf(pointsScored));
                intent.putExtra("totalPoints",
                        String.valueOf(totalPoints));
                intent.putExtra("total", String.valueOf(questions.size()));
                intent.putExtra("totalInCorrect",
                        String.valueOf(incorrectQuestions.size()));
                intent.putExtra("quizInCorrect", incorrectQuestions);
                intent.putExtra("isFromNotification", fromNotification);
                intent.putExtra("category", category);
                intent.putExtra("moduleId", moduleId);
                intent.putParcelableArrayListExtra("course", courses);
                intent.putExtra("position", position);
                intent.putExtra("universal_object", universal);

                Logger.debug(logTag, "mAttemptLimit " + attemptLimit);
                Logger.debug(logTag, "currentAttempt " + currentAttempt);

                // With no attempt limit (0 or less) answers stay hidden. Otherwise they show once
                // the attempts reach the limit: with limit 3, attempt 3 shows them and attempt 2
                // does not. Non-QuestionBank categories get attempt 0 and so never show them.
                if (attemptLimit < 0 || attemptLimit == 0) {
                    intent.putExtra("showCorrectAnswer", false);
                    Logger.debug(logTag, "showCorrectAnswer false");
                } else {
                    if (currentAttempt > attemptLimit
                            || currentAttempt == attemptLimit) {
                        intent.putExtra("showCorrectAnswer", true);
                        Logger.debug(logTag, "showCorrectAnswer true");
                    } else {
                        intent.putExtra("showCorrectAnswer", false);
                        Logger.debug(logTag, "showCorrectAnswer false");
                    }
                }

                // The score screen is started before this activity finishes, so the user lands on
                // it instead of the screen below.
                startActivity(intent);

                ActivityNavigator.applyEnterTransition(this);
                finish();

            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Builds the answer payload for the category and queues it with AppUtils.saveOfflineRequest
     * instead of sending it. It returns false on any exception, including a category outside the
     * three handled here, where jsonObject stays null.
     */
    private boolean submitToServer(ArrayList<QuizQuestion> quizAnswer) {
        try {
            String url = null;
            JSONObject jsonObject = null;

            // Elapsed timer seconds become the reported time taken. For an untimed quiz no timer
            // runs, so this stays 0.
            timeTaken = elapsedSeconds;

            if (category.equalsIgnoreCase("training")
                    || category.equalsIgnoreCase("QuestionBank")) {

                url = "https://quiz-server.example/api/question/answers";

                // The module payload carries the score, time, next attempt number, module id and
                // the wall-clock duration in milliseconds since onCreate.
                jsonObject = JsonBuilder.buildModuleAnswers(quizAnswer,
                        String.valueOf(pointsScored),
                        String.valueOf(timeTaken),
                        String.valueOf(attemptCount + 1), moduleId,
                        endTime - startTime);
            } else if (category.equalsIgnoreCase("quiz_module")) {
                url = "https://quiz-server.example/api/question/answers";
                jsonObject = JsonBuilder.buildModuleAnswers(quizAnswer,
                        String.valueOf(pointsScored),
                        String.valueOf(timeTaken),
                        String.valueOf(attemptCount + 1), moduleId,
                        endTime - startTime);
            } else if (category.equalsIgnoreCase("mobcast")) {

                url = "https://quiz-server.example/api/question/answers";
                jsonObject = JsonBuilder.buildMobcastAnswers(quizAnswer,
                        String.valueOf(pointsScored),
                        String.valueOf(timeTaken));
            }

            AppUtils.saveOfflineRequest(url, jsonObject.toString(), 1);
        } catch (Exception e) {
            Logger.error(logTag, e);
            return false;
        }

        return true;
    }

    /**
     * Runs on SubmitQuizTask's background thread. It builds the category's payload, posts it, and
     * returns the raw response text, or null for an unknown category or a failure. A score above
     * the total returns a local message payload without any network call.
     */
    private String requestSubmission(ArrayList<QuizQuestion> quizAnswer) {

        String answer = null;
        try {
            AppUtils.showDialog(this, 104);

            String url = null;
            JSONObject jsonObject = null;

            // Set again here, so the time sent on the online path matches the moment of sending.
            timeTaken = elapsedSeconds;

            if (pointsScored > totalPoints) {
                return JsonBuilder.buildMessage("Please try again!").toString();
            }

            if (category.equalsIgnoreCase("training")
                    || category.equalsIgnoreCase("QuestionBank")) {

                jsonObject = JsonBuilder.buildModuleAnswers(quizAnswer,
                        String.valueOf(pointsScored),
                        String.valueOf(timeTaken),
                        String.valueOf(attemptCount + 1), moduleId,
                        endTime - startTime);

                // A synchronous network call; this is why the method runs only inside
                // doInBackground.
                answer = ApiClient.requestWithObject(1, "https://quiz-server.example/api/question/answers",
                        jsonObject, logTag, null, null);
            } else if (category.equalsIgnoreCase("quiz_module")) {
                jsonObject = JsonBuilder.buildModuleAnswers(quizAnswer,
                        String.valueOf(pointsScored),
                        String.valueOf(timeTaken),
                        String.valueOf(attemptCount + 1), moduleId,
                        endTime - startTime);


                answer = ApiClient.requestWithObject(1, "https://quiz-server.example/api/question/answers",
                        jsonObject, logTag, null, null);
            } else if (category.equalsIgnoreCase("mobcast")) {

                url = "https://quiz-server.example/api/question/answers";
                jsonObject = JsonBuilder.buildMobcastAnswers(quizAnswer,
                        String.valueOf(pointsScored),
                        String.valueOf(timeTaken));

                answer = ApiClient.requestWithObject(1, url,
                        jsonObject, logTag, null, null);
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }

        return answer;
    }

    /**
     * Collects the chapter's distinct tags and, when the section drop-down is enabled, shows the
     * first tag's name. Tapping it lists every tag, and choosing a different tag jumps to that
     * tag's first question.
     */
    private void setupTags(ArrayList<QuizQuestion> questions) {
        try {
            tags.clear();
            for (int i = 0; i < questions.size(); i++) {
                QuizQuestion question = questions.get(i);
                TagModel tagModel = new TagModel();
                tagModel.setTagID(question.getTagID());
                tagModel.setTagName(question.getTagName());
                if (!tags.contains(tagModel)) {
                    tags.add(tagModel);
                }
            }

            if (showTagDropDown) {
                tagView.setVisibility(View.VISIBLE);
                // tags cannot be empty here, because setupViewPager calls this only with a
                // non-empty questions list.
                tagView.setText(tags.get(0).getTagName());
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DropDownMenu popup = new DropDownMenu(
                                AssessmentQuizActivity.this,
                                tagView);

                        // The menu knows items only by title, so this map converts the chosen name
                        // back to its tag id. Two tags with the same name would share one entry.
                        final Map<String, String> tagIdMap = new HashMap<>();
                        for (TagModel tagModel : tags) {
                            popup.getMenu().add(tagModel.getTagName());
                            tagIdMap.put(tagModel.getTagName(), tagModel.getTagID());
                        }

                        popup.setItemClickListener(new DropDownMenu.ItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // tagView's tag holds the current tag id, set by updateTagForPage.
                                // Before any page change it is null, and concatenation makes it
                                // the text "null".
                                String currentId = "" + tagView.getTag();
                                String selectedId = "" +
                                        tagIdMap.get(item.getTitle());
                                if (!currentId.equalsIgnoreCase
                                        (selectedId)) {
                                    scrollToTagId(selectedId);
                                }

                                return true;
                            }

                        });
                        popup.show();
                    }
                });
            } else {
                tagView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Loads the quiz fields from universal and picks the chapter's questions. Complete questions
     * go straight to populateUi. Incomplete ones first make it look up the local attempts table
     * (fromDb false) and call itself with true. Then, when online, it reloads the record from the
     * server and calls itself with false on the result. Offline at that stage, it shows a toast
     * and closes.
     */
    private void refreshData(boolean fromDb) {
        try {

            questions.clear();

            showTagDropDown = universal.getShowSectionDropDown();
            String moduleName = universal.getTitle();
            description = universal.getDescription();
            liked = universal.getIsLike();
            boolean sharingEnabled = universal.getIsSharingEnabled();
            likeCount = universal.getLikeCount();
            String viewsCount = universal.getViewCount();
            String by = universal.getBy();
            String sentDate = universal.getSentDate();
            String sentTime = universal.getSentTime();
            read = universal.getIsRead();

            // Any of these numeric fields failing to parse throws, so the refresh stops, the error
            // is logged, and the pager is never built.
            int passingPercentage = Integer.parseInt(universal
                    .getPassingPoints());

            timeLimit = Integer.parseInt(universal.getTimeLimit());
            attemptLimit = Integer.parseInt(universal.getAttemptLimit());
            attemptCount = Integer.parseInt(universal.getAttemptCount());

            ArrayList<CourseList> chapters = universal
                    .getmArrayListCourses();

            if (chapters.size() > 0) {
                // An out-of-range position falls back to the first chapter: position 5 with 3
                // chapters, or the default -1, selects chapter 0.
                int chapter = position >= 0 && position < chapters.size() ? position : 0;
                // questions now refers to the chapter's own list, so the answers set later through
                // setAnswer are written onto that list.
                questions = chapters.get(chapter).getmArrayListQuestions();

                int questionCount = Integer.parseInt(chapters.get(chapter).getQuestionsCount());
                // A stated count of 0 or an exact match counts as complete. A count of 10 with 10
                // questions loaded populates at once; with 4 loaded it triggers the reload path.
                if (questionCount == 0 || questions.size() == questionCount) {
                    populateUi();
                } else {

                    // Questions are incomplete: first try the local copy, then fetch from the server
                    if (fromDb) {
                        if (AppUtils.isNetworkAvailable()) {

                            // Fetches the record again from the server; the listener below takes
                            // the first returned record and restarts with the local lookup.
                            BroadcastManager.getInstance().loadBroadcasts(

                                    this,

                                    universal.getModuleID(),
                                    universal.getBroadcastID(),
                                    universal.getGroupType(),
                                    universal.getGroupID(),
                                    universal.getTagID(),

                                    true,
                                    "",
                                    "",
                                    true,
                                    "Loading...",
                                    new CompletionListener() {
                                        @Override
                                        public void onCompleteAction(ArrayList<Universal> universals,
                                                                                  int mLatestIndex,
                                                                                  int mOldestId,
                                                                                  boolean reload) {
                                            // The progress dialog started for the load is
                                            // dismissed first, whether or not any records came
                                            // back.
                                            AppUtils.dismissProgressDialog();
                                            if (universals
                                                    .size() > 0) {
                                                universal = universals
                                                        .get(0);
                                                // false restarts with the local attempts-table
                                                // lookup for the newly fetched record.
                                                refreshData(false);
                                            }
                                        }

                                    }, true);
                        } else {
                            // No network and incomplete questions leave nothing to show, so the
                            // screen closes with a connection-error toast.
                            Toast.makeText(
                                    AssessmentQuizActivity.this,
                                    getString(R.string.message_connection_error),
                                    Toast.LENGTH_SHORT).show();

                            AssessmentQuizActivity.this.finish();
                        }

                    } else {
                        // Looks for a stored copy of this module and broadcast; when found, the
                        // first row replaces universal before the retry.
                        Cursor c = getContentResolver().query(
                                AttemptsContract.CONTENT_URI,
                                null,
                                "_moduleid=? AND _broadcastid=?",
                                new String[]{
                                        universal.getModuleID(),
                                        universal.getBroadcastID()},
                                null);

                        if (c != null && c.getCount() > 0) {
                            ArrayList<Universal> result = Universal
                                    .retrieveFromDatabase(c);

                            if (result.size() > 0) {
                                universal = result.get(0);
                            }
                        }
                        // Closed before the recursive call, so the cursor is not held while the
                        // retry runs.
                        if (c != null) {
                            c.close();
                        }
                        // true sends the retry down the network branch if the local copy is still
                        // incomplete.
                        refreshData(true);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }


    /**
     * Entry point for both manual and timed-out submits. Archived records and calls within 2
     * seconds of the last accepted one are ignored. A manual submit with unanswered mandatory
     * questions jumps to the first of them and shows a message. Otherwise the quiz is scored, and
     * the answers are queued offline or sent through SubmitQuizTask when online.
     */
    private void submitQuiz(boolean timeOut) {
        try {
            if (universal != null && universal.getIsArchived()) {
                return;
            }

            try {
                currentTime = System
                        .currentTimeMillis();

                // Debounce: for example, a tap at 10,500 ms after one accepted at 9,000 ms is
                // dropped, since only 1,500 ms have passed.
                if (currentTime - lastClickTime < 2000) {
                    return;
                }

                lastClickTime = currentTime;
            } catch (Exception e) {
                Logger.error(logTag, e);
            }

            // Taken on each accepted call, so the reported duration ends at the latest submit
            // attempt.
            endTime = Calendar.getInstance()
                    .getTimeInMillis();

            if (!submitting) {

                HashMap<String, QuizQuestion> mList = getUnansweredQuestions();

                Logger.debug(logTag, " isSubmittingFeedback: " + (!submitting)
                        + " mList:" + mList.size());

                if (!timeOut && mList != null
                        && mList.size() != 0) {
                    int focusQuestionPosition = -1;
                    // HashMap iteration order is arbitrary, so the smallest index is found by
                    // comparison. For keys "4", "1" and "7" the focus goes to page 1, the second
                    // question.
                    for (Map.Entry<String, QuizQuestion> entry : mList
                            .entrySet()) {
                        int key = Integer.parseInt(entry.getKey());
                        if (focusQuestionPosition == -1 || key < focusQuestionPosition) {
                            focusQuestionPosition = key;
                        }
                    }

                    if (focusQuestionPosition != -1) {
                        goToPage(focusQuestionPosition);

                        AppUtils.showMessage(AssessmentQuizActivity.this,
                                loadingContainer,
                                getResources().getString(
                                        R.string.message_submit_answers),
                                DialogStyles.ALERT);
                    }
                    return;
                } else {
                    // Scoring runs only once all mandatory answers are in, or when time has run
                    // out.
                    scoreQuiz();

                    // Copied onto universal so that the score is stored with the record passed on
                    // to the score screen.
                    universal.setPointsScored(String.valueOf(pointsScored));

                    // Offline, the payload is queued for later and the score screen opens at once
                    // with noInternet set to true.
                    if (!AppUtils.isNetworkAvailable()) {
                        if (!submitting) {
                            submitting = true;
                            boolean stored = submitToServer(questions);

                            if (stored) {
                                showScoreScreen(null, true, timeOut);
                                submitting = false;
                            }
                        }
                    } else {
                        if (!submitting) {

                            // Uses the thread-pool executor where parallel execution is supported,
                            // so this task does not wait behind other AsyncTasks on the serial
                            // executor.
                            if (ActivityNavigator.isParallelExecutionSupported()) {
                                new SubmitQuizTask(questions, timeOut).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                            } else {
                                new SubmitQuizTask(questions, timeOut)
                                        .execute();
                            }
                        } else {
                            AppUtils.showMessage(AssessmentQuizActivity.this,
                                    loadingContainer,
                                    "Please wait while we submit...",
                                    DialogStyles.ALERT);
                        }
                    }
                }

            } else {
                AppUtils.showMessage(AssessmentQuizActivity.this,
                        loadingContainer,
                        "Please wait while we submit...",
                        DialogStyles.ALERT);
            }

        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Smooth-scrolls to a zero-based page; the page listener then updates the counters and tag.
     */
    private void goToPage(int position) {
        viewPager.setCurrentItem(position, true);
    }

    /**
     * Shows the tag of the question at this index in tagView, and stores its id as the view's tag
     * so that later pages with the same tag skip the search.
     */
    private void updateTagForPage(int questionPosition) {
        try {
            // An index outside questions throws and is only logged.
            String tagId = questions.get(questionPosition).getTagID();
            String currentTagId= "" + tagView.getTag();
            if (!currentTagId.equalsIgnoreCase(tagId)) {
                for (int i = 0; i < tags.size(); i++) {
                    TagModel tag = tags.get(i);
                    if (tag.getTagID().equalsIgnoreCase(tagId)) {
                        tagView.setText(tag.getTagName());
                        tagView.setTag(tag.getTagID());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Jumps to the first question carrying the selected tag id. If no question matches, position
     * stays -1, and ViewPager clamps negative items to 0, so the first page is shown.
     */
    private void scrollToTagId(String selectedId) {
        int position = -1;
        try {
            for (int i = 0; i < questions.size();
                 i++) {
                QuizQuestion quizQuestion =
                        questions.get(i);
                if (quizQuestion.getTagID().equalsIgnoreCase
                        (selectedId)) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem
                    (position);
        } catch (Exception e) {
            Logger.error(logTag, e);
        }

    }

    /**
     * Updates the page chrome for a one-based question number: the counter text, the previous
     * button's visibility and enabled state, and the next button's label. With 5 questions, number
     * 1 hides Previous, and number 5 switches Next to Submit, or hides it for an archived record.
     */
    private void updatePageInfo(int questionNo) {
        try {
            questionCounterView.setText(getResources()
                    .getString(R.string.question_no) + " " + (questionNo));

            // With dots in use the text counter stays hidden, so it is only updated when dots are
            // off.
            if (!useIndicator) {
                pageCounterView.setText((questionNo) + " / " + questions.size());
            }

            if (questionNo == 1) {
                previousButton.setVisibility(View.INVISIBLE);

            } else {
                previousButton.setVisibility(View.VISIBLE);
            }

            if (questionNo == questions.size()) {
                nextButton.setText(getResources().getString(
                        R.string.submit));

                if (universal != null
                        && universal.getIsArchived()) {
                    nextButton.setVisibility(View.GONE);
                }
            } else {
                nextButton.setText(getResources()
                        .getString(R.string.next_quiz));
                nextButton.setVisibility(View.VISIBLE);
            }


            if (questionNo == 1) {
                previousButton.setEnabled(false);
            } else {
                previousButton.setEnabled(true);
            }

            // Repeats the single-question case so that the last-page rules above cannot leave
            // Previous showing.
            if (questions.size() == 1) {
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setText(getResources().getString(
                        R.string.submit));

                if (universal != null
                        && universal.getIsArchived()) {
                    nextButton.setVisibility(View.GONE);
                }
            }

            // Closes the soft keyboard left open by a text answer on the previous page.
            ActivityNavigator.hideKeyboard(viewPager);
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * super runs first and closes the activity. The extra steps then open the home screen when
     * launched from a notification, and stop the timer thread.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            if (fromNotification) {
                Intent intent = AppUtils.getHomeIntent(AssessmentQuizActivity.this,
                        category, moduleId, universal.getGroupType(),
                        universal.getGroupID(), universal.getTagID());
                startActivity(intent);
            }
            timerThread.interrupt();
            timerThread = null;
            finish();
            ActivityNavigator.applyExitTransition(AssessmentQuizActivity.this);
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * The steps run in a fixed order. Extras are read first, because loadQuizData needs the id,
     * category and universal; views are bound before loadQuizData, because populateUi writes into
     * them. startTime is set after loading, so the submitted duration starts from here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_assessment_quiz);
            initBaseViews();

            readIntentExtras();
            initToolbar();
            bindViews();
            setupViews();
            loadQuizData();

            clearAppCache();
            CacheManager.getInstance().clear();
            // Start of the wall-clock duration later sent as endTime - startTime.
            startTime = Calendar.getInstance().getTimeInMillis();

            // Reports the notification open only when the screen came from a notification.
            if (MixPanel.getInstance() != null && fromNotification) {
                MixPanel.getInstance().actionPerformed(
                        "Push Notification Clicked",
                        null,
                        null,
                        null,
                        "",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        universal.getTitle(),
                        AppUtils.getModuleCode(universal.getModuleID()),
                        null
                );
            }

        } catch (Exception e) {
            Logger.error(logTag, e);

        }
    }

    /**
     * Dismisses any progress dialog from AppUtils, then pauses and interrupts the timer, so the
     * counting thread does not call handleTimeOut after the activity is gone.
     */
    @Override
    public void onDestroy() {

        AppUtils.dismissProgressDialog();

        super.onDestroy();
        paused = true;
        if (timerThread != null) {
            timerThread.interrupt();
        }
    }

    /**
     * The inflated menu includes the like item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assessment_quiz, menu);
        return true;
    }

    /**
     * Home works like the toolbar back button; the like item toggles the like state unless the
     * record is archived.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ActivityNavigator.applyExitTransition(AssessmentQuizActivity.this);

                try {
                    if (fromNotification) {
                        Intent intent = AppUtils.getHomeIntent(AssessmentQuizActivity.this,
                                category, moduleId, universal.getGroupType(),
                                universal.getGroupID(), universal.getTagID());
                        startActivity(intent);
                    } else {
                        ActivityNavigator.applyExitTransition(AssessmentQuizActivity.this);
                    }
                    timerThread.interrupt();
                    timerThread = null;
                    finish();
                    ActivityNavigator.applyExitTransition(AssessmentQuizActivity.this);
                } catch (Exception e) {
                    Logger.error(logTag, e);
                }

                return true;
            case R.id.menu_like:

                if (universal != null
                        && !universal.getIsArchived()) {
                    toggleLike();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Lets the timer loop count again; paused is otherwise set only in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            paused = false;
        } catch (Exception e) {
            Logger.error(logTag, e);
        }

    }

    /**
     * Flips the like state, adjusts the like count, and writes both to the content provider table
     * for the category. The QuestionBank row is keyed by the first question's broadcast id, and
     * every other category by quizId. A like is reported with markBroadcastRead and an unlike with
     * updateUniversalReport; the menu is then refreshed.
     */
    private void toggleLike() {
        try {
            if (!liked) {
                // likeCount is parsed each time, so a missing or non-numeric count throws and
                // leaves the like state unchanged.
                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);

                if (category.equalsIgnoreCase("training")) {
                    ContentValues values = new ContentValues();
                    values.put("_training_is_like",
                            "true");

                    values.put("_training_seen_no",
                            likeCount);
                    getContentResolver()
                            .update(TrainingContract.CONTENT_URI,
                                    values,
                                    "_training_id=?", new String[]{quizId});
                } else if (category.equalsIgnoreCase("mobcast")) {
                    ContentValues values = new ContentValues();

                    values.put("_mobcast_is_like",
                            "true");

                    values.put("_mobcast_seen_no",
                            likeCount);
                    getContentResolver()
                            .update(MobcastContract.CONTENT_URI,
                                    values,
                                    "_mobcast_id=?", new String[]{quizId});
                } else if (category.equalsIgnoreCase("quiz_module")) {
                    ContentValues values = new ContentValues();

                    values.put("_quiz_is_like",
                            "true");

                    values.put("_quiz_seen_no",
                            likeCount);
                    getContentResolver()
                            .update(QuizContract.CONTENT_URI,
                                    values,
                                    "_quiz_id=?", new String[]{quizId});
                } else if (category
                        .equalsIgnoreCase("QuestionBank")) {
                    ContentValues values = new ContentValues();

                    values.put("_assessment_is_like",
                            "true");

                    values.put("_assessment_seen_no",
                            likeCount);
                    getContentResolver()
                            .update(AssessmentContract.CONTENT_URI,
                                    values,
                                    "_assessment_id=?", new String[]{questions.get(0).getBroadcastID()});
                }

                liked = true;

                BroadcastStats.markBroadcastRead(quizId,
                        moduleId,
                        category,
                        Actions.getInstance().getLike(),
                        "");

            } else if (liked) {


                // Unliking never goes below zero: a count of "0" stays 0 and "4" becomes 3.
                likeCount = String.valueOf(Integer.parseInt(likeCount) - 1 < 0 ? 0
                        : Integer.parseInt(likeCount) - 1);

                if (category.equalsIgnoreCase("training")) {
                    ContentValues values = new ContentValues();
                    values.put("_training_is_like",
                            "false");

                    values.put("_training_seen_no",
                            likeCount);
                    getContentResolver()
                            .update(TrainingContract.CONTENT_URI,
                                    values,
                                    "_training_id=?", new String[]{quizId});
                } else if (category.equalsIgnoreCase("mobcast")) {
                    ContentValues values = new ContentValues();

                    values.put("_mobcast_is_like",
                            "false");

                    values.put("_mobcast_seen_no",
                            likeCount);
                    getContentResolver()
                            .update(MobcastContract.CONTENT_URI,
                                    values,
                                    "_mobcast_id=?", new String[]{quizId});
                } else if (category.equalsIgnoreCase("quiz_module")) {
                    ContentValues values = new ContentValues();

                    values.put("_quiz_is_like",
                            "false");

                    values.put("_quiz_seen_no",
                            likeCount);
                    getContentResolver()
                            .update(QuizContract.CONTENT_URI,
                                    values,
                                    "_quiz_id=?", new String[]{quizId});
                } else if (category
                        .equalsIgnoreCase("QuestionBank")) {
                    ContentValues values = new ContentValues();

                    values.put("_assessment_is_like",
                            "false");

                    values.put("_assessment_seen_no",
                            likeCount);
                    getContentResolver()
                            .update(AssessmentContract.CONTENT_URI,
                                    values,
                                    "_assessment_id=?", new String[]{questions.get(0).getBroadcastID()});
                }

                liked = false;

                BroadcastStats.updateUniversalReport(quizId,
                        moduleId,
                        category,
                        Actions.getInstance().getLike(),
                        "");
            }

            // Redraws the menu so that the like item reflects the new state.
            refreshMenu();

        } catch (Exception e1) {
            Logger.error(logTag, e1);
        }
    }

    /**
     * Submits the quiz answers in the background and opens the score screen.
     */
    public class SubmitQuizTask extends
            AsyncTask<Void, Void, Void> {

        /**
         * The question list passed in at construction; the offline fallback in onPostExecute uses
         * the activity's own list.
         */
        private ArrayList<QuizQuestion> questions;
        private String response;
        private boolean valid = false;
        private ProgressDialog progressDialog;
        private boolean silent = false;

        /**
         * Sets the activity's submitting flag on the calling thread before execute, so a second
         * tap during the request sees it and gets the wait message.
         */
        public SubmitQuizTask(ArrayList<QuizQuestion> questions, boolean timeOut) {
            this.questions = questions;
            // A timeout submit is silent: no progress dialog, because the time-up dialog is
            // already showing.
            silent = timeOut;
            submitting = true;
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Runs requestSubmission off the UI thread; valid records whether the server
                // accepted the answers.
                response = requestSubmission(questions);

                valid = AppUtils.isSuccessResponse(response);

            } catch (Exception e) {
                Logger.error(logTag, e);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);

            try {
                // Cleared before showScoreScreen, so the flag is reset whichever branch runs.
                submitting = false;

                if (valid) {
                    showScoreScreen(response, false, silent);
                } else {
                    // A failed or rejected request falls back to the offline queue, and the score
                    // screen still opens, with noInternet set to true.
                    boolean stored = submitToServer(AssessmentQuizActivity.this.questions);

                    if (stored) {
                        showScoreScreen(null, true, silent);
                        submitting = false;
                    }
                }

                // After the activity is destroyed nothing more is done with its dialogs.
                if (isDestroyed()) {
                    return;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            } catch (Exception e) {
                Logger.error(logTag, e);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!silent) {
                AppUtils.showProgressDialog(AssessmentQuizActivity.this,
                        "Submitting...");
            }
        }
    }
}
