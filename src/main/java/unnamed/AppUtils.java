package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.application.beans.ModuleConfig;
import com.application.ui.activity.BroadcastRecyclerActivity;
import com.application.ui.activity.ContentDashboardActivity;
import com.application.ui.activity.ModuleRecyclerActivity;
import com.application.ui.activity.ModuleRecyclerTagsActivity;
import com.application.beans.Universal;
import com.application.ui.service.OfflineSyncService;
import com.application.utils.ApplicationLoader;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Static app helpers: network and response checks, module lookups from the stored modules JSON,
 * type codes, formatting, files, the offline request queue, the app-wide progress dialog,
 * in-layout messages, theme values and background executors.
 */
public class AppUtils {

    public static final String TAG = AppUtils.class.getSimpleName();

    private static final String GENERIC_ERROR = "Something went wrong. Please try again.";

    /** Background executor for short network/database jobs. */
    public static final Executor executor = Executors.newCachedThreadPool();
    public static final Executor backgroundExecutor = executor;

    /** One background queue (Telegram DispatchQueue style): post/postRunnable run in order. */
    public static final DispatchQueue backgroundQueue = new DispatchQueue("backgroundQueue");
    public static final DispatchQueue taskQueue = backgroundQueue;

    /** The app-wide progress dialog of showProgressDialog. */
    private static ProgressDialog progressDialog;

    /** Broadcast/file "Type" names (lower case) to the type numbers the screens switch on. */
    private static final HashMap<String, Integer> TYPE_IDS = new HashMap<>();

    /** List item type name to the number BroadcastManager switches on. */
    private static final HashMap<String, Integer> LIST_TYPE_IDS = new HashMap<>();

    /** ModuleName to the category used in extras and switches; other names are their own category. */
    private static final HashMap<String, String> MODULE_CATEGORIES = new HashMap<>();

    /** Capture form field type id to element name. */
    private static final HashMap<Integer, String> ELEMENT_TYPES = new HashMap<>();

    static {
        TYPE_IDS.put("image", 0);
        TYPE_IDS.put("video", 1);
        TYPE_IDS.put("audio", 2);
        TYPE_IDS.put("doc", 3);
        TYPE_IDS.put("docx", 3);
        TYPE_IDS.put("pdf", 4);
        TYPE_IDS.put("ppt", 5);
        TYPE_IDS.put("pptx", 5);
        TYPE_IDS.put("xls", 6);
        TYPE_IDS.put("xlsx", 6);
        TYPE_IDS.put("text", 8);
        TYPE_IDS.put("announcement", 8);
        TYPE_IDS.put("youtube", 9);
        TYPE_IDS.put("feedback", 10);
        TYPE_IDS.put("quiz", 11);
        TYPE_IDS.put("event", 13);
        TYPE_IDS.put("award", 14);
        TYPE_IDS.put("login", 15);
        TYPE_IDS.put("recruitment", 17);
        TYPE_IDS.put("birthday", 19);
        TYPE_IDS.put("interactive", 24);
        TYPE_IDS.put("survey", 26);
        TYPE_IDS.put("scorm", 27);
        TYPE_IDS.put("link", 28);
        TYPE_IDS.put("certificate", 29);
        TYPE_IDS.put("generic", 30);
        TYPE_IDS.put("gif", 31);
        TYPE_IDS.put("course", 32);
        TYPE_IDS.put("assessment", 33);
        TYPE_IDS.put("home", 34);
        TYPE_IDS.put("grievance", 35);
        TYPE_IDS.put("conference", 36);
        TYPE_IDS.put("todo", 37);
        TYPE_IDS.put("custom-todo", 39);
        TYPE_IDS.put("custom-todo-approval", 40);
        // list item Type names of custom to-dos (BroadcastManager's "customtodo"/"customtodoapproval")
        TYPE_IDS.put("customtodo", 39);
        TYPE_IDS.put("customtodoapproval", 40);
        TYPE_IDS.put("employee-feed", 41);
        TYPE_IDS.put("quiz-list", 42);
        TYPE_IDS.put("discussion-forum", 44);
        // custom leaderboard list items (no notification number of their own)
        TYPE_IDS.put("customleaderboard", 45);

        String[] listTypes = {"image", "video", "audio", "doc", "pdf", "ppt", "xls", "text", "youtube", "todo",
                "recruitment", "announcement", "customleaderboard", "customtodo", "customtodoapproval",
                "extendedproductportfolio", "productportfolio", "knowledgebank", "employeefeed", "quizlist"};
        int[] listTypeIds = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 13, 14, 17, 32, 33, 37, 39, 40, 41, 42};
        for (int i = 0; i < listTypes.length; i++) {
            LIST_TYPE_IDS.put(listTypes[i], listTypeIds[i]);
        }
        // Award items by their type number; "announcement" and "certificate" (a congratulation with its
        // certificate PDF) are parsed as the plain content items are, leaving case 14 to awards. Events and
        // conferences are parsed as events (36), recruitment as 13.
        LIST_TYPE_IDS.put("announcement", 8);
        LIST_TYPE_IDS.put("certificate", 4);
        LIST_TYPE_IDS.put("award", 14);
        LIST_TYPE_IDS.put("event", 36);
        LIST_TYPE_IDS.put("conference", 36);
        // Quiz-family items (quiz, course, feedback/survey, question bank) are stored as quiz lists.
        for (String quizType : new String[]{"quiz", "course", "feedback", "survey", "assessment"}) {
            LIST_TYPE_IDS.put(quizType, 42);
        }

        MODULE_CATEGORIES.put("announcement", "mobcast");
        MODULE_CATEGORIES.put("onboardingbroadcast", "onBoarding");
        MODULE_CATEGORIES.put("course", "training");
        MODULE_CATEGORIES.put("event", "event");
        MODULE_CATEGORIES.put("conference", "conference");
        MODULE_CATEGORIES.put("survey", "feedback");
        MODULE_CATEGORIES.put("award", "award");
        MODULE_CATEGORIES.put("todo", "todo");
        MODULE_CATEGORIES.put("customtodo", "custom-todo");
        MODULE_CATEGORIES.put("customtodoapproval", "custom-todo-approval");

        ELEMENT_TYPES.put(1, "shorttext");
        ELEMENT_TYPES.put(2, "longtext");
        ELEMENT_TYPES.put(3, "numeric");
        ELEMENT_TYPES.put(4, "ddsingle");
        ELEMENT_TYPES.put(5, "datetimepicker");
        ELEMENT_TYPES.put(6, "file");
        ELEMENT_TYPES.put(7, "geo");
        ELEMENT_TYPES.put(11, "ddmultiple");
        ELEMENT_TYPES.put(12, "ddsingleopen");
        ELEMENT_TYPES.put(13, "ddmultipleopen");
    }

    /** A Handler thread that runs posted Runnables one after another. */
    public static class DispatchQueue {
        private final Handler handler;

        public DispatchQueue(String name) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public void postRunnable(Runnable runnable) {
            handler.post(runnable);
        }

        public void post(Runnable runnable) { postRunnable(runnable); }
    }

    // ---------------------------------------------------------------- connectivity

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    public static boolean isConnected() { return isNetworkAvailable(); }

    public static boolean isInternetAvailable() { return isNetworkAvailable(); }

    public static boolean isOnline() { return isNetworkAvailable(); }

    // ---------------------------------------------------------------- response envelope

    /** Non-empty JSON object whose status_code is 200 (string or number). */
    public static boolean isSuccess(String response) {
        try {
            if (TextUtils.isEmpty(response)) return false;
            return "200".equals(new JSONObject(response).optString("status_code"));
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    public static boolean isValidResponse(String response) { return isSuccess(response); }

    public static boolean isSuccessResponse(String response) { return isSuccess(response); }

    public static boolean isJsonValid(String response) { return isSuccess(response); }

    public static boolean isValidJson(String response) { return isSuccess(response); }

    /**
     * An explicit failure: a JSON object carrying a status_code other than 200. Empty or
     * unparsable responses are neither success nor failure (callers keep those for a retry).
     */
    public static boolean isErrorResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) return false;
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.has("status_code") && !"200".equals(jsonObject.optString("status_code"));
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    public static boolean isFailureResponse(String response) { return isErrorResponse(response); }

    /** The response's "message", or a generic error text. */
    public static String getErrorMessage(String response) {
        try {
            String message = new JSONObject(response).optString("message");
            if (!isNullOrEmpty(message)) return message;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return GENERIC_ERROR;
    }

    public static String getMessage(String response) { return getErrorMessage(response); }

    public static String getResponseMessage(String response) { return getErrorMessage(response); }

    public static String parseErrorMessage(String response) { return getErrorMessage(response); }

    /** The response's "successMessage", else its "message". */
    public static String getSuccessMessage(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.optString("successMessage");
            if (isNullOrEmpty(message)) message = jsonObject.optString("message");
            return message;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return "";
        }
    }

    public static String parseSuccessMessage(String response) { return getSuccessMessage(response); }

    // ---------------------------------------------------------------- null checks

    /** Empty, null or the text "null". */
    public static boolean isNullOrEmpty(String s) {
        return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s);
    }

    public static boolean isInvalidCount(String s) { return isNullOrEmpty(s); }

    public static boolean isInvalid(String s) { return isNullOrEmpty(s); }

    // ---------------------------------------------------------------- modules (stored modules JSON)

    /** The module of the stored modules response whose ModuleID or ModuleName equals key. */
    private static JSONObject findModule(String key) {
        try {
            if (TextUtils.isEmpty(key)) return null;
            String json = ApplicationLoader.getInstance().getPreferences().getModulesJson();
            if (TextUtils.isEmpty(json)) return null;
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject module = data.getJSONObject(i);
                if (key.equals(module.optString("ModuleID")) || key.equalsIgnoreCase(module.optString("ModuleName"))) {
                    return module;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return null;
    }

    /** Display name (ModuleClientName) of the module with this id or ModuleName; "" if unknown. */
    public static String getModuleName(String key) {
        JSONObject module = findModule(key);
        return module == null ? "" : module.optString("ModuleClientName");
    }

    public static String getModuleTitle(String key) { return getModuleName(key); }

    public static String getDisplayName(String key) { return getModuleName(key); }

    public static String getLabel(String key) { return getModuleName(key); }

    public static String getCategoryLabel(String key) { return getModuleName(key); }

    public static String formatName(String key) { return getModuleName(key); }

    public static String getModuleCode(String key) { return getModuleName(key); }

    /** Display name of module moduleId, else of the module with ModuleName key. */
    public static String getModuleTitle(String key, String moduleId) {
        String name = getModuleName(moduleId);
        return TextUtils.isEmpty(name) ? getModuleName(key) : name;
    }

    public static String getModuleName(String key, String moduleId) { return getModuleTitle(key, moduleId); }

    public static String getModuleLabel(String key, String moduleId) { return getModuleTitle(key, moduleId); }

    public static String getHeaderTitle(String key, String moduleId) { return getModuleTitle(key, moduleId); }

    public static String formatModuleName(String key, String moduleId) { return getModuleTitle(key, moduleId); }

    /** Internal name (ModuleName, e.g. "Announcement") of the module with this id; "" if unknown. */
    public static String getModuleNameById(String moduleId) {
        JSONObject module = findModule(moduleId);
        return module == null ? "" : module.optString("ModuleName");
    }

    public static String getModuleNameById(int moduleId) { return getModuleNameById(String.valueOf(moduleId)); }

    public static String getModuleName(int moduleId) { return getModuleNameById(moduleId); }

    public static String getModuleType(int moduleId) { return getModuleNameById(moduleId); }

    /**
     * Numeric ModuleID of the module whose ModuleName, category or ModuleID equals key
     * (e.g. "Announcement", "mobcast", "12"); -1 if unknown.
     */
    public static int getModuleId(String key) {
        try {
            String json = ApplicationLoader.getInstance().getPreferences().getModulesJson();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(json)) return -1;
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject module = data.getJSONObject(i);
                String moduleName = module.optString("ModuleName");
                if (key.equals(module.optString("ModuleID")) || key.equalsIgnoreCase(moduleName)
                        || key.equalsIgnoreCase(getCategoryOfName(moduleName))) {
                    return Integer.parseInt(module.optString("ModuleID"));
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return -1;
    }

    /** Module id as the URL path segment of the broadcast API. */
    public static String getApiCategory(String key) { return String.valueOf(getModuleId(key)); }

    /** Category of a ModuleName ("Announcement" -> "mobcast", "Course" -> "training", ...). */
    private static String getCategoryOfName(String moduleName) {
        if (moduleName == null) return "";
        String category = MODULE_CATEGORIES.get(moduleName.toLowerCase(Locale.US));
        return category == null ? moduleName : category;
    }

    /** Category ("mobcast", "training", "event", ...) of the module with this id or ModuleName. */
    public static String getCategory(String moduleId) {
        JSONObject module = findModule(moduleId);
        return module == null ? "" : getCategoryOfName(module.optString("ModuleName"));
    }

    public static String getBroadcastType(String moduleId) { return getCategory(moduleId); }

    /**
     * TagName of the tag with this TagID in the BroadcastTags of the grouping with this GroupID in the
     * stored modules meta, else the grouping's GroupName; "" if unknown.
     */
    public static String resolveGroupTitle(Context context, String groupId, String tagId) {
        try {
            String json = ApplicationLoader.getInstance().getPreferences().getModulesJson();
            if (TextUtils.isEmpty(json)) return "";
            JSONArray groups = new JSONObject(json).getJSONObject("meta").getJSONArray("Groupings");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                if (!group.optString("GroupID").equals(groupId)) continue;
                JSONArray tags = group.optJSONArray("BroadcastTags");
                for (int j = 0; tags != null && j < tags.length(); j++) {
                    if (tags.getJSONObject(j).optString("TagID").equals(tagId)) return tags.getJSONObject(j).optString("TagName");
                }
                return group.optString("GroupName");
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return "";
    }

    // ---------------------------------------------------------------- type codes

    /** Type number of a file/notification "Type" name (the numbers NotificationHandle opens); -1 if unknown. */
    public static int getFileType(String type) {
        if (type == null) return -1;
        Integer id = TYPE_IDS.get(type.trim().toLowerCase(Locale.US));
        return id == null ? -1 : id;
    }

    public static int mapNotificationType(String type) { return getFileType(type); }

    public static int getTypeCode(String type) { return getFileType(type); }

    public static int getTypeFromName(String type) { return getFileType(type); }

    public static int getMobcastType(String type) { return getFileType(type); }

    /** Type number of a list item's "Type" name, as BroadcastManager picks its parser; -1 if unknown. */
    public static int getTypeId(String type) {
        if (type == null) return -1;
        Integer id = LIST_TYPE_IDS.get(type.trim().toLowerCase(Locale.US));
        return id == null ? -1 : id;
    }

    /** Element name of a capture form field type id. */
    public static String getElementType(int typeId) {
        String element = ELEMENT_TYPES.get(typeId);
        return element == null ? "shorttext" : element;
    }

    // ---------------------------------------------------------------- progress dialog

    /** Shows the one app-wide progress dialog with message (replacing a shown one). */
    public static void showProgressDialog(Context context, String message) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void hideProgressDialog() { dismissProgressDialog(); }

    public static void hideLoader() { dismissProgressDialog(); }

    public static void hideProgress() { dismissProgressDialog(); }

    public static void handleRequestFailure() { dismissProgressDialog(); }

    public static void onSyncCompleted() { dismissProgressDialog(); }

    public static void releaseResources() { dismissProgressDialog(); }

    // ---------------------------------------------------------------- messages

    /** Shows text as a Snackbar in container (the content view if null), coloured by DialogStyles style. */
    public static void showSnackbar(Activity activity, ViewGroup container, String text, int style) {
        try {
            View parent = container != null ? container : activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(parent, text, Snackbar.LENGTH_LONG);
            int color;
            if (style == DialogStyles.ERROR) {
                color = Color.parseColor("#D32F2F");
            } else if (style == DialogStyles.WARNING) {
                color = Color.parseColor("#F57C00");
            } else {
                color = getThemeColor();
            }
            snackbar.getView().setBackgroundColor(color);
            snackbar.show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void showSnackBar(Activity activity, ViewGroup container, String text, int style) { showSnackbar(activity, container, text, style); }

    public static void showMessage(Activity activity, ViewGroup container, String text, int style) { showSnackbar(activity, container, text, style); }

    public static void showProgress(Activity activity, ViewGroup container, String text, int style) { showSnackbar(activity, container, text, style); }

    public static void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Cancels the pushed notification with this id (one id per module flow). */
    public static void cancelNotification(Context context, int notificationId) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void showDialog(Context context, int notificationId) { cancelNotification(context, notificationId); }

    public static void showToast(Context context, int notificationId) { cancelNotification(context, notificationId); }

    public static void setScreenId(Context context, int notificationId) { cancelNotification(context, notificationId); }

    /** After a request was queued offline: cancels the module's notification and schedules the next offline sync. */
    public static void showPendingSyncNotice(Context context, int notificationId) {
        cancelNotification(context, notificationId);
        SyncScheduler.schedule(context);
    }

    public static void setScreenTag(String tag) {
        Logger.debug(TAG, "Screen: " + tag);
    }

    /** Dialog message/negative text; empty, so the dialog shows neither. */
    public static String getDefaultText() { return ""; }

    public static String getSendMessageTitle() { return "Write your message"; }

    // ---------------------------------------------------------------- navigation

    /**
     * Puts universal as "universal_object" into intent and starts it (for result from an Activity);
     * CongratulationsActivity also gets the item's ids, texts and first file (its certificate).
     */
    public static void launchContent(Context context, Intent intent, Universal universal, int requestCode) {
        try {
            intent.putExtra("universal_object", universal);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(com.application.ui.activity.CongratulationsActivity.class.getName())) {
                com.application.beans.FileInfo file = universal.getmArrayListFileInfo().isEmpty() ? new com.application.beans.FileInfo() : universal.getmArrayListFileInfo().get(0);
                intent.putExtra("moduleId", universal.getModuleID()).putExtra("id", universal.getBroadcastID())
                        .putExtra("title", universal.getTitle()).putExtra("description", universal.getDescription())
                        .putExtra("content_file_link", file.getRemoteURL()).putExtra("content_file_path", file.getRemoteURLPath())
                        .putExtra("content_file_size", file.getSize());
            }
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** ModuleNames whose tile opens the module's broadcast list. */
    private static final String[] LIST_MODULES = {"Announcement", "Course", "Event", "Conference", "Survey",
            "QuestionBank", "Award", "Recruitment", "TargetedNotification", "OnBoardingBroadcast", "EmployeeFeed", "CustomLeaderboard", "CustomTodoApproval"};

    /**
     * Opens the screen of a home tile (module or "G-" group). Each module screen adds its route
     * here when it comes into the build; a tile without one is only logged.
     */
    public static void openModule(Activity activity, ModuleConfig moduleConfig) {
        try {
            Intent intent = null;
            String name = moduleConfig.getmName();
            if (moduleConfig.isGroup()) {
                boolean tags = "true".equalsIgnoreCase(moduleConfig.getIsTagListEnabled()) || "1".equals(moduleConfig.getIsTagListEnabled());
                intent = new Intent(activity, tags ? ModuleRecyclerTagsActivity.class : ModuleRecyclerActivity.class)
                        .putExtra("groupId", moduleConfig.getmModuleID().replace("G-", ""))
                        .putExtra("title", moduleConfig.getmClientName());
            } else if ("ContentDashboard".equalsIgnoreCase(name)) {
                intent = new Intent(activity, ContentDashboardActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID())
                        .putExtra("title", moduleConfig.getmClientName());
            } else if ("Certificate".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.CertificateListActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID());
            } else if ("Birthday".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.BirthdayActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID());
            } else if ("Capture".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.CPVRecyclerActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID());
            } else if ("Post".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.CaptureActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID());
            } else if ("CustomTodo".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.CustomTodoActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID())
                        .putExtra("TagList", moduleConfig.getBroadcastTags());
            } else if ("Grievance".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.GrievancesActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID());
            } else if ("ManagerDashboard".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.ManagerDashboardActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID())
                        .putExtra("title", moduleConfig.getmClientName())
                        .putExtra("isShowNext", true);
            } else if ("Charts".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.ChartListActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID());
            } else if ("ProductPortfolio".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.ProductLibraryActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID())
                        .putExtra("title", moduleConfig.getmClientName());
            } else if ("SalesAssist".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.SalesAssistActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID())
                        .putExtra("title", moduleConfig.getmClientName())
                        .putExtra("category", moduleConfig.getmClientName());
            } else if ("DiscussionForum".equalsIgnoreCase(name)) {
                intent = new Intent(activity, com.application.ui.activity.DiscussionForumActivity.class)
                        .putExtra("moduleId", moduleConfig.getmModuleID())
                        .putExtra("title", moduleConfig.getmClientName())
                        .putExtra("TagList", moduleConfig.getBroadcastTags());
            } else {
                for (String listModule : LIST_MODULES) {
                    if (listModule.equalsIgnoreCase(name)) {
                        intent = new Intent(activity, BroadcastRecyclerActivity.class)
                                .putExtra("moduleId", moduleConfig.getmModuleID())
                                .putExtra("title", moduleConfig.getmClientName())
                                .putExtra("IsFilterEnabled", moduleConfig.getIsFilterEnabled())
                                .putExtra("IsTagListEnabled", moduleConfig.getIsTagListEnabled())
                                .putExtra("UnreadCount", String.valueOf(moduleConfig.getmUnread()));
                    }
                }
            }
            if (intent == null) {
                Logger.debug(TAG, "No screen in the build for module " + name + " (" + moduleConfig.getmModuleID() + ")");
                return;
            }
            activity.startActivity(intent);
            ActivityNavigator.animateForward(activity);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * The list screen of a module (or of its group or tag), which a detail screen's "back to list"
     * opens: BroadcastRecyclerActivity with the extras it reads; the category rides along.
     */
    public static Intent getModuleIntent(Context context, String category, String moduleId, String groupType, String groupId, String tagId) {
        Intent intent = new Intent(context, BroadcastRecyclerActivity.class)
                .putExtra("category", category)
                .putExtra("moduleId", moduleId)
                .putExtra("title", getModuleName(moduleId));
        if (!isNullOrEmpty(groupType) && !"0".equals(groupType)) {
            intent.putExtra("groupType", groupType).putExtra("groupId", groupId).putExtra("TagID", tagId);
        }
        return intent;
    }

    public static Intent buildModuleIntent(Context c, String category, String m, String gt, String g, String t) { return getModuleIntent(c, category, m, gt, g, t); }

    public static Intent createModuleIntent(Context c, String category, String m, String gt, String g, String t) { return getModuleIntent(c, category, m, gt, g, t); }

    public static Intent getModuleListIntent(Context c, String category, String m, String gt, String g, String t) { return getModuleIntent(c, category, m, gt, g, t); }

    public static Intent getParentIntent(Context c, String category, String m, String gt, String g, String t) { return getModuleIntent(c, category, m, gt, g, t); }

    public static Intent getHomeIntent(Context c, String category, String m, String gt, String g, String t) { return getModuleIntent(c, category, m, gt, g, t); }

    public static Intent buildGroupIntent(Context c, String category, String m, String gt, String g, String t) { return getModuleIntent(c, category, m, gt, g, t); }

    public static Intent createGroupIntent(Context c, String category, String m, String gt, String g, String t) { return getModuleIntent(c, category, m, gt, g, t); }

    public static Intent createDetailIntent(Context c, String category, String m, String gt, String g, String t) { return getModuleIntent(c, category, m, gt, g, t); }

    /**
     * Detail screen for a content type number (the numbers of NotificationHandle.createActivityIntent);
     * null when the type has no screen in the build. Each detail screen, when it comes into the build,
     * turns its comment line below into code (one line each, fully qualified, so no import is needed).
     */
    public static Intent getIntentForType(Context context, int type) {
        Class<?> screen = null;
        switch (type) {
            case 0: screen = com.application.ui.activity.ImageDetailActivity.class; break;
            case 1: screen = com.application.ui.activity.VideoDetailActivity.class; break;
            case 2: screen = com.application.ui.activity.AudioDetailActivity.class; break;
            case 3: screen = com.application.ui.activity.DocDetailActivity.class; break;
            case 4: screen = com.application.ui.activity.PdfDetailActivity.class; break;
            case 5: screen = com.application.ui.activity.PptDetailActivity.class; break;
            case 6: screen = com.application.ui.activity.XlsDetailActivity.class; break;
            case 8: screen = com.application.ui.activity.TextDetailActivity.class; break;
            case 9: screen = com.application.ui.activity.YouTubeLiveStreamActivity.class; break;
            case 10: case 26: screen = com.application.ui.activity.FeedbackActivity.class; break;
            case 11: screen = com.application.ui.activity.QuizDescriptionActivity.class; break;
            case 17: screen = com.application.ui.activity.RecruitmentDetailActivity.class; break;
            case 13: screen = com.application.ui.activity.EventDetailActivity.class; break;
            case 14: screen = com.application.ui.activity.AwardDetailActivity.class; break;
            case 24: screen = com.application.ui.activity.InteractiveDetailActivity.class; break;
            case 29: screen = com.application.ui.activity.CongratulationsActivity.class; break;
            case 36: screen = com.application.ui.activity.ConferenceDetailActivity.class; break;
            case 32: screen = com.application.ui.activity.CourseActivity.class; break;
            case 33: screen = com.application.ui.activity.AssessmentCourseActivity.class; break;
            case 35: screen = com.application.ui.activity.GrievanceChatActivity.class; break;
            case 44: screen = com.application.ui.activity.DiscussionForumDetailsActivity.class; break;
            case 45: screen = com.application.ui.activity.CustomLeaderboardActivity.class; break;
            case 37: screen = com.application.ui.activity.TodoDetailActivity.class; break;
            case 39: screen = com.application.ui.activity.CustomTodoDetailActivity.class; break;
            case 40: screen = com.application.ui.activity.CustomTodoApprovalDetailActivity.class; break;
            // Gif: 19 in notifications, 31 = getFileType("gif") for list items
            case 19: case 31: screen = com.application.ui.activity.GifDetailActivity.class; break;
            default:
                break;
        }
        return screen == null ? null : new Intent(context, screen);
    }

    /** Detail screen for a broadcast "Type" name (e.g. "pdf"); null when it has none in the build. */
    public static Intent buildTargetIntent(Context context, String type) {
        return getIntentForType(context, getFileType(type));
    }

    // ---------------------------------------------------------------- formatting

    /** Like/view counts: 950 -> "950", 1234 -> "1.2K", 2500000 -> "2.5M"; non-numbers unchanged. */
    public static String formatCount(String count) {
        try {
            long value = Long.parseLong(count.trim());
            if (value < 1000) return String.valueOf(value);
            if (value < 1000000) return trimZero(value / 1000.0) + "K";
            return trimZero(value / 1000000.0) + "M";
        } catch (Exception e) {
            return count;
        }
    }

    private static String trimZero(double value) {
        String text = String.format(Locale.US, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /** Player position/duration in milliseconds as "mm:ss", or "hh:mm:ss" from an hour up. */
    public static String formatDuration(int millis) {
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatTime(int millis) { return formatDuration(millis); }

    /**
     * A duration in seconds as space-separated value/unit words: "45 secs", "5 mins 20 secs",
     * "2 hrs 5 mins" (callers split on " "; "0 secs" starts with "0").
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) return hours + " hrs " + minutes + " mins";
        if (minutes > 0) return minutes + " mins " + secs + " secs";
        return secs + " secs";
    }

    /** Timer seconds as "hh:mm:ss". */
    public static String formatLongDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static String formatTimeLong(int seconds) { return formatLongDuration(seconds); }

    /** Timer seconds as "mm:ss". */
    public static String formatTimeShort(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Bytes as "512 B", "1.5 KB", "2.3 MB", "1.1 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024L * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        if (bytes < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
        return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    public static String formatSize(long bytes) { return formatFileSize(bytes); }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String text, String pattern) throws Exception {
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    /** "yyyy-MM-dd" (time part ignored) as "dd MMM yyyy"; unparsable text is returned as is. */
    public static String formatDate(String date) {
        try {
            return format(parse(date, "yyyy-MM-dd"), "dd MMM yyyy");
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return date;
        }
    }

    /** Unix time in seconds as "dd MMM yyyy, hh:mm a". */
    public static String formatDate(long unixSeconds) {
        return format(new Date(unixSeconds * 1000L), "dd MMM yyyy, hh:mm a");
    }

    /** Date "yyyy-MM-dd" and time "HH:mm:ss" as "dd MMM yyyy, hh:mm a". */
    public static String formatDateTime(String date, String time) {
        try {
            return format(parse(date + " " + time, "yyyy-MM-dd HH:mm:ss"), "dd MMM yyyy, hh:mm a");
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return date + " " + time;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy, hh:mm a". */
    public static String formatDeadline(String deadline) {
        try {
            return format(parse(deadline, "yyyy-MM-dd HH:mm:ss"), "dd MMM yyyy, hh:mm a");
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return deadline;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as "dd MMM, hh:mm a". */
    public static String formatChatTimestamp(String timestamp) {
        try {
            return format(parse(timestamp, "yyyy-MM-dd HH:mm:ss"), "dd MMM, hh:mm a");
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return timestamp;
        }
    }

    /** Time "HH:mm:ss" as "hh:mm a". */
    public static String formatTime(String time) {
        try {
            return format(parse(time, "HH:mm:ss"), "hh:mm a");
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return time;
        }
    }

    /** Epoch millis as the time of day "hh:mm a". */
    public static String formatTime(long millis) {
        return format(new Date(millis), "hh:mm a");
    }

    /** "Today", "Yesterday" or "dd MMM yyyy" for epoch millis. */
    public static String getDateHeader(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) return "Today";
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, today)) return "Yesterday";
        return format(new Date(millis), "dd MMM yyyy");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The calendar's date moved by offsetDays, as "dd/MM/yyyy" (the calendar is not changed); the
     * capture form keeps a date in a draft only when it contains "/".
     */
    public static String getFormattedDate(int offsetDays, Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.add(Calendar.DAY_OF_MONTH, offsetDays);
        return format(day.getTime(), "dd/MM/yyyy");
    }

    public static String getCurrentDateTime() {
        return format(new Date(), "dd MMM yyyy, hh:mm a");
    }

    /** "by | date time" (empty parts left out). */
    public static String getBylineText(String by, String date, String time) {
        String when = (isNullOrEmpty(date) ? "" : date) + (isNullOrEmpty(time) ? "" : " " + time);
        when = when.trim();
        return TextUtils.isEmpty(when) ? by : by + " | " + when;
    }

    /** The whole number in text, 0 when it is not one. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Date text to epoch millis: numbers are taken as they are, "yyyy-MM-dd HH:mm:ss" and
     * "yyyy-MM-dd" are parsed; empty, "null" or unparsable text gives 0.
     */
    public static long toLong(String date) {
        try {
            if (isNullOrEmpty(date)) return 0;
            String text = date.trim();
            if (TextUtils.isDigitsOnly(text)) return Long.parseLong(text);
            try {
                return parse(text, "yyyy-MM-dd HH:mm:ss").getTime();
            } catch (Exception e) {
                return parse(text, "yyyy-MM-dd").getTime();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return 0;
        }
    }

    public static long toMillis(String date) { return toLong(date); }

    public static long toTimestamp(String date) { return toLong(date); }

    public static long getTimeInMillis(String date) { return toLong(date); }

    public static long parseExpiryTime(String date) { return toLong(date); }

    public static long parseTimestamp(String date) { return toLong(date); }

    // ---------------------------------------------------------------- files

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) { return fileExists(path); }

    public static boolean isValidPath(String path) { return fileExists(path); }

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteRecursive(File file) {
        try {
            if (file == null || !file.exists()) return;
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) deleteRecursive(child);
                }
            }
            file.delete();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void deleteFile(File file) { deleteRecursive(file); }

    public static void removeFile(File file) { deleteRecursive(file); }

    /** Copies source to destination (creating its folder); true on success. */
    public static boolean copyFile(File source, File destination) {
        try {
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    /** Opens a local file of this type code in a viewer app (FileProvider URI); true if started. */
    public static boolean openFile(Context context, String path, int fileType) {
        try {
            File file = new File(path);
            String mimeType;
            switch (fileType) {
                case 0: mimeType = "image/*"; break;
                case 1: mimeType = "video/*"; break;
                case 2: mimeType = "audio/*"; break;
                case 3: mimeType = "application/msword"; break;
                case 5: mimeType = "application/vnd.ms-powerpoint"; break;
                case 6: mimeType = "application/vnd.ms-excel"; break;
                default: mimeType = "application/pdf"; break;
            }
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        }
    }

    /** Writes bitmap to path (PNG for ".png", else JPEG), creating the folder. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** File path of a file: or content: Uri (MediaStore DATA column); null if unknown. */
    public static String getPathFromUri(Uri uri) {
        try {
            if (uri == null) return null;
            if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
            Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (column >= 0) return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return null;
    }

    public static String getRealPath(Uri uri) { return getPathFromUri(uri); }

    public static String getRealPathFromURI(Uri uri) { return getPathFromUri(uri); }

    /** Last path segment of a URL or path, without query or fragment. */
    public static String getFileName(String urlOrPath) {
        if (TextUtils.isEmpty(urlOrPath)) return "";
        String name = urlOrPath;
        int cut = name.indexOf('?');
        if (cut >= 0) name = name.substring(0, cut);
        cut = name.indexOf('#');
        if (cut >= 0) name = name.substring(0, cut);
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static String getFileNameFromUrl(String url) { return getFileName(url); }

    public static String getFileNameFromPath(String path) { return getFileName(path); }

    public static String sanitize(String urlOrPath) { return getFileName(urlOrPath); }

    /** Folder under StoragePaths.rootDirectory for a type code. */
    private static String getTypeDirectory(int type) {
        String folder;
        switch (type) {
            case 0:
            case 19:
            case 31: folder = "images"; break;
            case 1: folder = "videos"; break;
            case 2: folder = "audio"; break;
            case 3:
            case 4:
            case 5:
            case 6: folder = "documents"; break;
            case 12: folder = "profile"; break;
            case 29: folder = "certificates"; break;
            default: folder = "others"; break;
        }
        return StoragePaths.rootDirectory + "/" + folder;
    }

    /** Folder for a type name ("image", "pdf", ...). */
    public static String getStorageDirectory(String typeName) { return getTypeDirectory(getFileType(typeName)); }

    public static String getStoragePath(String typeName) { return getStorageDirectory(typeName); }

    /** directory/fileName, or directory/thumbnails/fileName for a thumbnail. */
    public static String buildFilePath(String directory, boolean thumbnail, String fileName) {
        return directory + (thumbnail ? "/thumbnails/" : "/") + fileName;
    }

    /** Local path of a file of this type code under StoragePaths.rootDirectory. */
    public static String getFilePath(int type, boolean thumbnail, String fileName) {
        return buildFilePath(getTypeDirectory(type), thumbnail, fileName);
    }

    public static String buildFileName(int type, boolean thumbnail, String fileName) { return getFilePath(type, thumbnail, fileName); }

    /** Local path of a thumbnail image downloaded from url. */
    public static String getFilePath(String url) { return getFilePath(0, true, getFileName(url)); }

    public static String getFilePathFromUrl(String url) { return getFilePath(url); }

    /**
     * Downloads url to path on the calling thread (the callers run it on backgroundExecutor), e.g. a
     * thumbnail after its file; no listener.
     */
    public static void downloadFile(int type, boolean isThumbnail, boolean overwrite, String url, String path) {
        try {
            new FileDownloadTask(ApplicationLoader.getInstance(), isThumbnail, overwrite, url, path, type, 0, TAG, false).doInBackground();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---------------------------------------------------------------- offline queue

    /** Queues a request for OfflineSyncService (flag "0", count 0). */
    public static void saveOfflineRequest(String url, String json, int requestType) {
        try {
            ContentValues values = new ContentValues();
            values.put("_offline_sync_url", url);
            values.put("_offline_sync_json", json);
            values.put("_offline_sync_request_type", requestType);
            values.put("_offline_sync_flag", "0");
            values.put("_offline_sync_count", 0);
            ApplicationLoader.getAppContext().getContentResolver().insert(OfflineRequestContract.CONTENT_URI, values);
            SyncScheduler.schedule(ApplicationLoader.getAppContext());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void queueOfflineRequest(String url, String json, int requestType) { saveOfflineRequest(url, json, requestType); }

    public static void sendJson(String url, String json, int requestType) { saveOfflineRequest(url, json, requestType); }

    /** Starts OfflineSyncService, which sends the queued requests; logOut asks it to log out after. */
    public static void syncOfflineRequests(Context context, boolean logOut, int requestCode) {
        try {
            context.startService(new Intent(context, OfflineSyncService.class).putExtra("logOut", logOut));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Starts SyncService with no item: a full sync of every module (push command sync-everything). */
    public static void runSync(Context context, int requestCode) {
        try {
            context.startService(new Intent(context, com.application.ui.service.SyncService.class));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Restarts the app at SplashActivity in a new task (after a remote wipe or logout). */
    public static void resetApplication(Context context) {
        try {
            context.startActivity(new Intent(context, com.application.ui.activity.SplashActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Number of notification centre rows not marked read. */
    public static int getUnreadNotificationCount(Context context) {
        int count = 0;
        try {
            Cursor cursor = context.getContentResolver().query(NotificationContract.CONTENT_URI, new String[]{"_notification_is_read"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!"true".equalsIgnoreCase(cursor.getString(0))) count++;
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return count;
    }

    // ---------------------------------------------------------------- app data

    /** Deletes every row of every table of the app's databases (schema kept). */
    public static void clearAppData() {
        try {
            Context context = ApplicationLoader.getAppContext();
            for (String name : context.databaseList()) {
                if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) continue;
                SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                try {
                    Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_%'", null);
                    while (cursor.moveToNext()) {
                        db.delete(cursor.getString(0), null, null);
                    }
                    cursor.close();
                } finally {
                    db.close();
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Deletes the app's cache directory. */
    public static void clearCache() {
        try {
            deleteRecursive(ApplicationLoader.getAppContext().getCacheDir());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---------------------------------------------------------------- theme / UI

    public static int getThemeColor() {
        try {
            return ApplicationLoader.getInstance().getPreferences().getThemeColor();
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return Color.DKGRAY;
        }
    }

    public static int getAccentColor() { return getThemeColor(); }

    public static int getDialogColor() { return getThemeColor(); }

    public static int getDividerColor() { return Color.parseColor("#E0E0E0"); }

    public static int getDefaultTextColor() { return Color.parseColor("#757575"); }

    public static Drawable getDivider() { return new ColorDrawable(getDividerColor()); }

    /** The app font; there are no font files, so the platform default. */
    public static Typeface getTypeface() { return Typeface.DEFAULT; }

    public static Typeface getAppTypeface() { return getTypeface(); }

    public static Typeface getDialogTypeface() { return getTypeface(); }

    public static void applyTypeface(TextView textView) {
        try {
            textView.setTypeface(getTypeface());
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void styleTextView(TextView textView) { applyTypeface(textView); }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) { return dpToPx(dp, context.getResources()); }

    public static int getScreenWidth() {
        return ApplicationLoader.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** True when the location comes from a mock provider. */
    public static boolean isMockLocation(Context context, Location location) {
        try {
            return location != null && location.isFromMockProvider();
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return false;
        }
    }
}
