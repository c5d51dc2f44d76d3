/*
 * Holds one question as string fields and moves it among three forms: a Gson JsonObject read by
 * dataSetter, a database row written by insertIntoDatabase and read back by retrieveFromDatabase,
 * and a Parcel. Each JSON key matches a field name, and each column is the same name lowercased
 * with a leading underscore. The user's picked answer, in UserAnswerId and UserAnswerValue, is set
 * only through its setters and travels only in the Parcel; neither the JSON reader nor the row
 * writer or reader touches it. dataSetter, insertIntoDatabase and retrieveFromDatabase log
 * exceptions and keep whatever they had filled before the failure.
 */
package com.application.beans;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import unnamed.Logger;

/**
 * One quiz, question-bank or feedback question (row of the QuestionUris table), with the answer
 * the user picked while the quiz runs. Answers is the JSON text of the answer options;
 * CorrectAnswerIds is a comma separated id list.
 */
public class QuizQuestion implements Parcelable {
    public static final String TAG = QuizQuestion.class.getSimpleName();

    /**
     * Every field starts as an empty string, so a question built with the no-argument constructor
     * never returns null from a getter.
     */
    public String QuestionID = "";
    public String BroadcastID = "";
    public String CourseID = "";
    public String QuestionType = "";
    public String Title = "";
    public String Element = "";
    public String Answers = "";
    public String CorrectAnswers = "";
    public String CorrectAnswerIds = "";
    public String CorrectAnswerPosition = "";
    public String Points = "";
    public String AttemptCount = "";
    public String TagID = "";
    public String TagName = "";
    public String IsOptional = "";
    /**
     * Filled only while the quiz runs; dataSetter and the database methods leave this field and
     * UserAnswerValue alone.
     */
    public String UserAnswerId = "";
    public String UserAnswerValue = "";

    public QuizQuestion() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public QuizQuestion(Parcel in) {
        // readString gives back null for a field that was null when written, so a parceled
        // question does not always get the empty-string defaults.
        QuestionID = in.readString();
        BroadcastID = in.readString();
        CourseID = in.readString();
        QuestionType = in.readString();
        Title = in.readString();
        Element = in.readString();
        Answers = in.readString();
        CorrectAnswers = in.readString();
        CorrectAnswerIds = in.readString();
        CorrectAnswerPosition = in.readString();
        Points = in.readString();
        AttemptCount = in.readString();
        TagID = in.readString();
        TagName = in.readString();
        IsOptional = in.readString();
        UserAnswerId = in.readString();
        UserAnswerValue = in.readString();
    }

    /**
     * Copies the question keys of a server item that are present and not JSON null (same names as
     * the fields); "Answers" may be an array of {AnswerID, Title}, kept as its JSON text.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {
            // Each call passes the field's current value as the fallback, so a missing key or a
            // JSON null leaves the field unchanged. For example, {"Title": null} keeps the old
            // Title, and a second call with fewer keys only overwrites the keys it has.
            QuestionID = getString(jsonObject, "QuestionID", QuestionID);
            BroadcastID = getString(jsonObject, "BroadcastID", BroadcastID);
            CourseID = getString(jsonObject, "CourseID", CourseID);
            QuestionType = getString(jsonObject, "QuestionType", QuestionType);
            Title = getString(jsonObject, "Title", Title);
            Element = getString(jsonObject, "Element", Element);
            // A string value is stored as it is; an array of answer objects is stored as its JSON
            // text through getString.
            Answers = getString(jsonObject, "Answers", Answers);
            CorrectAnswers = getString(jsonObject, "CorrectAnswers", CorrectAnswers);
            CorrectAnswerIds = getString(jsonObject, "CorrectAnswerIds", CorrectAnswerIds);
            CorrectAnswerPosition = getString(jsonObject, "CorrectAnswerPosition", CorrectAnswerPosition);
            Points = getString(jsonObject, "Points", Points);
            AttemptCount = getString(jsonObject, "AttemptCount", AttemptCount);
            TagID = getString(jsonObject, "TagID", TagID);
            TagName = getString(jsonObject, "TagName", TagName);
            // If a getter throws partway through, the fields assigned before it keep their new
            // values and the rest keep their old ones.
            IsOptional = getString(jsonObject, "IsOptional", IsOptional);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Primitives go through getAsString, so the number 5 becomes "5" and the boolean true becomes
     * "true"; arrays and objects go through toString, which keeps them as JSON text.
     */
    private static String getString(JsonObject jsonObject, String key, String current) {
        if (jsonObject.has(key) && !jsonObject.get(key).isJsonNull()) {
            JsonElement element = jsonObject.get(key);
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return current;
    }

    /**
     * Row for the QuestionUris table without _moduleid and _order, which the item adds.
     */
    public ContentValues insertIntoDatabase() {
        // _moduleid and _order are left out here; the item that owns the question adds them.
        ContentValues values = new ContentValues();
        try {
            values.put("_broadcastid", BroadcastID);
            values.put("_questionid", QuestionID);
            values.put("_questiontype", QuestionType);
            values.put("_attemptcount", AttemptCount);
            values.put("_courseid", CourseID);
            values.put("_title", Title);
            values.put("_element", Element);
            values.put("_answers", Answers);
            values.put("_correctanswers", CorrectAnswers);
            values.put("_correctanswerids", CorrectAnswerIds);
            values.put("_correctanswerposition", CorrectAnswerPosition);
            values.put("_points", Points);
            values.put("_tagid", TagID);
            values.put("_tagname", TagName);
            values.put("_isoptional", IsOptional);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return values;
    }

    /**
     * One QuizQuestion per row; the cursor must hold at least one row and is closed here. The
     * user's answers are not stored.
     */
    public static ArrayList<QuizQuestion> retrieveFromDatabase(Cursor cursor) {
        // Comes back empty when the first column lookup fails, for example on a null cursor.
        ArrayList<QuizQuestion> questions = new ArrayList<>();
        try {
            int questionIDColumn = cursor.getColumnIndex("_questionid");
            int broadcastIDColumn = cursor.getColumnIndex("_broadcastid");
            int courseIDColumn = cursor.getColumnIndex("_courseid");
            int questionTypeColumn = cursor.getColumnIndex("_questiontype");
            int titleColumn = cursor.getColumnIndex("_title");
            int elementColumn = cursor.getColumnIndex("_element");
            int answersColumn = cursor.getColumnIndex("_answers");
            int correctAnswersColumn = cursor.getColumnIndex("_correctanswers");
            int correctAnswerIdsColumn = cursor.getColumnIndex("_correctanswerids");
            int correctAnswerPositionColumn = cursor.getColumnIndex("_correctanswerposition");
            int pointsColumn = cursor.getColumnIndex("_points");
            int attemptCountColumn = cursor.getColumnIndex("_attemptcount");
            int tagIDColumn = cursor.getColumnIndex("_tagid");
            int tagNameColumn = cursor.getColumnIndex("_tagname");
            int isOptionalColumn = cursor.getColumnIndex("_isoptional");

            // The do-while reads the current row before it tests moveToNext, which is why the
            // cursor must already hold a row.
            cursor.moveToFirst();
            do {
                QuizQuestion question = new QuizQuestion();
                question.QuestionID = cursor.getString(questionIDColumn);
                question.BroadcastID = cursor.getString(broadcastIDColumn);
                question.CourseID = cursor.getString(courseIDColumn);
                question.QuestionType = cursor.getString(questionTypeColumn);
                question.Title = cursor.getString(titleColumn);
                question.Element = cursor.getString(elementColumn);
                question.Answers = cursor.getString(answersColumn);
                question.CorrectAnswers = cursor.getString(correctAnswersColumn);
                question.CorrectAnswerIds = cursor.getString(correctAnswerIdsColumn);
                question.CorrectAnswerPosition = cursor.getString(correctAnswerPositionColumn);
                question.Points = cursor.getString(pointsColumn);
                question.AttemptCount = cursor.getString(attemptCountColumn);
                question.TagID = cursor.getString(tagIDColumn);
                question.TagName = cursor.getString(tagNameColumn);
                question.IsOptional = cursor.getString(isOptionalColumn);
                // Added row by row, so a failure on a later row still returns the questions read
                // before it.
                questions.add(question);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        // Runs after the try, so the cursor is closed even when reading fails; the null check
        // stops a null cursor from failing a second time here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return questions;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getCourseID() {
        return CourseID;
    }

    public String getQuestionType() {
        return QuestionType;
    }

    public String getTitle() {
        return Title;
    }

    public String getElement() {
        return Element;
    }

    public String getAnswers() {
        return Answers;
    }

    public String getCorrectAnswers() {
        return CorrectAnswers;
    }

    public String getCorrectAnswerIds() {
        return CorrectAnswerIds;
    }

    public String getCorrectAnswerPosition() {
        return CorrectAnswerPosition;
    }

    public String getPoints() {
        return Points;
    }

    public String getAttemptCount() {
        return AttemptCount;
    }

    public String getTagID() {
        return TagID;
    }

    public String getTagName() {
        return TagName;
    }

    /**
     * "true" or "1", in any case, reads as true; anything else, null included, as false.
     */
    public boolean getIsOptional() {
        // For example, "TRUE" and "1" give true, while "yes", "0" and "" give false.
        return "true".equalsIgnoreCase(IsOptional) || "1".equalsIgnoreCase(IsOptional);
    }

    public String getUserAnswerId() {
        return UserAnswerId;
    }

    public void setUserAnswerId(String userAnswerId) {
        UserAnswerId = userAnswerId;
    }

    public String getUserAnswerValue() {
        return UserAnswerValue;
    }

    public void setUserAnswerValue(String userAnswerValue) {
        UserAnswerValue = userAnswerValue;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parceled contents hold no file descriptors.
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(QuestionID);
        dest.writeString(BroadcastID);
        dest.writeString(CourseID);
        dest.writeString(QuestionType);
        dest.writeString(Title);
        dest.writeString(Element);
        dest.writeString(Answers);
        dest.writeString(CorrectAnswers);
        dest.writeString(CorrectAnswerIds);
        dest.writeString(CorrectAnswerPosition);
        dest.writeString(Points);
        dest.writeString(AttemptCount);
        dest.writeString(TagID);
        dest.writeString(TagName);
        dest.writeString(IsOptional);
        // Unlike the database row, the parcel carries the user's picked answer, so the answer
        // survives when the question is parceled.
        dest.writeString(UserAnswerId);
        dest.writeString(UserAnswerValue);
    }

    /**
     * Parcelable needs this public static CREATOR field; it rebuilds each question through the
     * Parcel constructor.
     */
    public static final Creator<QuizQuestion> CREATOR = new Creator<QuizQuestion>() {
        @Override
        public QuizQuestion createFromParcel(Parcel in) {
            return new QuizQuestion(in);
        }

        @Override
        public QuizQuestion[] newArray(int size) {
            return new QuizQuestion[size];
        }
    };
}
