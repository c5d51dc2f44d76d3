/*
 * Runs one quiz: it takes the quiz item from the launching intent, keeps its non-Feedback
 * questions, shows one question per ViewPager page and stores each answer on its QuizQuestion
 * through setAnswer. When a time limit is set, a background thread counts elapsedSeconds up once a
 * second and posts the remaining time to the UI thread; reaching the limit triggers a silent
 * submit. Submitting scores the answers locally with computeScore, then sends them through
 * QuizSubmitTask when online or queues them when offline, and both paths end in QuizScoreActivity.
 * onCreate fixes the call order: readIntentExtras fills intent, quizId, category and mQuizInfo
 * before loadQuizFromIntent reads them, and findViews must bind the view fields before they are
 * used. The questions list, elapsedSeconds, isSubmitting and lastSubmitTime are shared between the
 * pager, the timer thread, the submit task and the static helpers at the end of the class.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.CompletionListener;
import com.application.beans.Course;
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.QuizScorePagerInfo;
import com.application.beans.Universal;
import com.application.ui.view.CirclePageIndicator;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AlertDialog2;
import unnamed.AdsHelper;
import unnamed.ApiClient;
import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.AssessmentContract;
import unnamed.AttemptsContract;
import unnamed.BaseActivity;
import unnamed.BroadcastManager;
import unnamed.BroadcastStats;
import unnamed.CacheManager;
import unnamed.DialogStyles;
import unnamed.JsonBuilder;
import android.app.ProgressDialog;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import unnamed.MobcastContract;
import unnamed.NotificationFragment;
import unnamed.QuestionContract;
import unnamed.QuestionPagerAdapter;
import unnamed.QuizContract;
import unnamed.QuizModuleContract;
import unnamed.TrainingContract;
import unnamed.TrainingQuizContract;
import com.google.gson.JsonObject;

public class QuizActivity extends BaseActivity {
    public static final String TAG = QuizActivity.class.getSimpleName();
    public String quizId;
    public String category;
    public  String moduleId;
    public String viewCount;
    public String description;
    public boolean isRead;
    public boolean isLiked = false;
    public String likeCount;
    /**
     * Rebuilt on every computeScore call with one entry per question scored as wrong. It stays
     * null until computeScore runs, and openResultsScreen sends its size and contents to the
     * results screen.
     */
    public ArrayList<QuizScorePagerInfo> quizInCorrect;
    public Intent intent;
    public String quizType;
    /**
     * The quiz's questions without the Feedback ones, in the stored order. Each element also
     * carries the user's current answer id and text, written by setAnswer and read by
     * getUnansweredQuestions, computeScore and the payload builders.
     */
    public ArrayList<QuizQuestion> questions = new ArrayList<>();
    public QuestionPagerAdapter pagerAdapter;
    /**
     * score and totalPoints are set only by computeScore, as sums of each question's points.
     * buildResponse refuses to send when score is greater than totalPoints.
     */
    public int score = 0;
    public int timeTaken = 0;
    public int totalPoints = 0;
    /**
     * Both are parsed from mQuizInfo in loadQuestions. An attemptLimit of 0 counts as no limit in
     * the timeout check and in the clamp inside recordAttempt.
     */
    public int attemptCount = 0;
    public int attemptLimit = 0;
    /**
     * True when there are fewer than 7 questions. setupPager then shows the dot indicator;
     * otherwise it shows a "page / total" text.
     */
    public boolean hasFewQuestions = false;
    public CirclePageIndicator pageIndicator;
    public AppCompatTextView descriptionText;
    /**
     * mHandler is created in startTimer on the thread that calls it, so the updater it posts runs
     * on that thread. timerThread stays null when timeLimit is 0, because startTimer is never
     * called in that case.
     */
    public Handler mHandler;
    public boolean isTimerRunning;
    public boolean isSubmitting = false;
    public Thread timerThread;
    /**
     * Seconds counted by the timer thread. They are saved by saveTimeUsed and copied into
     * timeTaken when answers are submitted.
     */
    public int elapsedSeconds = 0;
    public int timeLimit = 0;
    public long currentTime;
    /**
     * Time of the last submit that was let through, in epoch milliseconds. submitQuizInstance
     * ignores any call that comes less than 2000 ms after it.
     */
    public long lastSubmitTime;
    public boolean isFromNotification = false;
    /**
     * Starts as an empty Universal. It is replaced by the intent parcel in readIntentExtras, or by
     * a stored or fetched item in loadQuestions.
     */
    public Universal mQuizInfo = new Universal();
    public ViewPager viewPager;

    /**
     * Index passed in for training and QuestionBank and handed on unchanged to the results screen.
     * It stays -1 when the extra is missing.
     */
    public int position = -1;
    public ArrayList<Course> courseList;

    public ViewPager.OnPageChangeListener pageChangeListener;
    public int themeStyle = 0;
    /**
     * markAsRead sends its read and attempt stats only when this is non-null.
     */
    public String sessionId = null;
    /**
     * Epoch milliseconds. The payloads send submitTime - startTime as the time between the end of
     * onCreate and the last submit that got through.
     */
    public long startTime = 0;
    public long submitTime = 0;
    public Toolbar toolbar;
    public AppCompatTextView toolbarTitle;
    public ImageView backButton;
    public FrameLayout rootLayout;
    public AppCompatTextView questionNumberText;
    public AppCompatTextView pageCountText;
    public LinearLayout navigationLayout;
    public FrameLayout timerContainer;
    public AppCompatTextView timerText;
    public AppCompatButton nextButton;
    public AppCompatButton previousButton;
    public LinearLayout bottomBar;

    /**
     * Reads the theme colour from preferences and applies it to the toolbar and to the timer,
     * navigation and bottom bars. It runs after findViews and initToolbar so that these view
     * fields are set, and any failure is only logged.
     */
    public final void applyTheme() {
        try
        {
            themeStyle = ApplicationLoader.getInstance().getPreferences().getThemeColor();

            AdsHelper.getInstance(this).applyToolbarTheme(this,this,toolbar);
            AdsHelper.getInstance(this);
            AdsHelper.applyThemeColor(themeStyle,timerContainer);
            AdsHelper.getInstance(this);

            AdsHelper.applyThemeColor(themeStyle,navigationLayout);
            AdsHelper.getInstance(this);
            AdsHelper.applyThemeColor(themeStyle,bottomBar);

        }
        catch (Exception e)
        {
            Logger.error(TAG,e);
        }
    }

    /**
     * Cleared in onResume and set in onDestroy. While it is true, the timer loop exits at its next
     * check.
     */
    public boolean isPaused = false;

    /**
     * Resets score, totalPoints and quizInCorrect, then adds up each question's points. An
     * answered radio question scores when its id string equals the correct ids, ignoring case. A
     * checkbox question follows the rule below, and any other answered type scores in full. An
     * unanswered free-entry question also scores, while other unanswered types count as wrong.
     * Example: with 2, 3 and 5 points, a correct radio, a checkbox answered "12" against "12,15"
     * and a blank textarea give score 7, totalPoints 10, and one quizInCorrect entry numbered "2".
     * A points value that is not a number throws; the catch then leaves the sums partial.
     */
    public final void computeScore() {
        try {
            score=0;
            totalPoints=0;
            quizInCorrect = new ArrayList<>();
            //calculate total points and score
            for (int m = 0; m < questions.size(); m++) {
               final QuizQuestion singleQuestion = questions.get(m);
                QuizScorePagerInfo quizInCorrectObj = new QuizScorePagerInfo();
                quizInCorrectObj.setmQuestionTitle(singleQuestion.getTitle());
                quizInCorrectObj.setmCorrectAnswer(singleQuestion.getCorrectAnswers());
                quizInCorrectObj.setmCorrectAnswerPosition(singleQuestion.getCorrectAnswerPosition());


                // check score
                String userAnswer = singleQuestion.getUserAnswerId();
                int points = Integer.parseInt(singleQuestion.getPoints());
                String qType = singleQuestion.getElement();
                String qId = singleQuestion.getQuestionID();
                String answers = singleQuestion.getAnswers();
                totalPoints = totalPoints + points;

                // A question counts as answered only when the user's answer id and the question's
                // answers string are both non-empty.
                if (!TextUtils.isEmpty(userAnswer) && !TextUtils.isEmpty(answers)) {
                        String correctAnswers = singleQuestion.getCorrectAnswerIds();
                        String[] scoreAnswers;
                        if (qType.equalsIgnoreCase("radio")) {
                            if (userAnswer.equalsIgnoreCase(correctAnswers)) {
                                score = score + points;
                            } else {
                            // The question number is 1-based (m + 1). Setting it is what marks the
                            // entry as incorrect for the check at the end of the loop.
                            quizInCorrectObj.setmQuestionNo(String.valueOf(m+1));
                            quizInCorrectObj.setmQuestionId(qId);

                            }
                        } else if (qType.equalsIgnoreCase("checkbox")) {
                            // Maps each correct id to whether the user's answer includes it. The
                            // question scores only if no value is false.
                            HashMap<String, Boolean> availableAnswers = new HashMap<>();

                            // Checkbox answers score only when the user's id string has the same
                            // length as the correct one and contains every correct id as a
                            // whole id. Example: correct "12,15" and user "15,12" are both 5
                            // characters and contain both ids, so they earn full points. A user
                            // answer of "12" against "12,15" is marked incorrect before any id is
                            // checked.
                            if (userAnswer.length() == correctAnswers.length()) {
                                if (correctAnswers.contains(",")) {
                                    scoreAnswers = correctAnswers.split(",");
                                } else {

                                    scoreAnswers = new String[1];

                                    scoreAnswers[0] = correctAnswers;
                                }
                                Boolean isAvailable;

                                for (int k = 0; k < scoreAnswers.length; k++) {
                                    // Splits the user's answer on commas and compares whole ids.
                                    // For example, a chosen id "1" does not match a correct id
                                    // "12".
                                    if (Arrays.asList(userAnswer.split(",")).contains(scoreAnswers[k])) {
                                        isAvailable = true;
                                        availableAnswers.put(scoreAnswers[k], isAvailable);
                                    } else {
                                        isAvailable = false;
                                        availableAnswers.put(scoreAnswers[k], isAvailable);
                                    }
                                }

                                if (!availableAnswers.containsValue(false)) {
                                    score = score + points;
                                }else {
                                    quizInCorrectObj.setmQuestionNo(String.valueOf(m + 1));
                                    quizInCorrectObj.setmQuestionId(qId);
                                }
                            }else{
                                quizInCorrectObj.setmQuestionNo(String.valueOf(m+1));
                                quizInCorrectObj.setmQuestionId(qId);
                            }
                        } else {
                            // Answered questions of other types, such as stars or scale, get full
                            // points no matter which value was picked.
                            score = score + points;
                        }
                } else {
                    // Free-entry questions left blank still earn their points. Any other blank
                    // type is recorded as incorrect.
                    if (qType.equalsIgnoreCase("textarea") ||
                            qType.equalsIgnoreCase("input:numeric") ||
                            qType.equalsIgnoreCase("input:alphanumeric") ||
                            qType.equalsIgnoreCase("input:text") ||
                            qType.equalsIgnoreCase("input:email") ||
                            qType.equalsIgnoreCase("input:date") ||
                            qType.equalsIgnoreCase("input:time")) {

                        score = score + points;
                    }else{
                        quizInCorrectObj.setmQuestionNo(String.valueOf(m+1));
                        quizInCorrectObj.setmQuestionId(qId);
                    }
                }

                // Only entries given a question number above are kept. Correct answers leave it
                // empty, so they never reach the list.
                if(!TextUtils.isEmpty(quizInCorrectObj.getmQuestionNo())){

                    quizInCorrect.add(quizInCorrectObj);
                }
            }

        }
        catch (Exception e)
        {Logger.error(TAG,e);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first. The steps below then choose where
        // the user lands next.
        super.onBackPressed();

        try {

            // When opened from a notification, the module screen is started from category,
            // moduleId and the item's group and tag ids, so going back leads into that module.
            if (isFromNotification) {
                Intent intent=AppUtils.getModuleIntent(QuizActivity.this,category,moduleId,mQuizInfo.getGroupType(),mQuizInfo.getGroupID(),mQuizInfo.getTagID());
                startActivity(intent);
            } else {
                ActivityNavigator.animateExit(QuizActivity.this);
            }
            // Interrupting wakes the timer thread from its one-second sleep. Its catch then breaks
            // the loop, so the countdown stops before the activity goes away.
            timerThread.interrupt();
            timerThread=null;
            finish();
            ActivityNavigator.animateExit(QuizActivity.this);

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Reads the quiz id, category, module id and notification flag from the launching intent. Any
     * exception or a missing universal object finishes the activity, but onCreate still runs its
     * later steps.
     */
    public final void readIntentExtras() {
        intent = getIntent();
        try {
            if (intent != null) {
                if (intent.hasExtra("id")) {
                    quizId = intent.getStringExtra("id");
                }
                if (intent.hasExtra("category")) {
                    // Appending "" turns a null string extra into the text "null", so later
                    // equalsIgnoreCase calls on category never see null from this line.
                    category = intent.getStringExtra("category") + "";
                }
                if(intent.hasExtra("moduleId")){
                    moduleId=intent.getStringExtra("moduleId");
                }
                isFromNotification = intent.getBooleanExtra("isFromNotification",false);

                // Without the universal object there is nothing to load, so the activity finishes.
                // onCreate still runs its remaining steps afterwards.
                // Opened from Splash with ids only: the stored item stands in for the parcel.
                Universal stored = intent.hasExtra("universal_object") ? null : NotificationFragment.findContent(moduleId, quizId);
                if (stored != null) intent.putExtra("universal_object", stored);
                if (intent.hasExtra("universal_object")) {

                    // Replaces the empty default, so the time limit, attempt data and questions
                    // now come from the parcel.
                    mQuizInfo = intent.getParcelableExtra("universal_object");


                } else {
                    finish();
                    ActivityNavigator.animateExit(QuizActivity.this);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            finish();
            ActivityNavigator.animateExit(QuizActivity.this);
        }
    }


    /**
     * Needs readIntentExtras to have run first, because it reads the intent field. quizType is set
     * only for training, QuestionBank and quiz_module; other categories leave it null. courseList
     * and position, read for training and QuestionBank, are only passed on to the results screen.
     */
    public final void loadQuizFromIntent() {
        // A missing quiz id or category leaves nothing to load, so the activity finishes.
        if (!TextUtils.isEmpty(quizId) && !TextUtils.isEmpty(category)) {
            if (category.equalsIgnoreCase("training")) {
                quizType = "quiz";
                courseList = intent.getParcelableArrayListExtra("course");
                position = intent.getIntExtra("position", -1);

            } else if (category.equalsIgnoreCase("QuestionBank")) {
                quizType = "questionbank";
                courseList = intent.getParcelableArrayListExtra("course");
                position = intent.getIntExtra("position", -1);

            } else if (category.equalsIgnoreCase("quiz_module")) {
                quizType = "quiz";
            }
            // false makes loadQuestions fall back to the stored attempts table first if the
            // question count does not match.
            loadQuestions(false);
        } else {
            finish();
            ActivityNavigator.animateExit(QuizActivity.this);
        }
    }

    public final void initToolbar() {
        try {
            // The title is fixed to "Quiz" whatever the category, and backButton is wired in
            // setupListeners.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTitle = (AppCompatTextView) findViewById(R.id.help_toolbar_title);
            toolbarTitle.setText("Quiz");
            backButton = (ImageView) findViewById(R.id.imgBack);
            setToolbar(toolbar);
        }
        catch (Exception e) {Logger.error(TAG,e);}
    }
    /**
     * Binds every view field used later. It must run before initViews, loadQuizFromIntent and
     * applyTheme, which read these fields.
     */
    public final void findViews() {
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        questionNumberText = (AppCompatTextView) findViewById(R.id.question_number);
        pageCountText = (AppCompatTextView) findViewById(R.id.total_page_number);
        descriptionText = (AppCompatTextView) findViewById(R.id.description);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        navigationLayout = (LinearLayout) findViewById(R.id.quiz_navigation_layout);
        timerContainer = (FrameLayout) findViewById(R.id.quiz_timer_container);
        timerText = (AppCompatTextView) findViewById(R.id.quiz_timer_text);
        nextButton = (AppCompatButton) findViewById(R.id.nextButton);
        previousButton = (AppCompatButton) findViewById(R.id.previousButton);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
    }
    /**
     * Writes elapsedSeconds as text into the stored row for quizId and quizType. It updates only
     * when a query first finds that row, and does nothing for other categories. It is called from
     * onPause and when time runs out.
     */
    public final void saveTimeUsed(){
        try {
            Cursor cursor;
            ContentValues contentValues=new ContentValues();
            if(category.equalsIgnoreCase("training")||category.equalsIgnoreCase("QuestionBank"))
            {
                // quizType is set for training and QuestionBank in loadQuizFromIntent, so both
                // selection arguments are filled here.
                cursor = getContentResolver().query(TrainingQuizContract.CONTENT_URI,null, "_training_quiz_id=? AND _training_type=?",new String[]{quizId,quizType },null);
                if(cursor!=null&&cursor.getCount()>0){
                    cursor.moveToFirst();

                    contentValues.put("_training_quiz_time_used",String.valueOf(elapsedSeconds));
                    Logger.debug(TAG,"saveTimeUsedInQuiz "+elapsedSeconds);

                    getContentResolver().update(TrainingQuizContract.CONTENT_URI, contentValues, "_training_quiz_id=? AND _training_type=?", new String[]{quizId, quizType});
                }
                if(cursor!=null)
                {
                    cursor.close();
                }
            }
            else if(category.equalsIgnoreCase("quiz_module"))
            {
                cursor = getContentResolver().query(QuizModuleContract.CONTENT_URI,null, "_quiz_id=? AND _quiz_type=?",new String[]{quizId,quizType },null);
                if(cursor!=null&&cursor.getCount()>0){
                    cursor.moveToFirst();

                    contentValues.put("_quiz_question_time_used",String.valueOf(elapsedSeconds));
                    Logger.debug(TAG,"saveTimeUsedInQuiz "+elapsedSeconds);

                    getContentResolver().update(QuizModuleContract.CONTENT_URI, contentValues, "_quiz_id=? AND _quiz_type=?", new String[]{quizId, quizType});
                }

                if(cursor!=null)
                {
                    cursor.close();
                }
            }


        } catch (Exception e) {
            Logger.error(TAG,e);
        }
    }
    /**
     * Called once loadQuestions has a complete question list. It fills the description, builds the
     * pager and starts the countdown only when the quiz has a time limit.
     */
    public final void populateQuiz() {
        try {
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
            }
            setupPager();
            // A timeLimit of 0 means the quiz is untimed. No thread is started and the timer text
            // keeps its layout value.
            if (timeLimit != 0) {
                startTimer();
            }
            refreshMenu();
            enableScrolling();
        } catch (Exception e) {
            Logger.error(TAG,e);
        }
    }

    public final void applyFonts() {
        try {
            applyFont(nextButton);
            applyFont(previousButton);
            applyFont(questionNumberText);
        } catch (Exception e) { Logger.error(TAG,e);}
    }

    /**
     * Wires Next, Previous and the toolbar back image. Next reads its own label to decide between
     * moving forward and submitting.
     */
    public final void setupListeners() {
        try {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The label is set to next or submit by setupPager and updatePageUi. Only
                        // those two strings trigger an action, compared ignoring case.
                        if (getNextButton(QuizActivity.this).getText().toString().equalsIgnoreCase(getResources().getString(R.string.next))) {
                            goToPage(getViewPager(QuizActivity.this).getCurrentItem() + 1);
                        }
                            else if (getNextButton(QuizActivity.this).getText().toString().equalsIgnoreCase(getResources().getString(R.string.submit)))
                        {

                            // false makes this a normal submit: unanswered required questions stop
                            // it and move the pager to the first one.
                            submitQuiz(QuizActivity.this, false);
                        }
                    } catch (Exception e) {
                        // Clears the flag so that a failure thrown while submitting does not block
                        // the next attempt.
                        isSubmitting=false;
                        Logger.error(TAG,e);
                    }
                }
            });
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updatePageUi hides and disables Previous on the first page, so this button
                    // does not ask for an item below 0.
                    goToPage(getViewPager(QuizActivity.this).getCurrentItem()-1);
                }
            });
            // Finishes first, then repeats the exit steps of onBackPressed: return to the module
            // when opened from a notification, and interrupt the timer.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();

                    ActivityNavigator.animateExit(QuizActivity.this);
                    try {

                        if (isFromNotification) {
                            Intent intent=AppUtils.getModuleIntent(QuizActivity.this,getCategory(QuizActivity.this),getModuleId(QuizActivity.this),getQuizData(QuizActivity.this).getGroupType(),getQuizData(QuizActivity.this).getGroupID(),getQuizData(QuizActivity.this).getTagID());
                            startActivity(intent);
                        } else {
                            ActivityNavigator.animateExit(QuizActivity.this);
                        }
                        timerThread.interrupt();
                        timerThread=null;
                        finish();
                        ActivityNavigator.animateExit(QuizActivity.this);

                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
        } catch (Exception e) {

            Logger.error(TAG,e);
        }

    }

    /**
     * Marks the item read and raises its stored view count by one for training or QuestionBank.
     * Other categories are left unchanged. Example: a viewCount of "4" stores 5, while a null or
     * non-numeric viewCount counts as 0 and stores 1.
     */
    public final void markAsRead() {
        try{
            int viewCountInt = 0;
            try {
                viewCountInt = Integer.parseInt(viewCount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ContentValues contentValues = new ContentValues();

            if(category.equalsIgnoreCase("training")){
                contentValues.put("_training_is_read", String.valueOf(true));
                contentValues.put("_training_view_count", viewCountInt + 1);
                getContentResolver().update(TrainingContract.CONTENT_URI, contentValues, "_training_id=?", new String[]{quizId});

                if (sessionId != null){
                    BroadcastStats.markBroadcastRead(sessionId,moduleId,
                            "training", Actions.getInstance().getRead(), "");
                    BroadcastStats.markBroadcastRead(sessionId,moduleId,
                            "training", Actions.getInstance().getAttempt(), "");
                }
            }
            else if (category.equalsIgnoreCase("QuestionBank")){
                contentValues.put("_assessment_is_read", String.valueOf(true));
                contentValues.put("_assessment_view_count", viewCountInt + 1);
                // QuestionBank rows are keyed by the first question's broadcast id, so an empty
                // question list throws here and the outer catch logs it.
                getContentResolver().update(AssessmentContract.CONTENT_URI, contentValues, "_assessment_id=?", new String[]{questions.get(0).getBroadcastID()});

                if (sessionId != null){
                    BroadcastStats.markBroadcastRead(sessionId,moduleId,
                            "QuestionBank", Actions.getInstance().getRead(), "");
                    BroadcastStats.markBroadcastRead(sessionId,moduleId,
                            "QuestionBank", Actions.getInstance().getAttempt(), "");
                }
            }
        }catch (Exception e){
            Logger.error(TAG,e);

        }
    }

    /**
     * Starts the countdown thread. Each tick posts a display update, adds one second and sleeps
     * for a second. When elapsedSeconds reaches timeLimit, the thread posts the timeout alert to
     * the main thread and the loop ends. Example: a timeLimit of 60 gives 60 ticks, then the
     * alert.
     */
    public final void startTimer() {
        try {
            mHandler = new Handler();
            final Runnable updater = new Runnable() {
                @Override
                public void run() {
                    updateTimerText();
                }
            };

            final Runnable timeOut = new Runnable() {
                @Override
                public void run() {
                    try {
                        isTimerRunning = true;
                        while (elapsedSeconds < timeLimit) {
                            {
                                // A paused flag ends the loop rather than waiting. isTimerRunning
                                // then goes back to false.
                                if (!isPaused) {
                                    mHandler.post(updater);
                                    elapsedSeconds++;
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                    if (elapsedSeconds == timeLimit) {
                                        ActivityNavigator.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.debug(TAG, String.valueOf(elapsedSeconds)+String.valueOf(timeLimit));

                                                // The alert, and the silent submit inside it,
                                                // happens only when an attempt is still allowed.
                                                // Example: attemptLimit 3 with attemptCount 3 skips
                                                // it, while attemptLimit 0 always shows it.
                                                if (attemptLimit == 0 || (attemptCount) < attemptLimit) {
                                                    showTimeOutDialog(QuizActivity.this);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        isTimerRunning = false;
                    } catch (Exception e) {

                        Logger.error(TAG,e);
                    }
                }
            };
            timerThread = new Thread(timeOut);
            timerThread.start();
        } catch (Exception e) {Logger.error(TAG,e);}
    }

    public final void updateTimerText() {
        try {
            // Limits over an hour use the long format. Example: a timeLimit of 5400 shows the long
            // format, while exactly 3600 still uses the short one. The value shown is the time
            // remaining, timeLimit - elapsedSeconds (formatDuration takes it in milliseconds).
            if (timeLimit > 3600) {
                timerText.setText(AppUtils.formatLongDuration(timeLimit - elapsedSeconds));
            } else {
                timerText.setText(AppUtils.formatDuration((timeLimit - elapsedSeconds) * 1000));
            }
        } catch (Exception e) { Logger.error(TAG,e);}
    }

    /**
     * Builds the pager only when there is at least one question. With an empty list the pager
     * stays empty and the buttons keep their layout state.
     */
    public final void setupPager() {
        try {
            if (questions != null && questions.size() > 0) {

                if(questions.size()<7){
                    hasFewQuestions=true;
                }
                pagerAdapter = new QuestionPagerAdapter(getPagerFragmentManager(),category, quizType, questions);
                // The listener must exist before either branch below attaches it.
                createPageListener();
                viewPager.setAdapter(pagerAdapter);
                if(hasFewQuestions)
                {
                    // With few questions the dot indicator is bound to the pager and takes the
                    // listener. Otherwise the listener goes on the pager and the "1 / n" text
                    // replaces the dots.
                    pageIndicator.setViewPager(viewPager);

                    pageIndicator.setOnPageChangeListener(pageChangeListener);

                }else{
                    pageCountText.setVisibility(View.VISIBLE);
                    pageIndicator.setVisibility(View.GONE);
                    viewPager.setOnPageChangeListener(pageChangeListener);
                    pageCountText.setText("1"+" / "+questions.size());
                }


                // onPageSelected does not fire for the first page at start, so a one-question quiz
                // needs its submit label set here. For an archived item the button is hidden.
                if (questions.size() == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(getResources().getString(R.string.submit));
                    if (mQuizInfo != null && mQuizInfo.getIsArchived()) {
                        nextButton.setVisibility(View.GONE);
                    }
                }
                previousButton.setVisibility(View.INVISIBLE);

            }
        } catch (Exception e) { Logger.error(TAG,e);}
    }
    public final void enableScrolling() {
        try {
            descriptionText.setMovementMethod(new ScrollingMovementMethod());
        } catch (Exception e) { Logger.error(TAG,e);}
    }

    public final void initViews() {
        applyFonts();
        setupListeners();
    }



    /**
     * Converts ViewPager's 0-based position to the 1-based page number that updatePageUi expects.
     */
    public final void createPageListener() {
        try {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    updatePageUi(QuizActivity.this, position+1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
        } catch (Exception e) { Logger.error(TAG,e);}
    }
    /**
     * Runs on the main thread when the countdown ends. It saves the time used and, unless the item
     * is archived, records a timeout stat for attempt attemptCount + 1 and submits silently.
     * Example: attemptCount 1 is reported as "2". It then shows a dialog whose button closes the
     * quiz.
     */
    public final void showTimeOutAlert() {
        try {
            saveTimeUsed();
            try{
                if(mQuizInfo!=null&&!mQuizInfo.getIsArchived()) {
                    BroadcastStats.markBroadcastRead(quizId,moduleId,
                            category, Actions.getInstance().getTimeOut(),String.valueOf((attemptCount + 1)));
                    // A silent submit skips the unanswered check, so whatever has been answered is
                    // scored and sent, or queued when offline.
                    submitQuizInstance(true);

                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().actionPerformed("Time Out",
                                null,null,null,null,null,
                                null,null,mQuizInfo.getTitle() +" - "+ String.valueOf((attemptCount + 1)),
                                String.valueOf(attemptLimit),mQuizInfo.getTitle() +" - "+ 0,null,mQuizInfo.getTitle(),
                                AppUtils.getModuleName(moduleId),null);
                    }

                }

            }
            catch (Exception e)
            {
                Logger.error(TAG,e);
            }
            final AlertDialog2.Builder builder = new AlertDialog2.Builder(this);

            builder.title(getResources().getString(R.string.alert));
            builder.titleTypeface(AppUtils.getDialogTypeface());
            builder.content(getResources().getString(R.string.time_is_over));
            builder.contentTypeface(AppUtils.getDialogTypeface());
            // Not cancelable, so the dialog closes only through its button, which also finishes
            // the activity.
            builder.cancelable(false);


            builder.callback(new AlertDialog2.DialogListener() {
                @Override
                public void onPositive(AlertDialog2 dialog) {
                    dialog.dismiss();
                    finish();
                    ActivityNavigator.animateExit(QuizActivity.this);

                }

            });

            builder.show();

        } catch (Exception e) {Logger.error(TAG,e);}

    }




    /**
     * Collects required questions that still lack an answer, keyed by their 0-based index as a
     * string. Choice-style types need both an answer id and text, and all other types need text.
     * Example: a required radio at index 2 with an id but empty text gives {"2": question}. An
     * empty map means the quiz can be submitted.
     */
    public final HashMap<String, QuizQuestion> getUnansweredQuestions() {

        HashMap<String, QuizQuestion> mList = new HashMap<String, QuizQuestion>();
        try {
            for (int i = 0; i < questions.size(); i++) {
                QuizQuestion mQuestionObj = questions.get(i);

                if (!mQuestionObj.getIsOptional()) {
                    String qType = mQuestionObj.getElement();
                    String selectedAnswer = mQuestionObj.getUserAnswerId();
                    String answerText = mQuestionObj.getUserAnswerValue();

                    if (qType.equalsIgnoreCase("radio") || qType.equalsIgnoreCase("checkbox") || qType.equalsIgnoreCase("stars") ||
                            qType.equalsIgnoreCase("scale") || qType.equalsIgnoreCase("smileys") ||
                            qType.equalsIgnoreCase("thumbs")) {

                        if (TextUtils.isEmpty(selectedAnswer) || TextUtils.isEmpty(answerText)) {
                            mList.put(String.valueOf(i), mQuestionObj);
                        }
                    } else {
                        if (TextUtils.isEmpty(answerText)) {
                            mList.put(String.valueOf(i), mQuestionObj);
                        }
                    }
                }
            }
        } catch (Exception e) { Logger.error(TAG,e);}

        return mList;
    }

    /**
     * Only the training category updates anything; other categories return 0. The new count is the
     * stored count plus one, limited to the attempt limit when that limit is above 0. Example with
     * limit "3": stored "2" gives 3 and stored "3" gives 3 again. With limit "0", stored "3" gives
     * 4. The count is written to mQuizInfo, the attempts and question tables and the stats.
     */
    public final int recordAttempt(int attempt, String resultPoints, boolean isSilentSubmit) {
        int newAttemptCount = 0;
        try {

            if (category.equalsIgnoreCase("training")) {
                newAttemptCount = Integer.parseInt(mQuizInfo.getAttemptCount()) + 1; //+1 current attempt
                try {
                    // This local is scoped to the try block. The analytics call further down reads
                    // the attemptLimit field instead.
                    int attemptLimit = Integer.parseInt(mQuizInfo.getAttemptLimit());


                    if (attemptLimit > 0) {
                        if (newAttemptCount > attemptLimit) {
                            newAttemptCount = attemptLimit;
                        }
                    }
                } catch (Exception e) {
                    // If the limit cannot be parsed, the unclamped count is kept.
                    Logger.error(TAG,e);
                }


                try {
                    mQuizInfo.setAttemptCount(String.valueOf(newAttemptCount));
                    mQuizInfo.setPointsScored(String.valueOf(resultPoints));
                    mQuizInfo.setIsRead(true);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_attemptcount", String.valueOf(newAttemptCount));
                    contentValues.put("_pointsscored", resultPoints);
                    contentValues.put("_isread", String.valueOf(true));
                    contentValues.put("_moduleid",mQuizInfo.getModuleID());
                    contentValues.put("_broadcastid",mQuizInfo.getBroadcastID());
                    // Stores the new count, score and read flag together with the module and
                    // broadcast ids of the item.
                    MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, contentValues, false,"",null);

                    ContentValues questionUniversal=new ContentValues();
                    questionUniversal.put("_attemptcount", String.valueOf(newAttemptCount));
                    questionUniversal.put("_moduleid",mQuizInfo.getModuleID());
                    questionUniversal.put("_broadcastid",mQuizInfo.getBroadcastID());
                    // The question type is taken from the first question, so this step needs a
                    // non-empty list.
                    questionUniversal.put("_questiontype",questions.get(0).getQuestionType());
                    MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), QuestionContract.CONTENT_URI, questionUniversal, false,"",null);
                    // CourseActivity's completion dialog reads (and clears) this tag on its return.
                    ApplicationLoader.getInstance().getPreferences().setAttemptTagged(true);

                    if(mQuizInfo!=null&&!mQuizInfo.getIsArchived())
                    {
                        BroadcastStats.markBroadcastRead(quizId,moduleId,
                                category, Actions.getInstance().getAttempt(),String.valueOf(newAttemptCount));

                        // The read stat is sent only when shouldTrackRead accepts the isRead value
                        // that loadQuestions copied from the item.
                        if(shouldTrackRead(isRead)) {
                            BroadcastStats.markBroadcastRead(quizId,moduleId,
                                    category, Actions.getInstance().getRead(),String.valueOf(newAttemptCount));
                        }

                        if(MixPanel.getInstance()!=null)
                        {
                            MixPanel.getInstance().actionPerformed("Course Attempted",
                                    null,null,null,null,null,
                                    null,null,mQuizInfo.getTitle()+" - "+String.valueOf(newAttemptCount), String.valueOf(attemptLimit),
                                    mQuizInfo.getTitle()+" - "+resultPoints,null,mQuizInfo.getTitle(),AppUtils.getModuleName(moduleId),null);
                        }
                    }
                }
                catch (Exception ex)
                {
                    Logger.error(TAG,ex);
                }

            }
        } catch (Exception e) {
            Logger.error(TAG,e);
        }
        return newAttemptCount;
    }

    /**
     * Stores an answer on the first question whose id matches, ignoring case. An unknown id
     * changes nothing, and a null questionId throws inside the try and is logged.
     */
    public void setAnswer(String questionId, String answerId, String answerText) {
        Logger.debug(TAG,"QID: " + questionId+ " questionID:" + questionId + " answerID:" + answerId + " answer:" + answerText);
        try {
            for (int i = 0; i < questions.size(); i++) {
                if (questionId.equalsIgnoreCase(questions.get(i).getQuestionID())) {
                    questions.get(i).setUserAnswerValue(answerText);
                    questions.get(i).setUserAnswerId(answerId);


                    return;
                }
            }
        } catch (Exception e) {Logger.error(TAG,e);}
    }

    /**
     * Goes on only for a success response, an offline save (isExceptionHandled) or a silent
     * submit; otherwise it does nothing. It records the attempt, then opens QuizScoreActivity with
     * the score, counts, incorrect list and navigation data, and finishes this activity.
     */
    public final void openResultsScreen(String mResponse, boolean isExceptionHandled, boolean isSilentSubmit) {
        try {
            if (AppUtils.isSuccessResponse(mResponse) || isExceptionHandled || isSilentSubmit) {
                int currentAttemptCount = recordAttempt(0, String.valueOf(score), isSilentSubmit);
                Intent resultsIntent = new Intent(QuizActivity.this, QuizScoreActivity.class);
                resultsIntent.putExtra("timeTaken", String.valueOf(timeTaken));
                resultsIntent.putExtra("training", category.equalsIgnoreCase("training"));
                resultsIntent.putExtra("QuestionBank", category.equalsIgnoreCase("QuestionBank"));
                resultsIntent.putExtra("points", String.valueOf(score));
                resultsIntent.putExtra("totalPoints", String.valueOf(totalPoints));
                resultsIntent.putExtra("total", String.valueOf(questions.size()));
                resultsIntent.putExtra("totalInCorrect", String.valueOf(quizInCorrect.size()));
                // quizInCorrect is non-null here because every path that reaches this method runs
                // computeScore first.
                resultsIntent.putExtra("quizInCorrect",quizInCorrect);
                resultsIntent.putExtra("isFromNotification",isFromNotification);
                resultsIntent.putExtra("category",category);
                resultsIntent.putExtra("moduleId",moduleId);
                resultsIntent.putParcelableArrayListExtra("course", courseList);
                resultsIntent.putExtra("position", position);
                resultsIntent.putExtra("universal_object", mQuizInfo);
                Logger.debug(TAG,"mAttemptLimit "+attemptLimit);

                Logger.debug(TAG,"currentAttempt "+currentAttemptCount);

                // Correct answers are shown only once the last allowed attempt has been used.
                // Example with attemptLimit 3: attempt counts 1 and 2 give false, and 3 gives
                // true. A limit of 0 gives false, and so does any non-training category with a
                // limit set, since its count is 0.
                if (attemptLimit >= 0) {
                    if (attemptLimit == 0) {
                        resultsIntent.putExtra("showCorrectAnswer", false);

                        Logger.debug(TAG,"showCorrectAnswer false");
                    } else if (currentAttemptCount > attemptLimit  || currentAttemptCount == attemptLimit ) {
                        resultsIntent.putExtra("showCorrectAnswer", true);
                        Logger.debug(TAG,"showCorrectAnswer true");
                    } else {
                        resultsIntent.putExtra("showCorrectAnswer", false);

                        Logger.debug(TAG,"showCorrectAnswer false");
                    }

                } else {
                    resultsIntent.putExtra("showCorrectAnswer", false);

                    Logger.debug(TAG,"showCorrectAnswer false");
                }

                startActivity(resultsIntent);
                ActivityNavigator.animateEnter(this);
                finish();
            }
        } catch (Exception e) {Logger.error(TAG,e);}
    }

    /**
     * The offline counterpart of buildResponse: it builds the same payload for the category and
     * hands it to the offline request queue. Returns true once queued and false on any exception.
     */
    public final boolean submitToServer(ArrayList<QuizQuestion> questions) {
        try {
            // timeTaken is copied here so that the results screen shows the same seconds that were
            // sent.
            timeTaken = elapsedSeconds;
            String mUrl = null;
            JSONObject payload = null;
            if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                mUrl = "https://api.example/api/question/answers";
                payload = JsonBuilder.buildAnswersJson(questions,
                        String.valueOf(score), String.valueOf(timeTaken),
                        String.valueOf(attemptCount+1), moduleId, (submitTime- startTime));
            }
            else if (category.equalsIgnoreCase("quiz_module")) {
                mUrl = "https://api.example/api/question/answers";
                payload = JsonBuilder.buildAnswersJson(questions, String.valueOf(score),
                        String.valueOf(timeTaken), String.valueOf(attemptCount+1), moduleId, (submitTime- startTime));
            }
            else if (category.equalsIgnoreCase("mobcast")) {
                mUrl = "https://api.example/api/question/answers";
                payload = JsonBuilder.buildMobcastAnswersJson(questions, String.valueOf(score), String.valueOf(timeTaken));
            }
            // Queues the request for later sending instead of calling the server. For a category
            // not listed above, payload stays null and toString throws. The method then returns
            // false and no results screen opens.
            AppUtils.queueOfflineRequest(mUrl,payload.toString(), 1);
            return true;

        } catch (Exception e) {

            Logger.error(TAG,e);
        }
        return false;
    }

    /**
     * Runs on QuizSubmitTask's background thread. It checks the local score, builds the category's
     * answer payload and returns the response text, or null for any other category or on an
     * exception.
     */
    public final String buildResponse(ArrayList<QuizQuestion> questions) {
        try {
            AppUtils.cancelNotification(QuizActivity.this,108);
            timeTaken = elapsedSeconds;
            // A score above the total can only come from inconsistent question data. An error JSON
            // is returned instead of sending, and QuizSubmitTask shows its message.
            if (score > totalPoints) {
                JSONObject exceptionJson = JsonBuilder.buildErrorJson("Please try again!");
                return exceptionJson.toString();

            } else {
                if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                    String mUrl = "https://api.example/api/question/answers";
                    JSONObject payload = JsonBuilder.buildAnswersJson(questions,
                            String.valueOf(score), String.valueOf(timeTaken),
                            String.valueOf(attemptCount+1), moduleId, (submitTime- startTime));

                    // The attempt number sent is attemptCount + 1, and the last value is the
                    // milliseconds between startTime and submitTime.
                    return ApiClient.request(1, mUrl,payload, TAG,null,null);


                } else if (category.equalsIgnoreCase("quiz_module")) {
                    String mUrl = "https://api.example/api/question/answers";
                    JSONObject payload = JsonBuilder.buildAnswersJson(questions, String.valueOf(score),
                            String.valueOf(timeTaken), String.valueOf(attemptCount+1), moduleId, (submitTime- startTime));
                    return ApiClient.request(1, mUrl,payload,TAG,null,null);

                } else if (category.equalsIgnoreCase("mobcast")) {
                    String mUrl = "https://api.example/api/question/answers";
                    JSONObject payload = JsonBuilder.buildMobcastAnswersJson(questions, String.valueOf(score), String.valueOf(timeTaken));
                    return ApiClient.request(1, mUrl,payload,TAG,null,null);
                }
            }
        } catch (Exception e) {Logger.error(TAG,e);}

        return null;
    }



    /**
     * Copies the display, time-limit and attempt fields from mQuizInfo and keeps the non-Feedback
     * questions. When the count matches questionsCount, or questionsCount is 0, the quiz is shown.
     * Otherwise a first call (false) tries the stored attempts row and calls again with true. That
     * second call fetches the item from the server when online, then starts over with false.
     * Example: questionsCount 5 with 3 kept questions moves on to the stored row. Non-numeric time
     * or attempt fields throw, and nothing is shown.
     */
    public final void loadQuestions(boolean isCached) {
        try {
            questions.clear();
            final String quizTitle = mQuizInfo.getTitle();
            description = mQuizInfo.getDescription();
            isLiked = mQuizInfo.getIsLike();
            String by = mQuizInfo.getBy();
            String sentDate = mQuizInfo.getSentDate();
            String sentTime = mQuizInfo.getSentTime();
            isLiked = mQuizInfo.getIsLike();
            likeCount = mQuizInfo.getLikeCount();
            viewCount = mQuizInfo.getViewCount();
            isRead =mQuizInfo.getIsRead();
            timeLimit = Integer.parseInt(mQuizInfo.getTimeLimit());
            attemptCount = Integer.parseInt(mQuizInfo.getAttemptCount());
            attemptLimit = Integer.parseInt(mQuizInfo.getAttemptLimit());
            questions.clear();

            ArrayList<QuizQuestion> tempList = mQuizInfo.getmArrayListQuestions();
            // The getQuestionType check removes Feedback questions before counting, so they never
            // reach the pager or the score.
            for(int i= 0 ; i<tempList.size(); i++){
                QuizQuestion quizQuestion = tempList.get(i);
                if(!quizQuestion.getQuestionType().equalsIgnoreCase("Feedback")){
                    questions.add(quizQuestion);
                }
            }
            int questionsCount = Integer.parseInt(mQuizInfo.getQuestionsCount());


            if(questionsCount==0||questions.size()==questionsCount) {
                populateQuiz();
            }
            else if (isCached)
            {
                if(AppUtils.isConnected())
                {
                    // The completion listener hides the progress dialog, then reloads from the
                    // first item returned. An empty result leaves the pager empty.
                    BroadcastManager.getInstance().loadBroadcasts(this, mQuizInfo.getModuleID(), mQuizInfo.getBroadcastID(), mQuizInfo.getGroupType(), mQuizInfo.getGroupID(), mQuizInfo.getTagID(), true, "", "", true, "Loading...", new CompletionListener() {
                        @Override
                        public void onCompleteAction(ArrayList<Universal> universalList, int startIndex, int fetchCount, boolean shouldLoadMore) {

                            AppUtils.dismissProgressDialog();
                            if(universalList.size()>0)
                            {
                                mQuizInfo=universalList.get(0);
                                loadQuestions(false);
                            }
                        }
                    },true);
                }
                else{
                    // With no connection the incomplete quiz cannot be completed, so the user is
                    // told and the activity closes.
                    Toast.makeText(QuizActivity.this,getString(R.string.no_internet_conn),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else{
                Cursor rawUniversal=getContentResolver().query(AttemptsContract.CONTENT_URI,null,"_moduleid=? AND _broadcastid=?",new String[]{mQuizInfo.getModuleID(),mQuizInfo.getBroadcastID()}, null );
                // When no stored row is found, nothing further happens and the pager stays
                // unbuilt.
                if(rawUniversal != null && rawUniversal.getCount() > 0){
                    ArrayList<Universal> universalArrayList = Universal.retrieveFromDatabase(rawUniversal);
                    if(universalArrayList.size() > 0){
                        mQuizInfo =  universalArrayList.get(0);
                        loadQuestions(true);
                    }
                }
                if(rawUniversal != null){
                    rawUniversal.close();
                }
            }
        } catch (Exception e) { Logger.error(TAG,e);}
    }

    /**
     * The single submit entry point. Archived items are skipped, and calls less than 2 seconds
     * apart are dropped (example: taps at 0 ms and 1500 ms give one submit). A submit already in
     * flight gets a wait message. Otherwise unanswered questions block a normal submit. A silent
     * submit, or a quiz with every required question answered, is scored and sent online or queued
     * offline.
     */
    public final void submitQuizInstance(boolean isSilentSubmit) {
        try {

            if(mQuizInfo != null && mQuizInfo.getIsArchived()){
                return;
            }
            try {
                currentTime = System.currentTimeMillis();

                if (currentTime - lastSubmitTime < 2000) {
                    return;
                }
                lastSubmitTime = currentTime;
            }
            catch (Exception e)
            {
                Logger.error(TAG,e);
            }

            // Stamped before any checks below, so a blocked attempt still moves the end time used
            // in later payloads.
            submitTime = Calendar.getInstance().getTimeInMillis();

            boolean isSubmittingFeedback = isSubmitting;
            if (!isSubmittingFeedback) {
                HashMap<String, QuizQuestion> mList = getUnansweredQuestions();

                Logger.debug(TAG," isSubmittingFeedback: "+(!isSubmittingFeedback)+" mList:"+mList.size());
                if (isSilentSubmit || (mList != null && mList.size() == 0)) {
                    computeScore();
                    mQuizInfo.setPointsScored(String.valueOf(score));
                    if (AppUtils.isConnected()) {
                        if (!isSubmittingFeedback) {
                            if (ActivityNavigator.supportsExecutor()) {
                                // The QuizSubmitTask constructor sets isSubmitting on this thread
                                // before the task starts, so a repeated tap reaching this method
                                // sees the wait message.
                                new QuizSubmitTask(questions, isSilentSubmit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        null,
                                        null, null);
                            } else {
                                new QuizSubmitTask(questions, isSilentSubmit).execute();
                            }

                        } else {
                            AppUtils.showSnackbar(QuizActivity.this,rootLayout,"Please wait while we submit...",DialogStyles.SNACKBAR);
                        }
                    } else {
                        if (!isSubmittingFeedback) {
                            // The flag is raised around the offline queueing and cleared only
                            // after a successful queue and a successful start of the results
                            // screen.
                            isSubmitting=true;

                            if(submitToServer(questions))
                            {
                                // This response stands for the success reply the server would
                                // send. It is passed with isExceptionHandled true, so
                                // openResultsScreen goes on.
                                JsonObject jSubmitResponse=new JsonObject();
                                jSubmitResponse.addProperty("status_code","200");
                                jSubmitResponse.addProperty("successMessage","Response Saved Offline");
                                openResultsScreen(jSubmitResponse.toString(), true, isSilentSubmit);
                                isSubmitting=false;
                            }
                        }
                    }

                    // Runs on both the online and offline paths without waiting for the task's
                    // result, so the view count rises with each accepted submit.
                    markAsRead();
                    com.application.utils.ApplicationLoader.getInstance().getPreferences().setRefreshRequired(true);


                } else {
                    int missingIndex=-1;
                    // HashMap keys have no order, so the lowest key is picked: the first
                    // unanswered page. Keys are 0-based indexes, the same as ViewPager items.
                    for (Map.Entry<String, QuizQuestion> mEntry : mList.entrySet()) {
                        int key=Integer.parseInt(mEntry.getKey());
                        if (missingIndex==-1 || key<missingIndex) missingIndex=key;
                    }
                    // Example: unanswered keys "4" and "1" move the pager to item 1, which the
                    // user sees as Question 2.
                    if(missingIndex!=-1) {
                        goToPage(missingIndex);
                    AppUtils.showSnackbar(QuizActivity.this,rootLayout,getResources().getString(R.string.msg_quiz_incomplete),DialogStyles.SNACKBAR);
                    }

                }
            } else {
                AppUtils.showSnackbar(QuizActivity.this,rootLayout,"Please wait while we submit...",DialogStyles.SNACKBAR);
            }
        } catch (Exception e) { Logger.error(TAG,e);
        }
    }

    /**
     * Smooth-scrolls the pager. The page listener then fires and updatePageUi refreshes the labels
     * and buttons.
     */
    public final void goToPage(int pageNumber) {
        viewPager.setCurrentItem(pageNumber,true);
    }

    /**
     * Takes a 1-based page number. Example with 5 questions: page 1 hides and disables Previous
     * and shows Next, page 3 shows both, and page 5 turns Next into Submit (hidden for archived
     * items). A one-question quiz is handled again at the end, and the keyboard is hidden so it
     * does not stay open over the new page.
     */
    public final void updatePageUi(int pageNumber) {
        try {
            questionNumberText.setText(getResources().getString(R.string.question)+" "+pageNumber);
            if(!hasFewQuestions) {
                pageCountText.setText(pageNumber + " / " + questions.size());
            }
                if (pageNumber == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (pageNumber == questions.size()) {
                    nextButton.setText(getResources().getString(R.string.submit));
                    if (mQuizInfo != null && mQuizInfo.getIsArchived()) {
                        nextButton.setVisibility(View.GONE);
                    }
                } else {
                    nextButton.setText(getResources().getString(R.string.next));
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (pageNumber ==1) {
                    previousButton.setEnabled(false);
                } else {
                    previousButton.setEnabled(true);
                }

                if (questions.size() == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(getResources().getString(R.string.submit));
                    if (mQuizInfo != null && mQuizInfo.getIsArchived()) {
                        nextButton.setVisibility(View.GONE);
                    }
                }
            ActivityNavigator.hideKeyboard(viewPager);

        } catch (Exception e) { Logger.error(TAG,e);}
    }


        /**
         * Order matters: the layout is set before views are looked up, intent data before loading,
         * and view binding and listeners before loadQuizFromIntent builds the pager. startTime is
         * taken last, so the sent duration begins after all of the setup.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_quiz);
            initBaseActivity();
            readIntentExtras();
            initToolbar();
            findViews();
            initViews();
            loadQuizFromIntent();
            applyTheme();
            CacheManager.getInstance().refresh();
            startTime=Calendar.getInstance().getTimeInMillis();
        }

        /**
         * Setting isPaused makes a running timer thread leave its loop at its next check, after at
         * most one more tick.
         */
        @Override
        public void onDestroy() {
            AppUtils.dismissProgressDialog();
            super.onDestroy();
            isPaused = true;
        }


        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu_quiz, menu);
            return true;
        }

        /**
         * The home button follows the same exit steps as the toolbar back image.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();

            ActivityNavigator.animateExit(QuizActivity.this);
            try {

                if (isFromNotification) {
                    Intent intent=AppUtils.getModuleIntent(QuizActivity.this,category,moduleId,mQuizInfo.getGroupType(),mQuizInfo.getGroupID(),mQuizInfo.getTagID());
                    startActivity(intent);
                } else {
                    ActivityNavigator.animateExit(QuizActivity.this);
                }
                timerThread.interrupt();
                timerThread=null;
                finish();
                ActivityNavigator.animateExit(QuizActivity.this);

            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return true;

        }
         else if(id==R.id.action_like) {
                // Archived items cannot be liked or unliked, but the menu item is still consumed.
                if (mQuizInfo != null && !mQuizInfo.getIsArchived()) {
                    toggleLike();
                }
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Saving on every pause keeps the stored time used up to date if the activity is not
            // resumed.
            saveTimeUsed();
        }

        @Override
        public void onResume() {
            super.onResume();
            try {
                // Clears the pause flag. A timer thread that has already left its loop is not
                // started again here.
                isPaused = false;
            } catch (Exception e) {
                Logger.error(TAG,e);
            }
        }

        /**
         * Flips the like state and adjusts likeCount by one, not going below 0. Example: "3"
         * becomes "4" on like, and "0" stays "0" on unlike. It writes the flag and count to the
         * category's table (QuestionBank keyed by the first question's broadcast id), reports the
         * change and refreshes the menu. A non-numeric likeCount throws before anything changes.
         */
        public final void toggleLike() {
            try {
                if (!isLiked) {
                    likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);

                    if (category.equalsIgnoreCase("training")) {

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_training_is_like", String.valueOf(true));
                        contentValues.put("_training_seen_no", likeCount);

                        getContentResolver().update(TrainingContract.CONTENT_URI, contentValues, "_training_id=?", new String[]{quizId});
                    } else if (category.equalsIgnoreCase("mobcast")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_mobcast_is_like", String.valueOf(true));
                        contentValues.put("_mobcast_seen_no", likeCount);

                        getContentResolver().update(MobcastContract.CONTENT_URI, contentValues, "_mobcast_id=?", new String[]{quizId});

                    } else if (category.equalsIgnoreCase("quiz_module")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_quiz_is_like", String.valueOf(true));
                        contentValues.put("_quiz_seen_no", likeCount);

                        getContentResolver().update(QuizContract.CONTENT_URI, contentValues, "_quiz_id=?", new String[]{quizId});

                    } else if (category.equalsIgnoreCase("QuestionBank")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_assessment_is_like", String.valueOf(true));
                        contentValues.put("_assessment_seen_no", likeCount);

                        getContentResolver().update(AssessmentContract.CONTENT_URI, contentValues, "_assessment_id=?", new String[]{questions.get(0).getBroadcastID()});

                    }

                    isLiked = true;
                    BroadcastStats.markBroadcastRead(quizId,moduleId,category,Actions.getInstance().getLike(),"");

                } else if (isLiked) {
                    likeCount = String.valueOf((Integer.parseInt(likeCount) - 1) < 0 ? 0 : Integer.parseInt(likeCount) - 1);

                    if (category.equalsIgnoreCase("training")) {

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_training_is_like", String.valueOf(false));
                        contentValues.put("_training_seen_no", likeCount);

                        getContentResolver().update(TrainingContract.CONTENT_URI, contentValues, "_training_id=?", new String[]{quizId});
                    } else if (category.equalsIgnoreCase("mobcast")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_mobcast_is_like", String.valueOf(false));
                        contentValues.put("_mobcast_seen_no", likeCount);

                        getContentResolver().update(MobcastContract.CONTENT_URI, contentValues, "_mobcast_id=?", new String[]{quizId});

                    } else if (category.equalsIgnoreCase("quiz_module")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_quiz_is_like", String.valueOf(false));
                        contentValues.put("_quiz_seen_no", likeCount);

                        getContentResolver().update(QuizContract.CONTENT_URI, contentValues, "_quiz_id=?", new String[]{quizId});

                    } else if (category.equalsIgnoreCase("QuestionBank")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_assessment_is_like", String.valueOf(false));
                        contentValues.put("_assessment_seen_no", likeCount);

                        getContentResolver().update(AssessmentContract.CONTENT_URI, contentValues, "_assessment_id=?", new String[]{questions.get(0).getBroadcastID()});

                    }
                    isLiked = false;
                    BroadcastStats.updateUniversalReport(quizId,moduleId,category,Actions.getInstance().getLike(),"");
                }
                refreshMenu();
            } catch (Exception e) { Logger.error(TAG,e);}
        }

        /**
         * The static helpers from here on take the activity as an argument and forward to its
         * fields or instance methods. The listeners and QuizSubmitTask reach several of them
         * through QuizActivity.this.
         */
        public static Universal getQuizData(QuizActivity quizActivity) {
            return quizActivity.mQuizInfo;
        }

    public static Universal setQuizData(QuizActivity quizActivity, Universal quizData) {
        quizActivity.mQuizInfo = quizData;
        return quizData;
    }

    public static String buildAnswerPayload(QuizActivity quizActivity, ArrayList<QuizQuestion> quizQuestions){
        return quizActivity.buildResponse(quizQuestions);
    }

    public static void updatePageUi(QuizActivity quizActivity,int questionNumber){ quizActivity.updatePageUi(questionNumber);}

    public static void openResults(QuizActivity quizActivity,String mSubmitResponse,boolean isExceptionHandled,boolean isSilentSubmit){ quizActivity.openResultsScreen(mSubmitResponse,isExceptionHandled,isSilentSubmit);}

    public static void loadQuestionsAsync(QuizActivity quizActivity,boolean isCached){ quizActivity.loadQuestions(isCached);}

    public static int getAttemptLimit(QuizActivity quizActivity){return quizActivity.attemptLimit;}

    public static void goToPage(QuizActivity quizActivity,int position){ quizActivity.goToPage(position);}

    public static void submitQuiz(QuizActivity quizActivity,boolean isSilentSubmit){ quizActivity.submitQuizInstance(isSilentSubmit);}

    public static void showTimeOutDialog(QuizActivity quizActivity){ quizActivity.showTimeOutAlert();}

    /**
     * Returns the value it stores, so callers can set the flag and test it in one expression.
     */
    public static boolean setSubmitting(QuizActivity quizActivity, boolean value){quizActivity.isSubmitting=value;return value;}

    public static AppCompatButton getNextButton(QuizActivity quizActivity){ return quizActivity.nextButton;}

    public static boolean setTimerRunning(QuizActivity quizActivity ,boolean value){quizActivity.isTimerRunning=value;return value;}

    public static ViewPager getViewPager(QuizActivity quizActivity){ return quizActivity.viewPager;}

    public static boolean isFromNotification(QuizActivity quizActivity){return quizActivity.isFromNotification;}

    public static String getCategory(QuizActivity quizActivity){return quizActivity.category;}

    public static String getModuleId(QuizActivity quizActivity){return quizActivity.moduleId;}

    public static FrameLayout getRootLayout(QuizActivity quizActivity){return quizActivity.rootLayout;}

    public static void updateTimerText(QuizActivity quizActivity){ quizActivity.updateTimerText();}

    public static int getElapsedSeconds(QuizActivity quizActivity){return quizActivity.elapsedSeconds;}

    public static int getTimeLimit(QuizActivity quizActivity){return quizActivity.timeLimit;}

    public static boolean isPaused(QuizActivity quizActivity){return quizActivity.isPaused;}

    public static Handler getHandler(QuizActivity quizActivity){return quizActivity.mHandler;}

    public static int getAttemptCount(QuizActivity quizActivity){return quizActivity.attemptCount;}

    public static String getTag() {
        return TAG;
    }

    // Returns the value before the increment
    public static int incrementElapsed(QuizActivity quizActivity){
        return quizActivity.elapsedSeconds++;
    }

    /**
     * One task per online submit. The constructor raises isSubmitting, the background step builds
     * and sends the answers, and onPostExecute clears the flag. For a failed non-silent submit it
     * shows the server's error; otherwise it hands the response to openResultsScreen. A silent
     * submit reaches the results screen even when the response failed.
     */
    public class QuizSubmitTask extends AsyncTask<Void, Void, Void> {
        public ArrayList<QuizQuestion> questions;
        public ProgressDialog progressDialog;
        public String response;
        public boolean isResponseValid = false;
        public boolean isSilentSubmit = false;
        public String message = "";

        public QuizSubmitTask(ArrayList<QuizQuestion> questions, boolean isSilent) {
            this.questions = questions;
            this.isSilentSubmit = isSilent;
            setSubmitting(QuizActivity.this,true);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Silent timeout submits show no progress dialog, because the timeout alert is already
            // on screen.
            if (!isSilentSubmit) {
                AppUtils.showProgressDialog(QuizActivity.this,"Submitting...");
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                response = buildAnswerPayload(QuizActivity.this,questions);
                isResponseValid = AppUtils.isSuccessResponse(response);
            } catch (Exception e) {
                Logger.error(TAG,e);
            if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                setSubmitting(QuizActivity.this,false);
                // Only a failed, user-started submit stays on the quiz with a message, so the user
                // can try again.
                if (!isResponseValid&&!isSilentSubmit) {
                        AppUtils.dismissProgressDialog();
                        message=AppUtils.getErrorMessage(response);
                        AppUtils.showSnackbar(QuizActivity.this,getRootLayout(QuizActivity.this),message,DialogStyles.SNACKBAR);

                } else {
                    // openResultsScreen finishes the activity, and onDestroy then dismisses the
                    // progress dialog shown in onPreExecute.
                    openResults(QuizActivity.this,response, false, isSilentSubmit);
                }
                // Stops here when the activity has been destroyed, for example after
                // openResultsScreen finished it.
                if (QuizActivity.this.isDestroyed()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();

                }
            } catch (Exception e) {
                Logger.error(TAG,e);
            }

        }


    }
}
