/*
 * Shows one course as a list of attached files followed by optional quiz and feedback rows, and
 * tracks how far the learner has got through it. onCreate reads the launch extras into the ids and
 * universal, builds the views and an adapter on the still-empty courseList. Each onResume then
 * reloads universal from the attempts provider, rebuilds courseList from it, notifies the adapter
 * and recomputes progress. Tapping a row opens a viewer, downloads the file first, or holds back
 * the quiz and feedback until the earlier rows are read and attempts remain. Progress is compared
 * against a baseline in the ProgressPrefs singleton, which onCreate resets and onStop takes out of
 * first-load mode; reaching 100% can report the course read and show a congratulation dialog.
 */
package com.application.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.Universal;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.WrapLinearLayoutManager;
import com.application.utils.ApplicationLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import nl.dionsegijn.konfetti.KonfettiView;

import nl.dionsegijn.konfetti.models.Size;
import com.cocosw.bottomsheet.BottomSheet;
import androidx.appcompat.app.AlertDialog;
import unnamed.DialogStyles;
import unnamed.AdsHelper;
import unnamed.BroadcastStats;
import unnamed.DrawableTint;
import unnamed.AppUtils;
import unnamed.MediaUniversalRepository;
import unnamed.FileDownloadTask;
import unnamed.AttemptsContract;
import unnamed.Logger;
import unnamed.ListItemAnimator;
import unnamed.FileOpener;
import unnamed.HeaderAdapterWrapper;
import unnamed.CourseAdapter;
import unnamed.ColorResources;
import unnamed.AnimationAdapterWrapper;
import nl.dionsegijn.konfetti.ParticleSystem;
import unnamed.QuizContract;
import unnamed.BaseActivity2;
import unnamed.EventTracker;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;
import unnamed.ProgressPrefs;
import nl.dionsegijn.konfetti.models.Shape;
import unnamed.FileUris;
import unnamed.NotificationFragment;
import unnamed.ScreenTracker;

/**
 * The methods share universal and courseList. onResume reloads universal when the provider has a
 * row for it and rebuilds courseList from it, so in-memory edits such as setRead on a row last
 * only until the next resume.
 */
public class CourseActivity extends BaseActivity2 {
    public static final String TAG = CourseActivity.class.getSimpleName();
    public FrameLayout contentFrame;
    public ObservableRecyclerView recyclerView;
    /**
     * Empty default. readIntentExtras replaces it from the intent only for the training and
     * QuestionBank categories, and refreshUniversal replaces it with the stored row when one
     * matches.
     */
    public Universal universal = new Universal();
    public CourseAdapter courseAdapter;
    /**
     * Rows shown by the adapter, in order: one per attached file, then the quiz row, then the
     * feedback row. In this class it is cleared and refilled in place and never reassigned, so the
     * adapter built on it keeps seeing the current rows.
     */
    public ArrayList<Course> courseList = new ArrayList<>();
    public Intent launchIntent;
    /**
     * Broadcast id from the "id" extra; together with moduleId it keys the read, progress and like
     * reports.
     */
    public String courseId;
    public String category;
    public String courseTitle;
    /**
     * Kept as a string and parsed on each like toggle; a non-numeric value makes toggleLike throw
     * before anything is stored.
     */
    public String likeCount;
    public boolean isLiked = false;
    /**
     * Textual read flag. refreshUniversal fills it once from the stored row as "true" or "false",
     * and updateProgress sets "true" after reporting the course read; "1" is also taken as read.
     */
    public String readStatus = null;
    /**
     * True when launched from a push notification. Leaving by the back button, the home item or
     * system back then also starts the module screen.
     */
    public boolean isFromNotification = false;
    public WrapLinearLayoutManager layoutManager;
    /**
     * Times of the current tap and of the last accepted tap, used by the 600 ms tap filter in
     * setupItemClickListener.
     */
    public long clickTime;
    public long previousClickTime;
    public Toolbar toolbar;
    public AppCompatTextView toolbarTitle, titleText, progressText;
    public ImageView backButton;
    public String moduleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        // Resets the shared progress baseline before anything loads. The first updateProgress
        // call, from onResume, stores what it computes as the baseline, because first load stays
        // true until onStop.
        ProgressPrefs.getInstance().setChanged(false);
        ProgressPrefs.getInstance().setProgress("0");
        ProgressPrefs.getInstance().setQuizPercentage("0");
        ProgressPrefs.getInstance().setFirstLoad(true);
        initBaseActivity();

        // Order matters here: initViews must find recyclerView before setupAdapter attaches an
        // adapter, and initToolbar must find toolbar and backButton before setupAds and
        // setupBackButton use them. The adapter starts on an empty courseList; onResume fills it.
        try {
            readIntentExtras();
            initViews();
            setupAdapter();
            initToolbar();
            setupAds();
            setupBackButton();

            // Sent after the extras are read, since it needs isFromNotification plus universal's
            // title and module id.
            if (MixPanel.getInstance() != null) {
                if (isFromNotification) {
                    MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * Loads a banner through AdsHelper, anchored on the toolbar that initToolbar found; any
     * failure is logged and the screen carries on without it.
     */
    public final void setupAds() {
        try {
            ApplicationLoader.getInstance().getPreferences().getScreenWidth();
            AdsHelper.getInstance(this).loadBanner(this, this, toolbar);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    public final void setupBackButton() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() comes before the module screen starts (after a notification), so
                    // this screen is not kept under it. The start still works from a finishing
                    // activity.
                    finish();
                    ActivityNavigator.animateExit(CourseActivity.this);
                    try
                    {
                        if(isFromNotification)
                        {
                            // Built from the category and moduleId extras and universal's group
                            // type, group id and tag id, so a null universal throws here and only
                            // the log entry remains.
                            Intent intent = AppUtils.getModuleIntent(CourseActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                            startActivity(intent);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.error(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
    /**
     * Runs on every resume. It reloads universal, rebuilds the rows from it, notifies the adapter
     * only when there is at least one row, then recomputes progress from the rebuilt rows.
     */
    public final void refreshCourse() {
        try {
            refreshUniversal();
            loadCourseItems();

            if (courseList.size() > 0) {
                setupAdapter();
            }

            updateProgress();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Clears courseList and makes one Course per FileInfo in universal, copying the ids, name,
     * read flag, remote URL (as both link and URL), remote path, type and size, with status code
     * 0. A null file list throws inside the try and is logged, which leaves the list empty.
     */
    public final void loadCourseItems() {
        try {
            courseList.clear();

            ArrayList<FileInfo> arrayListFileInfo = universal.getmArrayListFileInfo();

            for (int i = 0; i < arrayListFileInfo.size(); i++) {

                FileInfo filesInfo = arrayListFileInfo.get(i);

                Course course = new Course();
                course.setmModuleID(filesInfo.getModuleID());
                course.setmBroadcastID(filesInfo.getBroadcastID());
                course.setmFileID(filesInfo.getFileID());
                course.setRead(filesInfo.getIsRead());
                course.setmName(filesInfo.getName());
                // getmFilePath is the path that fileExists tests and that openCourseItemAt hands
                // to FileDownloadTask as the target, together with the link.
                course.setmFilePath(filesInfo.getRemoteURLPath());
                course.setmFileLink(filesInfo.getRemoteURL());
                course.setmURL(filesInfo.getRemoteURL());
                course.setmFileType(filesInfo.getType());
                course.setmFileSize(filesInfo.getSize());
                course.setIsNoActionAttemptsInHandExhaustPass(0);
                courseList.add(course);

                try {
                    if (AppUtils.getFileType(course.getmFileType()) == 28) {
                        course.getmFileLink().contains("https://moodle");
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }

            }

            // Appended after the files, so the quiz and feedback rows always come last; the gates
            // in openCourseItem rely on that order.
            addQuizAndFeedbackItems();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Scans universal's questions: any question not typed "feedback" adds a quiz row, and a
     * feedback question adds a feedback row. With several feedback questions the last one's
     * attempt count wins, and with no questions neither row is added. This method has no try of
     * its own, so its exceptions end in loadCourseItems' catch.
     */
    public final void addQuizAndFeedbackItems() {
        ArrayList<QuizQuestion> arrayListQuestions = universal.getmArrayListQuestions();
        boolean quizExists = false;
        boolean feedbackExists = false;
        int feedbackAttemptCount = 0;

        for (int i = 0; i < arrayListQuestions.size(); i++) {
            QuizQuestion questions = arrayListQuestions.get(i);
            if (questions.getQuestionType().equalsIgnoreCase("feedback")) {
                feedbackExists = true;
                feedbackAttemptCount = Integer.parseInt(questions.getAttemptCount());
            } else {
                quizExists = true;
            }
        }

        if (quizExists) {
            Course quizItem = new Course();
            quizItem.setmModuleID(universal.getModuleID());
            quizItem.setmBroadcastID(universal.getBroadcastID());
            // Quiz and feedback rows have no file: file id "0" and null path, link and URL. Other
            // code tells them apart by file type and name.
            quizItem.setmFileID("0");
            quizItem.setmName("Quiz");
            quizItem.setmFilePath(null);
            quizItem.setmFileLink(null);
            quizItem.setmURL(null);
            quizItem.setmFileType("quiz");

            int attemptsAllowed = Integer.parseInt(universal.getAttemptLimit());
            int attempts = Integer.parseInt(universal.getAttemptCount());
            // The quiz row counts as read once at least one attempt is stored, and so it adds to
            // progress.
            if (attempts > 0) {
                quizItem.setRead(true);
            } else {
                quizItem.setRead(false);
            }

            quizItem.setIsNoActionAttemptsInHandExhaustPass(0);

            // All quiz figures are strings on universal. A non-numeric one throws here, before the
            // quiz row is added, so neither the quiz nor the feedback row appears for that pass.
            int passingPercentage = Integer.parseInt(universal.getPassingPoints());
            int scoredPoints = Integer.parseInt(universal.getPointsScored());
            int totalPoints = Integer.parseInt(universal.getPoints());

            //0: no action, 1: attempts left, 2: attempts exhausted, 3: passed, 4: no passing points set

            if (passingPercentage <= 0) {
                // Code 4 when no passing value is set (zero or below), whatever was scored.
                quizItem.setIsNoActionAttemptsInHandExhaustPass(4);
            } else if (scoredPoints >= passingPercentage) {
                // The passing value is compared with scored points directly. Passing needs at
                // least one stored attempt to become code 3; with none the code stays 0. Example:
                // passing 60, scored 70, attempts 1 gives 3.
                if (attempts > 0) {
                    quizItem.setIsNoActionAttemptsInHandExhaustPass(3);
                }
            } else if (scoredPoints < passingPercentage) {
                // A limit of 0 means unlimited, so only a positive limit can run out. Example:
                // passing 60, scored 40, limit 3, attempts 3 gives 2; the same with attempts 1
                // gives 1.
                if (attemptsAllowed > 0 && attempts >= attemptsAllowed) {
                    quizItem.setIsNoActionAttemptsInHandExhaustPass(2);
                } else {
                    quizItem.setIsNoActionAttemptsInHandExhaustPass(1);
                }
            }

            float percentage = 0;

            if (totalPoints > 0) {
                try {
                    // Integer division truncates before the float store. Example: 7 of 9 points
                    // gives 700 / 9 = 77, shown as "(Score: 77%)".
                    percentage = ((scoredPoints * 100) / totalPoints);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }

            // The score text is set only after an attempt and with a positive total, so an
            // unattempted quiz shows no score.
            if (attempts > 0 && totalPoints > 0) {
                quizItem.setmQuizScorePer("(Score: " + String.format(Locale.ENGLISH, "%.0f", percentage) + "%" + ")");
            }

            courseList.add(quizItem);
        }

        if (feedbackExists) {
            Course feedbackItem = new Course();
            feedbackItem.setmModuleID(universal.getModuleID());
            feedbackItem.setmBroadcastID(universal.getBroadcastID());
            feedbackItem.setmFileID("0");
            feedbackItem.setmName("Feedback");
            feedbackItem.setmFilePath(null);
            feedbackItem.setmFileLink(null);
            feedbackItem.setmURL(null);
            feedbackItem.setmFileType("feedback");


            // The feedback row counts as read once its question shows at least one attempt.
            if (feedbackAttemptCount > 0) {
                feedbackItem.setRead(true);
            } else {
                feedbackItem.setRead(false);
            }

            feedbackItem.setIsNoActionAttemptsInHandExhaustPass(0);
            courseList.add(feedbackItem);
        }

    }

    /**
     * Reloads universal from the attempts provider row for its module and broadcast ids and keeps
     * the current object when no row matches. It then copies the title, like state, like count
     * and, the first time only, the read flag into fields, and redraws the title. A null universal
     * skips all of this and leaves the fields as they were.
     */
    public final void refreshUniversal() {
        try {
            if (universal != null) {
                Cursor cursor = getContentResolver().query(AttemptsContract.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{universal.getModuleID(), universal.getBroadcastID()}, null);

                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Universal> universalArrayList = Universal.retrieveFromDatabase(cursor);
                    // Only the first matching row is used.
                    universal = (Universal) universalArrayList.get(0);
                }

                if (cursor != null) {
                    cursor.close();
                }


                courseTitle = universal.getTitle();
                universal.getViewCount();
                isLiked = universal.getIsLike();
                boolean readStatus1 = universal.getIsRead();

                // Filled only while empty, so the "true" that updateProgress sets after completion
                // is not overwritten by an older stored value.
                if (TextUtils.isEmpty(readStatus)) {
                    readStatus = String.valueOf(readStatus1);
                }

                likeCount = universal.getLikeCount();
                updateTitle();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Reads the ids, category and notification flag from the launch intent and, for training and
     * QuestionBank, the course object. An empty id or category finishes the screen. A missing
     * category extra makes toString throw, and the catch also finishes the screen.
     */
    public final void readIntentExtras() {
        launchIntent = getIntent();

        try {
            if (launchIntent != null) {
                // Opened from a list (the item only): its ids stand in for the "id" and "moduleId" extras.
                Universal item = launchIntent.getParcelableExtra("universal_object");
                // An "id" extra already present takes precedence. Otherwise the item's ids are
                // written into the intent itself, so the getStringExtra calls below read them.
                if (item != null && !launchIntent.hasExtra("id")) launchIntent.putExtra("id", item.getBroadcastID()).putExtra("moduleId", item.getModuleID());
                courseId = launchIntent.getStringExtra("id");
                category = launchIntent.getStringExtra("category").toString();
                isFromNotification = launchIntent.getBooleanExtra("isFromNotification", false);
                moduleId = launchIntent.getStringExtra("moduleId");

                if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(category)) {
                    this.finish();
                    ActivityNavigator.animateExit(this);
                    return;
                }

                if (category.equalsIgnoreCase("training") || category.equalsIgnoreCase("QuestionBank")) {
                    // Only these two categories take universal from the intent. Other categories
                    // keep the empty default.
                    // Opened from Splash with ids only: the stored item stands in for the parcel.
                    Universal stored = launchIntent.hasExtra("universal_object") ? null : NotificationFragment.findContent(moduleId, courseId);
                    if (stored != null) launchIntent.putExtra("universal_object", stored);
                    universal = launchIntent.getParcelableExtra("universal_object");

                    // The screen-visit report is sent only when a "comingfrom" extra is present;
                    // its int value is passed on as given, with 0 as the fallback.
                    if (launchIntent.hasExtra("comingfrom")) {
                        int comingFrom = launchIntent.getIntExtra("comingfrom", 0);
                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().screenVisitedDetails(moduleId, universal, comingFrom);
                        }
                    }

                }
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
            this.finish();
            ActivityNavigator.animateExit(this);
        }
    }

    /**
     * Recomputes the quiz percentage from universal with the same truncating integer division as
     * the quiz row, so 7 of 9 gives 77.0, and 0 when the total is zero or below. The parses sit
     * outside the try, so a non-numeric figure throws to the caller.
     */
    public float getQuizScorePercent() {
        int scoredPoints = Integer.parseInt(universal.getPointsScored());
        int totalPoints = Integer.parseInt(universal.getPoints());

        float percentage = 0;

        if (totalPoints > 0) {
            try {
                percentage = ((scoredPoints * 100) / totalPoints);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        return percentage;
    }

    /**
     * Builds a grid bottom sheet titled "Share To ". addShareOptions adds the entries and returns
     * the builder that is then limited and built, which may be a different object from the one
     * passed in.
     */
    public BottomSheet createShareDialog() {
        String title = getResources().getString(R.string.article_share);
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");
        builder = addShareOptions(builder, title);
        builder.limit(2131361798);
        return builder.build();
    }

    /**
     * Every dialog id, and any args, get the share sheet.
     */
    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args) {
        return createShareDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home leaves the same way as the toolbar back button: finish, the exit animation, and the
        // module screen after a notification launch.
        if (id == android.R.id.home) {
            this.finish();
            ActivityNavigator.animateExit(this);

            try
            {
                if (isFromNotification) {
                    Intent intent = AppUtils.getModuleIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Logger.error(TAG, e);
            }
            return true;
        } else if (id == R.id.action_like) {
            // Archived courses cannot be liked or unliked, but the item still counts as handled.
            if (universal != null && !universal.getIsArchived()) {
                toggleLike();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the toolbar views and titles the bar with the module name for moduleId, so
     * readIntentExtras must have run first.
     */
    public final void initToolbar() {
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbarTitle = this.findViewById(R.id.toolbar_title);
        this.toolbarTitle.setText(AppUtils.getModuleName(moduleId));
        this.backButton = this.findViewById(R.id.back);
        setToolbar(toolbar);
    }

    /**
     * Binds the list and the header text views and gives the list a WrapLinearLayoutManager; it
     * must run before setupAdapter.
     */
    public final void initViews() {
        contentFrame = findViewById(R.id.recycler_frame);
        recyclerView = findViewById(R.id.recycler_view);
        titleText = findViewById(R.id.course_title_text);
        progressText = findViewById(R.id.progress_textview);
        AppCompatTextView detailsText = findViewById(R.id.details_textview);
        layoutManager = new WrapLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        ApplicationLoader.getInstance().getPreferences().getScreenWidth();
    }

    /**
     * The first call creates the adapter on courseList and sets the item animator. When animations
     * are enabled it wraps the adapter in the header and animation wrappers, and then it hooks up
     * row taps. Later calls only post a full-range change notice, which is enough because
     * courseList is refilled in place.
     */
    public final void setupAdapter() {
        try {
            if (courseAdapter == null) {
                courseAdapter = new CourseAdapter(this, courseList);

                ListItemAnimator itemAnimator = new ListItemAnimator();
                recyclerView.setItemAnimator(itemAnimator);

                recyclerView.setHasFixedSize(false);

                if (ActivityNavigator.isAnimationEnabled()) {
                    recyclerView.setAdapter(new AnimationAdapterWrapper(new HeaderAdapterWrapper(courseAdapter)));
                } else {
                    recyclerView.setAdapter(courseAdapter);
                }

                // The listener is attached once, with the adapter; later calls keep it.
                setupItemClickListener();
            } else {
                refreshAdapterItem(-1, true);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Posts the notice to run later on this thread's looper. The two arguments pick one of four
     * cases: a position with isAllRequired marks that row changed; -1 with isAllRequired marks
     * every row changed; a position without it removes that row, except position 0; -1 without it
     * marks every row changed unless the list is empty.
     */
    public final void refreshAdapterItem(final int postion, final boolean isAllRequired) {
        try {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (postion != -1 && isAllRequired) {
                            if (recyclerView.getAdapter().getItemCount() >= postion)
                                recyclerView.getAdapter().notifyItemChanged(postion);
                        } else if (postion == -1 && isAllRequired) {
                            recyclerView.getAdapter().notifyItemRangeChanged(0, courseAdapter.getItemCount());
                        } else if (postion != -1 && !isAllRequired) {
                            if (recyclerView.getAdapter().getItemCount() >= postion && postion > 0)
                                recyclerView.getAdapter().notifyItemRemoved(postion);
                        } else {
                            if (courseAdapter.getItemCount() <= 0)
                                return;
                            recyclerView.getAdapter().notifyItemRangeChanged(0, courseAdapter.getItemCount());
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Shows courseTitle in the header; refreshUniversal calls it right after reading the title.
     */
    public final void updateTitle() {
        try {
            titleText.setText(courseTitle);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Computes the share of read rows, shows it, stores it as the baseline or compares it with the
     * baseline, reports in-progress and completion, and decides whether showProgressResult runs.
     * Example: 3 rows with 2 read gives 66.67, rounded half up to 67 and shown as "67%".
     */
    public final void updateProgress() {
        try {
            float percentage = 0;
            boolean isQuizAvailable = false;
            boolean isFeedbackAvailable = false;
            float count = 0;

            if (courseList != null) {
                for (int i = 0; i < courseList.size(); i++) {
                    if (courseList.get(i).isRead()) {
                        count++;
                    }

                    // Also notes whether a quiz row (type 11, which openCourseItem opens as the
                    // quiz) or a feedback row (type 10) exists. These flags steer the stored
                    // progress and the dialog.
                    int fileType = AppUtils.getFileType(courseList.get(i).getmFileType());
                    if (fileType == 11) {
                        isQuizAvailable = true;
                    } else if (fileType == 10) {
                        isFeedbackAvailable = true;
                    }
                }
            }

            String progress = "";

            int total = 0;

            if (courseList != null) {
                total = courseList.size();
            }

            // With no rows, progress is 0 and nothing is stored as a baseline or compared with it.
            if (total == 0) {
                percentage = 0;
                progressText.setText("0%");
            } else {
                // Capped at 100, which rows alone cannot exceed, since count is at most total.
                percentage = BigDecimal.valueOf((count * 100.0f) / (float) total).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();

                if (percentage > 100) {
                    percentage = 100;
                }


                progress = String.valueOf(percentage);
                // For values from 0 to 100, String.valueOf of a float has a ".0" part, as in
                // "67.0". Everything from the last dot onward is dropped, which shows "67".
                if (progress.contains(".")) {
                    progress = progress.substring(0, progress.lastIndexOf("."));
                }

                progressText.setText(progress + "%");

                // The feedback item counts as read when computing the stored progress
                if (isFeedbackAvailable) {
                    // Example: 3 rows with 2 read and an unread feedback row gives (2 + 1) * 100 /
                    // 3 = 100. If the feedback row is already read the sum can pass 100, and it is
                    // capped.
                    percentage = BigDecimal.valueOf(((count + 1.0f) * 100.0f) / (float) total).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (percentage > 100) {
                        percentage = 100;
                    }
                }

                // On first load this value and the quiz percentage become the baseline, as strings
                // such as "67.0". Later loads build the same string forms and set the changed flag
                // on any difference.
                if (ProgressPrefs.getInstance().isFirstLoad()) {
                    ProgressPrefs.getInstance().setProgress(percentage + "");
                    Logger.debug(TAG, ProgressPrefs.getInstance().getProgress() + " Setting progress >>>>>");

                    if (isQuizAvailable) {
                        ProgressPrefs.getInstance().setQuizPercentage(getQuizScorePercent() + "");
                        Logger.debug(TAG, ProgressPrefs.getInstance().getQuizPercentage() + " Setting Q percentage >>>>>");
                    }
                } else {
                    if (!ProgressPrefs.getInstance().getProgress().equalsIgnoreCase(percentage + "")) {
                        ProgressPrefs.getInstance().setChanged(true);
                        Logger.debug(TAG, ProgressPrefs.getInstance().getProgress() + " Changed detected progress >>>>>" + percentage);
                    }

                    if (isQuizAvailable) {
                        // getQuizScorePercent parses again here, so a non-numeric quiz figure ends
                        // the whole method in its catch before anything is reported.
                        if (!ProgressPrefs.getInstance().getQuizPercentage().equalsIgnoreCase(getQuizScorePercent() + "")) {
                            ProgressPrefs.getInstance().setChanged(true);
                            Logger.debug(TAG, ProgressPrefs.getInstance().getQuizPercentage() + " Changed detected quiz>>>>>" + getQuizScorePercent() + "");
                        }
                    }

                }
            }

            // Any progress above 0 reports the course as in progress, unless a completion report
            // has set busy; a row tap clears busy again.
            if (percentage > 0 && !BroadcastStats.busy) {
                BroadcastStats.markBroadcastRead(courseId, moduleId, category, Actions.getInstance().getInProgress(), "");
            }

            // Completion without a quiz: the read report goes out only when markCourseRead returns
            // true for the current read state, and then readStatus becomes "true". The read flag
            // is stored in the attempts provider either way.
            if (percentage >= 100 && !isQuizAvailable && !BroadcastStats.busy) {
                if (readStatus == null) {
                    readStatus = "";
                }

                boolean isCourseRead = false;

                if (readStatus.equalsIgnoreCase("1") || readStatus.equalsIgnoreCase("true")) {

                    isCourseRead = true;
                }

                if (markCourseRead(isCourseRead)) {
                    BroadcastStats.markBroadcastRead(courseId, moduleId, category, Actions.getInstance().getRead(), "");
                    readStatus = "true";
                }

                // Set whether or not markCourseRead returned true, so later passes skip both
                // reports and this store until a row tap clears it.
                BroadcastStats.busy = true;

                ContentValues cv = new ContentValues();
                cv.put("_moduleid", moduleId);
                cv.put("_broadcastid", courseId);
                cv.put("_isread", String.valueOf(true));
                MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, cv, false, "", null);
            }

            // After first load, a detected change stores the new progress and goes on to the
            // dialog. Otherwise the dialog is considered only when the attempt tag is set.
            if (!ProgressPrefs.getInstance().isFirstLoad() && ProgressPrefs.getInstance().isChanged()) {
                ProgressPrefs.getInstance().setProgress(percentage + "");
            } else {
                if (!ApplicationLoader.getInstance().getPreferences().isAttemptTagged()) {
                    return;
                }
            }

            showProgressResult(percentage, isQuizAvailable);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Shows at most one dialog, and only when progress reached 100. A course with a quiz needs the
     * attempt tag, which is cleared here so the dialog is not shown again for the same tag, and
     * the quiz row's status code picks the message. A course without a quiz shows a completion
     * message.
     */
    public final void showProgressResult(float progress, boolean isQuizAvailable) {

        Logger.debug(TAG, "Attempt tag " + ApplicationLoader.getInstance().getPreferences().isAttemptTagged());
        Logger.debug(TAG, "Attempt tag  mProgress :" + progress);
        Logger.debug(TAG, "Attempt tag  PassingPercentage :" + universal.getCertificatePassingPercentage());
        Logger.debug(TAG, "Attempt tag IsViewedCertificateDialog :" + universal.getIsViewedCertificateDialog());
        Logger.debug(TAG, "Attempt tag PassingPoints :" + universal.getPassingPoints());
        Logger.debug(TAG, "Attempt tag PointsScored :" + universal.getPointsScored());
        Logger.debug(TAG, "Attempt tag Got Points :" + universal.getPoints());
        Logger.debug(TAG, "Attempt tag FeedbacksCount :" + universal.getFeedbacksCount());


        if (progress < 100) {
            return;
        }

        boolean isCertificateAvailable = false;
        // A certificate passing value of -1 or below means no certificate; 0 and up means one
        // exists. A non-numeric value throws into updateProgress' catch.
        int passingPercentage = Integer.parseInt(universal.getCertificatePassingPercentage());

        if (passingPercentage > -1) {
            isCertificateAvailable = true;
        }

        if (isQuizAvailable) {
            if (!ApplicationLoader.getInstance().getPreferences().isAttemptTagged()) {
                return;
            }

            ApplicationLoader.getInstance().getPreferences().setAttemptTagged(false);

            if (progress >= 100) {
                try {
                    if (courseList != null) {
                        for (int i = 0; i < courseList.size(); i++) {
                            // Only the row with the quiz file type and the name "Quiz" is used,
                            // which is the row addQuizAndFeedbackItems builds.
                            if (AppUtils.getFileType(courseList.get(i).getmFileType()) == 11) {
                                Course courseItem = courseList.get(i);


                                if (courseItem.getmName().equalsIgnoreCase("Quiz")) {
                                    String data = "";

                                    Logger.debug(TAG, "CODE " + courseItem.getIsNoActionAttemptsInHandExhaustPass());

                                    // Every case that shows a dialog clears the changed flag
                                    // first. Code 0 and unknown codes show nothing.
                                    switch (courseItem.getIsNoActionAttemptsInHandExhaustPass()) {
                                        case 1: //attempts left
                                            ProgressPrefs.getInstance().setChanged(false);
                                            data = getResources().getString(R.string.quiz_trackerkey_alert_on_atmpt);
                                            showCongratsDialog(getResources().getString(R.string.unfinished_quiz), data, R.drawable.ic_hourglass_top_white_24dp, false, true);
                                            break;
                                        case 2: //attempts exhausted
                                            ProgressPrefs.getInstance().setChanged(false);
                                            data = getResources().getString(2131755236);

                                            showCongratsDialog(getResources().getString(R.string.unfinished_quiz), data, R.drawable.ic_hourglass_top_white_24dp, false, true);
                                            break;
                                        case 3: //passed

                                            if (!isCertificateAvailable) { //certificate not available
                                                ProgressPrefs.getInstance().setChanged(false);
                                                data = getResources().getString(R.string.quiz_on_atp);

                                                showCongratsDialog(getResources().getString(R.string.congratulations), data, 2131231364, true, false);
                                            } else {
                                                // A certificate exists and its dialog has not been
                                                // seen: the current quiz percent and the baseline
                                                // stored at first load are both compared with the
                                                // certificate passing value.
                                                if (!universal.getIsViewedCertificateDialog()) { //Certificate Available and dialog was not seen before

                                                    float certificatePassingPercentage = Float.valueOf(universal.getCertificatePassingPercentage());
                                                    float quizPercent = this.getQuizScorePercent();

                                                    Logger.debug(TAG, "Quiz percentage : " + quizPercent);
                                                    Logger.debug(TAG, "Quiz passing percentage : " + certificatePassingPercentage);
                                                    Logger.debug(TAG, ProgressPrefs.getInstance().getQuizPercentage());

                                                    if (quizPercent >= certificatePassingPercentage) {

                                                        // If the baseline already met the value, the plain
                                                        // congratulation is shown. The certificate is marked
                                                        // viewed and its message shown only when this visit
                                                        // crossed the threshold. Example: passing 70,
                                                        // baseline "60.0" and now 80 takes the certificate
                                                        // branch.
                                                        if (Float.valueOf(ProgressPrefs.getInstance().getQuizPercentage()) >= certificatePassingPercentage) {
                                                            ProgressPrefs.getInstance().setChanged(false);
                                                            data = getResources().getString(R.string.quiz_on_atp);

                                                            showCongratsDialog(getResources().getString(R.string.congratulations), data, 2131231364, true, false);
                                                        } else {
                                                            markCertificateViewed();
                                                            ProgressPrefs.getInstance().setChanged(false);
                                                            data = getResources().getString(2131755229);

                                                            showCongratsDialog(getResources().getString(R.string.congratulations), data, 2131231364, true, false);
                                                        }
                                                    } else {
                                                        ProgressPrefs.getInstance().setChanged(false);
                                                        data = getResources().getString(R.string.quiz_on_atp);

                                                        showCongratsDialog(getResources().getString(R.string.congratulations), data, 2131231364, true, false);
                                                    }

                                                } else {
                                                    ProgressPrefs.getInstance().setChanged(false);
                                                    data = getResources().getString(R.string.quiz_on_atp);

                                                    showCongratsDialog(getResources().getString(R.string.congratulations), data, R.drawable.ic_flag_white_24dp, true, false);
                                                }
                                            }
                                            break;
                                        case 4: //no passing points set
                                            ProgressPrefs.getInstance().setChanged(false);
                                            data = getResources().getString(R.string.above_param_lesspass);
                                            showCongratsDialog(getResources().getString(R.string.congratulations), data, R.drawable.ic_flag_white_24dp, true, false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No quiz: the dialog shows whenever the 100 check passes. With no certificate the
            // flag icon shakes; otherwise the certificate message is used.
            ProgressPrefs.getInstance().setChanged(false);

            String title = getResources().getString(R.string.congratulations);
            String message = "";
            int drawableId = R.drawable.ic_flag_white_24dp;
            boolean greenTheme = true;
            boolean withShakeAnim = false;

            if (!isCertificateAvailable) {
                message = getResources().getString(R.string.sviewed_compcourse);
                withShakeAnim = true;
            } else {
                message = getResources().getString(R.string.congratulations_quiz_cer);
                drawableId = 2131231364;
            }

            showCongratsDialog(title, message, drawableId, greenTheme, withShakeAnim);
        }
    }

    /**
     * Marks the certificate dialog as seen both in universal and in the attempts provider row. The
     * check in showProgressResult then skips it, also after refreshUniversal reloads the row.
     */
    public final void markCertificateViewed() {
        try {
            universal.setIsViewedCertificateDialog("1");

            ContentValues cv = new ContentValues();
            cv.put("_moduleid", universal.getModuleID());
            cv.put("_broadcastid", universal.getBroadcastID());
            cv.put("_isviewedcertificatedialog", "1");
            MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, cv, false, "", null);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Each tap passes the 600 ms filter, clears the completion guard and, on the survey button,
     * opens the row or downloads its file first.
     */
    public final void setupItemClickListener() {
        try {
            if (courseAdapter != null) {
                courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            clickTime = System.currentTimeMillis();

                            // Ignore taps within 600 ms of the previous one
                            if (clickTime - previousClickTime < 600) {
                                return;
                            }

                            // Only accepted taps move the reference time, so a burst of taps is
                            // measured from its first tap.
                            previousClickTime = clickTime;
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                        try {
                            // Clears the completion guard, so the next updateProgress can report
                            // in-progress and completion again.
                            BroadcastStats.busy = false;
                            // Only taps on the row's survey_button act here; taps on its other
                            // views do nothing.
                            if (view.getId() == R.id.survey_button) {
                                int fileType = AppUtils.getFileType(courseList.get(position).getmFileType());
                                if (fileType == 11) {
                                    openCourseItem(fileType, position);
                                } else if (fileType == 10) {
                                    openCourseItem(fileType, position);
                                } else if (fileType == 28 || fileType == 27) {
                                    openCourseItem(fileType, position);
                                } else {
                                    // A file row is downloaded first when fileExists does not find
                                    // its local path, and opened directly when it does.
                                    if (!fileExists(courseList.get(position).getmFilePath())) {
                                        openCourseItemAt(position, fileType);
                                    } else {
                                        Logger.debug(TAG, "Offline Mode Exists " + courseList.get(position).getmFilePath());
                                        openCourseItem(fileType, position);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens a row by file type. Link rows go to the web view; image, video, audio, PDF, quiz and
     * feedback rows get an intent; office documents are opened with FileOpener and marked read. An
     * intent built in the switch gets the shared extras at the end and is started, and cases that
     * leave it null start nothing here.
     */
    public final void openCourseItem(int fileType, int position) {
        try {
            Intent intent = null;

            switch (fileType) {
                case 27:
                    openLinkUrl(courseList.get(position).getmURL(), position);
                    break;
                case 28:
                    openLinkUrl(courseList.get(position).getmURL(), position);
                    break;
                case 0:
                    intent = new Intent(CourseActivity.this, ImageFullScreenActivity.class);
                    ArrayList<FileInfo> imageList = new ArrayList<>();
                    imageList.add(courseList.get(position).getFieInfo());

                    intent.putExtra("object", imageList);
                    intent.putExtra("position", 0);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("category", AppUtils.getModuleName("" + moduleId));
                    break;
                case 1:
                    intent = new Intent(CourseActivity.this, VideoFullScreenActivity.class);
                    intent.putExtra("path", courseList.get(position).getmFilePath());
                    intent.putExtra("filelink", courseList.get(position).getmFileLink());
                    intent.putExtra("filesize", courseList.get(position).getmFileSize());
                    intent.putExtra("time", 0);
                    intent.putExtra("fileid", courseList.get(position).getmFileID());
                    // ishideseekbar is true while the row is still unread.
                    intent.putExtra("ishideseekbar", !courseList.get(position).isRead());
                    intent.putExtra("id", courseId);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("category", category);
                    break;
                case 2:
                    intent = new Intent(CourseActivity.this, AudioFullScreenActivity.class);
                    intent.putExtra("path", courseList.get(position).getmFilePath());
                    intent.putExtra("filelink", courseList.get(position).getmFileLink());
                    intent.putExtra("filesize", courseList.get(position).getmFileSize());
                    intent.putExtra("time", 0);
                    intent.putExtra("fileid", courseList.get(position).getmFileID());
                    intent.putExtra("ishideseekbar", !courseList.get(position).isRead());
                    intent.putExtra("id", courseId);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("category", category);
                    intent.putExtra("position", 0);
                    intent.putExtra("course", courseList);
                    break;
                case 5:
                    // The document opens only if the local file exists, but the row is marked read
                    // either way.
                    if (fileExists(courseList.get(position).getmFilePath())) {
                        FileOpener.open(this, courseList.get(position).getmFilePath(), "application/vnd.ms-powerpoint", "com.infraware.office.link");
                    }
                    markFileRead(position);
                    break;
                case 3:
                    if (fileExists(courseList.get(position).getmFilePath())) {
                        FileOpener.open(this, courseList.get(position).getmFilePath(), "application/msword", "com.infraware.office.link");
                    }
                    markFileRead(position);
                    break;
                case 6:
                    if (fileExists(courseList.get(position).getmFilePath())) {
                        FileOpener.open(this, courseList.get(position).getmFilePath(), "application/vnd.ms-excel", "com.infraware.office.link");
                    }
                    markFileRead(position);
                    break;
                case 10:
                    // Feedback gate: every row but the last must be read, and the last is the
                    // feedback row itself, since it is appended last. count falls to 0 at the
                    // first unread row and stays there. Example: a read file, an unattempted quiz
                    // and feedback gives 0 and the toast.
                    int count = 1;
                    for (int i = 0; i < courseList.size() - 1; i++) {
                        count = count != 0 && courseList.get(i).isRead() ? 1 : 0;
                    }

                    if (count == 0) {
                        ActivityNavigator.showToast(this, "Please read all the attachment first");
                    } else {
                        if (canAttemptFeedback(position)) {
                            intent = new Intent(CourseActivity.this, FeedbackActivity.class);

                            intent.putExtra("category", "training");
                            intent.putExtra("id", courseId);
                            intent.putExtra("moduleId", moduleId);
                        }
                    }

                    break;
                case 4:

                    // Uses the PDF renderer screen when the platform supports it, else the
                    // fallback viewer, which also takes the path under its own extra name.
                    if (ActivityNavigator.isPdfRendererSupported()) {
                        intent = new Intent(CourseActivity.this, PdfRendererActivity.class);

                        intent.putExtra("id", courseId);
                        intent.putExtra("category", category);
                        intent.putExtra("moduleId", moduleId);
                        intent.putExtra("path", courseList.get(position).getmFilePath());
                        intent.putExtra("filelink", courseList.get(position).getmFileLink());
                        intent.putExtra("filesize", courseList.get(position).getmFileSize());
                    } else {
                        intent = new Intent(CourseActivity.this, PdfViewerActivity.class);

                        intent.putExtra("id", courseId);
                        intent.putExtra("category", category);
                        intent.putExtra("moduleId", moduleId);
                        intent.putExtra("path", courseList.get(position).getmFilePath());

                        intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", courseList.get(position).getmFilePath());
                    }
                    break;
                case 11:
                    // Items before the quiz must be read; a trailing feedback item is not counted
                    int lastIndex = courseList.size() - 1;
                    if (courseList.get(courseList.size() - 1).getmName().equalsIgnoreCase("Feedback")) {
                        lastIndex = courseList.size() - 2;
                    }

                    // Example: three files, quiz and feedback give size 5 and lastIndex 3, so rows
                    // 0 to 2 are checked. Without feedback, lastIndex is the quiz's own index.
                    int count1 = 1;
                    for (int i = 0; i < lastIndex; i++) {
                        count1 = count1 != 0 && courseList.get(i).isRead() ? 1 : 0;
                    }

                    if (count1 == 0) {
                        ActivityNavigator.showToast(this, "Please read all the attachment first");
                    } else {
                        // canAttemptQuiz shows its own toast when it refuses, so no message is
                        // added here.
                        if (canAttemptQuiz(position) && !isTimeLimitReached(position)) {
                            intent = new Intent(CourseActivity.this, QuizActivity.class);
                            intent.putExtra("category", "training");
                            intent.putExtra("id", courseId);
                            intent.putExtra("moduleId", moduleId);
                        }
                    }
                    break;
            }

            // Shared extras for every viewer. These puts come last, so "category" becomes
            // "training" and "moduleId" this screen's module, even where a case above set them
            // differently.
            if (intent != null) {
                intent.putParcelableArrayListExtra("course", courseList);
                intent.putExtra("position", position);
                intent.putExtra("universal_object", universal);
                intent.putExtra("category", "training");
                intent.putExtra("moduleId", moduleId);
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Downloads a row's file from its link to its local path, and opens it once the download
     * reports success and the file exists. Without network only a snackbar is shown. The size
     * string is parsed as a long, so a non-numeric size throws before the download starts and is
     * logged.
     */
    public final void openCourseItemAt(final int position, final int fileType) {
        try {
            if (AppUtils.isNetworkAvailable()) {

                FileDownloadTask downloadTask = new FileDownloadTask(this, false, false, courseList.get(position).getmFileLink(), courseList.get(position).getmFilePath(), fileType, Long.parseLong(courseList.get(position).getmFileSize()), TAG);
                downloadTask.execute();

                downloadTask.setDownloadListener(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadComplete(boolean result) {

                        // The download can finish after the screen is gone; nothing is opened
                        // then.
                        if (isDestroyed())
                            return;

                        if (result && fileExists(courseList.get(position).getmFilePath())) {
                            Logger.debug(TAG, courseList.get(position).getmFilePath());
                            openCourseItem(fileType, position);
                        } else {
                            ActivityNavigator.showToast(CourseActivity.this, getResources().getString(R.string.file_corrupted));
                        }
                    }
                });
            } else {
                AppUtils.showSnackBar(this, contentFrame, getResources().getString(R.string.network_unavailable), DialogStyles.ERROR);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * A limit of 0 means unlimited attempts. Otherwise the quiz is refused, with a toast, once the
     * stored attempts reach the limit: with limit 3, count 3 refuses and count 2 allows. Parse
     * failures are logged and allow the attempt.
     */
    public final boolean canAttemptQuiz(int position) {
        try {
            universal.getPassingPoints();
            String allowedattempts = universal.getAttemptLimit();
            String attemptcount = universal.getAttemptCount();
            universal.getPointsScored();

            if (Integer.parseInt(allowedattempts) == 0) {
                return true;
            }

            if (Integer.parseInt(attemptcount) > 0 && Integer.parseInt(attemptcount) >= Integer.parseInt(allowedattempts)) {
                ActivityNavigator.showToast(this, "You already attempted " + attemptcount + " from Attempt Limit " + allowedattempts);
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return true;
    }

    /**
     * Uses the attempt count of the last feedback question, "0" when there is none, and any
     * positive count refuses with a toast. Parse failures are logged and allow the attempt.
     */
    public final boolean canAttemptFeedback(int position) {
        try {
            ArrayList<QuizQuestion> arrayListQuestions = universal.getmArrayListQuestions();
            String attemptcount = "0";
            for (int i = 0; i < arrayListQuestions.size(); i++) {
                QuizQuestion questions = arrayListQuestions.get(i);
                if (questions.getQuestionType().equalsIgnoreCase("feedback")) {
                    attemptcount = questions.getAttemptCount();
                }
            }

            if (Integer.parseInt(attemptcount) > 0) {
                ActivityNavigator.showToast(this, "You already attempted feedback!");
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return true;
    }

    public final boolean isTimeLimitReached(int position) {
        try {
            String timespent = "0";
            int timespentInt = Integer.parseInt(timespent);
            int timelimit = Integer.parseInt(universal.getTimeLimit());
            if (timelimit > 0 && (timespentInt + 0) >= timelimit) {
                handleTimeLimitReached(position);
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * Records an attempt with 0 points, then picks the toast: the restart message if
     * canAttemptQuiz still allows an attempt, the resource text otherwise. recordQuizAttempt
     * writes only to the provider, so canAttemptQuiz still sees universal's count from before this
     * attempt.
     */
    public final void handleTimeLimitReached(int position) {
        try {
            recordQuizAttempt(position, "0");
            String message = getResources().getString(R.string.time_limit_reached);
            message = this.canAttemptQuiz(position) ? "Time Limit for Quiz is Up! Your quiz timer will restart in your next attempt." : message;

            ActivityNavigator.showToast(this, message);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Runs only for the training category. It stores the file as read in the file provider. For a
     * non-archived course it sends the view statistic when markFileReadCheck accepts the row's
     * read flag and logs the open; both are skipped when universal is null. Finally it flags the
     * row read in memory.
     */
    public final void markFileRead(final int position) {
        try {
            if (category.equalsIgnoreCase("training")) {
                ContentValues cv = new ContentValues();
                cv.put("_fileid", courseList.get(position).getmFileID());
                cv.put("_isread", String.valueOf(true));
                MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), FileUris.CONTENT_URI, cv, false, "", null);

                if (universal != null) {

                    if (!universal.getIsArchived()) {
                        if (markFileReadCheck(courseList.get(position).isRead())) {
                            BroadcastStats.updateFileStatistics(courseList.get(position).getmFileID(), Actions.getInstance().getView(), "1");
                        }

                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().actionPerformed("File Opened", null, null, null, courseList.get(position).getmName(), courseList.get(position).getmFileID(), courseList.get(position).getmFileType(), null, null, null, null, null, universal.getTitle(), AppUtils.getModuleName(moduleId), null);
                        }
                    }

                }
                // Set after the check above, so markFileReadCheck sees the row's state from before
                // this open.
                courseList.get(position).setRead(true);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * For the training category only, stores the next attempt count, capped at the limit, and the
     * given points in this course's attempts provider row. Example: count 1 with limit 3 stores 2,
     * and count 3 with limit 3 stores 3. If the limit does not parse, the uncapped count is
     * stored.
     */
    public final void recordQuizAttempt(int position, String scoredPoints) {
        try {
            if (category.equalsIgnoreCase("training")) {
                int presentAttemptCount = Integer.parseInt(universal.getAttemptCount()) + 1;

                try {
                    int allowedAttempts = Integer.parseInt(universal.getAttemptLimit());
                    if (presentAttemptCount > allowedAttempts) {
                        presentAttemptCount = allowedAttempts;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }

                ContentValues cv = new ContentValues();
                cv.put("_attemptcount", String.valueOf(presentAttemptCount));
                cv.put("_pointsscored", scoredPoints);
                cv.put("_moduleid", universal.getModuleID());
                cv.put("_broadcastid", universal.getBroadcastID());
                MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, cv, false, "", null);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void openLinkUrl(final String url, final int position) {

        try {
            // openScormActivity catches its own exceptions, so the call in the catch below runs
            // only if something else throws.
            openScormActivity(url, position);
        } catch (Exception ex) {
            openScormActivity(url, position);
            Logger.error(TAG, ex);
        }


    }

    /**
     * Marks the row read in memory before courseList goes into the intent, so the list handed to
     * the web view shows it as read. This does not write to any provider, and the next resume
     * rebuilds the rows from universal.
     */
    public final void openScormActivity(String url, final int position) {
        try {
            courseList.get(position).setRead(true);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        try {

            Intent i = new Intent(CourseActivity.this, WebViewActivity.class);
            i.putExtra("category", category);
            // Later puts of "category" and "moduleId" replace these, so the web view receives
            // "training" and this screen's moduleId.
            i.putExtra("moduleId", courseId);
            i.putExtra("activityTitle", "scorm");
            i.putExtra("link", url);
            i.putParcelableArrayListExtra("course", courseList);
            i.putExtra("position", position);
            i.putExtra("category", "training");
            i.putExtra("moduleId", moduleId);
            i.putExtra("universal_object", universal);

            startActivity(i);
            ActivityNavigator.animateEnter(this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Flips the like. It stores the new flag and count in the attempts provider row, updates
     * isLiked and reports the change; liking also sends an event and plays the animation. Unliking
     * floors the count at 0, so "0" stays "0". Finally the menu is refreshed so that
     * onPrepareOptionsPanel redraws the icon.
     */
    public final void toggleLike() {
        try {
            if (!isLiked) {
                int likes = Integer.parseInt(likeCount);
                likeCount = String.valueOf(likes + 1);

                ContentValues cv = new ContentValues();
                cv.put("_moduleid", universal.getModuleID());
                cv.put("_broadcastid", universal.getBroadcastID());
                cv.put("_islike", String.valueOf(true));
                cv.put("_likecount", likeCount);
                MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, cv, false, "", null);

                isLiked = true;

                BroadcastStats.markBroadcastRead(courseId, moduleId, category, Actions.getInstance().getLike(), "");
                EventTracker.send(EventTracker.buildEvent(moduleId, category, Actions.getInstance().getLike(), courseId, courseTitle));
                showLikeAnimation(this, R.drawable.ic_thumb_up_white_24dp);

            } else {
                if (isLiked) {
                    int likes = Integer.parseInt(likeCount) - 1;

                    if (likes < 0)
                        likes = 0;

                    likeCount = String.valueOf(likes);

                    ContentValues cv = new ContentValues();
                    cv.put("_moduleid", universal.getModuleID());
                    cv.put("_broadcastid", universal.getBroadcastID());
                    cv.put("_islike", String.valueOf(false));
                    cv.put("_likecount", likeCount);
                    MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, cv, false, "", null);

                    isLiked = false;

                    BroadcastStats.updateUniversalReport(courseId, moduleId, category, Actions.getInstance().getLike(), "");
                }
            }

            refreshOptionsMenu();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public boolean onPrepareOptionsPanel(View view, Menu menu) {

        try {
            if (isLiked) {
                menu.findItem(R.id.action_like).setIcon(R.drawable.ic_thumb_up_white_24dp);
            } else {
                menu.findItem(R.id.action_like).setIcon(R.drawable.ic_thumb_up_grey_24dp);
            }

            Drawable wrappedDrawable = DrawableTint.wrap(menu.findItem(R.id.action_like).getIcon());
            DrawableTint.setTint(wrappedDrawable, ColorResources.getColor(this, R.color.white));
            menu.findItem(R.id.action_like).setIcon(wrappedDrawable);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_course, menu);

        if (ActivityNavigator.isStatsHidingEnabled()) {

            try {
                MenuItem menuItem = menu.findItem(R.id.action_like);
                if (menuItem != null) {
                    if (universal.getHideStatsView()) {
                        menuItem.setVisible(false);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        return true;
    }

    /**
     * Moves the view sideways through ten keyframes with shrinking swings (25, 15 and 6 pixels)
     * over one second, ending back at 0.
     */
    public void scaleViewShakeHorizontal(View icon) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(icon, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        oa.setDuration(1000);
        oa.start();
    }

    /**
     * Shows a dialog the user cannot cancel, with icon, title and message. It can shake the icon
     * and, when isImageColored is set, fire two confetti bursts. The dialog closes from its close
     * text or by itself after 5 seconds, and the confetti is reset either way.
     */
    public final void showCongratsDialog(String title, String message, @DrawableRes int drawable, boolean isImageColored, boolean isShake) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.row_dialog_congrats, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        TextView close = dialogView.findViewById(R.id.close_text);
        ImageView image = dialogView.findViewById(R.id.icon);
        TextView feedback_text = dialogView.findViewById(R.id.feedback_text);
        TextView more_text = dialogView.findViewById(R.id.more_text);
        image.setImageResource(drawable);
        feedback_text.setText(title);
        more_text.setText(message);

        final KonfettiView leftConfettiView = dialogView.findViewById(R.id.viewKonfetti1);
        final KonfettiView rightConfettiView = dialogView.findViewById(R.id.viewKonfetti2);

        if (isShake) {
            scaleViewShakeHorizontal(image);
        }

        if (isImageColored) {
            ParticleSystem confettiBuilder1 = leftConfettiView.build();
            confettiBuilder1.addColors(new int[]{0xFFFF0000, 0xFF0000FF});
            confettiBuilder1.setDirection(0.0, 359.0);
            confettiBuilder1.setSpeed(1f, 5f);
            confettiBuilder1.setFadeOutEnabled(true);
            confettiBuilder1.setTimeToLive(3000L);
            confettiBuilder1.addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE});

            Size[] confettiSizes = new Size[]{new Size(12, 5f)};
            confettiBuilder1.addSizes(confettiSizes);
            // The emitters sit at 10% and 90% of the screen width, the right one 50 px further
            // left, and at 35% of the height. Example: a 1080 by 1920 screen gives x 108 and 922
            // and y 672.
            confettiBuilder1.setPosition(((width * 0.1f)), height * 0.35f);
            // Emits 50 particles per second for one second; each particle lives up to 3 seconds
            // and fades out.
            confettiBuilder1.streamFor(50, 1000L);

            ParticleSystem confettiBuilder2 = rightConfettiView.build();
            confettiBuilder2.addColors(new int[]{0xFFFF0000, 0xFF0000FF});
            confettiBuilder2.setDirection(0.0, 359.0);
            confettiBuilder2.setSpeed(1f, 5f);
            confettiBuilder2.setFadeOutEnabled(true);
            confettiBuilder2.setTimeToLive(3000L);
            confettiBuilder2.addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE});

            Size[] confettiSizes2 = new Size[]{new Size(10, 5f)};
            confettiBuilder2.addSizes(confettiSizes2);
            confettiBuilder2.setPosition(((width * 0.9f) - 50), height * 0.35f);
            confettiBuilder2.streamFor(50, 1000L);

            leftConfettiView.setVisibility(View.VISIBLE);
            rightConfettiView.setVisibility(View.VISIBLE);
        }

        final AlertDialog dialog = builder.create();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftConfettiView.reset();
                rightConfettiView.reset();
                dialog.dismiss();
            }
        });

        // The window background is made transparent so that only the inflated layout shows.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Dismisses after 5000 ms; if the user has already closed the dialog, dismissing again
        // does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                leftConfettiView.reset();
                rightConfettiView.reset();
                dialog.dismiss();
            }
        }, 5000);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Each return to this screen, for example from a viewer, the quiz or the feedback
            // screen, reloads the course from the provider and recomputes progress against the
            // baseline.
            refreshCourse();
            AppUtils.isNetworkAvailable();
            AnalyticsTracker.trackScreen("Course", CourseActivity.this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving first-load mode here means that progress computed on later resumes is compared
        // with the stored baseline instead of replacing it.
        ProgressPrefs.getInstance().setFirstLoad(false);
        ScreenTracker.unregister(this);
    }

   @Override
   public void onBackPressed() {
       // super finishes the activity first; leaving opens nothing else, except the module screen
       // after a notification, as the back button and the home item do.
       super.onBackPressed();

       try
       {
           if(isFromNotification)
           {
               Intent intent = AppUtils.getModuleIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
               startActivity(intent);
           }
       }
       catch (Exception e)
       {
           Logger.error(TAG, e);
       }
   }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent");
    }

    @Override
    public void onDestroy() {
        // Releases AppUtils resources before the platform teardown in super.
        AppUtils.releaseResources();
        super.onDestroy();
    }

}
