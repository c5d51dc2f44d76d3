package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import unnamed.AppUtils;
import unnamed.CourseUris;
import unnamed.Logger;
import unnamed.QuestionUris;

/**
 * A quiz-family broadcast (quiz, course, question bank, feedback, quiz list). Its keys are the
 * base ones, including the attempt and score fields (AttemptLimit, AttemptCount, TimeLimit,
 * PassingPoints, PointsScored, QuestionsCount, ...), which this bean also stores.
 */
public class QuizList extends BaseBroadcast implements Parcelable {
    public static final String TAG = QuizList.class.getSimpleName();

    public QuizList() {
    }

    /**
     * The base keys, then the item's "Questions" (quiz and Feedback questions) and "Courses"
     * (question-bank chapters with their questions); questions without a BroadcastID get the
     * item's.
     */
    @Override
    public void dataSetter(JsonObject jsonObject) {
        super.dataSetter(jsonObject);
        try {
            if (jsonObject.has("Questions") && jsonObject.get("Questions").isJsonArray()) {
                JsonArray questions = jsonObject.get("Questions").getAsJsonArray();
                mArrayListQuestions.clear();
                for (int i = 0; i < questions.size(); i++) {
                    QuizQuestion question = new QuizQuestion();
                    question.dataSetter(questions.get(i).getAsJsonObject());
                    if (question.BroadcastID == null || question.BroadcastID.isEmpty()) {
                        question.BroadcastID = getBroadcastID();
                    }
                    mArrayListQuestions.add(question);
                }
            }
            if (jsonObject.has("Courses") && jsonObject.get("Courses").isJsonArray()) {
                JsonArray courses = jsonObject.get("Courses").getAsJsonArray();
                mArrayListCourses.clear();
                for (int i = 0; i < courses.size(); i++) {
                    CourseList course = new CourseList();
                    course.ModuleID = getModuleID();
                    course.BroadcastID = getBroadcastID();
                    course.dataSetter(courses.get(i).getAsJsonObject());
                    mArrayListCourses.add(course);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The row for the universal table: the base columns and the attempt/score columns. If a
     * getter throws, the values put so far are returned.
     */
    public ContentValues insertIntoDatabase() {
        ContentValues contentValues = new ContentValues();
        try {
            putBaseColumns(contentValues);
            contentValues.put("_attemptlimit", getAttemptLimit());
            contentValues.put("_attemptcount", getAttemptCount());
            contentValues.put("_isviewed", getIsViewed());
            contentValues.put("_timelimit", getTimeLimit());
            contentValues.put("_showsectiondropdown", getShowSectionDropDown());
            contentValues.put("_passingpoints", getPassingPoints());
            contentValues.put("_pointsscored", getPointsScored());
            contentValues.put("_pointsscoredinpercent", getPointsScoredInPercent());
            contentValues.put("_certificatepassingpercentage", getCertificatePassingPercentage());
            contentValues.put("_questionscount", getQuestionsCount());
            contentValues.put("_feedbackscount", getFeedbacksCount());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return contentValues;
    }

    /**
     * Upserts the quiz row, then one row per attached file, then the questions (in _order
     * sequence) and the chapters with their questions.
     */
    public void saveValuesIntoDatabase(ContentResolver contentResolver) {
        saveRowAndFiles(contentResolver, insertIntoDatabase());
        try {
            for (int i = 0; i < mArrayListQuestions.size(); i++) {
                saveQuestion(contentResolver, mArrayListQuestions.get(i), i);
            }
            for (int i = 0; i < mArrayListCourses.size(); i++) {
                CourseList course = mArrayListCourses.get(i);
                upsert(contentResolver, CourseUris.CONTENT_URI, course.insertIntoDatabase(), "_moduleid=? AND _broadcastid=? AND _courseid=?",
                        new String[]{getModuleID(), getBroadcastID(), course.CourseID});
                for (int j = 0; j < course.getmArrayListQuestions().size(); j++) {
                    saveQuestion(contentResolver, course.getmArrayListQuestions().get(j), j);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void saveQuestion(ContentResolver contentResolver, QuizQuestion question, int order) {
        ContentValues values = question.insertIntoDatabase();
        values.put("_moduleid", getModuleID());
        values.put("_order", order);
        upsert(contentResolver, QuestionUris.CONTENT_URI, values, "_moduleid=? AND _broadcastid=? AND _questionid=?",
                new String[]{getModuleID(), question.BroadcastID, question.QuestionID});
    }

    /** Updates the rows matching selection, or inserts values when there is none. */
    private static void upsert(ContentResolver contentResolver, Uri uri, ContentValues values, String selection, String[] args) {
        if (contentResolver.update(uri, values, selection, args) == 0) {
            contentResolver.insert(uri, values);
        }
    }
}
