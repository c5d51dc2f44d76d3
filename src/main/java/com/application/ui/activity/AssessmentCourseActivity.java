/*
 * Shows one question bank, its title, description, attempt count and sections, and starts the quiz
 * for a chosen section. The Universal comes from the "universal_object" extra or, failing that,
 * from NotificationFragment.findContent, and a missing one closes the screen at once. onResume
 * reloads the stored Universal and rebuilds the section rows each time, so attempts recorded while
 * a quiz was open show up on return. openSection refuses once the attempt limit is reached;
 * otherwise it starts AssessmentQuizActivity with the Universal, the section position and one
 * Course per section.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Course;
import com.application.beans.CourseList;
import com.application.beans.Universal;

import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.NotificationFragment;

/**
 * A question bank (type 33): its title, description and attempts, and one row per section
 * (CourseList) with its number of questions. A row opens AssessmentQuizActivity on that section
 * (position); a used-up attempt limit is refused with a toast.
 */
public class AssessmentCourseActivity extends BaseActivity {
    public static final String TAG = AssessmentCourseActivity.class.getSimpleName();

    public Universal universal;
    public String assessmentId, moduleId, category;
    public boolean isFromNotification = false;
    public Toolbar toolbar;
    public AppCompatTextView toolbarTitle, titleText, descriptionText, infoText;
    public ImageView backButton;
    public LinearLayout sectionsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_course);
        initBaseActivity();
        readIntentExtras();
        // Without a Universal there is nothing to show. onCreate returns before finding any views,
        // so nothing later in onCreate touches the missing object.
        if (universal == null) {
            finish();
            ActivityNavigator.animateExit(this);
            return;
        }
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.assessment_toolbar_title);
        backButton = findViewById(R.id.assessment_back);
        titleText = findViewById(R.id.assessment_title);
        descriptionText = findViewById(R.id.assessment_description);
        infoText = findViewById(R.id.assessment_info);
        sectionsLayout = findViewById(R.id.assessment_sections);
        setToolbar(toolbar);
        toolbarTitle.setText(AppUtils.getModuleName(moduleId));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void readIntentExtras() {
        try {
            Intent intent = getIntent();
            assessmentId = intent.getStringExtra("id");
            moduleId = intent.getStringExtra("moduleId");
            category = intent.getStringExtra("category");
            isFromNotification = intent.getBooleanExtra("isFromNotification", false);
            if (intent.hasExtra("universal_object")) {
                universal = intent.getParcelableExtra("universal_object");
            } else {
                // With no parcelled object, the content is looked up by module and broadcast id,
                // which may also return null.
                universal = NotificationFragment.findContent(moduleId, assessmentId);
            }
            if (universal != null) {
                // Missing ids are taken from the Universal itself, so later lookups and the quiz
                // extras still have them.
                if (TextUtils.isEmpty(assessmentId)) assessmentId = universal.getBroadcastID();
                if (TextUtils.isEmpty(moduleId)) moduleId = universal.getModuleID();
            }
            if (TextUtils.isEmpty(category)) {
                // An empty category defaults to "QuestionBank". The category is passed on to the
                // quiz and used when building the module intent on back.
                category = "QuestionBank";
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Attempts made since (AssessmentQuizActivity stores them) are shown on return.
            Universal stored = NotificationFragment.findContent(moduleId, assessmentId);
            // The stored copy replaces the current one only if it has at least one section. An
            // empty stored copy leaves the parcelled data in place.
            if (stored != null && stored.getmArrayListCourses().size() > 0) {
                universal = stored;
            }
            showSections();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void showSections() {
        titleText.setText(universal.getTitle());
        descriptionText.setText(universal.getDescription());
        String info = "";
        // The attempts line appears only when the limit is a positive number. A limit of 0 or an
        // unparsable one leaves the line empty, and the empty text then hides the view.
        if (AppUtils.toInt(universal.getAttemptLimit()) > 0) {
            info = getString(R.string.quiz_info_attempts, universal.getAttemptCount(), universal.getAttemptLimit());
        }
        infoText.setText(info);
        infoText.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        // Rows are cleared first because this runs on every onResume, and keeping the old rows
        // would duplicate them.
        sectionsLayout.removeAllViews();
        ArrayList<CourseList> sections = universal.getmArrayListCourses();
        for (int i = 0; i < sections.size(); i++) {
            // A final copy of the index is needed because the click listener captures it. Rows are
            // labelled from 1, so position 0 is shown as section 1.
            final int position = i;
            View row = LayoutInflater.from(this).inflate(R.layout.row_assessment_section, sectionsLayout, false);
            ((TextView) row.findViewById(R.id.section_name)).setText(getString(R.string.assessment_section, i + 1));
            ((TextView) row.findViewById(R.id.section_count)).setText(getString(R.string.quiz_info_questions, sections.get(i).getmArrayListQuestions().size()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSection(position);
                }
            });
            sectionsLayout.addView(row);
        }
    }

    /** AssessmentQuizActivity on section position with the list of sections, unless the attempt limit is used up. */
    public final void openSection(int position) {
        try {
            int limit = AppUtils.toInt(universal.getAttemptLimit());
            int count = AppUtils.toInt(universal.getAttemptCount());
            // A positive limit is enforced; 0 means no limit. For example, with a limit of 3 and a
            // count of 3 the toast reads "You already attempted 3 from Attempt Limit 3" and no
            // quiz starts, while a count of 2 lets it open.
            if (limit > 0 && count >= limit) {
                ActivityNavigator.showToast(this, "You already attempted " + count + " from Attempt Limit " + limit);
                return;
            }
            Intent intent = new Intent(this, AssessmentQuizActivity.class);
            intent.putExtra("id", assessmentId);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("isFromNotification", isFromNotification);
            intent.putExtra("universal_object", universal);
            intent.putExtra("position", position);
            // One entry a section, as QuizScoreActivity's next section reads them.
            ArrayList<Course> courses = new ArrayList<>();
            for (int i = 0; i < universal.getmArrayListCourses().size(); i++) {
                Course course = new Course();
                course.setmBroadcastID(assessmentId);
                course.mAssessmentId = assessmentId;
                courses.add(course);
            }
            intent.putParcelableArrayListExtra("course", courses);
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
        // The screen finishes first. If it was opened from a notification, the module's screen is
        // then started using the Universal's group type, group id and tag id.
        super.onBackPressed();
        if (isFromNotification) {
            startActivity(AppUtils.getModuleIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID()));
        }
        ActivityNavigator.animateExit(this);
    }
}
