/*
 * Shows a quiz's intro screen and launches the quiz. readIntentExtras fills quizId, moduleId,
 * category and the quiz object from the extras, and looks the quiz up with
 * NotificationFragment.findContent when no "universal_object" extra came; onCreate closes at once
 * if no quiz object results. onResume swaps in the stored copy and calls showQuiz, which relies on
 * the views onCreate bound. startQuiz checks the attempt limit, then wraps the quiz in a single
 * Course row and hands it with the ids to QuizActivity.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Course;
import com.application.beans.QuizQuestion;
import com.application.beans.Universal;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.NotificationFragment;

/**
 * The page before a quiz (type 11): title, description, number of questions, time limit and
 * attempts used. Start opens QuizActivity with the quiz as a one-row course, so that its score
 * screen can offer a retake; a used-up attempt limit is refused with a toast.
 */
public class QuizDescriptionActivity extends BaseActivity {
    public static final String TAG = QuizDescriptionActivity.class.getSimpleName();

    /**
     * The quiz shown; onResume replaces it with the stored copy when that has questions, and
     * startQuiz passes it whole to QuizActivity.
     */
    public Universal universal;
    public String quizId, moduleId, category;
    /**
     * When true, back navigation also starts the module screen built from category, module, group
     * and tag ids.
     */
    public boolean isFromNotification = false;
    public Toolbar toolbar;
    public AppCompatTextView toolbarTitle, titleText, descriptionText, infoText;
    public ImageView backButton;
    public AppCompatButton startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_description);
        initBaseActivity();
        readIntentExtras();
        // With no quiz object there is nothing to show. Returning before the views are bound is
        // harmless, because a finish inside onCreate skips onResume and so showQuiz never runs.
        if (universal == null) {
            finish();
            ActivityNavigator.animateExit(this);
            return;
        }
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.quiz_description_toolbar_title);
        backButton = findViewById(R.id.quiz_description_back);
        titleText = findViewById(R.id.quiz_description_title);
        descriptionText = findViewById(R.id.quiz_description_body);
        infoText = findViewById(R.id.quiz_description_info);
        startButton = findViewById(R.id.quiz_start_button);
        setToolbar(toolbar);
        toolbarTitle.setText(AppUtils.getModuleName(moduleId));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuiz();
            }
        });
    }

    /**
     * Extras take priority; the quiz object and the module's default category only fill gaps. An
     * exception is logged and keeps whatever was set so far, possibly a null universal, which
     * onCreate treats as a reason to close.
     */
    public final void readIntentExtras() {
        try {
            Intent intent = getIntent();
            quizId = intent.getStringExtra("id");
            moduleId = intent.getStringExtra("moduleId");
            category = intent.getStringExtra("category");
            isFromNotification = intent.getBooleanExtra("isFromNotification", false);
            if (intent.hasExtra("universal_object")) {
                universal = intent.getParcelableExtra("universal_object");
            } else {
                // Lookup uses the id and moduleId extras, so this path needs them even though the
                // ids can later be filled from the quiz.
                universal = NotificationFragment.findContent(moduleId, quizId);
            }
            if (universal != null) {
                // Ids missing from the extras are taken from the quiz itself, so onResume's lookup
                // and the QuizActivity extras have them.
                if (TextUtils.isEmpty(quizId)) quizId = universal.getBroadcastID();
                if (TextUtils.isEmpty(moduleId)) moduleId = universal.getModuleID();
            }
            if (TextUtils.isEmpty(category)) {
                category = AppUtils.getCategory(moduleId);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Attempts made since (QuizActivity stores them) are shown on return.
            Universal stored = NotificationFragment.findContent(moduleId, quizId);
            // A stored copy with no questions is ignored, keeping the object from the extras.
            if (stored != null && stored.getmArrayListQuestions().size() > 0) {
                universal = stored;
            }
            showQuiz();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void showQuiz() {
        titleText.setText(universal.getTitle());
        descriptionText.setText(universal.getDescription());
        // Feedback questions are left out of the count, e.g. 10 questions of which 2 are Feedback
        // shows 8.
        int questions = 0;
        for (QuizQuestion question : universal.getmArrayListQuestions()) {
            if (!"Feedback".equalsIgnoreCase(question.getQuestionType())) questions++;
        }
        // The time and attempt lines are added only for a limit above zero as AppUtils.toInt reads
        // it; zero adds nothing.
        int timeLimit = AppUtils.toInt(universal.getTimeLimit());
        String info = getString(R.string.quiz_info_questions, questions);
        if (timeLimit > 0) {
            info = info + "\n" + getString(R.string.quiz_info_time, AppUtils.formatDuration((long) timeLimit));
        }
        if (AppUtils.toInt(universal.getAttemptLimit()) > 0) {
            info = info + "\n" + getString(R.string.quiz_info_attempts, universal.getAttemptCount(), universal.getAttemptLimit());
        }
        infoText.setText(info);
    }

    /** QuizActivity for this quiz, unless its attempt limit is used up. */
    public final void startQuiz() {
        try {
            int limit = AppUtils.toInt(universal.getAttemptLimit());
            int count = AppUtils.toInt(universal.getAttemptCount());
            // Example: limit 3 and count 3 is refused with a toast; limit 0 means no limit, so any
            // count may start.
            if (limit > 0 && count >= limit) {
                ActivityNavigator.showToast(this, "You already attempted " + count + " from Attempt Limit " + limit);
                return;
            }
            // QuizActivity gets a one-row course list at position 0; file id "0" and type "quiz"
            // describe this quiz as that row.
            Course quiz = new Course();
            quiz.setmModuleID(universal.getModuleID());
            quiz.setmBroadcastID(universal.getBroadcastID());
            quiz.setmFileID("0");
            quiz.setmName("Quiz");
            quiz.setmFileType("quiz");
            // Marked read when at least one attempt exists.
            quiz.setRead(count > 0);
            ArrayList<Course> courses = new ArrayList<>();
            courses.add(quiz);

            Intent intent = new Intent(this, QuizActivity.class);
            intent.putExtra("id", quizId);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("isFromNotification", isFromNotification);
            intent.putExtra("universal_object", universal);
            intent.putParcelableArrayListExtra("course", courses);
            intent.putExtra("position", 0);
            startActivity(intent);
            ActivityNavigator.animateEnter(this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFromNotification) {
            // Started after super.onBackPressed, so the module screen opens as this one finishes.
            startActivity(AppUtils.getModuleIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID()));
        }
        ActivityNavigator.animateExit(this);
    }
}
