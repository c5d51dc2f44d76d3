/*
 * Turns a notification's broadcast id, module id, category and numeric type into an Intent that
 * opens the matching screen. buildIntent first has createActivityIntent pick the target activity
 * from type and add that type's extras. It then picks one put...Extras method by category to add
 * the content extras. Most of those methods look up the broadcast row through the content resolver
 * and attach the first converted Universal as "universal_object"; the others fill in fixed or
 * resource text. The methods share only the public fields set by the constructor, so type picks
 * the activity and category picks the payload, each on its own.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.application.R;
import com.application.beans.CourseList;
import com.application.beans.QuizQuestion;
import com.application.beans.Universal;
import com.application.ui.activity.AssessmentQuizActivity;
import com.application.ui.activity.AudioDetailActivity;
import com.application.ui.activity.AwardDetailActivity;
import com.application.ui.activity.BroadcastRecyclerActivity;
import com.application.ui.activity.ConferenceDetailActivity;
import com.application.ui.activity.CourseActivity;
import com.application.ui.activity.CustomTodoApprovalDetailActivity;
import com.application.ui.activity.CustomTodoDetailActivity;
import com.application.ui.activity.DiscussionForumDetailsActivity;
import com.application.ui.activity.DocDetailActivity;
import com.application.ui.activity.EventDetailActivity;
import com.application.ui.activity.FeedbackActivity;
import com.application.ui.activity.GifDetailActivity;
import com.application.ui.activity.GrievanceChatActivity;
import com.application.ui.activity.ImageDetailActivity;
import com.application.ui.activity.InteractiveDetailActivity;
import com.application.ui.activity.LoginActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.activity.PdfDetailActivity;
import com.application.ui.activity.PptDetailActivity;
import com.application.ui.activity.QuizDescriptionActivity;
import com.application.ui.activity.RecruitmentDetailActivity;
import com.application.ui.activity.TextDetailActivity;
import com.application.ui.activity.TodoDetailActivity;
import com.application.ui.activity.VideoDetailActivity;
import com.application.ui.activity.XlsDetailActivity;
import com.application.ui.activity.YouTubeLiveStreamActivity;

import java.util.ArrayList;

public class NotificationHandle {
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "z" + 30;
    /**
     * Written into "id" via String.valueOf by most category methods, and used as a selection
     * argument in every content query here.
     */
    public int broadcastId;
    /**
     * First selection argument of the BroadcastUris queries that filter by module; the award and
     * unread-recommend lookups do not use it.
     */
    public int moduleId;
    /**
     * Routes buildIntent; for unreadRecommendBulk categories, the text after '#' also names the
     * content table to read.
     */
    public String category;
    /**
     * Selects the activity class in createActivityIntent; a value no branch matches opens
     * MotherActivity.
     */
    public int type;
    /**
     * Used to build the intents, reach the content resolver and read string resources, so it must
     * stay usable until buildIntent returns.
     */
    public Context context;

    /**
     * Only logs and stores the arguments; no lookup happens until buildIntent, so fields changed
     * before that call shape the result.
     */
    public NotificationHandle(Context context, int id, int moduleId, String category, int type) {
        Logger.log(TAG, "NotificationHandle :: mId " + id + " :: mModuleId " + moduleId + " :: mCategory " + category + " :: mType " + type);
        this.broadcastId = id;
        this.moduleId = moduleId;
        this.category = category;
        this.type = type;
        this.context = context;
    }

    /**
     * Runs createActivityIntent first, then adds the extras for the category. A later putExtra
     * with the same key replaces the earlier value. id and moduleId always go in as Strings, the
     * type every reader uses. category must not be null, or the first equalsIgnoreCase call throws.
     */
    public Intent buildIntent() {
        // The two choices are independent: type 35 with category "Grievance" gets
        // GrievanceChatActivity from the type, and its id and placeholder text from
        // putGrievanceExtras.
        Intent intent = createActivityIntent();
        // The equality tests ignore case, so "MOBCAST" matches here, while the contains tests from
        // unreadRecommendBulk onward are case-sensitive substring checks.
        if (category.equalsIgnoreCase("mobcast")) {
            intent = putMobcastExtras(intent);
        } else if (category.equalsIgnoreCase("Recruitment")) {
            intent = putRecruitmentExtras(intent);
        } else if (category.equalsIgnoreCase("TargetedNotification")) {
            intent = putTargetedNotificationExtras(intent);
        } else if (category.equalsIgnoreCase("training")) {
            intent = putTrainingExtras(intent);
        } else if (category.equalsIgnoreCase("QuestionBank")) {
            intent = putQuestionBankExtras(intent);
        } else if (category.equalsIgnoreCase("feedback")) {
            intent = putFeedbackExtras(intent);
        } else if (category.equalsIgnoreCase("event")) {
            intent = putEventExtras(intent);
        } else if (category.equalsIgnoreCase("conference")) {
            intent = putConferenceExtras(intent);
        } else if (category.equalsIgnoreCase("relogin")) {
            intent = putReloginExtras(intent);
        } else if (category.equalsIgnoreCase("updateApp")) {
            intent = putUpdateAppExtras(intent);
        } else if (category.equalsIgnoreCase("BirthdayNotification")) {
            intent = putBirthdayExtras(intent);
        } else if (category.equalsIgnoreCase("appRemind")) {
            intent = putAppRemindExtras(intent);
        } else if (category.equalsIgnoreCase("notifRemind")) {
            // appRemind and notifRemind share one method, so a notifRemind notification reaches
            // the activity with category "appRemind".
            intent = putAppRemindExtras(intent);
        } else if (category.equalsIgnoreCase("login")) {
            intent = putLoginExtras(intent);
        } else if (category.contains("unreadRecommendBulk")) {
            // This is the first substring test, so any category holding this text comes here,
            // whatever else it contains.
            intent = putUnreadRecommendExtras(intent);
        } else if (category.contains("award")) {
            intent = putAwardExtras(intent);
        } else if (category.contains("todo")) {
            intent = putTodoExtras(intent);
        } else if (category.contains("custom-todo") || category.contains("custom-todo-approval")) {
            intent = putTodoExtras(intent);
        } else if (category.contains("Grievance")) {
            intent = putGrievanceExtras(intent);
        } else if (category.contains("DiscussionForum")) {
            intent = putDiscussionForumExtras(intent);
        }  else if (category.contains("CustomLeaderboard")) {
            intent = putCustomLeaderboardExtras(intent);
        }
        // When no branch matches, the returned intent carries only what createActivityIntent
        // added.
        return intent;
    }


    /**
     * Looks up the row for moduleId and broadcastId, sorted by _id descending, and attaches the
     * first Universal the converter returns. "isFromNotification" and "universal_object" are added
     * only when the cursor has rows; with none, the intent keeps whatever createActivityIntent
     * set. Any exception is logged and the intent is returned as built so far.
     */
    public final Intent putCustomLeaderboardExtras(Intent intent) {
        try {
            Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
            if (cursor != null && cursor.getCount() > 0) {
                intent.putExtra("isFromNotification", true);
                ArrayList<Universal> universalArrayList = Universal.retrieveFromDatabase(cursor);
                if (universalArrayList.size() > 0) {
                    intent.putExtra("universal_object", universalArrayList.get(0));
                }
            }
            // Closed outside the count check so that an empty cursor is released too.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return intent;
    }

    /**
     * No lookup. Writes the broadcast id, module id and fixed category, with empty strings for
     * title, message, thumbnail, duration, pages and size, so a reader of those keys finds a value
     * rather than nothing.
     */
    public final Intent putDiscussionForumExtras(Intent intent) {
        try {
            intent.putExtra("id", String.valueOf(broadcastId));
            intent.putExtra("category", "DiscussionForum");
            intent.putExtra("title", "");
            intent.putExtra("message", "");
            intent.putExtra("isFromNotification", true);
            intent.putExtra("ThumbnailPath", "");
            intent.putExtra("duration", "");
            intent.putExtra("pages", "");
            intent.putExtra("size", "");
            intent.putExtra("moduleId", String.valueOf(moduleId));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return intent;
    }

    /**
     * Same keys and values as putDiscussionForumExtras except for category "Grievance".
     */
    public final Intent putGrievanceExtras(Intent intent) {
        try {
            intent.putExtra("id", String.valueOf(broadcastId));
            intent.putExtra("category", "Grievance");
            intent.putExtra("title", "");
            intent.putExtra("message", "");
            intent.putExtra("isFromNotification", true);
            intent.putExtra("ThumbnailPath", "");
            intent.putExtra("duration", "");
            intent.putExtra("pages", "");
            intent.putExtra("size", "");
            intent.putExtra("moduleId", String.valueOf(moduleId));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return intent;
    }

    public final Intent putTodoExtras(Intent intent) {
        try {
            Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
            if (cursor != null && cursor.getCount() > 0) {
                intent.putExtra("isFromNotification", true);
                ArrayList<Universal> universalArrayList = Universal.retrieveFromDatabase(cursor);
                if (universalArrayList.size() > 0) {
                    intent.putExtra("universal_object", universalArrayList.get(0));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return intent;
    }

    /**
     * Filters by broadcastId only, not moduleId, and reads the first row of the _id-descending
     * result directly instead of through Universal. The generic keys carry award fields:
     * "duration" holds _awarddate, "pages" holds _senttime and "size" holds _thumblink. moduleId
     * is not written here, so it is present only if createActivityIntent added it, as type 14
     * does.
     */
    public final Intent putAwardExtras(Intent intent) {

        try {
            Cursor cursor = context.getContentResolver().
                    query(BroadcastUris.CONTENT_URI,
                            null, "_broadcastid=?",
                            new String[]{String.valueOf(broadcastId)},
                            "_id DESC");

            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    // A fresh cursor sits before its first row, so moveToFirst is needed before
                    // reading; the count check above ensures there is a row to move to.
                    cursor.moveToFirst();
                    intent.putExtra("id", String.valueOf(broadcastId));
                    intent.putExtra("category", "award");
                    intent.putExtra("title", cursor.getString(cursor.getColumnIndex("_title")));
                    intent.putExtra("message", cursor.getString(cursor.getColumnIndex("_description")));
                    intent.putExtra("isFromNotification", true);
                    intent.putExtra("ThumbnailPath", cursor.getString(cursor.getColumnIndex("_thumbpath")));
                    intent.putExtra("duration", cursor.getString(cursor.getColumnIndex("_awarddate")));
                    intent.putExtra("pages", cursor.getString(cursor.getColumnIndex("_senttime")));
                    intent.putExtra("size", cursor.getString(cursor.getColumnIndex("_thumblink")));

                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return intent;
    }

    /**
     * Unlike the final methods above, this one has no try/catch, so a failing query or conversion
     * propagates out of buildIntent. Extras are written only when the row converts to at least one
     * Universal; otherwise only createActivityIntent's extras remain.
     */
    public Intent putMobcastExtras(Intent intent) {
        ArrayList<Universal> universalArrayList;
        Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            universalArrayList = Universal.retrieveFromDatabase(cursor);
            if (universalArrayList.size() > 0) {
                final Universal universal = universalArrayList.get(0);
                intent.putExtra("category", "mobcast");
                intent.putExtra("id", String.valueOf(broadcastId));
                intent.putExtra("moduleId", String.valueOf(moduleId));

                intent.putExtra("title", universal.getTitle());
                intent.putExtra("message", universal.getDescription());
                intent.putExtra("isFromNotification", true);
                intent.putExtra("universal_object", universal);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return intent;
    }

    /**
     * Same lookup as putMobcastExtras. It also puts the Universal's question list under "course",
     * with "position" 0 as the starting index, but only when that list is non-empty;
     * "universal_object" is written either way.
     */
    public Intent putTrainingExtras(Intent intent) {
        ArrayList<Universal> universalArrayList;
        Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            universalArrayList = Universal.retrieveFromDatabase(cursor);
            if (universalArrayList.size() > 0) {
                final Universal universal = universalArrayList.get(0);
                intent.putExtra("category", "training");
                intent.putExtra("id", String.valueOf(broadcastId));
                intent.putExtra("moduleId", String.valueOf(moduleId));
                intent.putExtra("title", universal.getTitle());
                intent.putExtra("message", universal.getDescription());
                intent.putExtra("isFromNotification", true);
                ArrayList<QuizQuestion> quizQuestionArrayList = universal.getmArrayListQuestions();
                if (quizQuestionArrayList.size() > 0) {
                    intent.putParcelableArrayListExtra("course", quizQuestionArrayList);
                    intent.putExtra("position", 0);
                }
                intent.putExtra("universal_object", universal);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return intent;
    }

    /**
     * Sends the questions of the first course rather than of the Universal itself. "id" here is
     * that first question's course id, not broadcastId. With no course or no question, "id" stays
     * as createActivityIntent left it, which is absent unless type is 14, 37, 39, 40 or 41.
     * "parentBroadcastId" carries the Universal's own broadcast id.
     */
    public Intent putQuestionBankExtras(Intent intent) {
        ArrayList<Universal> universalArrayList;
        Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            universalArrayList = Universal.retrieveFromDatabase(cursor);
            if (universalArrayList.size() > 0) {
                final Universal universal = universalArrayList.get(0);
                intent.putExtra("category", "QuestionBank");
                intent.putExtra("moduleId", String.valueOf(moduleId));
                intent.putExtra("title", universal.getTitle());
                intent.putExtra("message", universal.getDescription());
                intent.putExtra("isFromNotification", true);

                ArrayList<CourseList> arrayListCourse = universal.getmArrayListCourses();
                // Example: a Universal with courses [A, B], where A has questions [q1, q2], sends
                // [q1, q2] under "course", q1's course id as "id" and position 0; B's questions
                // are not sent.
                if (arrayListCourse.size() > 0) {
                    ArrayList<QuizQuestion> quizQuestionArrayList = arrayListCourse.get(0).getmArrayListQuestions();
                    if (quizQuestionArrayList.size() > 0) {
                        intent.putParcelableArrayListExtra("course", quizQuestionArrayList);
                        // Course questions contain course id for that particular question.
                        intent.putExtra("id", quizQuestionArrayList.get(0).getCourseID());
                        //Position of that question.
                        intent.putExtra("position", 0);
                    }
                }
                intent.putExtra("parentBroadcastId", universal.getBroadcastID());
                intent.putExtra("universal_object", universal);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return intent;
    }

    /**
     * Attaches the Universal with the ids and flag but no title or message, unlike the mobcast,
     * training and feedback methods.
     */
    public Intent putEventExtras(Intent intent) {
        ArrayList<Universal> universalArrayList;
        Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            universalArrayList = Universal.retrieveFromDatabase(cursor);
            if (universalArrayList.size() > 0) {
                final Universal universal = universalArrayList.get(0);
                intent.putExtra("category", "event");
                intent.putExtra("id", String.valueOf(broadcastId));
                intent.putExtra("moduleId", String.valueOf(moduleId));
                intent.putExtra("isFromNotification", true);
                intent.putExtra("universal_object", universal);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return intent;
    }

    /**
     * Same lookup and extras as putMobcastExtras, with category "feedback".
     */
    public Intent putFeedbackExtras(Intent intent) {
        ArrayList<Universal> universalArrayList;
        Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI,
                null,
                "_moduleid=? AND _broadcastid=?",
                new String[]{String.valueOf(moduleId),
                        String.valueOf(broadcastId)}, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            universalArrayList = Universal.retrieveFromDatabase(cursor);
            if (universalArrayList.size() > 0) {
                final Universal universal = universalArrayList.get(0);
                intent.putExtra("category", "feedback");
                intent.putExtra("moduleId", String.valueOf(moduleId));
                intent.putExtra("id", String.valueOf(broadcastId));
                intent.putExtra("title", universal.getTitle());
                intent.putExtra("message", universal.getDescription());
                intent.putExtra("isFromNotification", true);
                intent.putExtra("universal_object", universal);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return intent;
    }

    /**
     * Matches putEventExtras except for category "conference".
     */
    public Intent putConferenceExtras(Intent intent) {
        ArrayList<Universal> universalArrayList;
        Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            universalArrayList = Universal.retrieveFromDatabase(cursor);
            if (universalArrayList.size() > 0) {
                final Universal universal = universalArrayList.get(0);
                intent.putExtra("category", "conference");
                intent.putExtra("id", String.valueOf(broadcastId));
                intent.putExtra("moduleId", String.valueOf(moduleId));
                intent.putExtra("isFromNotification", true);
                intent.putExtra("universal_object", universal);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return intent;
    }

    /**
     * No lookup. Single-space strings fill title, message, duration, pages, size and
     * ThumbnailPath, so every generic key is present and non-empty.
     */
    public Intent putLoginExtras(Intent intent) {
        intent.putExtra("category", "login");
        intent.putExtra("id", String.valueOf(broadcastId));
        intent.putExtra("moduleId", String.valueOf(moduleId));
        intent.putExtra("title", " ");
        intent.putExtra("message", " ");
        intent.putExtra("duration", " ");
        intent.putExtra("pages", " ");
        intent.putExtra("size", " ");
        intent.putExtra("ThumbnailPath", " ");
        intent.putExtra("isFromNotification", true);
        return intent;
    }

    /**
     * Identical to putLoginExtras except for category "relogin".
     */
    public Intent putReloginExtras(Intent intent) {
        intent.putExtra("category", "relogin");
        intent.putExtra("id", String.valueOf(broadcastId));
        intent.putExtra("moduleId", String.valueOf(moduleId));
        intent.putExtra("title", " ");
        intent.putExtra("message", " ");
        intent.putExtra("duration", " ");
        intent.putExtra("pages", " ");
        intent.putExtra("size", " ");
        intent.putExtra("ThumbnailPath", " ");
        intent.putExtra("isFromNotification", true);
        return intent;
    }

    /**
     * Title and message come from string resources, so they follow the device locale. This is the
     * only method here that sets "isFromNotification" to false. Because it runs after
     * createActivityIntent, it replaces the true value that every matched type adds there, e.g.
     * type 14 with category updateApp ends with false.
     */
    public Intent putUpdateAppExtras(Intent intent) {
        intent.putExtra("category", "updateApp");
        intent.putExtra("id", String.valueOf(broadcastId));
        intent.putExtra("moduleId", String.valueOf(moduleId));
        intent.putExtra("title", context.getResources().getString(R.string.new_version));
        intent.putExtra("message", context.getResources().getString(R.string.please_update_the_appplication));
        intent.putExtra("duration", " ");
        intent.putExtra("pages", " ");
        intent.putExtra("size", " ");
        intent.putExtra("ThumbnailPath", " ");
        intent.putExtra("isFromNotification", false);
        return intent;
    }

    /**
     * Like putAppRemindExtras: no lookup, title and message from string resources, single spaces
     * for the other generic keys.
     */
    public Intent putBirthdayExtras(Intent intent) {
        intent.putExtra("category", "BirthdayNotification");
        intent.putExtra("id", String.valueOf(broadcastId));
        intent.putExtra("moduleId", String.valueOf(moduleId));
        intent.putExtra("title", context.getResources().getString(R.string.birthday_notification));
        intent.putExtra("message", context.getResources().getString(R.string.today_is_birthday_of));
        intent.putExtra("duration", " ");
        intent.putExtra("pages", " ");
        intent.putExtra("size", " ");
        intent.putExtra("ThumbnailPath", " ");
        intent.putExtra("isFromNotification", true);
        return intent;
    }

    /**
     * No lookup; title and message come from resources and the remaining generic keys get single
     * spaces.
     */
    public Intent putAppRemindExtras(Intent intent) {
        intent.putExtra("category", "appRemind");
        intent.putExtra("id", String.valueOf(broadcastId));
        intent.putExtra("moduleId", String.valueOf(moduleId));
        intent.putExtra("title", context.getResources().getString(R.string.app_remind_notification));
        intent.putExtra("message", context.getResources().getString(R.string.app_remind_message));
        intent.putExtra("duration", " ");
        intent.putExtra("pages", " ");
        intent.putExtra("size", " ");
        intent.putExtra("ThumbnailPath", " ");
        intent.putExtra("isFromNotification", true);
        return intent;
    }

    /**
     * Routes by the category suffix to one of three tables, each keyed by its own id column
     * matched to broadcastId; moduleId plays no part in the query. Title and message fall back to
     * "mobcast" when the suffix is not mobcast, training or event, or when no row is found.
     * Example: "unreadRecommendBulk#event" yields suffix "event", queries EventUris for _event_id
     * = broadcastId and uses _event_title and _event_desc from the row with the highest _id.
     */
    public Intent putUnreadRecommendExtras(Intent intent) {
        Cursor cursor = null;
        // The content category follows the '#' in the notification category.
        String category = this.category.substring(this.category.indexOf("#") + 1, this.category.length());
        // The category extra is the suffix alone, not the full notification category.
        intent.putExtra("category", category);
        String title = "mobcast";
        String message = "mobcast";
        if (category.equalsIgnoreCase("mobcast")) {
            cursor = context.getContentResolver().query(MobcastUris.CONTENT_URI, null, "_mobcast_id=?", new String[]{String.valueOf(broadcastId)}, "_id DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                title = cursor.getString(cursor.getColumnIndex("_mobcast_title"));
                message = cursor.getString(cursor.getColumnIndex("_mobcast_desc"));
            }
        } else if (category.equalsIgnoreCase("training")) {
            cursor = context.getContentResolver().query(TrainingUris.CONTENT_URI, null, "_training_id=?", new String[]{String.valueOf(broadcastId)}, "_id DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                title = cursor.getString(cursor.getColumnIndex("_training_title"));
                message = cursor.getString(cursor.getColumnIndex("_training_desc"));
            }
        } else if (category.equalsIgnoreCase("event")) {
            cursor = context.getContentResolver().query(EventUris.CONTENT_URI, null, "_event_id=?", new String[]{String.valueOf(broadcastId)}, "_id DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                title = cursor.getString(cursor.getColumnIndex("_event_title"));
                message = cursor.getString(cursor.getColumnIndex("_event_desc"));
            }
        }
        // At most one branch runs a query, so this single close after them releases whichever
        // cursor was opened. There is no try/catch here, so query failures propagate to the
        // caller.
        if (cursor != null) {
            cursor.close();
        }
        intent.putExtra("id", String.valueOf(broadcastId));
        intent.putExtra("moduleId", String.valueOf(moduleId));

        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("duration", " ");
        intent.putExtra("pages", " ");
        intent.putExtra("size", " ");
        intent.putExtra("ThumbnailPath", " ");
        intent.putExtra("isFromNotification", true);

        return intent;
    }

    /**
     * Same as putMobcastExtras with category "Recruitment". For type 17, createActivityIntent
     * already put isFromNotification and moduleId, and this method writes the same values again.
     */
    public Intent putRecruitmentExtras(Intent intent) {
        ArrayList<Universal> universalArrayList;
        Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            universalArrayList = Universal.retrieveFromDatabase(cursor);
            if (universalArrayList.size() > 0) {
                final Universal universal = universalArrayList.get(0);
                intent.putExtra("category", "Recruitment");
                intent.putExtra("id", String.valueOf(broadcastId));
                intent.putExtra("moduleId", String.valueOf(moduleId));
                intent.putExtra("title", universal.getTitle());
                intent.putExtra("message", universal.getDescription());
                intent.putExtra("isFromNotification", true);
                intent.putExtra("universal_object", universal);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return intent;
    }

    /**
     * Same as putRecruitmentExtras with category "TargetedNotification".
     */
    public Intent putTargetedNotificationExtras(Intent intent) {
        ArrayList<Universal> universalArrayList;
        Cursor cursor = context.getContentResolver().query(BroadcastUris.CONTENT_URI, null, "_moduleid=? AND _broadcastid=?", new String[]{String.valueOf(moduleId), String.valueOf(broadcastId)}, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            universalArrayList = Universal.retrieveFromDatabase(cursor);
            if (universalArrayList.size() > 0) {
                final Universal universal = universalArrayList.get(0);
                intent.putExtra("category", "TargetedNotification");
                intent.putExtra("id", String.valueOf(broadcastId));
                intent.putExtra("moduleId", String.valueOf(moduleId));
                intent.putExtra("title", universal.getTitle());
                intent.putExtra("message", universal.getDescription());
                intent.putExtra("isFromNotification", true);
                intent.putExtra("universal_object", universal);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return intent;
    }

    /**
     * Maps type to an activity class through an if chain. Each value appears in one branch only,
     * so the order of the tests does not change the result. Branches that only pick a class fall
     * through to the shared tail; branches that add their own extras return early. Every path sets
     * "comingfrom" to 2.
     */
    public final Intent createActivityIntent() {
        Intent intent;
        if (type == 8) {
            intent = new Intent(context, TextDetailActivity.class);
        } else if (type == 2) {
            intent = new Intent(context, AudioDetailActivity.class);
        } else if (type == 0) {
            intent = new Intent(context, ImageDetailActivity.class);
        } else if (type == 1) {
            intent = new Intent(context, VideoDetailActivity.class);
        } else if (type == 4) {
            intent = new Intent(context, PdfDetailActivity.class);
        } else if (type == 6) {
            intent = new Intent(context, XlsDetailActivity.class);
        } else if (type == 3) {
            intent = new Intent(context, DocDetailActivity.class);
        } else if (type == 5) {
            intent = new Intent(context, PptDetailActivity.class);
        } else if (type == 9) {
            intent = new Intent(context, YouTubeLiveStreamActivity.class);
        } else if (type == 10) {
            // Types 10 and 26 both open FeedbackActivity.
            intent = new Intent(context, FeedbackActivity.class);
        } else if (type == 26) {
            intent = new Intent(context, FeedbackActivity.class);
        } else if (type == 11) {
            intent = new Intent(context, QuizDescriptionActivity.class);
        } else if (type == 13) {
            intent = new Intent(context, EventDetailActivity.class);
        } else if (type == 36) {
            intent = new Intent(context, ConferenceDetailActivity.class);
        } else if (type == 24) {
            intent = new Intent(context, InteractiveDetailActivity.class);
        } else if (type == 32) {
            // Returns early like the branches below. It also clears the static BroadcastStats.busy
            // flag while the intent is being built, even if the intent is never started.
            intent = new Intent(context, CourseActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            BroadcastStats.busy = false;
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 15) {
            intent = new Intent(context, LoginActivity.class);
        } else if (type == 19) {
            intent = new Intent(context, GifDetailActivity.class);
        } else if (type == 14) {
            // Types 14, 37, 39, 40 and 41 also put "id". Types 17, 33, 35 and 44 do not, which
            // leaves "id" to the category method.
            intent = new Intent(context, AwardDetailActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("id", String.valueOf(broadcastId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 37) {
            intent = new Intent(context, TodoDetailActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("id", String.valueOf(broadcastId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 39) {
            intent = new Intent(context, CustomTodoDetailActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("id", String.valueOf(broadcastId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 40) {
            intent = new Intent(context, CustomTodoApprovalDetailActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("id", String.valueOf(broadcastId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 41) {
            intent = new Intent(context, BroadcastRecyclerActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("id", String.valueOf(broadcastId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 17) {
            intent = new Intent(context, RecruitmentDetailActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 33) {
            intent = new Intent(context, AssessmentQuizActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 35) {
            intent = new Intent(context, GrievanceChatActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else if (type == 44) {
            intent = new Intent(context, DiscussionForumDetailsActivity.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("moduleId", String.valueOf(moduleId));
            intent.putExtra("comingfrom", 2);
            return intent;
        } else {
            // Unmatched types, such as 7 or a negative value, open MotherActivity with only
            // "comingfrom"; moduleId and isFromNotification appear only if the category method
            // adds them.
            intent = new Intent(context, MotherActivity.class);
            intent.putExtra("comingfrom", 2);
            return intent;
        }
        // Reached only by the class-only branches above. Example: type 4 opens PdfDetailActivity
        // and gets these three extras here.
        intent.putExtra("isFromNotification", true);
        intent.putExtra("moduleId", String.valueOf(moduleId));
        intent.putExtra("comingfrom", 2);
        return intent;
    }
}
