package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.application.beans.Announcement;
import com.application.beans.Award;
import com.application.beans.BaseBroadcast;
import com.application.beans.CustomLeaderBoard;
import com.application.beans.DependentBroadcastID;
import com.application.beans.Event;
import com.application.beans.FileInfo;
import com.application.beans.ProductLibrary;
import com.application.beans.QuizList;
import com.application.beans.Recruitment;
import com.application.beans.Tag;
import com.application.beans.Todo;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns broadcast items of the server (elements of "data") into beans and stores them: each
 * parse method fills the bean with dataSetter and writes it with saveValuesIntoDatabase, then
 * returns the bean (never null, so callers can read it after a failed store); announcements and
 * quiz-family items also keep their files per language (saveLanguageFiles). The insert methods
 * take org.json items (SyncService) and store them the same way.
 */
public class BroadcastDataParser {

    public static final String TAG = BroadcastDataParser.class.getSimpleName();

    public static Announcement parseAnnouncement(JsonObject jsonObject, ContentResolver resolver) {
        Announcement announcement = new Announcement();
        try {
            announcement.dataSetter(jsonObject);
            announcement.saveValuesIntoDatabase(resolver);
            saveLanguageFiles(announcement, resolver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return announcement;
    }

    /**
     * Content items (image, video, audio, documents, text, YouTube) are announcements.
     */
    public static Announcement parseBroadcast(JsonObject jsonObject, ContentResolver resolver) {
        return parseAnnouncement(jsonObject, resolver);
    }

    /**
     * Employee-feed posts are stored as announcements (base fields, files and comments).
     */
    public static Announcement parseEmployeeFeed(JsonObject jsonObject, ContentResolver resolver) {
        return parseAnnouncement(jsonObject, resolver);
    }

    public static Award parseAward(JsonObject jsonObject, ContentResolver resolver) {
        Award award = new Award();
        try {
            award.dataSetter(jsonObject);
            award.saveValuesIntoDatabase(resolver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return award;
    }

    /**
     * Events and conferences.
     */
    public static Event parseEvent(JsonObject jsonObject, ContentResolver resolver) {
        Event event = new Event();
        try {
            event.dataSetter(jsonObject);
            event.saveValuesIntoDatabase(resolver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return event;
    }

    public static Recruitment parseRecruitment(JsonObject jsonObject, ContentResolver resolver) {
        Recruitment recruitment = new Recruitment();
        try {
            recruitment.dataSetter(jsonObject);
            recruitment.saveValuesIntoDatabase(resolver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return recruitment;
    }

    /**
     * To-do, custom to-do and custom to-do approval items.
     */
    public static Todo parseTodo(JsonObject jsonObject, ContentResolver resolver) {
        Todo todo = new Todo();
        try {
            todo.dataSetter(jsonObject);
            todo.saveValuesIntoDatabase(resolver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return todo;
    }

    /**
     * Quiz-family items: quiz, course (training), question bank (assessment), feedback, quiz list.
     */
    public static QuizList parseQuizList(JsonObject jsonObject, ContentResolver resolver) {
        QuizList quizList = new QuizList();
        try {
            quizList.dataSetter(jsonObject);
            quizList.saveValuesIntoDatabase(resolver);
            saveLanguageFiles(quizList, resolver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return quizList;
    }

    public static CustomLeaderBoard parseCustomLeaderboard(JsonObject jsonObject, ContentResolver resolver) {
        CustomLeaderBoard leaderBoard = new CustomLeaderBoard();
        try {
            leaderBoard.dataSetter(jsonObject);
            leaderBoard.saveValuesIntoDatabase(resolver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return leaderBoard;
    }

    public static CustomLeaderBoard parseLeaderBoard(JsonObject jsonObject, ContentResolver resolver) {
        return parseCustomLeaderboard(jsonObject, resolver);
    }

    public static ProductLibrary parseProductLibrary(JsonObject jsonObject, ContentResolver resolver) {
        ProductLibrary productLibrary = new ProductLibrary();
        try {
            productLibrary.dataSetter(jsonObject);
            productLibrary.saveValuesIntoDatabase(resolver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return productLibrary;
    }

    /**
     * Keeps the item's files in the per-language file table of its module's category, which the
     * detail screens read and mark the default in: mobcastFiles for "mobcast", targetedFiles for
     * "TargetedNotification", else trainingFiles. A language not stored yet gets a row (id,
     * Language, local path, Type); the first file is the default of an item without rows, and a
     * stored row keeps its default flag.
     */
    private static void saveLanguageFiles(BaseBroadcast item, ContentResolver resolver) {
        try {
            String category = AppUtils.getCategory(item.getModuleID());
            String table = category.equalsIgnoreCase("mobcast") ? "mobcast" : category.equalsIgnoreCase("TargetedNotification") ? "target" : "training";
            Uri uri = table.equals("mobcast") ? MobcastFileContract.CONTENT_URI : table.equals("target") ? TargetedFileContract.CONTENT_URI : TrainingFileContract.CONTENT_URI;
            String id = "_" + table + "_id", lang = "_" + table + "_file_lang";
            boolean stored = rows(resolver, uri, id + "=?", item.getBroadcastID()) > 0;
            ArrayList<FileInfo> files = item.getmArrayListFileInfo();
            for (int i = 0; i < files.size(); i++) {
                if (rows(resolver, uri, id + "=? AND " + lang + "=?", item.getBroadcastID(), files.get(i).getLanguage()) > 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(id, item.getBroadcastID());
                values.put(lang, files.get(i).getLanguage());
                values.put("_" + table + "_file_is_default", String.valueOf(!stored && i == 0));
                values.put("_" + table + "_file_path", files.get(i).getRemoteURLPath());
                values.put("_" + table + "_file_type", files.get(i).getType());
                resolver.insert(uri, values);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private static int rows(ContentResolver resolver, Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    // ------------------------------------------------------------------ org.json items (SyncService)

    /**
     * Also keeps the item's row in the mobcast table ({id, Type, Title, Description}), where
     * SplashActivity looks up the type of a synced announcement to pick its screen.
     */
    public static void insertAnnouncement(JSONObject item, JSONObject response, String moduleId) {
        parseAnnouncement(toJsonObject(item), getResolver());
        try {
            ContentValues values = new ContentValues();
            values.put("_mobcast_id", item.optString("BroadcastID"));
            values.put("_mobcast_type", item.optString("Type"));
            values.put("_mobcast_title", item.optString("Title"));
            values.put("_mobcast_desc", item.optString("Description"));
            getResolver().delete(MobcastContract.CONTENT_URI, "_mobcast_id=?", new String[]{item.optString("BroadcastID")});
            getResolver().insert(MobcastContract.CONTENT_URI, values);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void insertTargetedNotification(JSONObject item, JSONObject response, String moduleId) {
        parseAnnouncement(toJsonObject(item), getResolver());
    }

    public static void insertConference(JSONObject item, JSONObject response, String moduleId) {
        parseEvent(toJsonObject(item), getResolver());
    }

    public static void insertCourse(JSONObject item, JSONObject response, String moduleId, boolean isFromApp) {
        parseQuizList(toJsonObject(item), getResolver());
    }

    /**
     * A question-bank (assessment) or survey item; the flags do not change how it is stored.
     */
    public static void insertQuestionBank(JSONObject item, boolean isFromApp, boolean isFromCourse) {
        parseQuizList(toJsonObject(item), getResolver());
    }

    public static void insertAward(JSONObject item, ContentResolver resolver) {
        parseAward(toJsonObject(item), resolver);
    }

    public static void insertEvent(JSONObject item, ContentResolver resolver) {
        parseEvent(toJsonObject(item), resolver);
    }

    public static void insertRecruitment(JSONObject item, ContentResolver resolver) {
        parseRecruitment(toJsonObject(item), resolver);
    }

    // ------------------------------------------------------------------ meta, dependents, approval

    /**
     * Stores the tag tree meta.Tags of a list response for moduleId: the module's rows in the
     * broadcast-tag table are replaced (roots get parent "0"), and the meta text is kept as the
     * module's tags JSON preference ({"Tags":[...]}, read by the product library). Without a Tags array
     * nothing changes.
     */
    public static void saveMeta(JsonObject meta, String moduleId) {
        try {
            if (meta == null || !meta.has("Tags") || meta.get("Tags").isJsonNull() || !meta.get("Tags").isJsonArray()) {
                return;
            }
            ContentResolver resolver = getResolver();
            resolver.delete(TagContract.CONTENT_URI, "_mobcast_tag_module_id=?", new String[]{moduleId});
            insertTags(resolver, meta.get("Tags").getAsJsonArray(), "0", moduleId);
            ApplicationLoader.getInstance().getPreferences().getPreferences().edit()
                    .putString(AppPreferences.KEY_TAGS_JSON + moduleId, meta.toString()).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * One row per tag, then its Children below it. A tag without ParentTagID gets parentTagId.
     */
    private static void insertTags(ContentResolver resolver, JsonArray tags, String parentTagId, String moduleId) {
        for (int i = 0; i < tags.size(); i++) {
            try {
                Tag tag = new Tag();
                tag.dataSetter(tags.get(i).getAsJsonObject());
                ContentValues values = new ContentValues();
                values.put("_mobcast_tag_id", tag.getmTagId());
                values.put("_mobcast_tag_name", tag.getmTagName());
                values.put("_mobcast_tag_parent_id", TextUtils.isEmpty(tag.getmParentTagId()) ? parentTagId : tag.getmParentTagId());
                values.put("_mobcast_tag_priority", tag.getmPriority());
                values.put("_mobcast_tag_module_id", moduleId);
                resolver.insert(TagContract.CONTENT_URI, values);
                insertTags(resolver, new JsonParser().parse(tag.getmChildren()).getAsJsonArray(), tag.getmTagId(), moduleId);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }

    /**
     * The dependent-broadcast record in linkedBroadcastJson ({BroadcastID, ModuleID, GroupID,
     * TagID, Title, Type, Category, IsApproved, LinkedBroadcastID, Read}); keys left out keep
     * their defaults. Unreadable text gives an empty record.
     */
    public static DependentBroadcastID parseDependent(Context context, String linkedBroadcastJson) {
        try {
            DependentBroadcastID dependent = new Gson().fromJson(linkedBroadcastJson, DependentBroadcastID.class);
            if (dependent != null) {
                return dependent;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return new DependentBroadcastID();
    }

    /**
     * Writes the approval state of a to-do into its stored row (_isapproved).
     */
    public static void updateTodoApproval(Activity activity, String moduleId, String broadcastId, String approved) {
        try {
            ContentValues values = new ContentValues();
            values.put("_isapproved", approved);
            activity.getContentResolver().update(AttemptsContract.CONTENT_URI, values,
                    "_moduleid=? AND _broadcastid=?", new String[]{moduleId, broadcastId});
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private static JsonObject toJsonObject(JSONObject item) {
        return new JsonParser().parse(item.toString()).getAsJsonObject();
    }

    private static ContentResolver getResolver() {
        return ApplicationLoader.getAppContext().getContentResolver();
    }
}
