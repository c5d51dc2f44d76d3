/*
 * Serves an SQLite database through a ContentProvider, one table per entry in TABLES, with an
 * optional row id as a second path segment. TABLES drives both the CREATE TABLE statements in
 * DatabaseHelper and the TEXT_COLUMNS sets that withoutNulls uses before insert and update. Each
 * call resolves the table with getTable and narrows the selection to the URI's row id through
 * withId and withIdArgs. Each write notifies observers of the URI, which the cursor from query is
 * registered to watch.
 */
package com.application.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's database, served to the contracts in unnamed as content://AUTHORITY/&lt;table&gt;: one
 * SQLite table per path. Selections, arguments and sort orders (which may carry a LIMIT) pass
 * straight to SQLite. Columns are text (a null value is stored as "") unless listed as numbers.
 */
public class ApplicationDB extends ContentProvider {
    public static final String TAG = ApplicationDB.class.getSimpleName();

    /**
     * getType embeds this string, and resolvers reach the provider only through URIs with this
     * authority.
     */
    public static final String AUTHORITY = "com.application.sqlite.welspun.ApplicationDB";
    public static final String DATABASE_NAME = "ApplicationDB.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which drops and
     * recreates every listed table and loses its rows.
     */
    public static final int DATABASE_VERSION = 1;

    /** Table name (the URI path) to its columns; "name INTEGER" marks a numeric column. */
    public static final Map<String, String[]> TABLES = new LinkedHashMap<>();

    static {
        // Tables are created and dropped in this insertion order because TABLES is a
        // LinkedHashMap. None of the lists names _id, since onCreate adds _id INTEGER PRIMARY KEY
        // AUTOINCREMENT to every table.
        TABLES.put("universal", new String[]{"_moduleid", "_submoduleid", "_broadcastid", "_title", "_description",
                "_awardreceivername", "_awardreceiveremployeeid", "_awarddate", "_by", "_priority INTEGER", "_groupid",
                "_tagid", "_viewcount", "_likecount", "_sharecount", "_wishcount", "_congratulatedcount", "_contestdate",
                "_updatedon", "_senton", "_sentdate", "_senttime", "_type", "_isread", "_islike", "_issharingenabled",
                "_iscommentenabled", "_isdownloadable", "_iscongratulated", "_ismessaged", "_link", "_thumbpath",
                "_thumblink", "_isexpirydateset", "_expirydate", "_expirytime", "_unixtimestamp INTEGER",
                "_contentexpiry INTEGER", "_isarchived INTEGER", "_archivedate", "_archivetagid", "_sharing", "_points",
                "_tags", "_actionsettings", "_livestreamsettings", "_choosesection", "_limitedseats", "_commentssettings",
                "_urlsettings", "_actionurl", "_linkedbroadcast", "_broadcastcomments", "_totalbroadcastcomments",
                "_recentcomment", "_istargettednotification", "_grouptype", "_hidestatsview", "_isapproved", "_deadline",
                "_istodomanagerselection", "_approverid", "_approvername", "_submittedby", "_submittedbyempid",
                "_approverremark", "_reporteeremark", "_attachments", "_attemptlimit", "_attemptcount", "_isviewed",
                "_subtagid", "_timelimit", "_showsectiondropdown", "_passingpoints", "_pointsscored",
                "_pointsscoredinpercent", "_certificatepassingpercentage", "_isviewedcertificatedialog",
                "_questionscount", "_feedbackscount", "_istrainingcall", "_iscancelled", "_trainername", "_startdate",
                "_starttime", "_enddate", "_endtime", "_venue", "_totalinvited", "_totalgoing", "_totalpresent",
                "_isgoing", "_calendarid", "_contactname", "_contactemailaddress", "_publicurl", "_isselfapplied",
                "_headertitle1", "_headertitle2", "_headertitle3", "_listtype", "_selfdata", "_datalist",
                "_contentaccess", "_contenttext", "_timeprogress", "_campaignimage"});
        TABLES.put("fileInfo", new String[]{"_fileid", "_moduleid", "_broadcastid", "_questionid INTEGER",
                "_priority INTEGER", "_name", "_type", "_remoteurl", "_remoteurlpath", "_size", "_thumbnailurl",
                "_thumbnailurlpath", "_duration", "_language", "_pagecount", "_isread", "_taskid", "_questiontype",
                "_entryid"});
        TABLES.put("comments", new String[]{"entryid INTEGER", "moduleid", "broadcastid", "employeeid", "employeename",
                "employeeprofilepictureurl", "comment", "createdat", "customtimezonetimestamp"});
        TABLES.put("banners", new String[]{"_entryid INTEGER", "_title", "_bannerurl", "_bannerurlpath",
                "_priority INTEGER", "_bannertype", "_linktype", "_moduleid", "_broadcastid", "_externalurl",
                "_createdat", "_updatedat", "_deletedat"});
        TABLES.put("modules", new String[]{"_module_id", "_module_name", "_module_client_name", "_module_icon_color",
                "_module_icon_path", "_module_icon_url", "_module_priority INTEGER", "_module_group_id",
                "_module_group_type", "_module_color", "_module_icon_name", "_module_is_group", "_module_unread INTEGER",
                "_module_tag_template_type", "_module_is_tag_list_enabled", "_module_is_filter_enabled",
                "_module_broadcast_tags"});
        // This entry becomes CREATE TABLE apiCache (_id INTEGER PRIMARY KEY AUTOINCREMENT, _json
        // TEXT DEFAULT '', _tag TEXT DEFAULT '', _timeStamp INTEGER DEFAULT 0).
        TABLES.put("apiCache", new String[]{"_json", "_tag", "_timeStamp INTEGER"});
        TABLES.put("notifications", new String[]{"_notification_id", "_notification_employee_id", "_notification_title",
                "_notification_message", "_notification_broadcast_id", "_notification_is_read", "_notification_timestamp",
                "_notification_type", "_notification_timestamp_ INTEGER", "_notification_module_id",
                "_notification_module_name", "_notification_module_clientname", "_notification_display_module_name",
                "_notification_display_tag_ierarchy"});
        TABLES.put("offlineReport", new String[]{"_offline_module_id", "_offline_broadcast_id", "_offline_action_id",
                "_offline_api_type", "_offline_action_value", "_offline_timestamp INTEGER", "_offline_sync_flag",
                "_offline_sync_count INTEGER"});
        TABLES.put("offlineRequest", new String[]{"_offline_sync_json", "_offline_sync_url",
                "_offline_sync_request_type INTEGER", "_offline_sync_flag", "_offline_sync_count INTEGER"});
        TABLES.put("grievances", new String[]{"greivance_id", "grievance_module_id", "grievance_tag", "grievance_tag_id",
                "created_on", "grievance_status", "grievance_visible_status", "grievance_status_id",
                "unix_timestamp INTEGER", "grievance_is_read_admin", "grievance_is_read_user", "chat_response",
                "chat_timestamp", "grievance_title"});
        TABLES.put("grievanceTags", new String[]{"tag_id", "tag_name", "parent_tag_id", "priority"});
        TABLES.put("grievanceChat", new String[]{"chat_entry_id", "grievance_id", "employee_id", "admin_id",
                "chat_content_type INTEGER", "chat_content", "is_delivered", "is_read", "chat_timestamp INTEGER",
                "chat_customtimezonetimestamp", "file_path"});
        TABLES.put("celebrations", new String[]{"profile_picture_url", "broadcast_id", "employee_name",
                "employee_channel", "employee_location", "employee_celebration_date", "celebration_subtitle",
                "celebration_type INTEGER", "is_wished INTEGER", "is_messaged INTEGER"});
        TABLES.put("awardActions", new String[]{"award_id", "employee_id", "employee_name", "employee_picture_url",
                "employee_picture_file_path", "action_id", "action_value"});
        TABLES.put("salesAssistTags", new String[]{"_sales_assist_tag_id", "_sales_assist_module_id",
                "_sales_assist_tag_name", "_sales_assist_tag_priority INTEGER", "_sales_assist_tag_parent_id",
                "_sales_assist_tag_file_link", "_sales_assist_tag_file_path", "_sales_assist_tag_module_id"});
        TABLES.put("salesAssist", new String[]{"_sales_assist_id", "_sales_assist_title", "_sales_assist_desc",
                "_sales_assist_tag_id", "_sales_assist_priority INTEGER", "_sales_assist_module_id"});
        TABLES.put("salesAssistFiles", new String[]{"_sales_assist_file_tag_id", "_sales_assist_file_id",
                "_sales_assist_file_type", "_sales_assist_file_link", "_sales_assist_file_thumb_file_link",
                "_sales_assist_file_size", "_sales_assist_file_name", "_sales_assist_file_is_shareable",
                "_sales_assist_file_module_id", "_sales_assist_file_path", "_sales_assist_file_thumb_file_path",
                "_sales_assist_file_meta"});
        TABLES.put("rcuFields", new String[]{"_rcu_field_id", "_rcu_priority INTEGER", "_rcu_tag_id", "_rcu_module_id",
                "_rcu_type_id", "_rcu_type_name", "_rcu_type_element", "_rcu_label", "_rcu_hint", "_rcu_default",
                "_rcu_hidden", "_rcu_min", "_rcu_max", "_rcu_required", "_rcu_select_type", "_rcu_options",
                "_rcu_value_others", "_rcu_filter_type", "_rcu_tag_name", "_rcu_tag_priority INTEGER"});
        TABLES.put("rcuSaved", new String[]{"_rcusave_field_id", "_rcusave_type_element", "_rcusave_unq_id",
                "_rcusave_value", "_rcusave_value_position", "_rcusave_value_others", "_rcusave_created",
                "_rcusave_updated", "_rcusave_title_", "_rcusave_module_id"});
        TABLES.put("mobcastTags", new String[]{"_mobcast_tag_id", "_mobcast_tag_name", "_mobcast_tag_parent_id",
                "_mobcast_tag_priority INTEGER", "_mobcast_tag_module_id"});
        TABLES.put("quizQuestions", new String[]{"_moduleid", "_broadcastid", "_questionid", "_questiontype",
                "_attemptcount", "_order INTEGER", "_courseid", "_title", "_element", "_answers", "_correctanswers",
                "_correctanswerids", "_correctanswerposition", "_points", "_tagid", "_tagname", "_isoptional"});
        TABLES.put("courses", new String[]{"_moduleid", "_broadcastid", "_courseid INTEGER", "_questionscount"});
        TABLES.put("tasks", new String[]{"_moduleid", "_broadcastid", "_taskid"});
        TABLES.put("mobcast", new String[]{"_mobcast_id", "_mobcast_type", "_mobcast_title", "_mobcast_desc",
                "_mobcast_view_count", "_mobcast_seen_no", "_mobcast_is_like", "_mobcast_is_read"});
        TABLES.put("mobcastFiles", new String[]{"_mobcast_id", "_mobcast_file_lang", "_mobcast_file_is_default",
                "_mobcast_file_path", "_mobcast_file_type"});
        TABLES.put("training", new String[]{"_training_id", "_training_title", "_training_desc", "_training_view_count",
                "_training_seen_no", "_training_is_like", "_training_is_read"});
        TABLES.put("trainingFiles", new String[]{"_training_id", "_training_file_lang", "_training_file_is_default",
                "_training_file_path", "_training_file_type"});
        TABLES.put("targeted", new String[]{"_target_id", "_target_view_count", "_target_seen_no", "_target_is_like"});
        TABLES.put("targetedFiles", new String[]{"_target_id", "_target_file_lang", "_target_file_is_default",
                "_target_file_path", "_target_file_type"});
        TABLES.put("assessment", new String[]{"_assessment_id", "_assessment_is_like", "_assessment_seen_no",
                "_assessment_is_read", "_assessment_view_count"});
        TABLES.put("quiz", new String[]{"_quiz_id", "_quiz_is_like", "_quiz_seen_no"});
        TABLES.put("quizModule", new String[]{"_quiz_id", "_quiz_type", "_quiz_question_time_used"});
        TABLES.put("trainingQuiz", new String[]{"_training_quiz_id", "_training_type", "_training_quiz_time_used",
                "_training_quiz_passing_points", "_training_quiz_attempt", "_training_quiz_attempt_count",
                "_training_quiz_score"});
        TABLES.put("events", new String[]{"_event_id", "_event_title", "_event_desc"});
        // An empty column list yields a table whose only column is _id.
        TABLES.put("quizMediaFileInfo", new String[]{});
    }

    /** Table name to its text columns, which store a null value as "". */
    public static final Map<String, Set<String>> TEXT_COLUMNS = new HashMap<>();

    static {
        // Keeps every spec without the " INTEGER" suffix, which are the bare text column names, so
        // lookups by ContentValues key match; for apiCache the set is {_json, _tag}.
        for (Map.Entry<String, String[]> table : TABLES.entrySet()) {
            Set<String> text = new HashSet<>();
            for (String column : table.getValue()) {
                if (!column.endsWith(" INTEGER")) text.add(column);
            }
            TEXT_COLUMNS.put(table.getKey(), text);
        }
    }

    /**
     * Set in onCreate. SQLiteOpenHelper opens the database file only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper databaseHelper;

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // A null CursorFactory gives the default cursors. DATABASE_VERSION decides whether
            // onCreate or onUpgrade runs when the helper first opens the file.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Map.Entry<String, String[]> table : TABLES.entrySet()) {
                // Starting each table with _id gives the integer key that the ids from ContentUris
                // and withId refer to.
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getKey())
                        .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (String column : table.getValue()) {
                    // Numeric specs already carry their type, so only DEFAULT 0 is added; a bare
                    // name becomes a text column, so "_title" gives "_title TEXT DEFAULT ''".
                    sql.append(", ").append(column).append(column.endsWith(" INTEGER") ? " DEFAULT 0" : " TEXT DEFAULT ''");
                }
                db.execSQL(sql.append(")").toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops only the tables named in TABLES, then rebuilds them all from the current
            // lists; existing rows are not kept.
            for (String table : TABLES.keySet()) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load. No database work happens here; the helper
        // opens the file on the first query or write.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /** The table a content URI names: its first path segment. */
    public static String getTable(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!TABLES.containsKey(table)) {
            // Unknown paths fail here before any SQL, so a URI can only reach a table listed in
            // TABLES.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /** A copy of values with each null text value replaced by "". */
    public static ContentValues withoutNulls(String table, ContentValues values) {
        // Edits a copy so the caller's ContentValues stays unchanged, and loops over the
        // original's keys while writing to the copy.
        ContentValues copy = new ContentValues(values);
        for (String key : values.keySet()) {
            // Only text columns change: a null for "_title" becomes "", while a null for the
            // numeric "_priority" stays null and is stored as NULL rather than the DEFAULT 0,
            // because the column is named explicitly. Keys that name no column of the table pass
            // through untouched.
            if (values.get(key) == null && TEXT_COLUMNS.get(table).contains(key)) copy.put(key, "");
        }
        return copy;
    }

    /** The selection limited to the row whose id the URI carries, if it carries one. */
    private static String withId(Uri uri, String selection) {
        // A URI with a second path segment names one row; without one the caller's selection is
        // used as given.
        if (uri.getPathSegments().size() < 2) return selection;
        // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the id
        // filter: "a = ? OR b = ?" becomes "_id = ? AND (a = ? OR b = ?)".
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /** The selection's arguments after the row id that the URI carries, if it carries one. */
    private static String[] withIdArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) return selectionArgs;
        // The id argument goes first because "_id = ?" comes before the caller's placeholders in
        // the selection built by withId.
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        // parseId reads the last path segment, giving 5 for .../comments/5; a non-numeric segment
        // makes it throw NumberFormatException.
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No GROUP BY or HAVING is passed. A null projection returns all columns, and a null
        // sortOrder leaves the order to SQLite.
        Cursor cursor = databaseHelper.getReadableDatabase().query(getTable(uri), projection, withId(uri, selection), withIdArgs(uri, selectionArgs),
                null, null, sortOrder);
        // Registers the cursor on this URI so the notifyChange calls in insert, delete and update
        // reach its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Built from the table name alone, so a URI with a row id gets the same directory type,
        // vnd.android.cursor.dir/vnd.<AUTHORITY>.comments for the comments table.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        // SQLiteDatabase.insert returns the new row's _id, or -1 when SQLite rejects the row; that
        // value is appended to the returned URI either way.
        long id = databaseHelper.getWritableDatabase().insert(table, null, withoutNulls(table, values));
        // Observers of the URI are notified whatever the outcome of the insert.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With a null selection and no id segment, every row of the table is deleted; the count
        // comes from SQLite.
        int count = databaseHelper.getWritableDatabase().delete(getTable(uri), withId(uri, selection), withIdArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTable(uri);
        // Null text values become "" here too, so setting a text column to null stores "". The
        // count is the number of rows SQLite changed.
        int count = databaseHelper.getWritableDatabase().update(table, withoutNulls(table, values), withId(uri, selection), withIdArgs(uri, selectionArgs));
        // Sent even when count is 0, so observers may re-query without any change.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
