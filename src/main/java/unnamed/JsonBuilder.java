/*
 * Builds the org.json request bodies and a locally made error object. Most builders start from
 * buildEmployeeRequest, which reads the EmployeeID from preferences at call time, and then add
 * their own keys. buildReportArray and the answer builders reuse other builders in turn. Each
 * builder catches failures itself, logs them and returns whatever was built up to that point
 * rather than throwing. Several public methods are plain aliases that forward to another builder
 * unchanged.
 */
package unnamed;

import com.application.beans.OfflineReport;
import com.application.beans.QuizQuestion;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request bodies (org.json) sent to the server, and the error envelope the app builds itself
 * when a call fails. Every body carries the signed-in EmployeeID.
 */
public class JsonBuilder {

    public static final String TAG = JsonBuilder.class.getSimpleName();

    /**
     * {"status_code":"0","message":message}: AppUtils reads it as an error whose message is the
     * given text.
     */
    public static JSONObject buildErrorResponse(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            // status_code is the string "0", not a number, so it serialises in quotes.
            jsonObject.put("status_code", "0");
            // org.json drops a key that is put with a null value, so a null message gives
            // {"status_code":"0"} alone.
            jsonObject.put("message", message);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * buildError, buildErrorJson, buildMessage and create all return the same object as
     * buildErrorResponse.
     */
    public static JSONObject buildError(String message) {
        return buildErrorResponse(message);
    }

    public static JSONObject buildErrorJson(String message) {
        return buildErrorResponse(message);
    }

    public static JSONObject buildMessage(String message) {
        return buildErrorResponse(message);
    }

    public static JSONObject create(String message) {
        return buildErrorResponse(message);
    }

    /**
     * {EmployeeID, FCMToken} (logout, profile refresh after a new push token).
     */
    public static JSONObject buildBaseRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both values are read from preferences on each call, so a body built before sign-in
            // or before a token change carries the values current at that moment.
            jsonObject.put("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
            jsonObject.put("FCMToken", ApplicationLoader.getInstance().getPreferences().getFcmToken());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Alias of buildBaseRequest; the five-argument build overload is unrelated and builds feedback
     * answers.
     */
    public static JSONObject build() {
        return buildBaseRequest();
    }

    /**
     * {UserName, Password} (password login).
     */
    public static JSONObject buildLoginRequest(String userName, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike the other requests, this body carries no EmployeeID.
            jsonObject.put("UserName", userName);
            jsonObject.put("Password", password);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * {EmployeeID, MPIN} (set, verify and reset MPIN).
     */
    public static JSONObject buildMpinJson(String mpin) {
        JSONObject jsonObject = buildEmployeeRequest();
        try {
            jsonObject.put("MPIN", mpin);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Reset sends exactly the same body as set and verify.
     */
    public static JSONObject buildMpinResetJson(String mpin) {
        return buildMpinJson(mpin);
    }

    /**
     * {EmployeeID, ModuleID, BroadcastID, ActionID, ActionValue} (statistics, employee block).
     */
    public static JSONObject buildUserReportParams(String broadcastId, String moduleId, String actionId, String actionValue) {
        // broadcastId comes before moduleId in the parameters; callers must keep that order, since
        // both are strings and a swap would still compile.
        JSONObject jsonObject = buildEmployeeRequest();
        try {
            jsonObject.put("ModuleID", moduleId);
            jsonObject.put("BroadcastID", broadcastId);
            jsonObject.put("ActionID", actionId);
            jsonObject.put("ActionValue", actionValue);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * {EmployeeID, FileID, ActionID, ActionValue} (file statistics; the value is "1" or a played
     * duration).
     */
    public static JSONObject buildFileStatParams(String fileId, String actionId, String actionValue) {
        JSONObject jsonObject = buildEmployeeRequest();
        try {
            // FileID takes the place of the ModuleID and BroadcastID of the report body.
            jsonObject.put("FileID", fileId);
            jsonObject.put("ActionID", actionId);
            jsonObject.put("ActionValue", actionValue);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * {EmployeeID, EntryID} (notification read; EntryID is the notification's id).
     */
    public static JSONObject buildNotificationReadParams(String entryId) {
        JSONObject jsonObject = buildEmployeeRequest();
        try {
            jsonObject.put("EntryID", entryId);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * One {EmployeeID, ModuleID, BroadcastID, ActionID, ActionValue, Timestamp} per queued report
     * row (statistics bulk).
     */
    public static JSONArray buildReportArray(ArrayList<OfflineReport> offlineReports) {
        JSONArray jsonArray = new JSONArray();
        try {
            // A null list throws here and an empty JSONArray is returned; a failure part way
            // returns the rows added so far.
            for (int i = 0; i < offlineReports.size(); i++) {
                OfflineReport offlineReport = offlineReports.get(i);
                // EmployeeID comes from the currently signed-in user, not from the queued row,
                // because buildUserReportParams reads preferences.
                JSONObject jsonObject = buildUserReportParams(offlineReport.getmBroadcastId(), offlineReport.getmModuleId(),
                        offlineReport.getmActionId(), offlineReport.getmActionValue());
                // Timestamp is the only field a bulk row adds over a single statistics report.
                jsonObject.put("Timestamp", offlineReport.getmTimeStamp());
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonArray;
    }

    /**
     * Quiz / question-bank answers: {EmployeeID, ModuleID, BroadcastID, PointsScored, TimeTaken,
     * AttemptCount, Duration, Answers[]}. timeTaken is in seconds, durationMillis in milliseconds.
     */
    public static JSONObject buildAnswersJson(ArrayList<QuizQuestion> questions, String pointsScored, String timeTaken, String attemptCount, String moduleId, long durationMillis) {
        // Starts from the broadcast answers body, so BroadcastID is the first question's and
        // Answers is already filled; this adds the module fields.
        JSONObject jsonObject = buildMobcastAnswersJson(questions, pointsScored, timeTaken);
        try {
            jsonObject.put("ModuleID", moduleId);
            jsonObject.put("AttemptCount", attemptCount);
            // Sent as a decimal string; for example, 90500 milliseconds becomes "90500".
            jsonObject.put("Duration", String.valueOf(durationMillis));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Alias of buildAnswersJson with the same arguments.
     */
    public static JSONObject buildModuleAnswers(ArrayList<QuizQuestion> questions, String pointsScored, String timeTaken, String attemptCount, String moduleId, long durationMillis) {
        return buildAnswersJson(questions, pointsScored, timeTaken, attemptCount, moduleId, durationMillis);
    }

    /**
     * Answers of a quiz inside a broadcast: {EmployeeID, BroadcastID, PointsScored, TimeTaken,
     * Answers[]}.
     */
    public static JSONObject buildMobcastAnswersJson(ArrayList<QuizQuestion> questions, String pointsScored, String timeTaken) {
        JSONObject jsonObject = buildEmployeeRequest();
        try {
            // The first question's BroadcastID stands for the whole set; an empty list gives "",
            // and a null list throws, leaving only EmployeeID.
            jsonObject.put("BroadcastID", questions.size() > 0 ? questions.get(0).getBroadcastID() : "");
            jsonObject.put("PointsScored", pointsScored);
            jsonObject.put("TimeTaken", timeTaken);
            // Put last: if buildAnswers throws, the body keeps its other fields but has no Answers
            // key at all.
            jsonObject.put("Answers", buildAnswers(questions));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Alias of buildMobcastAnswersJson.
     */
    public static JSONObject buildMobcastAnswers(ArrayList<QuizQuestion> questions, String pointsScored, String timeTaken) {
        return buildMobcastAnswersJson(questions, pointsScored, timeTaken);
    }

    /**
     * Feedback answers: {EmployeeID, ModuleID, BroadcastID, Category ("training"|"feedback"),
     * AttemptCount, Duration, Answers[]}.
     */
    public static JSONObject build(ArrayList<QuizQuestion> questions, String attemptCount, String moduleId, String category, long durationMillis) {
        JSONObject jsonObject = buildEmployeeRequest();
        try {
            jsonObject.put("ModuleID", moduleId);
            jsonObject.put("BroadcastID", questions.size() > 0 ? questions.get(0).getBroadcastID() : "");
            jsonObject.put("Category", category);
            jsonObject.put("AttemptCount", attemptCount);
            jsonObject.put("Duration", String.valueOf(durationMillis));
            // Answers is put after the other keys, so a failure in buildAnswers still leaves
            // Category, AttemptCount and Duration set.
            jsonObject.put("Answers", buildAnswers(questions));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * {EmployeeID} of the signed-in user.
     */
    private static JSONObject buildEmployeeRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // If the preferences return null for the employee id, put leaves the key out and the
            // body is {}.
            jsonObject.put("EmployeeID", ApplicationLoader.getInstance().getPreferences().getEmployeeId());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * One {QuestionID, QuestionType, TagID, CourseID, AnswerID, AnswerValue} per question, with the
     * user's chosen answer id(s) and value.
     */
    private static JSONArray buildAnswers(ArrayList<QuizQuestion> questions) throws Exception {
        // Throws instead of logging, so one bad question fails the whole array and the caller's
        // catch decides what remains.
        JSONArray answers = new JSONArray();
        for (int i = 0; i < questions.size(); i++) {
            QuizQuestion question = questions.get(i);
            JSONObject answer = new JSONObject();
            answer.put("QuestionID", question.getQuestionID());
            answer.put("QuestionType", question.getQuestionType());
            answer.put("TagID", question.getTagID());
            answer.put("CourseID", question.getCourseID());
            // AnswerID and AnswerValue hold the user's choice; a null from either getter leaves
            // that key out for this question.
            answer.put("AnswerID", question.getUserAnswerId());
            answer.put("AnswerValue", question.getUserAnswerValue());
            answers.put(answer);
        }
        return answers;
    }
}
