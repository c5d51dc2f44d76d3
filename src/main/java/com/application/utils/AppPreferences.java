/*
 * Keeps the app's settings and session state in one private SharedPreferences file, opened once in
 * the constructor and held in preferences. Each public getter or setter goes through a private
 * typed helper that wraps the SharedPreferences call in a try block, so a failure is logged and a
 * read falls back to its default instead of throwing. Writes go out with apply, while clear uses
 * commit. Values kept per module use the key constant with the module id appended. Interval checks
 * compare a saved currentTimeMillis timestamp with the clock.
 */
package com.application.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.application.R;

import unnamed.Logger;

/**
 * The app's preferences: a wrapper over one SharedPreferences file. Reached as
 * ApplicationLoader.getInstance().getPreferences() (also getSession(), getSessionManager(),
 * getComponent(), getConfigManager()). Where the code reads a value under another name than
 * the one it writes it with, the other name is a one-line delegate over the same key.
 */
public class AppPreferences {
    public static final String TAG = AppPreferences.class.getSimpleName();

    /**
     * Name of the file on disk. Like every KEY_ constant below, the string itself is what gets
     * stored, so renaming it leaves the values saved under the old string unread.
     */
    public static final String PREFERENCES_NAME = "AppPreferences";

    // Identity (written at login from the employee details)
    public static final String KEY_EMPLOYEE_ID = "EmployeeId";
    public static final String KEY_EMPLOYEE_NAME = "EmployeeName";
    public static final String KEY_EMPLOYEE_EMAIL = "EmployeeEmail";
    public static final String KEY_EMPLOYEE_PROFILE_PICTURE_URL = "EmployeeProfilePictureUrl";
    public static final String KEY_USER_MOBILE_NUMBER = "UserMobileNumber";
    public static final String KEY_USER_TYPE = "UserType";
    public static final String KEY_IMAGE_LAYOUT = "ImageLayout";
    public static final String KEY_LOGIN_PATH_SEGMENT = "LoginPathSegment";
    public static final String KEY_LAST_LOGIN_TIME = "LastLoginTime";
    // Tokens
    public static final String KEY_AUTH_TOKEN = "AuthToken";
    public static final String KEY_AUTH_TOKEN_TIMESTAMP = "AuthTokenTimestamp";
    public static final String KEY_TOKEN_EXPIRED = "TokenExpired";
    public static final String KEY_FCM_TOKEN = "FcmToken";
    public static final String KEY_FIRESTORE_STATUS = "FirestoreStatus";
    public static final String KEY_NOTIFICATION_PENDING = "NotificationPending";
    public static final String KEY_DECLINE_REASONS = "DeclineReasons";
    public static final String KEY_CONGRATULATE_TEMPLATES = "CongratulateTemplates";
    // MPIN
    public static final String KEY_MPIN = "Mpin";
    public static final String KEY_NEW_MPIN = "NewMpin";
    public static final String KEY_MPIN_ATTEMPTS = "MpinAttempts";
    public static final String KEY_MPIN_LOCK_TIME = "MpinLockTime";
    public static final String KEY_MPIN_MODE = "MpinMode";
    public static final String KEY_MPIN_RESET = "MpinReset";
    public static final String KEY_FINGERPRINT_ENABLED = "FingerprintEnabled";
    // Server config
    public static final String KEY_MODULES_JSON = "ModulesJson";
    public static final String KEY_MANAGER_DASHBOARD = "ManagerDashboard";
    public static final String KEY_STATISTICS_ACTIONS = "StatisticsActions";
    public static final String KEY_POST_SETTINGS = "PostSettings";
    public static final String KEY_RESPONSE_META = "ResponseMeta";
    public static final String KEY_TAGS_JSON = "TagsJson";
    public static final String KEY_MULTIPLE_READ_ALLOWED = "MultipleReadAllowed";
    public static final String KEY_SELECTED_TAGS = "SelectedTags";
    // Per-module upload limits (key + moduleId)
    public static final String KEY_IMAGE_UPLOAD_LIMIT = "ImageUploadLimit";
    public static final String KEY_VIDEO_UPLOAD_LIMIT = "VideoUploadLimit";
    public static final String KEY_AUDIO_UPLOAD_LIMIT = "AudioUploadLimit";
    public static final String KEY_DOCUMENT_UPLOAD_LIMIT = "DocumentUploadLimit";
    // Unread counters
    public static final String KEY_BROADCAST_UNREAD_COUNT = "BroadcastUnreadCount";
    public static final String KEY_EVENT_UNREAD_COUNT = "EventUnreadCount";
    public static final String KEY_COMMENT_UNREAD_COUNT = "CommentUnreadCount";
    public static final String KEY_POST_UNREAD_COUNT = "PostUnreadCount";
    public static final String KEY_IMAGE_UNREAD_COUNT = "ImageUnreadCount";
    public static final String KEY_VIDEO_UNREAD_COUNT = "VideoUnreadCount";
    public static final String KEY_DOCUMENT_UNREAD_COUNT = "DocumentUnreadCount";
    public static final String KEY_AUDIO_UNREAD_COUNT = "AudioUnreadCount";
    public static final String KEY_BANNER_UNREAD_COUNT = "BannerUnreadCount";
    public static final String KEY_GROUP_UNREAD_COUNT = "GroupUnreadCount";
    public static final String KEY_MODULE_UNREAD_COUNT = "ModuleUnreadCount";
    public static final String KEY_DASHBOARD_UNREAD_COUNT = "DashboardUnreadCount";
    public static final String KEY_STATISTICS_UNREAD_COUNT = "StatisticsUnreadCount";
    public static final String KEY_TAG_UNREAD_COUNT = "TagUnreadCount";
    public static final String KEY_FEED_UNREAD_COUNT = "FeedUnreadCount";
    public static final String KEY_CHAT_UNREAD_COUNT = "ChatUnreadCount";
    public static final String KEY_SURVEY_UNREAD_COUNT = "SurveyUnreadCount";
    public static final String KEY_NOTIFICATION_COUNT = "NotificationCount";
    // Player / screen state
    public static final String KEY_VIDEO_POSITION = "VideoPosition";
    public static final String KEY_VIDEO_PAUSED = "VideoPaused";
    public static final String KEY_AUDIO_POSITION = "AudioPosition";
    public static final String KEY_LANDSCAPE_MODE = "LandscapeMode";
    public static final String KEY_SELECTED_INDEX = "SelectedIndex";
    // Misc flags
    public static final String KEY_BIRTHDAY_YEAR = "BirthdayYear";
    public static final String KEY_BIRTHDAY_SHOWN = "BirthdayShown";
    public static final String KEY_PROFILE_PICTURE_PATH = "ProfilePicturePath";
    public static final String KEY_ATTEMPT_TAGGED = "AttemptTagged";
    public static final String KEY_SAVE_OFFLINE_USER_STAT_NEEDED = "SaveOfflineUserStatNeeded";
    public static final String KEY_OFFLINE_SYNC_PENDING = "OfflineSyncPending";
    public static final String KEY_GRIEVANCE_IMAGES_SYNCED = "grievance_images_synced";
    public static final String KEY_REFRESH_REQUIRED = "RefreshRequired";
    public static final String KEY_THEME_COLOR = "ThemeColor";

    /**
     * Kept for resources: getThemeColor resolves its default colour through it and getScreenWidth
     * reads its display metrics.
     */
    public Context context;
    /**
     * Opened once in the constructor; every helper reads and writes through this one instance.
     */
    public SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app.
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The SharedPreferences file itself (e.g. to register a change listener). */
    public SharedPreferences getPreferences() {
        // Returns the very instance the helpers write to, so a listener registered on it sees
        // their changes.
        return preferences;
    }

    /** Same object. */
    public AppPreferences getUserPreferences() {
        return this;
    }

    /** Wipes all preferences. */
    public void clear() {
        try {
            // commit writes to disk before returning, unlike the apply used by the setters, so the
            // wipe is on disk when clear returns; its boolean result is ignored.
            preferences.edit().clear().commit();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void clearAll() { clear(); }

    /**
     * clearAll and clearSession both wipe the whole file like clear, so MPIN state, theme colour
     * and server address go too, not only the login keys.
     */
    public void clearSession() { clear(); }

    // ---- typed access ----

    private String getString(String key, String defaultValue) {
        // A ClassCastException from a key that holds another type lands in the catch, so the
        // caller gets defaultValue rather than an exception; the other typed getters work the same
        // way.
        try {
            return preferences.getString(key, defaultValue);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return defaultValue;
        }
    }

    private int getInt(String key, int defaultValue) {
        try {
            return preferences.getInt(key, defaultValue);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return defaultValue;
        }
    }

    private long getLong(String key, long defaultValue) {
        try {
            return preferences.getLong(key, defaultValue);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return defaultValue;
        }
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return defaultValue;
        }
    }

    private void putString(String key, String value) {
        try {
            // apply updates the in-memory values at once and writes to disk later, so a read
            // straight after sees the new value. Passing null removes the key, and the next read
            // returns the default.
            preferences.edit().putString(key, value).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void putInt(String key, int value) {
        try {
            preferences.edit().putInt(key, value).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void putLong(String key, long value) {
        try {
            preferences.edit().putLong(key, value).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void putBoolean(String key, boolean value) {
        try {
            preferences.edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Removes the key outright, so the matching getter returns its default again.
     */
    public void removeKey(String key) {
        try {
            preferences.edit().remove(key).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    // ---- interval throttling ----

    /** Stores the current time under key. */
    public void saveTimestamp(String key) { putLong(key, System.currentTimeMillis()); }

    /** True if no timestamp is saved under key or it is at least minutes old. */
    public boolean isIntervalElapsed(String key, int minutes) {
        // -1 is the none marker, so a timestamp stored as exactly -1 would also read as none.
        long saved = getLong(key, -1L);
        // minutes is widened to long before multiplying, so large values can't overflow int. For
        // example, 30 gives 1,800,000 ms, so a save made 31 minutes ago passes and 0 passes at
        // once. If the clock moved back past the saved time, the difference is negative and the
        // check fails.
        return saved == -1L || System.currentTimeMillis() - saved >= minutes * 60L * 1000L;
    }

    /**
     * Alias of isIntervalElapsed; callers must pass the same key they gave to saveTimestamp.
     */
    public boolean isDueFor(String key, int minutes) { return isIntervalElapsed(key, minutes); }

    // ---- identity ----

    public String getEmployeeId() { return getString(KEY_EMPLOYEE_ID, null); }

    /**
     * Storing null removes the key, and getEmployeeId and its alias getUserId then return null.
     */
    public void setEmployeeId(String employeeId) { putString(KEY_EMPLOYEE_ID, employeeId); }

    /**
     * Reads the same key as getEmployeeId; there is no separate user id key.
     */
    public String getUserId() { return getEmployeeId(); }

    public String getEmployeeName() { return getString(KEY_EMPLOYEE_NAME, null); }

    public void setEmployeeName(String name) { putString(KEY_EMPLOYEE_NAME, name); }

    public String getUserName() { return getEmployeeName(); }

    public String getEmployeeEmail() { return getString(KEY_EMPLOYEE_EMAIL, null); }

    public void setEmployeeEmail(String email) { putString(KEY_EMPLOYEE_EMAIL, email); }

    /**
     * getEmailAddress and getUserEmail both read KEY_EMPLOYEE_EMAIL, so all three email getters
     * return the same value.
     */
    public String getEmailAddress() { return getEmployeeEmail(); }

    public String getUserEmail() { return getEmployeeEmail(); }

    public String getEmployeeProfilePictureUrl() { return getString(KEY_EMPLOYEE_PROFILE_PICTURE_URL, null); }

    public void setEmployeeProfilePictureUrl(String url) { putString(KEY_EMPLOYEE_PROFILE_PICTURE_URL, url); }

    /**
     * Alias over KEY_EMPLOYEE_PROFILE_PICTURE_URL, which is separate from the local file path kept
     * under KEY_PROFILE_PICTURE_PATH.
     */
    public String getEmployeeProfileUrl() { return getEmployeeProfilePictureUrl(); }

    public String getUserMobileNumber() { return getString(KEY_USER_MOBILE_NUMBER, null); }

    public void setUserMobileNumber(String mobileNumber) { putString(KEY_USER_MOBILE_NUMBER, mobileNumber); }

    /** "existing" for an existing user; "" when not set (callers call equalsIgnoreCase on it). */
    public String getUserType() { return getString(KEY_USER_TYPE, ""); }

    public void setUserType(String userType) { putString(KEY_USER_TYPE, userType); }

    /** "existing" keeps the image height of the layout; "" when not set. */
    public String getImageLayout() { return getString(KEY_IMAGE_LAYOUT, ""); }

    public String getLoginPathSegment() { return getString(KEY_LOGIN_PATH_SEGMENT, ""); }

    /**
     * Takes a caller-supplied time rather than reading the clock as saveTimestamp does.
     */
    public void setLastLoginTime(long time) { putLong(KEY_LAST_LOGIN_TIME, time); }

    // ---- tokens ----

    public String getAuthToken() { return getString(KEY_AUTH_TOKEN, null); }

    public void setAuthToken(String token) { putString(KEY_AUTH_TOKEN, token); }

    /**
     * getAccessToken, getApiToken and getSessionToken all read KEY_AUTH_TOKEN, so one setAuthToken
     * call changes what each of them returns.
     */
    public String getAccessToken() { return getAuthToken(); }

    public String getApiToken() { return getAuthToken(); }

    public String getSessionToken() { return getAuthToken(); }

    public void setAuthTokenTimestamp(long time) { putLong(KEY_AUTH_TOKEN_TIMESTAMP, time); }

    public void setTokenExpired(boolean expired) { putBoolean(KEY_TOKEN_EXPIRED, expired); }

    /** True when the stored token has expired. */
    public boolean isInvalidToken() { return getBoolean(KEY_TOKEN_EXPIRED, false); }

    /**
     * Same flag as isInvalidToken: true only after setTokenExpired(true) has been stored, and
     * false on a fresh or cleared file.
     */
    public boolean isLoginRequired() { return isInvalidToken(); }

    public String getFcmToken() { return getString(KEY_FCM_TOKEN, null); }

    public void setFcmToken(String token) { putString(KEY_FCM_TOKEN, token); }

    /**
     * Alias of setFcmToken; both write KEY_FCM_TOKEN.
     */
    public void saveFcmToken(String token) { setFcmToken(token); }

    /** "1" on, "0" off. */
    public void setFirestoreStatus(String status) { putString(KEY_FIRESTORE_STATUS, status); }

    public void setNotificationPending(boolean pending) { putBoolean(KEY_NOTIFICATION_PENDING, pending); }

    /** Comma list. */
    public void setDeclineReasons(String reasons) { putString(KEY_DECLINE_REASONS, reasons); }

    /** Comma list. */
    public void setCongratulateTemplates(String templates) { putString(KEY_CONGRATULATE_TEMPLATES, templates); }

    // ---- MPIN ----

    public String getMpin() { return getString(KEY_MPIN, null); }

    /**
     * Reads KEY_MPIN, exactly as getMpin does.
     */
    public String getMPin() { return getMpin(); }

    public void setMpin(String mpin) { putString(KEY_MPIN, mpin); }

    public String getNewMpin() { return getString(KEY_NEW_MPIN, null); }

    /**
     * Kept under its own key, so storing a new MPIN leaves KEY_MPIN unchanged until setMpin is
     * called.
     */
    public void setNewMpin(String mpin) { putString(KEY_NEW_MPIN, mpin); }

    /** Failed attempts so far (3 = locked). */
    public int getMpinAttempts() { return getInt(KEY_MPIN_ATTEMPTS, 0); }

    /**
     * The default of 0 means no failed attempt, which is also what a cleared file reports.
     */
    public void setMpinAttempts(int attempts) { putInt(KEY_MPIN_ATTEMPTS, attempts); }

    /** Time of the last failed attempt, -1 when none. */
    public Long getMpinLockTime() { return getLong(KEY_MPIN_LOCK_TIME, -1L); }

    /**
     * getMpinLockTime returns this value boxed as a Long. It is never null: -1 comes back when
     * nothing is stored or the read fails.
     */
    public void setMpinLockTime(long time) { putLong(KEY_MPIN_LOCK_TIME, time); }

    /**
     * Mode numbers are chosen by callers; nothing in this class reads KEY_MPIN_MODE back.
     */
    public void setMpinMode(int mode) { putInt(KEY_MPIN_MODE, mode); }

    public boolean isMpinReset() { return getBoolean(KEY_MPIN_RESET, false); }

    public void setMpinReset(boolean reset) { putBoolean(KEY_MPIN_RESET, reset); }

    /**
     * Defaults to true, so fingerprint counts as enabled until false is stored under
     * KEY_FINGERPRINT_ENABLED.
     */
    public boolean isFingerprintEnabled() { return getBoolean(KEY_FINGERPRINT_ENABLED, true); }

    // ---- server config JSON ----

    public String getModulesJson() { return getString(KEY_MODULES_JSON, null); }

    /**
     * Stored as the raw JSON string. Parsing is left to callers, and a malformed string is kept as
     * given.
     */
    public void setModulesJson(String json) { putString(KEY_MODULES_JSON, json); }

    public String getManagerDashboardJson() { return getString(KEY_MANAGER_DASHBOARD, null); }

    /**
     * getManagerDashboardJson and setManagerDashboard share KEY_MANAGER_DASHBOARD despite their
     * differing names.
     */
    public void setManagerDashboard(String json) { putString(KEY_MANAGER_DASHBOARD, json); }

    /** The statistics action-name to action-id map (modules meta.StatisticsActions). */
    public String getActions() { return getString(KEY_STATISTICS_ACTIONS, null); }

    /**
     * Read back through getActions; both use KEY_STATISTICS_ACTIONS.
     */
    public void setStatisticsActions(String json) { putString(KEY_STATISTICS_ACTIONS, json); }

    /** Modules meta.Post; read by the post screen as {moduleId:[{Title}]}. */
    public void setPostSettings(String json) { putString(KEY_POST_SETTINGS, json); }

    /**
     * Reads the same KEY_POST_SETTINGS string that setPostSettings writes.
     */
    public String getSubjectsJson() { return getString(KEY_POST_SETTINGS, null); }

    public void setResponseMeta(String json) { putString(KEY_RESPONSE_META, json); }

    /** The tags meta ({"Tags":[...]}) last stored for this module's list. */
    public String getTagsJson(String moduleId) { return getString(KEY_TAGS_JSON + moduleId, null); }

    public void setMultipleReadAllowed(String allowed) { putString(KEY_MULTIPLE_READ_ALLOWED, allowed); }

    /**
     * Holds one value for all modules, so each setSelectedTags call replaces whatever an earlier
     * module stored.
     */
    public String getSelectedTags() { return getString(KEY_SELECTED_TAGS, null); }

    /** Stores the tags of the module last given; the reader takes no module id. */
    public void setSelectedTags(String moduleId, String tags) { putString(KEY_SELECTED_TAGS, tags); }

    // ---- per-module upload limits (MB, 0 = no limit) ----

    public void setImageUploadLimit(String moduleId, int limit) { putInt(KEY_IMAGE_UPLOAD_LIMIT + moduleId, limit); }

    /**
     * Each limit key is the constant plus the module id; for module "12" the image limit goes
     * under "ImageUploadLimit12", so different modules keep separate values.
     */
    public void setVideoUploadLimit(String moduleId, int limit) { putInt(KEY_VIDEO_UPLOAD_LIMIT + moduleId, limit); }

    public void setAudioUploadLimit(String moduleId, int limit) { putInt(KEY_AUDIO_UPLOAD_LIMIT + moduleId, limit); }

    public void setDocumentUploadLimit(String moduleId, int limit) { putInt(KEY_DOCUMENT_UPLOAD_LIMIT + moduleId, limit); }

    /**
     * Reads the key its setter built. The default of 0 means no limit, so a module never
     * configured is unlimited.
     */
    public int getImageSizeLimit(String moduleId) { return getInt(KEY_IMAGE_UPLOAD_LIMIT + moduleId, 0); }

    public int getVideoSizeLimit(String moduleId) { return getInt(KEY_VIDEO_UPLOAD_LIMIT + moduleId, 0); }

    public int getAudioSizeLimit(String moduleId) { return getInt(KEY_AUDIO_UPLOAD_LIMIT + moduleId, 0); }

    public int getDocumentSizeLimit(String moduleId) { return getInt(KEY_DOCUMENT_UPLOAD_LIMIT + moduleId, 0); }

    /**
     * The MaxSize getters are aliases of the SizeLimit ones and read the same per-module keys.
     */
    public int getImageMaxSize(String moduleId) { return getImageSizeLimit(moduleId); }

    public int getVideoMaxSize(String moduleId) { return getVideoSizeLimit(moduleId); }

    public int getAudioMaxSize(String moduleId) { return getAudioSizeLimit(moduleId); }

    public int getDocumentMaxSize(String moduleId) { return getDocumentSizeLimit(moduleId); }

    // ---- unread counters ----

    public void setBroadcastUnreadCount(int count) { putInt(KEY_BROADCAST_UNREAD_COUNT, count); }

    /**
     * Unread counters are only written in this class; each setter overwrites its own key.
     */
    public void setEventUnreadCount(int count) { putInt(KEY_EVENT_UNREAD_COUNT, count); }

    public void setCommentUnreadCount(int count) { putInt(KEY_COMMENT_UNREAD_COUNT, count); }

    public void setPostUnreadCount(int count) { putInt(KEY_POST_UNREAD_COUNT, count); }

    public void setImageUnreadCount(int count) { putInt(KEY_IMAGE_UNREAD_COUNT, count); }

    public void setVideoUnreadCount(int count) { putInt(KEY_VIDEO_UNREAD_COUNT, count); }

    public void setDocumentUnreadCount(int count) { putInt(KEY_DOCUMENT_UNREAD_COUNT, count); }

    public void setAudioUnreadCount(int count) { putInt(KEY_AUDIO_UNREAD_COUNT, count); }

    public void setBannerUnreadCount(int count) { putInt(KEY_BANNER_UNREAD_COUNT, count); }

    public void setGroupUnreadCount(int count) { putInt(KEY_GROUP_UNREAD_COUNT, count); }

    public void setModuleUnreadCount(int count) { putInt(KEY_MODULE_UNREAD_COUNT, count); }

    public void setDashboardUnreadCount(int count) { putInt(KEY_DASHBOARD_UNREAD_COUNT, count); }

    public void setStatisticsUnreadCount(int count) { putInt(KEY_STATISTICS_UNREAD_COUNT, count); }

    public void setTagUnreadCount(int count) { putInt(KEY_TAG_UNREAD_COUNT, count); }

    public void setFeedUnreadCount(int count) { putInt(KEY_FEED_UNREAD_COUNT, count); }

    public void setChatUnreadCount(int count) { putInt(KEY_CHAT_UNREAD_COUNT, count); }

    public void setSurveyUnreadCount(int count) { putInt(KEY_SURVEY_UNREAD_COUNT, count); }

    public void setNotificationCount(int count) { putInt(KEY_NOTIFICATION_COUNT, count); }

    // ---- player / screen state ----

    /** -1 when none. */
    public int getVideoPosition() { return getInt(KEY_VIDEO_POSITION, -1); }

    public void setVideoPosition(int position) { putInt(KEY_VIDEO_POSITION, position); }

    public boolean isVideoPaused() { return getBoolean(KEY_VIDEO_PAUSED, false); }

    public void setVideoPaused(boolean paused) { putBoolean(KEY_VIDEO_PAUSED, paused); }

    /** Resets the video position and paused flag. */
    public void clearVideoState() {
        // Writes -1 and false instead of removing the keys; the getters return the same values
        // either way.
        setVideoPosition(-1);
        setVideoPaused(false);
    }

    /** -1 when none. */
    public int getAudioPosition() { return getInt(KEY_AUDIO_POSITION, -1); }

    public void setAudioPosition(int position) { putInt(KEY_AUDIO_POSITION, position); }

    /**
     * getSavedPosition and setSavedPosition are aliases over KEY_AUDIO_POSITION, not the video
     * key.
     */
    public int getSavedPosition() { return getAudioPosition(); }

    public void setSavedPosition(int position) { setAudioPosition(position); }

    public boolean isLandscapeMode() { return getBoolean(KEY_LANDSCAPE_MODE, false); }

    public void setLandscapeMode(boolean landscape) { putBoolean(KEY_LANDSCAPE_MODE, landscape); }

    /**
     * isLandscape and setLandscape share KEY_LANDSCAPE_MODE with the Mode-named pair.
     */
    public boolean isLandscape() { return isLandscapeMode(); }

    public void setLandscape(boolean landscape) { setLandscapeMode(landscape); }

    /** Index of the list item last opened, -1 when none. */
    public int getSelectedIndex() { return getInt(KEY_SELECTED_INDEX, -1); }

    /**
     * Writes the key read by getSelectedIndex; setCurrentModuleIndex below is another name for
     * this write.
     */
    public void setSelectedModulePosition(int index) { putInt(KEY_SELECTED_INDEX, index); }

    public void setCurrentModuleIndex(int index) { setSelectedModulePosition(index); }

    // ---- misc flags ----

    /** "" when not set. */
    public String getBirthdayYear() { return getString(KEY_BIRTHDAY_YEAR, ""); }

    public void setBirthdayYear(String year) { putString(KEY_BIRTHDAY_YEAR, year); }

    public boolean isBirthdayMessageShown() { return getBoolean(KEY_BIRTHDAY_SHOWN, false); }

    /**
     * Read back through isBirthdayMessageShown; both use KEY_BIRTHDAY_SHOWN.
     */
    public void setBirthdayShown(boolean shown) { putBoolean(KEY_BIRTHDAY_SHOWN, shown); }

    /** "" when not set. */
    public String getProfilePicturePath() { return getString(KEY_PROFILE_PICTURE_PATH, ""); }

    public void setProfilePicturePath(String path) { putString(KEY_PROFILE_PICTURE_PATH, path); }

    public boolean isAttemptTagged() { return getBoolean(KEY_ATTEMPT_TAGGED, false); }

    public void setAttemptTagged(boolean tagged) { putBoolean(KEY_ATTEMPT_TAGGED, tagged); }

    public boolean isSaveOfflineUserStatNeeded() { return getBoolean(KEY_SAVE_OFFLINE_USER_STAT_NEEDED, false); }

    public void setOfflineSyncPending(boolean pending) { putBoolean(KEY_OFFLINE_SYNC_PENDING, pending); }

    public void setGrievanceImagesSynced(boolean synced) { putBoolean(KEY_GRIEVANCE_IMAGES_SYNCED, synced); }

    public void setRefreshRequired(boolean required) { putBoolean(KEY_REFRESH_REQUIRED, required); }

    // ---- server address ----

    /** Scheme, host and port every request is sent to (e.g. "http://127.0.0.1:43210"); "" = the URLs as written. */
    public String getServerAddress() { return getString("ServerAddress", ""); }

    /**
     * The key is the literal "ServerAddress" rather than a KEY_ constant. A null address removes
     * it, and the getter returns "" again.
     */
    public void setServerAddress(String address) { putString("ServerAddress", address); }

    // ---- theme ----

    /** The theme colour; the app's primary colour when none is stored. */
    public int getThemeColor() {
        // getInt already catches read errors. This outer catch is for ContextCompat.getColor,
        // which runs first on every call to build the default.
        try {
            return getInt(KEY_THEME_COLOR, ContextCompat.getColor(context, R.color.colorPrimary));
        } catch (Exception e) {
            Logger.logException(TAG, e);
            // 0 is a fully transparent ARGB colour, returned only when the default colour cannot
            // be resolved.
            return 0;
        }
    }

    // ---- calls whose result the callers discard (no effect) ----

    public boolean isAdsEnabled() { return false; }

    public String getAdType() { return ""; }

    public AppPreferences getConfig() { return this; }

    public boolean isGrid() { return false; }

    /**
     * Computed from the current display metrics on each call; it is never stored in the file.
     */
    public int getScreenWidth() { return context.getResources().getDisplayMetrics().widthPixels; }

    /**
     * These no-op hooks return at once and touch neither the file nor the fields.
     */
    public void load() {
    }

    public void loadSettings() {
    }

    public void loadTheme() {
    }

    public void reset() {
    }

    public void inject() {
    }

    public void initComponents() {
    }
}
