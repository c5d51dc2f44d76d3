/*
 * Shows a feedback or training item's questions one per page in a ViewPager, checks that every
 * required question has an answer, then submits the answers and records the attempt locally and in
 * the usage stats. onCreate reads the item from the launch intent or local storage, binds views
 * and attaches listeners, and then calls validateArguments. That leads to loadFeedback, which
 * filters the item's questions into the shared questions list and, once their count fits the
 * item's feedback count, builds the pager through populateContent. Page changes go through
 * pageChangeListener into updatePage, which sets the Next or Finish label that the Next button's
 * click handler reads to decide between moving forward and submitting. recordAnswer writes answers
 * into questions by question id and collectIncompleteQuestions reads them back; Finish posts them
 * directly when offline or through SubmitTask when online, after which recordAttempt saves the
 * attempt and shows the exit dialog.
 */
package com.application.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.application.beans.MixPanel;
import com.application.beans.QuizQuestion;
import com.application.beans.Universal;
import com.application.ui.view.CirclePageIndicator;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ActionQueue;
import unnamed.ActivityNavigator;
import unnamed.AdsHelper;
import unnamed.AlertDialog2;
import unnamed.AnalyticsTracker;
import unnamed.ApiClient;
import unnamed.AppUtils;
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
import unnamed.TrainingContract;

public class FeedbackActivity extends BaseActivity {

    public static final String TAG = FeedbackActivity.class.getSimpleName();
    public AppCompatButton nextButton, prevButton;
    public LinearLayout footerLayout, bottomBar;
    public FrameLayout overlayLayout, progressContainer;
    public AppCompatTextView questionLabel, pageCounter;
    public AppCompatTextView descriptionText;
    public CirclePageIndicator pageIndicator;
    public ViewPager viewPager;
    public QuestionPagerAdapter pagerAdapter;
    public Intent intent;
    public Toolbar toolbar;
    public AppCompatTextView titleText;
    public ImageView homeIcon;
    /**
     * Holds only the questions whose question type is "Feedback", in pager order, so list index i
     * is pager page i; collectIncompleteQuestions keys its results by this index and recordAnswer
     * writes answers into these same objects.
     */
    public ArrayList<QuizQuestion> questions = new ArrayList<>();
    /**
     * Set to true in setupPager when there are fewer than seven questions, which selects the dot
     * indicator; otherwise the "n / total" counter text is used, and updatePage reads this to
     * decide whether to update that text.
     */
    public boolean useIndicator = false;

    public String description;
    public String category, title;

    /**
     * itemId comes from the "id" extra, or from the parcelled item's broadcast id when the extra
     * is absent; validateArguments needs it to be non-empty.
     */
    public String itemId, moduleId;
    /**
     * likeCount is kept as text and parsed by toggleLike each time the like state flips.
     */
    public String likeCount, broadcastId;
    public boolean isRead;
    public boolean isLiked = false;
    /**
     * Holds the theme color read in applyStyling, which is passed to AdsHelper.applyAdLayout for
     * each ad container.
     */
    public int userId = 0;
    /**
     * Despite its name this is the stored attempt count, not the pager position: loadFeedback sets
     * it from the item, and currentPage + 1 is the attempt number posted and saved, so a stored
     * count of "2" is sent and stored as attempt 3.
     */
    public int currentPage = 0;
    /**
     * Set by the SubmitTask constructor and cleared in its onPostExecute; while it is set, Finish
     * taps only show a wait message instead of starting another submission.
     */
    public boolean isSubmitting = false;
    /**
     * When true, leaving the screen opens a module screen (or MotherActivity from the exit dialog)
     * instead of only animating back.
     */
    public boolean fromNotification = false;
    /**
     * Debounce timestamps for the Finish button; previousClickTime starts at 0, so the first tap
     * always passes the two-second check.
     */
    public long lastClickTime, previousClickTime;
    public Universal universal = new Universal();
    /**
     * startTime is taken at the end of onCreate and endTime when Finish is tapped; their
     * difference is passed to JsonBuilder.build as the time spent.
     */
    public long startTime = 0, endTime = 0;
    /**
     * Built by createPageListener inside setupPager before the adapter is attached, then
     * registered on either the indicator or the pager.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Set to true only after a network reload returns a record, so the next loadFeedback call
     * shows the screen even if the question count still differs, which stops the reload chain.
     */
    private boolean fetchedFromWeb = false;

    public static String getTag() {
        return TAG;
    }


    /**
     * Must run after bindToolbar and bindViews, because it passes the toolbar, the question label
     * and the three containers to AdsHelper; any exception is logged and the screen stays
     * unstyled.
     */
    public final void applyStyling() {
        try {
            userId = ApplicationLoader.getInstance().getComponent().getThemeColor();

            AdsHelper.getInstance(this).attachTo(this, this, toolbar, questionLabel, null);

            AdsHelper.applyAdLayout(userId, overlayLayout);
            AdsHelper.applyAdLayout(userId, bottomBar);
            AdsHelper.applyAdLayout(userId, footerLayout);

        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }
    }

    /**
     * Fills itemId, category, moduleId, fromNotification and universal from the launch intent,
     * first rewriting the extras so that both entry paths, a parcelled item or bare ids, end up
     * with the same set; if no item can be found the activity finishes.
     */
    public final void readIntentExtras() {
        intent = getIntent();

        try {

            if (intent != null) {
                // Opened from a list (the item only): its ids stand in for the "id" and "moduleId" extras.
                Universal item = intent.getParcelableExtra("universal_object");
                if (item != null && !intent.hasExtra("id")) intent.putExtra("id", item.getBroadcastID()).putExtra("moduleId", item.getModuleID());
                if (intent.hasExtra("id")) {
                    itemId = intent.getStringExtra("id");
                }

                if (intent.hasExtra("category")) {
                    // Appending "" makes the field a String even when the extra holds null, in
                    // which case category becomes the text "null" rather than null.
                    category = intent.getStringExtra("category") + "";
                }


                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }

                // Missing extra defaults to false, meaning a normal in-app launch.
                fromNotification = intent.getBooleanExtra("isFromNotification", false);


                // Opened from Splash with ids only: the stored item stands in for the parcel.
                Universal stored = intent.hasExtra("universal_object") ? null : NotificationFragment.findContent(moduleId, itemId);
                // Runs before the next check so that a stored item found by id takes the same path
                // as a parcelled one.
                if (stored != null) intent.putExtra("universal_object", stored);
                if (intent.hasExtra("universal_object")) {
                    // From here on, universal holds the item every later step reads (questions,
                    // counts, archive flag, group and tag ids).
                    universal = intent.getParcelableExtra("universal_object");
                    if (intent.hasExtra("comingfrom")) {
                        int comingFrom = intent.getIntExtra("comingfrom", 0);

                        if (MixPanel.getInstance() != null)
                            MixPanel.getInstance().screenVisitedDetails(moduleId, universal, comingFrom);

                    }
                } else {
                    // finish() does not stop onCreate, so the remaining setup calls still run
                    // after this.
                    finish();
                    ActivityNavigator.animateBack(FeedbackActivity.this);
                }
            }

        } catch (Exception ex) {
            // Any failure while reading extras also closes the screen, so the rest of the activity
            // can assume the extras were read.
            Logger.error(getTag(), ex);
            finish();
            ActivityNavigator.animateBack(FeedbackActivity.this);
        }

    }

    /**
     * Requires both itemId and category; for the two feedback categories the attempt limit is
     * checked first, and then loadFeedback(false) starts from the current item, falling back to
     * the local attempts table and the network only when questions are missing.
     */
    public final void validateArguments() {

        if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(category)) {
            if (category.equalsIgnoreCase("feedback") || category.equalsIgnoreCase("feedback_module")) {
                checkAttemptLimit();
            }

            loadFeedback(false);
        } else {
            finish();
            ActivityNavigator.animateBack(FeedbackActivity.this);
        }
    }

    public final void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.toolbar_title);
        titleText.setText("Feedback");
        homeIcon = findViewById(R.id.icon_home_back);
        setSupportActionBar(toolbar);
    }

    public final void bindViews() {
        progressContainer = findViewById(R.id.progressContainer);
        questionLabel = findViewById(R.id.text_question_label);
        pageCounter = findViewById(R.id.text_page_counter);
        descriptionText = findViewById(R.id.text_discription);
        nextButton = findViewById(R.id.button_next);
        prevButton = findViewById(R.id.button_prev);
        overlayLayout = findViewById(R.id.overlayLayout);
        bottomBar = findViewById(R.id.bottom_layout_menu);
        viewPager = findViewById(R.id.viewPager);
        footerLayout = (LinearLayout) findViewById(R.id.rltv_ads_container);
        pageIndicator = findViewById(R.id.pageIndicatorLayout);
    }

    /**
     * Both values are strings on the item; if either is null or not numeric, the parse throws, the
     * error is logged and the screen stays open. Example: limit "3" with count "3" shows the toast
     * and finishes, while count "2" lets the user continue.
     */
    public final void checkAttemptLimit() {
        try {
            String attempt = universal.getAttemptLimit();
            String attemptCount = universal.getAttemptCount();

            // A limit of 0 means unlimited attempts
            if (Integer.parseInt(attempt) == 0)
                return;
            else if (Integer.parseInt(attemptCount) >= Integer.parseInt(attempt)) {
                Toast.makeText(this, "You already attempted " + attemptCount + " from Attempt Limit " + attempt, Toast.LENGTH_LONG).show();
                finish();
            }

        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }

    }

    /**
     * Does nothing when the filtered question list is empty, so no pager is built for an item
     * without feedback questions.
     */
    public final void setupPager() {

        try {

            if (questions != null && questions.size() > 0) {

                // Example: five questions use the dot indicator; seven or more switch to the "1 /
                // 7" counter and hide the indicator.
                if (questions.size() < 7) {
                    useIndicator = true;
                }
                pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), category, broadcastId, questions);
                // The listener must exist before it is handed to the indicator or pager below,
                // otherwise null would be registered.
                createPageListener();
                viewPager.setAdapter(pagerAdapter);
                if (useIndicator) {
                    pageIndicator.setViewPager(viewPager);
                    // With the indicator, the listener is registered on the indicator, which is
                    // bound to the pager, rather than on the pager itself.
                    pageIndicator.setOnPageChangeListener(pageChangeListener);
                } else {
                    pageCounter.setVisibility(View.VISIBLE);
                    pageIndicator.setVisibility(View.GONE);

                    viewPager.setOnPageChangeListener(pageChangeListener);

                    // Shows page one in the counter before any page change has been reported to
                    // the listener.
                    pageCounter.setText("1 / " + questions.size());
                }

                // With a single question the first page is also the last, so Finish is shown at
                // once; for archived items it is hidden so nothing can be submitted.
                if (questions.size() == 1) {
                    prevButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(getResources().getString(R.string.label_finish));

                    if (universal != null) {
                        boolean isArchived = universal.getIsArchived();
                        if (isArchived)
                            nextButton.setVisibility(View.GONE);
                    }
                }
                // The pager always opens on page one, which has no previous page.
                prevButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }
    }


    /**
     * Called from loadFeedback once the question count is accepted; the description is set only
     * when non-empty, so the layout's own text stays otherwise, and the pager is built before the
     * view refresh and the scroll setup.
     */
    public final void populateContent() {
        try {
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
            }
            setupPager();
            refreshViews();
            enableScrolling();

        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }

    /**
     * Fonts are applied only to the two navigation buttons and the question label; a failure is
     * logged and the default font remains.
     */
    public final void applyFonts() {
        try {
            applyFont(nextButton);
            applyFont(prevButton);
            applyFont(questionLabel);
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * The Next button has two roles chosen by its current label, which updatePage sets: "next"
     * moves one page forward, while "finish" validates the answers and submits them; the previous
     * button and the home icon only navigate.
     */
    public final void setListeners() {

        try {

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The comparison uses the label text itself, so changing R.string.label_next
                    // or label_finish changes both what is shown and which branch runs.
                    if (nextButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.label_next))) {
                        moveToPage(viewPager.getCurrentItem() + 1);
                    }

                    else if (nextButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.label_finish))) {
                        try {

                            // Archived items ignore Finish, matching updatePage hiding the button
                            // for them.
                            if (universal != null) {
                                boolean isArchived = universal.getIsArchived();
                                if (isArchived)
                                    return;
                            }

                            // Ignore repeated taps within two seconds
                            try {
                                // Example: taps at 10000 ms and 11500 ms differ by 1500, so the
                                // second is ignored and previousClickTime stays 10000; a tap at
                                // 12100 ms then passes.
                                lastClickTime = System.currentTimeMillis();
                                if (lastClickTime - previousClickTime < 2000) {
                                    return;

                                } else {
                                    previousClickTime = lastClickTime;
                                }
                            } catch (Exception ex) {
                                Logger.error(getTag(), ex);
                            }

                            // Set even when the answers turn out to be incomplete; the next
                            // accepted Finish tap overwrites it, so the posted duration runs to
                            // the last tap.
                            endTime = Calendar.getInstance().getTimeInMillis();

                            if (!isSubmitting) {

                                // An empty map means every required question has an answer.
                                HashMap<String, QuizQuestion> mList = collectIncompleteQuestions();
                                Logger.debug(getTag(), " isSubmittingFeedback: " + !isSubmitting + " mList:" + mList.size());

                                if (mList.size() == 0) {
                                    // Without a network, the answers go through postFeedback right
                                    // here, and the attempt is recorded with forceSave and no
                                    // server response. With a network, SubmitTask posts in the
                                    // background and records only a valid response. The
                                    // isSubmitting flag is cleared whether or not postFeedback
                                    // succeeds.
                                    if (!AppUtils.isNetworkAvailable()) {
                                        isSubmitting = true;
                                        boolean success = postFeedback(questions);
                                        if (success) {
                                            recordAttempt(null, true);
                                        }
                                        isSubmitting = false;
                                    } else if (!isSubmitting) {
                                        new SubmitTask(questions).execute();
                                    } else {
                                        AppUtils.showProgress(FeedbackActivity.this, progressContainer, "Please wait while we submit...", DialogStyles.PROGRESS);
                                    }
                                } else {
                                    int pageNumber = -1;

                                    // HashMap iteration order is unspecified, so the lowest key is
                                    // picked: the first incomplete required question. Keys are
                                    // 0-based indexes stored as strings, which matches what
                                    // moveToPage expects.
                                    for (HashMap.Entry<String, QuizQuestion> entry : mList.entrySet()) {
                                        // Example: incomplete keys "4", "1" and "7" leave
                                        // pageNumber at 1, so the pager moves to the second page.
                                        int key = Integer.parseInt(entry.getKey());
                                        if (pageNumber == -1 || key < pageNumber) {
                                            pageNumber = key;
                                        }
                                    }

                                    // The map is non-empty here, so this stays -1 only if the loop
                                    // never ran.
                                    if (pageNumber != -1) {

                                        moveToPage(pageNumber);
                                        Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.label_please_complete), Toast.LENGTH_SHORT).show();

                                    }
                                }

                            } else {
                                // A tap while SubmitTask is still running only shows the wait
                                // message.
                                AppUtils.showProgress(FeedbackActivity.this, progressContainer, "Please wait while we submit...", DialogStyles.PROGRESS);
                            }

                        } catch (Exception ex) {
                            Logger.error(getTag(), ex);
                        }


                    }
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Moves one page back; the button is hidden and disabled on page one by
                    // updatePage.
                    moveToPage(viewPager.getCurrentItem() - 1);

                }
            });

            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The screen is finished first; when opened from a notification, the module
                    // screen for this item's category, group and tag is opened so the user does
                    // not land outside the app.
                    finish();
                    ActivityNavigator.animateBack(FeedbackActivity.this);
                    if (fromNotification) {
                        Intent mIntent = AppUtils.createModuleIntent(FeedbackActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                        FeedbackActivity.this.startActivity(mIntent);
                    }

                }
            });

        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }

    /**
     * Lets the description text scroll inside its own view when it is longer than the space it
     * has.
     */
    public final void enableScrolling() {

        try {
            descriptionText.setMovementMethod(new ScrollingMovementMethod());
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }


    /**
     * Listeners are attached before the content is loaded; they read questions and universal only
     * when tapped.
     */
    public final void setupUi() {


        applyFonts();
        setListeners();
    }

    /**
     * The order matters: extras are read first because validateArguments needs itemId, category
     * and universal, and views are bound before it because loadFeedback fills them through
     * populateContent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Applied right after the layout is set, before any view is bound.
        applyTheme();

        try {

            readIntentExtras();
            bindToolbar();
            bindViews();
            setupUi();
            validateArguments();
            applyStyling();
            // Runs after loading, and any exception in the steps above skips it and the timing
            // start below.
            CacheManager.getInstance().initialize();
            // Taken after loading, so the duration posted on Finish counts from when the questions
            // are on screen.
            startTime = Calendar.getInstance().getTimeInMillis();

            if (MixPanel.getInstance() != null) {
                // A notification launch is reported as a push click with the item's title and
                // module title.
                if (fromNotification) {
                    MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getTitle(), AppUtils.getModuleTitle(universal.getModuleID()), null);
                }

            }

        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }

    }

    /**
     * onPageSelected gets a 0-based index while updatePage expects a 1-based position; example:
     * selecting the third page gives 2, so updatePage(3) is called.
     */
    public final void createPageListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int currentPage) {

                updatePage(currentPage + 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

    }

    /**
     * Shown by recordAttempt after an attempt is recorded; it cannot be cancelled by tapping
     * outside, and its positive button finishes the screen, opening MotherActivity first when the
     * screen came from a notification.
     */
    public final void showExitDialog() {
        try {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(this);

            builder.setTitle(getResources().getString(R.string.label_on_exit));
            builder.setMessage(AppUtils.getDefaultText());
            builder.setPositiveButton(getResources().getString(R.string.OK));
            builder.setNegativeButton(AppUtils.getDefaultText());
            builder.setCancelable(false);
            builder.setDialogListener(new AlertDialog2.DialogListener() {
                @Override
                public void onPositive(AlertDialog2 dialog) {
                    dialog.dismiss();
                    FeedbackActivity.this.finish();
                    ActivityNavigator.animateBack(FeedbackActivity.this);
                    if (fromNotification) {
                        Intent intent = new Intent(FeedbackActivity.this, MotherActivity.class);
                        FeedbackActivity.this.startActivity(intent);
                    }
                }
            });

            builder.show();
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }


    /**
     * Returns the required questions that still lack an answer, keyed by their 0-based list index
     * as a string; optional questions are skipped. If reading a question throws, the scan stops
     * there and the entries found so far are returned.
     */
    public final HashMap<String, QuizQuestion> collectIncompleteQuestions() {
        HashMap<String, QuizQuestion> results = new HashMap<>();

        try {

            String key, type, id, value;
            QuizQuestion q;

            for (int i = 0; i < questions.size(); i++) {
                key = String.valueOf(i);
                q = questions.get(i);

                boolean mOptional = q.getIsOptional();
                if (mOptional)
                    continue;


                // The element type decides which answer fields must be filled.
                type = q.getElement();
                id = q.getUserAnswerId();
                value = q.getUserAnswerValue();

                // Choice-based elements need both an answer id and a value
                if (type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("checkbox")
                        || type.equalsIgnoreCase("stars") || type.equalsIgnoreCase("scale")
                        || type.equalsIgnoreCase("smileys") || type.equalsIgnoreCase("thumbs")) {
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(value)) {
                        results.put(key, q);
                    }

                } else {
                    // Any other element, such as free text, needs only a non-empty value.
                    if (TextUtils.isEmpty(value)) {
                        results.put(key, q);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }

        return results;
    }

    /**
     * Finds the question by id, ignoring case, and overwrites both its answer value and answer id;
     * only the first match is updated, and an unknown id changes nothing.
     */
    public void recordAnswer(String questionID, String answerID, String value) {
        String qID = "QID: " + questionID;
        Logger.debug(TAG, qID + " questionID:" + questionID + " answerID:" + answerID + " answer:" + value);
        try {

            for (int i = 0; i < questions.size(); i++) {
                if (questionID.equalsIgnoreCase(questions.get(i).getQuestionID())) {
                    questions.get(i).setUserAnswerValue(value);
                    questions.get(i).setUserAnswerId(answerID);
                    return;
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * Runs only for a valid server response or when forceSave is set by the offline path. It shows
     * the exit dialog, saves attempt currentPage + 1 locally, and for categories other than
     * "training" updates the read and attempt stats, queues a read action and reports analytics;
     * example: currentPage 0 records attempt "1".
     */
    public final void recordAttempt(String response, boolean forceSave) {

        try {

            if (AppUtils.isValidResponse(response) || forceSave) {
                showExitDialog();
                saveAttempt(currentPage);

                if (!category.equalsIgnoreCase("training")) {

                    // shouldMarkAsRead decides from the stored read flag whether the read stat is
                    // still needed, while the attempt stat below is always sent.
                    if (shouldMarkAsRead(isRead)) {
                        BroadcastStats.markBroadcastRead(itemId, moduleId, category, Actions.getInstance().getRead(), String.valueOf(currentPage + 1));
                    }

                    BroadcastStats.markBroadcastRead(itemId, moduleId, category, Actions.getInstance().getAttempt(), String.valueOf(currentPage + 1));

                    // The read action is queued with the item's title, which loadFeedback copied
                    // from universal.
                    ActionQueue.enqueue(ActionQueue.buildAction(moduleId, category, Actions.getInstance().getRead(), itemId, title));

                    if (MixPanel.getInstance() != null) {
                        MixPanel.getInstance().actionPerformed("Feedback Attempted", null, null, null, null, null, null, null,
                                universal.getTitle() + " - " + String.valueOf(currentPage + 1), String.valueOf(universal.getAttemptLimit()), null, null, universal.getTitle(), AppUtils.getModuleTitle(moduleId), null);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * Offline submission path: builds the payload for "training" or the two feedback categories,
     * sends it through AppUtils.sendJson and records an attempt stat with an empty value. Other
     * categories send an empty JSON object. It returns true unless any step throws.
     */
    public final boolean postFeedback(ArrayList<QuizQuestion> mQuestions) {
        try {
            JSONObject params = new JSONObject();

            if (category.equalsIgnoreCase("training"))
                params = JsonBuilder.build(mQuestions, String.valueOf(currentPage + 1), moduleId, "training", endTime - startTime);
            else if (category.equalsIgnoreCase("feedback") || category.equalsIgnoreCase("feedback_module")) {
                params = JsonBuilder.build(mQuestions, String.valueOf(currentPage + 1), moduleId, "feedback", endTime - startTime);

            }
            AppUtils.sendJson("https://api.example/api/feedback/record", params.toString(), 1);

            BroadcastStats.markBroadcastRead(itemId, moduleId, category, Actions.getInstance().getAttempt(), "");

            return true;
        } catch (Exception ex) {
            Logger.error(getTag(), ex);
            return false;
        }
    }

    /**
     * Runs on SubmitTask's background thread; it builds the same payload as postFeedback and
     * returns the raw server response, or null when anything throws, which SubmitTask then passes
     * to isValidResponse.
     */
    public final String postFeedbackForResult(ArrayList<QuizQuestion> mQuestions) {

        try {
            JSONObject params = new JSONObject();
            AppUtils.showToast(FeedbackActivity.this, 105);

            if (category.equalsIgnoreCase("training"))
                params = JsonBuilder.build(mQuestions, String.valueOf(currentPage + 1), moduleId, "training", endTime - startTime);
            else if (category.equalsIgnoreCase("feedback_module") || category.equalsIgnoreCase("feedback")) {
                params = JsonBuilder.build(mQuestions, String.valueOf(currentPage + 1), moduleId, "feedback", endTime - startTime);
            }

            return ApiClient.request(1, "https://api.example/api/feedback/record", params, TAG, null, null);
        } catch (Exception ex) {
            Logger.error(getTag(), ex);
            return null;
        }

    }


    /**
     * Copies the item's title, description, like and read state and attempt count into fields,
     * filters its questions into the questions list and then either shows them or reloads the
     * item. isFromWeb marks a call made after the local reload; it allows the network fetch. A
     * non-numeric attempt or feedback count throws and is logged, which leaves the screen
     * unpopulated.
     */
    public final void loadFeedback(boolean isFromWeb) {
        try {

            title = universal.getTitle();
            description = universal.getDescription();
            isLiked = universal.getIsLike();
            isLiked = universal.getIsLike();
            likeCount = universal.getLikeCount();
            universal.getViewCount();
            universal.getBy();
            universal.getSentDate();
            universal.getSentTime();
            isRead = universal.getIsRead();
            // The stored attempt count becomes currentPage, which is what recordAttempt,
            // postFeedback and saveAttempt increment by one.
            currentPage = Integer.parseInt(universal.getAttemptCount());

            int typeCode = AppUtils.getTypeCode(universal.getType());

            if (typeCode == 32)
                currentPage = 0;
            // Cleared because the reload path calls this method again with a new item; without it,
            // questions would be added twice.
            questions.clear();
            Universal temp;
            ArrayList<QuizQuestion> list = universal.getmArrayListQuestions();
            QuizQuestion tempQ;
            for (int i = 0; i < list.size(); i++) {
                tempQ = list.get(i);
                // Only questions whose question type is "Feedback" are kept, so the count compared
                // below is the filtered count.
                if (tempQ.getQuestionType().equalsIgnoreCase("Feedback")) {
                    questions.add(tempQ);
                }
            }

            // Reload when the stored questions are incomplete
            int qCount = Integer.parseInt(universal.getFeedbacksCount());
            // A feedback count of 0, a match with the filtered question count, or a record
            // already fetched from the network shows the screen.
            // Otherwise the item is reloaded from the local attempts table, which calls
            // loadFeedback(true). If the counts still differ, that fetches from the network and
            // calls loadFeedback(false) with the first record returned.
            if (qCount == 0 || questions.size() == qCount || fetchedFromWeb) {
                populateContent();
            } else {
                if (isFromWeb) {
                    if (AppUtils.isNetworkAvailable()) {

                        // Example of the chain: feedback count "5" with only 3 filtered questions
                        // first reads the attempts table, calls loadFeedback(true), and if still
                        // 3, fetches here; the returned record sets fetchedFromWeb, so the next
                        // call shows the screen.
                        BroadcastManager.getInstance().loadBroadcasts(this, universal.getModuleID(), universal.getBroadcastID(), universal.getGroupType(), universal.getGroupID(), universal.getTagID(), true, "", "", true, "Loading...", new CompletionListener() {
                            @Override
                            public void onCompleteAction(ArrayList<Universal> records, int totalBroadcasts, int totalContentCount, boolean encryptData) {
                                AppUtils.hideProgress();
                                // An empty result leaves the screen without a pager.
                                if (records.size() > 0) {
                                    universal = records.get(0);
                                    fetchedFromWeb = true;
                                    loadFeedback(false);
                                }
                            }

                        }, true);


                    } else {
                        // Offline with an incomplete question set, the screen closes instead of
                        // showing partial questions.
                        Toast.makeText(this, getString(R.string.label_no_network), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    ContentResolver resolver = getContentResolver();
                    String sSelection = "_moduleid=? AND _broadcastid=?";
                    String[] sArguments = {universal.getModuleID(), universal.getBroadcastID()};
                    Cursor cursor = resolver.query(AttemptsContract.CONTENT_URI, null, sSelection, sArguments, null);

                    // With no stored row nothing is shown and the load stops here; the cursor is
                    // closed on both branches once it has been read.
                    if (cursor != null && cursor.getCount() > 0) {
                        ArrayList<Universal> _list = Universal.retrieveFromDatabase(cursor);
                        cursor.close();
                        if (_list.size() > 0) {
                            temp = _list.get(0);
                            universal = temp;
                            // Passing true lets the next call fetch from the network if the stored
                            // row is still incomplete.
                            loadFeedback(true);
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }

    }

    /**
     * Scrolls with animation; the resulting page change reaches updatePage through
     * pageChangeListener.
     */
    public final void moveToPage(int pageNumber) {
        viewPager.setCurrentItem(pageNumber, true);
    }

    /**
     * Takes the 1-based page position and updates the question label, the counter, the previous
     * button and the Next/Finish label for that page; the label set here is what the Next button's
     * click handler checks.
     */
    public final void updatePage(final int position) {

        try {

            questionLabel.setText(getResources().getString(R.string.label_question) + " " + position);
            if (!useIndicator) {
                // Example: position 3 of 8 questions shows "3 / 8"; with the indicator in use this
                // text is left alone.
                pageCounter.setText(position + " / " + questions.size());
            }

            if (position == 1) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }
            if (position == questions.size()) {
                nextButton.setText(getResources().getString(R.string.label_finish));


                if (universal != null) {
                    boolean isArchived = universal.getIsArchived();
                    if (isArchived)
                        nextButton.setVisibility(View.GONE);
                }

            } else {
                nextButton.setText(getResources().getString(R.string.label_next));
                // Restores the button when leaving the last page, since an archived item hides it
                // there.
                nextButton.setVisibility(View.VISIBLE);
            }


            if (position == 1) {
                prevButton.setEnabled(false);
            } else {
                prevButton.setEnabled(true);
            }
            // A single question keeps the same state setupPager gave it, whatever position is
            // reported.
            if (questions.size() == 1) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setText(getResources().getString(R.string.label_finish));
                if (universal != null) {
                    boolean isArchived = universal.getIsArchived();
                    if (isArchived)
                        nextButton.setVisibility(View.GONE);
                }
            }

            // The keyboard is hidden on every page change.
            ActivityNavigator.hideKeyboard(viewPager);

        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }

    }


    /**
     * The parameter shadows the field; attempts is one more than the stored count. It updates the
     * in-memory item and upserts the attempt row and a question row. questions.get(0) requires at
     * least one question; with none, the first upsert is already done when the exception is
     * logged.
     */
    public final void saveAttempt(final int currentPage) {

        int attempts = currentPage + 1;

        try {

            // Updating the in-memory item keeps checkAttemptLimit and a later loadFeedback
            // consistent with what was just stored.
            universal.setAttemptCount("" + attempts);
            universal.setIsRead(true);
            ContentValues values = new ContentValues();
            values.put("_isread", String.valueOf(true));
            values.put("_attemptcount", String.valueOf(attempts));
            values.put("_moduleid", universal.getModuleID());
            values.put("_broadcastid", universal.getBroadcastID());

            // Update local database with the attempt
            MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), AttemptsContract.CONTENT_URI, values, false, "", null);

            ContentValues questionValues = new ContentValues();

            questionValues.put("_attemptcount", String.valueOf(attempts));
            questionValues.put("_moduleid", universal.getModuleID());
            questionValues.put("_broadcastid", universal.getBroadcastID());
            questionValues.put("_questiontype", questions.get(0).getQuestionType());


            MediaUniversalRepository.getInstance().upsertUniversal(this, getContentResolver(), QuestionContract.CONTENT_URI, questionValues, false, "", null);


        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }

    }

    /**
     * Online submission path: posts the answers off the main thread and, back on it, records the
     * attempt only for a valid response or otherwise shows the error text.
     */
    public class SubmitTask extends AsyncTask<Void, Void, Void> {

        public String response;
        public boolean success = false;
        public ProgressDialog progressDialog;
        public String message = "";
        /**
         * Shadows the activity's list of the same name; the constructor assigns the list passed to
         * it.
         */
        public ArrayList<QuizQuestion> questions = new ArrayList<>();


        /**
         * isSubmitting is set here, when the task is created on the main thread and before
         * execute, so a second Finish tap already sees it.
         */
        public SubmitTask(ArrayList<QuizQuestion> questions) {
            this.questions = questions;
            isSubmitting = true;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AppUtils.showToast(FeedbackActivity.this, "Submitting...");
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                response = postFeedbackForResult(questions);
                success = AppUtils.isValidResponse(response);

            } catch (Exception ex) {
                Logger.error(getTag(), ex);

                if (progressDialog != null)
                    progressDialog.dismiss();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void feed) {
            super.onPostExecute(feed);
            try {
                // Cleared before the result is handled, so a failed submission can be retried with
                // another Finish tap.
                isSubmitting = false;

                if (success) {
                    recordAttempt(response, false);

                } else {
                    // The error text comes from the response itself, which may be null after an
                    // exception.
                    message = AppUtils.getErrorMessage(response);
                    AppUtils.showProgress(FeedbackActivity.this, progressContainer, message, DialogStyles.PROGRESS);
                }

                // Returns early if the activity was destroyed while the request was running.
                if (isDestroyed())
                    return;

                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception ex) {
                Logger.error(getTag(), ex);
            }
        }

    }

    /**
     * super.onBackPressed() finishes the activity; a notification launch then opens the module
     * screen for this item instead of playing the back animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (fromNotification) {
            Intent intent = AppUtils.createModuleIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
            startActivity(intent);
        } else {
            ActivityNavigator.animateBack(FeedbackActivity.this);
        }
    }

    /**
     * The like item is hidden only when stats may be shown and the item asks for its stats view to
     * be hidden; in every other case it stays visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_feedback, menu);

        if (ActivityNavigator.canShowStats()) {
            try {
                MenuItem button = menu.findItem(R.id.action_like);

                if (button != null && universal.getHideStatsView()) {
                    button.setVisible(false);
                }
            } catch (Exception ex) {
                Logger.error(getTag(), ex);
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Any progress message still showing is hidden before the activity is torn down.
        AppUtils.hideProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // Behaves like the home icon in setListeners, including the module screen for notification
        // launches.
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            ActivityNavigator.animateBack(FeedbackActivity.this);
            if (fromNotification) {
                Intent mIntent = AppUtils.createModuleIntent(FeedbackActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                FeedbackActivity.this.startActivity(mIntent);
            }

            return true;
        } else if (id == R.id.action_like) {

            // Likes on archived items are ignored.
            if (universal != null) {
                boolean isArchived = universal.getIsArchived();
                if (!isArchived) {
                    toggleLike();
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The screen is reported to analytics on every resume, not only the first.
            AnalyticsTracker.trackScreen("Feedback", FeedbackActivity.this);

        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }
    }

    /**
     * Flips the like state, changes likeCount by one and writes both to the table chosen by
     * category; "feedback" and other unmatched categories update no table but still flip the state
     * and report. Example: "4" becomes "5" on like, and an unlike at "0" stays "0".
     */
    public final void toggleLike() {

        try {
            int like;
            ContentValues values;

            if (!isLiked) {
                // likeCount must be numeric text; otherwise the parse throws and the state is left
                // as it was.
                like = Integer.parseInt(likeCount);
                like = like + 1;
                likeCount = String.valueOf(like);

                if (category.equalsIgnoreCase("mobcast")) {

                    values = new ContentValues();
                    values.put("_mobcast_is_like", "true");
                    values.put("_mobcast_seen_no", likeCount);
                    getContentResolver().update(MobcastContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{itemId});
                } else if (category.equalsIgnoreCase("training")) {

                    values = new ContentValues();
                    values.put("_training_is_like", "true");
                    values.put("_training_seen_no", likeCount);
                    getContentResolver().update(TrainingContract.CONTENT_URI, values, "_training_id=?", new String[]{itemId});
                } else if (category.equalsIgnoreCase("feedback_module")) {

                    values = new ContentValues();
                    values.put("_islike", "true");
                    values.put("_likecount", likeCount);
                    getContentResolver().update(AttemptsContract.CONTENT_URI, values, "_broadcastid=?", new String[]{itemId});
                }

                // The flag flips only after the store update, so the next call takes the opposite
                // branch.
                isLiked = true;

                // A like is reported through markBroadcastRead, while an unlike below goes through
                // updateUniversalReport.
                BroadcastStats.markBroadcastRead(itemId, moduleId, category, Actions.getInstance().getLike(), "");

            } else if (isLiked) {
                like = Integer.parseInt(likeCount);
                like = like - 1;

                // The count is floored at zero so it never goes negative.
                if (like < 0) {
                    like = 0;
                }
                likeCount = String.valueOf(like);

                if (category.equalsIgnoreCase("mobcast")) {

                    values = new ContentValues();
                    values.put("_mobcast_is_like", "false");
                    values.put("_mobcast_seen_no", likeCount);
                    getContentResolver().update(MobcastContract.CONTENT_URI, values, "_mobcast_id=?", new String[]{itemId});
                } else if (category.equalsIgnoreCase("training")) {

                    values = new ContentValues();
                    values.put("_training_is_like", "false");
                    values.put("_training_seen_no", likeCount);
                    getContentResolver().update(TrainingContract.CONTENT_URI, values, "_training_id=?", new String[]{itemId});
                } else if (category.equalsIgnoreCase("feedback_module")) {

                    values = new ContentValues();
                    values.put("_islike", "false");
                    values.put("_likecount", likeCount);
                    getContentResolver().update(AttemptsContract.CONTENT_URI, values, "_broadcastid=?", new String[]{itemId});
                }

                isLiked = false;
                BroadcastStats.updateUniversalReport(itemId, moduleId, category, Actions.getInstance().getLike(), "");
            }

            // Views are refreshed after both branches, so the like state on screen follows the new
            // flag and count.
            refreshViews();


        } catch (Exception ex) {
            Logger.error(getTag(), ex);
        }
    }


}
