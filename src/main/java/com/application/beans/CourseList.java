/*
 * Holds one chapter and its questions, and moves it between three forms: server JSON through
 * dataSetter, a ContentValues row through insertIntoDatabase, and a Parcel through the Parcel
 * constructor and writeToParcel, which must agree on field order. The course row carries no
 * questions. retrieveFromDatabase first rebuilds every chapter from the course cursor, then
 * queries the question provider for each one with its ModuleID, BroadcastID and CourseID, so those
 * three values must match the keys the question rows were stored under. ModuleID and BroadcastID
 * are never read from JSON and have to be assigned by the caller.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.application.utils.ApplicationLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.QuestionUris;

/**
 * One chapter of a question bank (row of the CourseUris table) with its questions, which are the
 * QuestionUris rows of the same module and broadcast carrying this _courseid.
 */
public class CourseList implements Parcelable {
    public static final String TAG = CourseList.class.getSimpleName();

    public String CourseID = "";
    public String ModuleID = "";
    public String BroadcastID = "";
    /**
     * This is the count as the server sent it, kept as text. Nothing here recomputes it from the
     * size of mArrayListQuestions, so the two can disagree.
     */
    public String QuestionsCount = "";
    /**
     * The list is replaced, not merged: dataSetter clears it before refilling, and
     * retrieveFromDatabase swaps in a new list when question rows exist.
     */
    public ArrayList<QuizQuestion> mArrayListQuestions = new ArrayList<>();

    public CourseList() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public CourseList(Parcel in) {
        CourseID = in.readString();
        ModuleID = in.readString();
        BroadcastID = in.readString();
        QuestionsCount = in.readString();
        // createTypedArrayList rebuilds each question through QuizQuestion.CREATOR; the list is
        // the last value read, matching its last place in writeToParcel.
        mArrayListQuestions = in.createTypedArrayList(QuizQuestion.CREATOR);
    }

    /**
     * A chapter of a server item: CourseID, QuestionsCount and its "Questions" array; each
     * question gets this chapter's CourseID and the item's BroadcastID when it has none.
     */
    public void dataSetter(JsonObject jsonObject) {
        try {
            if (jsonObject.has("CourseID") && !jsonObject.get("CourseID").isJsonNull()) {
                CourseID = jsonObject.get("CourseID").getAsString();
            }
            if (jsonObject.has("QuestionsCount") && !jsonObject.get("QuestionsCount").isJsonNull()) {
                QuestionsCount = jsonObject.get("QuestionsCount").getAsString();
            }
            // Only an actual array touches the list; if "Questions" is missing or not an array,
            // the questions already held are kept. When it is an array, clearing first stops a
            // repeat call from doubling the list.
            if (jsonObject.has("Questions") && jsonObject.get("Questions").isJsonArray()) {
                JsonArray questions = jsonObject.get("Questions").getAsJsonArray();
                mArrayListQuestions.clear();
                for (int i = 0; i < questions.size(); i++) {
                    QuizQuestion question = new QuizQuestion();
                    question.dataSetter(questions.get(i).getAsJsonObject());
                    // CourseID was read above, so questions lacking one inherit this JSON's value.
                    // BroadcastID is not read from this JSON, so it must be set before this call
                    // or such questions get whatever BroadcastID currently holds.
                    if (question.CourseID == null || question.CourseID.isEmpty()) {
                        question.CourseID = CourseID;
                    }
                    if (question.BroadcastID == null || question.BroadcastID.isEmpty()) {
                        question.BroadcastID = BroadcastID;
                    }
                    mArrayListQuestions.add(question);
                }
            }
        } catch (Exception e) {
            // An element that is not a JSON object makes getAsJsonObject throw and ends the loop.
            // For example, if the third element is a string, the list keeps the two questions
            // parsed before it.
            Logger.logException(TAG, e);
        }
    }

    /**
     * Row for the CourseUris table.
     */
    public ContentValues insertIntoDatabase() {
        ContentValues values = new ContentValues();
        try {
            values.put("_moduleid", ModuleID);
            values.put("_broadcastid", BroadcastID);
            values.put("_courseid", CourseID);
            values.put("_questionscount", QuestionsCount);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return values;
    }

    /**
     * One CourseList per row, each with its questions in _order sequence; the cursor must hold at
     * least one row and is closed here.
     */
    public static ArrayList<CourseList> retrieveFromDatabase(Cursor cursor) {
        ArrayList<CourseList> courses = new ArrayList<>();
        try {
            int courseIDColumn = cursor.getColumnIndex("_courseid");
            int moduleIDColumn = cursor.getColumnIndex("_moduleid");
            int broadcastIDColumn = cursor.getColumnIndex("_broadcastid");
            int questionsCountColumn = cursor.getColumnIndex("_questionscount");

            // With no rows, moveToFirst fails and the first getString throws; the exception is
            // logged below and an empty list comes back. A null cursor fails at getColumnIndex
            // with the same outcome.
            cursor.moveToFirst();
            do {
                CourseList course = new CourseList();
                course.CourseID = cursor.getString(courseIDColumn);
                course.ModuleID = cursor.getString(moduleIDColumn);
                course.BroadcastID = cursor.getString(broadcastIDColumn);
                course.QuestionsCount = cursor.getString(questionsCountColumn);
                courses.add(course);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        // This runs whether or not the loop finished. The null check covers a null cursor, which
        // reaches here after its NullPointerException was logged.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // Questions are loaded only after the course cursor is closed, opening one question cursor
        // per chapter in turn.
        ContentResolver contentResolver = ApplicationLoader.getAppContext().getContentResolver();
        for (int i = 0; i < courses.size(); i++) {
            CourseList course = courses.get(i);
            try {
                Cursor questionCursor = contentResolver.query(QuestionUris.CONTENT_URI, null,
                        "_moduleid=? AND _broadcastid=? AND _courseid=?",
                        new String[]{course.ModuleID, course.BroadcastID, course.CourseID}, "_order ASC");
                // An empty or null result leaves the chapter with the empty list it got at
                // construction.
                if (questionCursor != null && questionCursor.getCount() > 0) {
                    course.mArrayListQuestions = QuizQuestion.retrieveFromDatabase(questionCursor);
                }
                if (questionCursor != null && !questionCursor.isClosed()) {
                    questionCursor.close();
                }
            } catch (Exception e) {
                // A failure for one chapter is logged and the loop moves on, so the other chapters
                // still get their questions.
                Logger.logException(TAG, e);
            }
        }
        return courses;
    }

    public ArrayList<QuizQuestion> getmArrayListQuestions() {
        return mArrayListQuestions;
    }

    public String getQuestionsCount() {
        return QuestionsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CourseID);
        dest.writeString(ModuleID);
        dest.writeString(BroadcastID);
        dest.writeString(QuestionsCount);
        dest.writeTypedList(mArrayListQuestions);
    }

    public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
        @Override
        public CourseList createFromParcel(Parcel in) {
            return new CourseList(in);
        }

        @Override
        public CourseList[] newArray(int size) {
            return new CourseList[size];
        }
    };
}
