/*
 * Drives the app's learning screens under Robolectric against an in-process BackendServer that
 * `setUp` starts, logs in to and fills with modules before each test. Each test opens an item from
 * a module list, builds the activity from the intent that list started, and taps through ViewPager
 * question pages by finding option buttons by their text. It then waits with
 * `AppTestSupport.await` until the server's recorded arrays, such as quizAttempts and
 * feedbackRecords, or the app's content-provider rows show the result. Screens post their work to
 * the main looper, so nearly every click is followed by `idle()`, and `pass()` waits out the
 * screens' tap guards. Every `QuizActivity` a test starts is added to `quizzes` so that `tearDown`
 * can end its timer before the server stops.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.application.AppTestSupport;
import com.application.R;
import com.application.beans.Universal;
import com.application.ui.service.OfflineSyncService;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stub.BackendServer;
import stub.Reply;
import stub.State;
import unnamed.ApiClient;
import unnamed.FileUris;
import unnamed.QuestionContract;
import unnamed.QuestionPageFragment;
import unnamed.QuizModuleContract;

/**
 * The learning screens against the stand-in: a quiz taken to its score, an incomplete submit, a
 * retake, a course taken through its files, quiz and feedback to its certificate, feedback and its
 * attempt limit, certificates by month, a question bank from one section to the next, a long
 * section's submit with questions left open, the time used on a quiz module's quiz, and a quiz
 * and a question bank in the announcements submitted online and from the offline queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentsDetailTest.ShadowPdfRenderer.class, DocumentsDetailTest.ShadowPdfPage.class})
public class LearningTest {

    // A new server is started for each test in `setUp` and stopped in `tearDown`. Helpers read and
    // change its `state` only while holding that object's lock, because the server handles
    // requests on other threads.
    BackendServer server;
    /** Quiz screens whose timer thread is stopped after the test. */
    List<QuizActivity> quizzes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server has to be running first, because `logIn` takes it, and its returned
        // preferences are what `storeModules` fills.
        server = AppTestSupport.startServer();
        AppPreferences preferences = AppTestSupport.logIn(server);
        AppTestSupport.storeModules(preferences);
        // Granted on the application's shadow before any activity is built, so every test starts
        // with this permission already held.
        shadowOf(ApplicationLoader.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Pushing each quiz's elapsed time past its limit is how the started screens' timers are
        // brought to their end; retakes count too, since they are added to the list.
        for (QuizActivity quiz : quizzes) {
            quiz.elapsedSeconds = quiz.timeLimit + 10;
        }
        // Pairs with `startServer` in `setUp`, so each test gets a fresh server state.
        AppTestSupport.stop(server);
    }

    @Test
    public void aQuizIsTakenToTheEndAndTheStandInScoresTheAnswersGiven() throws Exception {
        QuizActivity quiz = startQuizFromList();
        // A newly built quiz shows its first page, labelled from the page position.
        assertEquals("Question 1", quiz.questionNumberText.getText().toString());
        // the ten-minute limit counts down; the toolbar's like reaches the stand-in
        assertTrue(quiz.timerText.getText().toString(), quiz.timerText.getText().toString().matches("09:5\\d"));
        // `performIdentifierAction` returns true only when the menu item is handled. The like's
        // effect on the server is checked at the end of the test through `LikeCount`.
        assertTrue(quiz.toolbar.getMenu().performIdentifierAction(R.id.action_like, 0));

        // right, half right (wrong), right, left empty (free text, optional), wrong
        answerAndGoOn(quiz, "Safety");
        answerAndGoOn(quiz, "Integrity");
        answerAndGoOn(quiz, "HR team");
        answerAndGoOn(quiz);
        // The fifth page is answered without `answerAndGoOn`, because its button now submits and
        // is checked first.
        choose(quiz.viewPager, "3");
        assertEquals("Submit", quiz.nextButton.getText().toString());
        quiz.nextButton.performClick();

        // The submit reaches the server off the main thread, so the test waits for both the stored
        // attempt and the started score screen. Using `peek` leaves the intent in place for the
        // read below.
        AppTestSupport.await(() -> attempts("2001").size() == 1 && shadowOf(quiz).peekNextStartedActivity() != null);
        JsonObject attempt = attempts("2001").get(0);
        // The three point fields are read from the attempt as the server stored it, here 3 out of
        // 5.
        assertEquals("3", State.str(attempt, "PointsScored"));
        assertEquals("5", State.str(attempt, "TotalPoints"));
        assertEquals("3", State.str(attempt, "ReportedPoints"));
        // Question 20012 was answered with the single option "Integrity", and its recorded answer
        // id is checked here.
        assertEquals("200121", answerId(attempt, "20012"));
        // The quiz closes itself once it has started the score screen.
        assertTrue(quiz.isFinishing());

        Intent results = shadowOf(quiz).peekNextStartedActivity();
        assertEquals(QuizScoreActivity.class.getName(), results.getComponent().getClassName());
        // The score screen is built from the quiz's own intent, so it receives the same extras the
        // app would pass.
        QuizScoreActivity score = Robolectric.buildActivity(QuizScoreActivity.class, results).setup().get();
        assertEquals("3/5", text(score, R.id.score_text));
        assertEquals("3/5", text(score, R.id.correct_text));
        ViewPager review = score.findViewById(R.id.pager_multiple_result);
        assertEquals(2, review.getAdapter().getCount());
        assertEquals("Continue", text(score, R.id.score_btn_primary));

        // the stand-in now lists the quiz with asha's attempt and points
        JsonObject item = fetchItem("2", "2001");
        assertEquals("1", State.str(item, "AttemptCount"));
        assertEquals("3", State.str(item, "PointsScored"));
        // The like request from the toolbar may arrive after the submit, so the count is awaited
        // rather than asserted.
        AppTestSupport.await(() -> "1".equals(State.str(fetchItem("2", "2001"), "LikeCount")));
    }

    @Test
    public void aSubmitWithARequiredQuestionUnansweredGoesToItAndSendsNothing() throws Exception {
        QuizActivity quiz = startQuizFromList();
        answerAndGoOn(quiz, "Safety");
        // Question 2 takes two options here. The tap inside `answerAndGoOn` already moved on, so
        // the next click skips question 3 with nothing chosen.
        answerAndGoOn(quiz, "Integrity", "Teamwork");
        quiz.nextButton.performClick();
        idle();
        // The fourth page is passed empty, and the fifth is answered and submitted from there.
        answerAndGoOn(quiz);
        choose(quiz.viewPager, "7");
        quiz.nextButton.performClick();
        idle();

        // The submit moves the pager back to index 2, the third question left open at the extra
        // Next click.
        assertEquals(2, quiz.viewPager.getCurrentItem());
        assertEquals("Question 3", quiz.questionNumberText.getText().toString());
        assertTrue(snackbarTexts(quiz).contains("Please answer this question before you submit."));
        // `requestsTo` counts the requests the server received on a path; zero shows that the
        // check runs before any call is made.
        assertEquals(0, server.state.requestsTo("/api/question/answers").size());
        // `getNextStartedActivity` returns null when nothing was started, so no score screen was
        // opened.
        assertNull(shadowOf(quiz).getNextStartedActivity());

        // answered, the submit goes through (once the two-second tap guard is over)
        choose(quiz.viewPager, "HR team");
        waitOutTapGuard();
        // The jump back to the last page happens without animation, because only from there does
        // the button submit.
        quiz.viewPager.setCurrentItem(4, false);
        idle();
        quiz.nextButton.performClick();
        AppTestSupport.await(() -> attempts("2001").size() == 1);
        // With the open question now answered, all five points are scored.
        assertEquals("5", State.str(attempts("2001").get(0), "PointsScored"));
    }

    @Test
    public void aFailedQuizOffersARetakeThatStartsAgain() throws Exception {
        QuizActivity quiz = startQuizFromList();
        answerAndGoOn(quiz, "Speed");
        answerAndGoOn(quiz, "Secrecy");
        answerAndGoOn(quiz, "IT desk");
        answerAndGoOn(quiz);
        choose(quiz.viewPager, "14");
        quiz.nextButton.performClick();
        AppTestSupport.await(() -> attempts("2001").size() == 1 && shadowOf(quiz).peekNextStartedActivity() != null);
        assertEquals("1", State.str(attempts("2001").get(0), "PointsScored"));

        // `getNextStartedActivity` consumes the intent, unlike the `peek` used in the wait above.
        QuizScoreActivity score = Robolectric.buildActivity(QuizScoreActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        assertEquals("1/5", text(score, R.id.score_text));
        assertEquals("Retake Quiz", text(score, R.id.score_btn_primary));
        // On a failing score the primary button reads Retake Quiz, and tapping it starts the quiz
        // again.
        score.findViewById(R.id.score_btn_primary).performClick();

        Intent again = shadowOf(score).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), again.getComponent().getClassName());
        // The score screen closes itself as it starts the retake.
        assertTrue(score.isFinishing());
        QuizActivity retake = Robolectric.buildActivity(QuizActivity.class, again).setup().get();
        // The retake runs its own timer, so it is registered for `tearDown` to stop.
        quizzes.add(retake);
        idle();
        assertEquals(0, retake.viewPager.getCurrentItem());
        // The retake carries the one attempt already made.
        assertEquals(1, retake.attemptCount);
        // Every question's chosen answer id is cleared to the empty string, so nothing from the
        // failed attempt carries over.
        for (int i = 0; i < retake.questions.size(); i++) {
            assertEquals("", retake.questions.get(i).getUserAnswerId());
        }
        // The option ticked on the first page of the failed attempt shows unticked in the retake.
        assertFalse(((CompoundButton) optionView(retake.viewPager, "Speed")).isChecked());

        answerAndGoOn(retake, "Safety");
        answerAndGoOn(retake, "Integrity", "Teamwork");
        answerAndGoOn(retake, "HR team");
        answerAndGoOn(retake);
        choose(retake.viewPager, "7");
        retake.nextButton.performClick();
        AppTestSupport.await(() -> attempts("2001").size() == 2);
        assertEquals("5", State.str(attempts("2001").get(1), "PointsScored"));
        // The server numbers this second stored row as attempt 2.
        assertEquals("2", State.str(attempts("2001").get(1), "Attempt"));
    }

    @Test
    public void aCourseIsTakenThroughItsFilesQuizAndFeedbackToItsCertificate() throws Exception {
        // Opening item 2002 from module 2's list starts `CourseActivity`.
        Intent intent = openFromList("2", "2002");
        assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
        Universal universal = intent.getParcelableExtra("universal_object");
        // Deleting both files at these paths means that the taps below have to fetch them from the
        // server again.
        new File(universal.getmArrayListFileInfo().get(0).getRemoteURLPath()).delete();
        new File(universal.getmArrayListFileInfo().get(1).getRemoteURLPath()).delete();

        ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class, intent).setup();
        CourseActivity course = controller.get();
        idle();
        assertEquals("Safety essentials", course.titleText.getText().toString());
        // The course shows four rows: its two files, then the quiz, then the feedback.
        assertEquals(List.of("safety-guide.pdf", "safety-checklist.doc", "Quiz", "Feedback"), rowNames(course));
        assertEquals("0%", course.progressText.getText().toString());

        // the quiz stays locked while a file is unread
        tapRow(course, 2);
        assertEquals("Please read all the attachment first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(course).getNextStartedActivity());

        // the guide downloads and opens in the PDF viewer, where its last page marks it read
        tapRow(course, 0);
        AppTestSupport.await(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(course).getNextStartedActivity();
        assertEquals(PdfRendererActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(0, pdf.getIntExtra("position", -1));
        PdfRendererActivity renderer = Robolectric.buildActivity(PdfRendererActivity.class, pdf).setup().get();
        // Whether the guide counts as read is checked in the `FileUris` provider row for file
        // 52021, not on the screen.
        renderer.nextButton.performClick();
        AppTestSupport.await(() -> "true".equals(column(FileUris.CONTENT_URI, "_isread", "_fileid=?", "52021")));

        // its next file, the checklist, downloads and goes to a viewer app; it counts as read
        renderer.nextFileText.performClick();
        AppTestSupport.await(() -> shadowOf(renderer).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(renderer).getNextStartedActivity();
        // An `ACTION_VIEW` intent with a Word MIME type hands the checklist to an outside viewer,
        // and the file still counts as read.
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/msword", viewer.getType());
        AppTestSupport.await(() -> "true".equals(column(FileUris.CONTENT_URI, "_isread", "_fileid=?", "52022")));

        // back on the course both files are read and the quiz opens
        controller.pause().stop().restart().start().resume();
        idle();
        // This value matches two of the four rows being done.
        assertEquals("50%", course.progressText.getText().toString());
        assertTrue(course.courseList.get(0).isRead() && course.courseList.get(1).isRead());
        tapRow(course, 2);
        Intent quiz = shadowOf(course).getNextStartedActivity();
        assertNotNull(quiz);
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz receives the training category, the course's id and its row position 2.
        assertEquals("training", quiz.getStringExtra("category"));
        assertEquals("2002", quiz.getStringExtra("id"));
        assertEquals(2, quiz.getIntExtra("position", -1));

        // passed, the score's Continue goes on to the feedback
        QuizActivity taken = Robolectric.buildActivity(QuizActivity.class, quiz).setup().get();
        idle();
        // The course quiz has two questions, so the second `answerAndGoOn`'s Next is the submit
        // and no extra click is needed.
        answerAndGoOn(taken, "Leave by the nearest exit");
        answerAndGoOn(taken, "Reception");
        AppTestSupport.await(() -> attempts("2002").size() == 1 && shadowOf(taken).peekNextStartedActivity() != null);
        QuizScoreActivity score = Robolectric.buildActivity(QuizScoreActivity.class, shadowOf(taken).getNextStartedActivity()).setup().get();
        assertEquals("Continue", text(score, R.id.score_btn_primary));
        score.findViewById(R.id.score_btn_primary).performClick();
        // After a pass, the score's Continue leads to the course's feedback screen.
        Intent next = shadowOf(score).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        idle();
        // The single rating is chosen and the Next tap finishes the feedback.
        choose(feedback.viewPager, "5");
        feedback.nextButton.performClick();
        // (the screens write the database in background tasks)
        AppTestSupport.await(() -> "1".equals(column(QuestionContract.CONTENT_URI, "_attemptcount", "_broadcastid=? AND _questiontype=?", "2002", "Feedback")));

        // back on the course: done, with the certificate earned; back leaves the course
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("100%", course.progressText.getText().toString());
        // The latest dialog shown is expected to be the certificate-earned message, once all four
        // rows are done.
        assertEquals(course.getString(R.string.course_certificate_earned), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.more_text)).getText().toString());
        // Back closes the course without starting any other screen.
        course.onBackPressed();
        assertTrue(course.isFinishing());
        assertNull(shadowOf(course).getNextStartedActivity());

        // the stand-in keeps what asha has read
        JsonObject item = fetchItem("2", "2002");
        // Every file entry in the server's listing is marked read.
        for (JsonElement file : item.getAsJsonArray("FileInfo")) {
            assertEquals("true", State.str(file.getAsJsonObject(), "IsRead"));
        }
    }

    @Test
    public void feedbackIsRecordedOnceAndRefusedPastItsAttemptLimit() throws Exception {
        Intent intent = openFromList("4", "4003");
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // what a screen opened before this submit holds: a copy of the item as listed then
        Parcel parcel = Parcel.obtain();
        ((Universal) intent.getParcelableExtra("universal_object")).writeToParcel(parcel, 0);
        // The read has to start from the beginning of the parcel; without the rewind it would
        // start from where the write ended.
        parcel.setDataPosition(0);
        Intent stale = new Intent(intent).putExtra("universal_object", Universal.CREATOR.createFromParcel(parcel));
        // Returns the parcel to the pool once the copy has been read.
        parcel.recycle();

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        idle();
        // This survey has two questions: a choice, then free text.
        assertEquals(2, feedback.questions.size());
        choose(feedback.viewPager, "Very good");
        feedback.nextButton.performClick();
        idle();
        // The button reads Finish on the last page and submits there.
        assertEquals("Finish", feedback.nextButton.getText().toString());
        typeAnswer(feedback.viewPager, "More salads");
        feedback.nextButton.performClick();

        // The wait covers both the server's record and the screen's own item, whose attempt count
        // changes to "1" once the submit succeeds.
        AppTestSupport.await(() -> records("4003").size() == 1 && "1".equals(feedback.universal.getAttemptCount()));
        JsonObject record = records("4003").get(0);
        assertEquals("feedback", State.str(record, "Category"));
        // The chosen option's id and the typed text are stored under their question ids.
        assertEquals("400314", answerId(record, "40031"));
        assertEquals("More salads", answerValue(record, "40032"));

        // a screen still holding the old item sends a second feedback: the stand-in refuses it
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, stale).setup().get();
        idle();
        // The stale copy still shows zero attempts, so unlike the list-opened screen below it does
        // not close at once.
        assertFalse(again.isFinishing());
        choose(again.viewPager, "Poor");
        again.nextButton.performClick();
        idle();
        // The first click moved to the free-text page, and this one submits it empty.
        again.nextButton.performClick();
        // The second request to the record endpoint is the refused one. The wait lasts until the
        // screen has handled the refusal and cleared `isSubmitting`.
        AppTestSupport.await(() -> server.state.requestsTo("/api/feedback/record").size() == 2 && !again.isSubmitting);
        assertEquals(1, records("4003").size());
        assertTrue(snackbarTexts(again).contains("You already attempted 1 from Attempt Limit 1"));
        // On a refusal the screen's count stays as it was.
        assertEquals("0", again.universal.getAttemptCount());

        // opened again from the list, the survey is refused at once
        FeedbackActivity third = Robolectric.buildActivity(FeedbackActivity.class, openFromList("4", "4003")).setup().get();
        // The item now listed carries the attempt made above, so the screen closes at once and
        // shows the limit in a toast.
        assertTrue(third.isFinishing());
        assertEquals("You already attempted 1 from Attempt Limit 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certificatesAreListedByMonth() throws Exception {
        // a passed course quiz earns this month's certificate; an older one was issued two months ago
        JSONObject answers = new JSONObject().put("EmployeeID", "1001").put("ModuleID", "2").put("BroadcastID", "2002")
                .put("Answers", new JSONArray()
                        .put(new JSONObject().put("QuestionID", "20021").put("AnswerID", "200212").put("AnswerValue", "Leave by the nearest exit"))
                        .put(new JSONObject().put("QuestionID", "20022").put("AnswerID", "200221").put("AnswerValue", "Reception")));
        // The answers are sent through `ApiClient` instead of the screens, and the reply's
        // `status_code` must read 200 before the certificate lists are checked.
        String reply = ApiClient.request(1, "https://api.example/api/question/answers", answers, "test", null, null);
        assertEquals("200", new JSONObject(reply).getString("status_code"));
        // Moving back two months puts this certificate under the third tab: tab 0 is this month,
        // tab 1 the month before, tab 2 the one before that.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -2);
        JsonObject old = new JsonObject();
        old.addProperty("EmployeeID", "1001");
        old.addProperty("ModuleID", "2");
        old.addProperty("BroadcastID", "2001");
        old.addProperty("Title", "Onboarding basics");
        // A US-locale format keeps the date in ASCII digits in the form the server rows use.
        old.addProperty("IssuedOn", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(earlier.getTime()));
        old.addProperty("FileName", "certificate.pdf");
        // The server reads this array on its own threads, so the row is added under the state's
        // lock.
        synchronized (server.state) {
            server.state.array("certificates").add(old);
        }

        Intent intent = new Intent(ApplicationLoader.getAppContext(), CertificateListActivity.class).putExtra("moduleId", "2");
        CertificateListActivity list = Robolectric.buildActivity(CertificateListActivity.class, intent).setup().get();
        assertEquals(6, list.tabLayout.getTabCount());
        // The first tab's label is this month as an English short month and a two-digit year,
        // upper-cased.
        assertEquals(new SimpleDateFormat("MMM yy", Locale.ENGLISH).format(Calendar.getInstance().getTime()).toUpperCase(),
                list.tabLayout.getTabAt(0).getText().toString());
        // The list is loaded from the server, so the test waits for the data and for the one
        // laid-out row.
        AppTestSupport.await(() -> list.certificates.size() == 1 && list.recyclerView.getChildCount() == 1);
        assertEquals("Safety essentials", list.certificates.get(0).getTitle());
        assertEquals(View.GONE, list.emptyLayout.getVisibility());

        list.tabLayout.getTabAt(2).select();
        AppTestSupport.await(() -> list.certificates.size() == 1 && "Onboarding basics".equals(list.certificates.get(0).getTitle()));
        // Selecting a tab requests that month's path, ending in its year and month, for the
        // logged-in employee.
        assertTrue(server.state.requestsTo("/api/certificates/1001/" + new SimpleDateFormat("yyyy/MM", Locale.US).format(earlier.getTime())).size() > 0);

        list.tabLayout.getTabAt(1).select();
        // The previous month has no certificate, so the list is cleared and the empty layout is
        // shown.
        AppTestSupport.await(() -> list.certificates.isEmpty() && list.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals("No certificates were issued to you in this month.", list.emptyMessage.getText().toString());

        // this month's certificate downloads and opens in the PDF viewer
        list.tabLayout.getTabAt(0).select();
        AppTestSupport.await(() -> list.certificates.size() == 1 && list.recyclerView.getChildCount() == 1);
        String path = list.certificates.get(0).getFilePath();
        // Deleting the file makes the View tap download it again; the length check below shows
        // that it was written.
        new File(path).delete();
        list.recyclerView.getChildAt(0).findViewById(R.id.btn_view).performClick();
        AppTestSupport.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(PdfRendererActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the same path the list item reports.
        assertEquals(path, viewer.getStringExtra("path"));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void aQuestionBankSectionIsTakenAndScoredByTheStandIn() throws Exception {
        // the colours' answer ids differ in length: Black 2, Red 1, White 12, right "2,12"
        synchronized (server.state) {
            // The first question of the second section gets its answer ids and its right ids
            // replaced before the list is opened.
            JsonObject colours = bankSection(1).getAsJsonArray("Questions").get(0).getAsJsonObject();
            String[] ids = {"2", "1", "12"};
            for (int i = 0; i < ids.length; i++) colours.getAsJsonArray("Answers").get(i).getAsJsonObject().addProperty("AnswerID", ids[i]);
            colours.addProperty("CorrectAnswerIds", "2,12");
        }
        Intent intent = openFromList("5", "5001");
        assertEquals(AssessmentCourseActivity.class.getName(), intent.getComponent().getClassName());
        AssessmentCourseActivity bank = Robolectric.buildActivity(AssessmentCourseActivity.class, intent).setup().get();
        // Question bank 5001 shows one row per section: two here.
        assertEquals(2, bank.sectionsLayout.getChildCount());
        bank.sectionsLayout.getChildAt(0).performClick();
        Intent start = shadowOf(bank).getNextStartedActivity();
        assertEquals(AssessmentQuizActivity.class.getName(), start.getComponent().getClassName());
        // Tapping the first section row starts the quiz at section position 0.
        assertEquals(0, start.getIntExtra("position", -1));

        // section 1, liked from the toolbar, then its toolbar's Next Section opens section 2
        AssessmentQuizActivity first = Robolectric.buildActivity(AssessmentQuizActivity.class, start).setup().get();
        idle();
        // The like is checked later through the item's `IsLike` on the server.
        assertTrue(((Toolbar) first.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_like, 0));
        ViewPager firstPager = first.findViewById(R.id.quiz_pager);
        // Section 1 has two questions; the second Next tap submits.
        choose(firstPager, "Plus");
        first.findViewById(R.id.btnNextQuiz).performClick();
        idle();
        choose(firstPager, "One year");
        first.findViewById(R.id.btnNextQuiz).performClick();
        AppTestSupport.await(() -> attempts("5001").size() == 1 && shadowOf(first).peekNextStartedActivity() != null);
        // The stored attempt names the section through its `CourseID`.
        assertEquals("1", State.str(attempts("5001").get(0), "CourseID"));
        QuizScoreActivity firstScore = Robolectric.buildActivity(QuizScoreActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        assertEquals("Next Section", text(firstScore, R.id.toolbar_done));
        firstScore.findViewById(R.id.toolbar_done).performClick();
        // Next Section fetches from the server before starting the next quiz, so the start is
        // awaited.
        AppTestSupport.await(() -> shadowOf(firstScore).peekNextStartedActivity() != null);
        Intent second = shadowOf(firstScore).getNextStartedActivity();
        assertEquals(AssessmentQuizActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(1, second.getIntExtra("position", -1));
        AppTestSupport.await(() -> "true".equals(State.str(fetchItem("5", "5001"), "IsLike")));

        AssessmentQuizActivity quiz = Robolectric.buildActivity(AssessmentQuizActivity.class, second).setup().get();
        idle();
        ViewPager pager = quiz.findViewById(R.id.quiz_pager);
        // The second section also holds two questions.
        assertEquals(2, pager.getAdapter().getCount());
        // Red and White ("1,12") is wrong, although each right id is part of that text
        choose(pager, "Red", "White");
        quiz.findViewById(R.id.btnNextQuiz).performClick();
        idle();
        choose(pager, "Yes");
        assertEquals("Submit", text(quiz, R.id.btnNextQuiz));
        quiz.findViewById(R.id.btnNextQuiz).performClick();

        AppTestSupport.await(() -> attempts("5001").size() == 2 && shadowOf(quiz).peekNextStartedActivity() != null);
        JsonObject attempt = attempts("5001").get(1);
        assertEquals("2", State.str(attempt, "CourseID"));
        // The one point comes from "Yes". The chosen "1,12" against the right "2,12" scores
        // nothing, although both "2" and "12" occur within "1,12", which shows that whole ids are
        // compared.
        assertEquals("1", State.str(attempt, "PointsScored"));
        assertEquals("2", State.str(attempt, "TotalPoints"));
        assertEquals("1", State.str(attempt, "ReportedPoints"));
        QuizScoreActivity score = Robolectric.buildActivity(QuizScoreActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        assertEquals("1/2", text(score, R.id.score_text));
        // the second of two attempts: none left to retake
        assertEquals("Continue", text(score, R.id.score_btn_primary));
    }

    @Test
    public void aQuestionBankSubmitGoesToTheFirstGapAndAFailedNextSectionFetchShowsTheScoreAgain() throws Exception {
        // section 1 gets ten more warranty questions: twelve in all
        synchronized (server.state) {
            JsonObject section = bankSection(0);
            JsonArray questions = section.getAsJsonArray("Questions");
            // Ten deep copies of question 2, each with its own id: i = 3 gives "59013" and i = 12
            // gives "590112". `deepCopy` keeps each copy's changes off the original.
            for (int i = 3; i <= 12; i++) {
                JsonObject copy = questions.get(1).getAsJsonObject().deepCopy();
                copy.addProperty("QuestionID", "5901" + i);
                questions.add(copy);
            }
            // The section's count is raised to twelve to match its question list.
            section.addProperty("QuestionsCount", "12");
        }
        AssessmentCourseActivity bank = Robolectric.buildActivity(AssessmentCourseActivity.class, openFromList("5", "5001")).setup().get();
        bank.sectionsLayout.getChildAt(0).performClick();
        AssessmentQuizActivity quiz = Robolectric.buildActivity(AssessmentQuizActivity.class, shadowOf(bank).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pager = quiz.findViewById(R.id.quiz_pager);
        assertEquals(12, pager.getAdapter().getCount());

        // only the first answered, a submit from the last page goes to the first gap, the second question
        choose(pager, "Plus");
        // The pager jumps straight to the last index, 11, with question 2 onward left unanswered.
        pager.setCurrentItem(11, false);
        idle();
        assertEquals("Submit", text(quiz, R.id.btnNextQuiz));
        quiz.findViewById(R.id.btnNextQuiz).performClick();
        idle();
        // Index 1 is the second question, the first without an answer, and nothing has been sent.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, attempts("5001").size());

        // Pages 1 to 11 are each given "One year", so the only unanswered questions are filled.
        for (int i = 1; i < 12; i++) {
            pager.setCurrentItem(i, false);
            idle();
            choose(pager, "One year");
        }
        // The refused submit was tapped less than two seconds ago.
        waitOutTapGuard();
        quiz.findViewById(R.id.btnNextQuiz).performClick();
        AppTestSupport.await(() -> attempts("5001").size() == 1 && shadowOf(quiz).peekNextStartedActivity() != null);

        // the next section's fetch returns no item: the score comes back instead of an endless loader
        QuizScoreActivity score = Robolectric.buildActivity(QuizScoreActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        synchronized (server.state) {
            // The item route is replaced under the lock, so the next-section fetch gets a reply
            // without any item.
            server.route("GET", "/api/broadcast/5/5001/1001", call -> Reply.ok("0 items"));
        }
        score.findViewById(R.id.toolbar_done).performClick();
        AppTestSupport.settle(server);
        // Runs the handling of the reply on the main looper before the screen is checked.
        idle();
        // Exactly one fetch was made, and the score page is shown again with its loader hidden and
        // no screen started.
        assertEquals(1, server.state.requestsTo("/api/broadcast/5/5001/1001").size());
        assertEquals(View.VISIBLE, score.findViewById(R.id.scorePageMainLayout).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.scorePageLoader).getVisibility());
        assertNull(shadowOf(score).getNextStartedActivity());
    }

    @Test
    public void theTimeUsedOnAQuizModuleQuizIsSavedWhenItPauses() throws Exception {
        // A `QuizModuleContract` row for quiz 2001 is inserted first, so the quiz has a row whose
        // used time it can update.
        ContentValues row = new ContentValues();
        row.put("_quiz_id", "2001");
        row.put("_quiz_type", "quiz");
        ApplicationLoader.getAppContext().getContentResolver().insert(QuizModuleContract.CONTENT_URI, row);
        QuizDescriptionActivity description = Robolectric.buildActivity(QuizDescriptionActivity.class, openFromList("2", "2001")).setup().get();
        description.startButton.performClick();
        // The category extra is replaced with quiz_module before the quiz is built.
        Intent start = shadowOf(description).getNextStartedActivity().putExtra("category", "quiz_module");
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, start).setup();
        quizzes.add(controller.get());
        // Only pause is called, so the write happens on pausing.
        controller.pause();
        // The saved value must be a non-negative whole number written as digits.
        assertTrue(column(QuizModuleContract.CONTENT_URI, "_quiz_question_time_used", "_quiz_id=?", "2001").matches("\\d+"));
    }

    @Test
    public void aQuizInTheAnnouncementsIsScoredOnlineAndFromTheOfflineQueue() throws Exception {
        synchronized (server.state) {
            // Moving item 2001 to module 1 makes it appear in that list, where the quiz runs under
            // the mobcast category.
            server.state.find("broadcasts", "BroadcastID", "2001").addProperty("ModuleID", "1");
        }
        QuizActivity quiz = startQuizFromList("1");
        assertEquals("mobcast", quiz.category);
        answerAndGoOn(quiz, "Safety");
        answerAndGoOn(quiz, "Integrity");
        answerAndGoOn(quiz, "HR team");
        answerAndGoOn(quiz);
        choose(quiz.viewPager, "3");
        quiz.nextButton.performClick();
        AppTestSupport.await(() -> attempts("2001").size() == 1 && shadowOf(quiz).peekNextStartedActivity() != null);
        assertEquals("3", State.str(attempts("2001").get(0), "PointsScored"));

        // a retake submitted offline is queued and reaches the stand-in on the next sync
        QuizActivity retake = startQuizFromList("1");
        answerAndGoOn(retake, "Safety");
        answerAndGoOn(retake, "Integrity");
        answerAndGoOn(retake, "HR team");
        answerAndGoOn(retake);
        choose(retake.viewPager, "7");
        // Going offline only just before the submit keeps the quiz's own loading online.
        ServicesTest.setOnline(false);
        retake.nextButton.performClick();
        idle();
        // Even offline, the screen moves on to its score screen.
        assertNotNull(shadowOf(retake).peekNextStartedActivity());
        ServicesTest.setOnline(true);
        // Calling `onHandleIntent` directly runs the sync on this thread, so the queued attempt
        // has reached the server when the call returns.
        Robolectric.buildService(OfflineSyncService.class).create().get().onHandleIntent(new Intent());
        assertEquals(2, attempts("2001").size());
        // The queued retake scores 4.
        assertEquals("4", State.str(attempts("2001").get(1), "PointsScored"));
    }

    @Test
    public void aQuestionBankInTheAnnouncementsIsScoredOnlineAndFromTheOfflineQueue() throws Exception {
        synchronized (server.state) {
            // Moving the question bank to module 1 makes its sections start with the mobcast
            // category.
            server.state.find("broadcasts", "BroadcastID", "5001").addProperty("ModuleID", "1");
        }
        AssessmentCourseActivity bank = Robolectric.buildActivity(AssessmentCourseActivity.class, openFromList("1", "5001")).setup().get();
        bank.sectionsLayout.getChildAt(0).performClick();
        Intent start = shadowOf(bank).getNextStartedActivity();
        assertEquals("mobcast", start.getStringExtra("category"));
        AssessmentQuizActivity first = Robolectric.buildActivity(AssessmentQuizActivity.class, start).setup().get();
        idle();
        ViewPager firstPager = first.findViewById(R.id.quiz_pager);
        choose(firstPager, "Plus");
        first.findViewById(R.id.btnNextQuiz).performClick();
        idle();
        choose(firstPager, "One year");
        first.findViewById(R.id.btnNextQuiz).performClick();
        AppTestSupport.await(() -> attempts("5001").size() == 1 && shadowOf(first).peekNextStartedActivity() != null);
        // Both questions of section 1 are scored right.
        assertEquals("2", State.str(attempts("5001").get(0), "PointsScored"));

        // a retake submitted offline is queued and reaches the stand-in on the next sync
        bank.sectionsLayout.getChildAt(0).performClick();
        AssessmentQuizActivity second = Robolectric.buildActivity(AssessmentQuizActivity.class, shadowOf(bank).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pager = second.findViewById(R.id.quiz_pager);
        choose(pager, "Basic");
        second.findViewById(R.id.btnNextQuiz).performClick();
        idle();
        choose(pager, "One year");
        ServicesTest.setOnline(false);
        second.findViewById(R.id.btnNextQuiz).performClick();
        idle();
        assertNotNull(shadowOf(second).peekNextStartedActivity());
        ServicesTest.setOnline(true);
        Robolectric.buildService(OfflineSyncService.class).create().get().onHandleIntent(new Intent());
        assertEquals(2, attempts("5001").size());
        // Only "One year" scores in the offline retake.
        assertEquals("1", State.str(attempts("5001").get(1), "PointsScored"));
    }

    // ---------------------------------------------------------------- helpers

    /** The Course module's quiz opened from its list through its description page. */
    QuizActivity startQuizFromList() throws Exception {
        // The Course module is module 2, where quiz 2001 is listed by default.
        return startQuizFromList("2");
    }

    /** Quiz 2001 opened from module moduleId's list through its description page. */
    QuizActivity startQuizFromList(String moduleId) throws Exception {
        // The list opens the description page first, and its start button opens the quiz.
        Intent intent = openFromList(moduleId, "2001");
        assertEquals(QuizDescriptionActivity.class.getName(), intent.getComponent().getClassName());
        QuizDescriptionActivity description = Robolectric.buildActivity(QuizDescriptionActivity.class, intent).setup().get();
        assertEquals("Onboarding basics", description.titleText.getText().toString());
        description.startButton.performClick();
        Intent start = shadowOf(description).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), start.getComponent().getClassName());
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, start).setup().get();
        // Registered at once so `tearDown` stops its timer even if a later check fails.
        quizzes.add(quiz);
        idle();
        // Quiz 2001 has five questions; the tests above rely on that count.
        assertEquals(5, quiz.questions.size());
        return quiz;
    }

    /** Section index (0-based) of question bank 5001 as the stand-in holds it; call it under the state's lock. */
    JsonObject bankSection(int index) {
        // Reads a section of question bank 5001 from the server's broadcasts.
        return server.state.find("broadcasts", "BroadcastID", "5001").getAsJsonArray("Courses").get(index).getAsJsonObject();
    }

    /** Opens module moduleId's list, taps the row of broadcastId and returns the intent the list starts. */
    Intent openFromList(String moduleId, String broadcastId) throws Exception {
        // `tapInList` returns the list screen, and the intent it started must carry the item as
        // `universal_object`.
        Intent started = shadowOf(BroadcastListTest.tapInList(moduleId, "List", broadcastId)).getNextStartedActivity();
        assertNotNull(started.getParcelableExtra("universal_object"));
        return started;
    }

    /** Picks the options on the shown question, then goes to the next one. */
    static void answerAndGoOn(QuizActivity quiz, String... options) {
        choose(quiz.viewPager, options);
        quiz.nextButton.performClick();
        idle();
    }

    // All options are clicked first and the looper is idled once after the last, so multi-option
    // answers tick together.
    static void choose(ViewPager pager, String... options) {
        for (String option : options) {
            optionView(pager, option).performClick();
        }
        idle();
    }

    static void typeAnswer(ViewPager pager, String text) {
        ((EditText) currentPage(pager).findViewById(R.id.question_input)).setText(text);
        idle();
    }

    static View optionView(ViewPager pager, String title) {
        View found = find(currentPage(pager), title);
        // Fails with the option's title when no button on the page carries it.
        assertNotNull("no option " + title, found);
        return found;
    }

    /** The view of the question page the pager shows. */
    static View currentPage(ViewPager pager) {
        // The pager's context is the fragment activity that hosts the question pages.
        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) pager.getContext();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // ViewPager keeps neighbouring pages alive, so the match is by the fragment's position
            // and not by its order. A page counts only if its view exists.
            if (fragment instanceof QuestionPageFragment && ((QuestionPageFragment) fragment).position == pager.getCurrentItem()
                    && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        // No live page at the current index ends the test.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    static View find(View view, String text) {
        // Only option buttons (`CompoundButton`s) match, so a question title with the same text is
        // passed over. The search is depth-first, and the first match wins.
        if (view instanceof CompoundButton && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> rowNames(CourseActivity course) {
        List<String> names = new ArrayList<>();
        // Each row name comes from the list entry, not from its view.
        for (int i = 0; i < course.courseList.size(); i++) names.add(course.courseList.get(i).getmName());
        return names;
    }

    static void tapRow(CourseActivity course, int position) throws InterruptedException {
        // the rows ignore taps within 600 ms of the last one
        pass(650);
        // The row must be laid out before `findViewHolderForAdapterPosition` can return its
        // holder; otherwise it returns null.
        course.recyclerView.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder row = course.recyclerView.findViewHolderForAdapterPosition(position);
        row.itemView.findViewById(R.id.survey_button).performClick();
        idle();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Texts of the snackbars shown in the activity's window. */
    static List<String> snackbarTexts(android.app.Activity activity) {
        List<String> texts = new ArrayList<>();
        // The walk starts from the window's decor view, which holds any shown snackbars.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // A snackbar's message is read from its `snackbar_text` view, if it has one.
        if (view instanceof Snackbar.SnackbarLayout) {
            TextView message = view.findViewById(com.google.android.material.R.id.snackbar_text);
            if (message != null) texts.add(message.getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The submit ignores taps within two seconds of the last one. */
    static void waitOutTapGuard() throws InterruptedException {
        // 2100 ms leaves a margin over the two-second guard.
        pass(2100);
    }

    /** Lets millis pass on the wall clock and on the main looper's clock. */
    static void pass(long millis) throws InterruptedException {
        // The sleep moves the system clock and `idleFor` runs the looper tasks due within the same
        // span, so code on either clock sees the time pass.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    List<JsonObject> attempts(String broadcastId) {
        // Quiz attempts come from the server's quizAttempts array.
        return rows("quizAttempts", broadcastId);
    }

    List<JsonObject> records(String broadcastId) {
        // Feedback submissions come from the server's feedbackRecords array.
        return rows("feedbackRecords", broadcastId);
    }

    List<JsonObject> rows(String collection, String broadcastId) {
        List<JsonObject> out = new ArrayList<>();
        // The lock is held while copying, and rows keep their stored order, so `get(1)` is the
        // second submission.
        synchronized (server.state) {
            for (JsonElement e : server.state.array(collection)) {
                if (State.str(e.getAsJsonObject(), "BroadcastID").equals(broadcastId)) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static String answerId(JsonObject row, String questionId) {
        return State.str(answer(row, questionId), "AnswerID");
    }

    static String answerValue(JsonObject row, String questionId) {
        return State.str(answer(row, questionId), "AnswerValue");
    }

    static JsonObject answer(JsonObject row, String questionId) {
        // Returns the first answer whose `QuestionID` matches, or null when none does.
        for (JsonElement e : row.getAsJsonArray("Answers")) {
            if (State.str(e.getAsJsonObject(), "QuestionID").equals(questionId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The item as the stand-in lists it to asha. */
    static JsonObject fetchItem(String moduleId, String broadcastId) {
        // The listing is asked for employee 1001, and the first entry of `data` is the item.
        String reply = ApiClient.request(0, "https://portal.example/api/broadcast/" + moduleId + "/" + broadcastId + "/1001", null, "test", null, null);
        JsonArray data = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("data");
        return data.get(0).getAsJsonObject();
    }

    static String column(Uri uri, String column, String selection, String... args) {
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(uri, null, selection, args, null)) {
            // Only the first row is read. Null comes back when there is no cursor or no row, and
            // try-with-resources closes the cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        }
    }

    static void idle() {
        // Advances the main looper by 300 ms of its clock, running work due within that span;
        // tasks posted with longer delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
