/*
 * Holds the fields shared by every broadcast kind and moves them between three forms: server JSON,
 * an Android Parcel and universal-table database rows. dataSetter merges a JsonObject into the
 * string fields and rebuilds the file list from a "FileInfo" array. The Parcel constructor and
 * writeToParcel handle the same sixty-one strings and then four typed lists, in one fixed order,
 * before any subclass data. putBaseColumns turns the fields into column values, and
 * saveRowAndFiles upserts that main row first and then one row per attached file. The flag getters
 * turn the raw "true"/"1" text into booleans, both for callers and for the database columns.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.FileUris;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;

/**
 * Fields every broadcast kind shares (Announcement, Award, Event, Recruitment, ProductLibrary,
 * CustomLeaderBoard, KnowledgeBankTag, ...). Values are kept as the JSON text; the flag getters
 * IsRead, IsLike, IsSharingEnabled, IsCommentEnabled and IsArchived read "true" or "1" as true.
 * Subclasses call super in their Parcel constructor, writeToParcel and dataSetter, so the base
 * fields always come first in a parcel.
 */
public abstract class BaseBroadcast implements Parcelable {
    /**
     * A static constant, so exceptions that dataSetter swallows are logged under "BaseBroadcast"
     * even when a subclass instance calls super.dataSetter.
     */
    public static final String TAG = BaseBroadcast.class.getSimpleName();

    /**
     * Every text field starts as "" rather than null, so a new object gives empty strings to
     * TextUtils checks and to ContentValues. After the Parcel constructor a field holds whatever
     * was written, which is null if a null was written.
     */
    public String ModuleID = "";
    public String SubModuleID = "";
    public String BroadcastID = "";
    public String GroupID = "";
    public String GroupType = "";
    public String TagID = "";
    public String SubTagID = "";
    public String Title = "";
    public String Description = "";
    public String By = "";
    public String Priority = "";
    public String ViewCount = "";
    public String LikeCount = "";
    public String ShareCount = "";
    public String CongratulatedCount = "";
    public String ContestDate = "";
    public String UpdatedOn = "";
    public String SentOn = "";
    public String SentDate = "";
    public String SentTime = "";
    public String Type = "";
    public String IsRead = "";
    public String IsLike = "";
    public String IsSharingEnabled = "";
    public String IsCommentEnabled = "";
    /**
     * Unlike IsRead, IsLike, IsSharingEnabled, IsCommentEnabled and IsArchived, this flag and
     * IsExpiryDateSet, IsTargettedNotification, HideStatsView and IsViewed reach callers and the
     * database as raw text, not as booleans.
     */
    public String IsDownloadable = "";
    public String Link = "";
    public String ThumbLink = "";
    public String ThumbPath = "";
    public String IsExpiryDateSet = "";
    public String ExpiryDate = "";
    public String ExpiryTime = "";
    public String UnixTimestamp = "";
    /**
     * Kept as text here but stored as a number: putBaseColumns passes it through AppUtils.toLong.
     */
    public String ContentExpiry = "";
    public String Sharing = "";
    public String Points = "";
    public String Tags = "";
    /**
     * Saved under the "_actionsettings" column, not under a column named after ActionName.
     */
    public String ActionName = "";
    public String LiveStreamSettings = "";
    public String ChooseSection = "";
    public String LimitedSeats = "";
    public String CommentsSettings = "";
    public String URLSettings = "";
    public String ActionURL = "";
    public String LinkedBroadcast = "";
    public String IsTargettedNotification = "";
    public String HideStatsView = "";
    public String AttemptLimit = "";
    public String AttemptCount = "";
    public String IsViewed = "";
    public String TimeLimit = "";
    public String ShowSectionDropDown = "";
    public String PassingPoints = "";
    public String PointsScored = "";
    public String PointsScoredInPercent = "";
    public String CertificatePassingPercentage = "";
    public String QuestionsCount = "";
    public String FeedbacksCount = "";
    public String IsArchived = "";
    public String ArchiveDate = "";
    public String ArchiveTagID = "";

    /**
     * The four lists start empty, and dataSetter here fills only the file list. The getters return
     * these same list objects, so a caller that changes one changes what the next writeToParcel or
     * saveRowAndFiles sees.
     */
    public ArrayList<FileInfo> mArrayListFileInfo = new ArrayList<>();
    public ArrayList<TaskInfo> mArrayListTaskInfo = new ArrayList<>();
    public ArrayList<QuizQuestion> mArrayListQuestions = new ArrayList<>();
    public ArrayList<CourseList> mArrayListCourses = new ArrayList<>();

    /**
     * Leaves every string "" and every list empty. A subclass normally follows this with
     * dataSetter.
     */
    public BaseBroadcast() {
    }

    /**
     * Title and description only (KnowledgeBankTag headers).
     */
    public BaseBroadcast(String title, String description) {
        // All other fields keep their "" defaults and the lists stay empty.
        Title = title;
        Description = description;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public BaseBroadcast(Parcel in) {
        // Each field gets one read, in declaration order. A read that is missing or extra shifts
        // every later value, including the subclass fields that are read after this constructor
        // returns.
        ModuleID = in.readString();
        SubModuleID = in.readString();
        BroadcastID = in.readString();
        GroupID = in.readString();
        GroupType = in.readString();
        TagID = in.readString();
        SubTagID = in.readString();
        Title = in.readString();
        Description = in.readString();
        By = in.readString();
        Priority = in.readString();
        ViewCount = in.readString();
        LikeCount = in.readString();
        ShareCount = in.readString();
        CongratulatedCount = in.readString();
        ContestDate = in.readString();
        UpdatedOn = in.readString();
        SentOn = in.readString();
        SentDate = in.readString();
        SentTime = in.readString();
        Type = in.readString();
        IsRead = in.readString();
        IsLike = in.readString();
        IsSharingEnabled = in.readString();
        IsCommentEnabled = in.readString();
        IsDownloadable = in.readString();
        Link = in.readString();
        ThumbLink = in.readString();
        ThumbPath = in.readString();
        IsExpiryDateSet = in.readString();
        ExpiryDate = in.readString();
        ExpiryTime = in.readString();
        UnixTimestamp = in.readString();
        ContentExpiry = in.readString();
        Sharing = in.readString();
        Points = in.readString();
        Tags = in.readString();
        ActionName = in.readString();
        LiveStreamSettings = in.readString();
        ChooseSection = in.readString();
        LimitedSeats = in.readString();
        CommentsSettings = in.readString();
        URLSettings = in.readString();
        ActionURL = in.readString();
        LinkedBroadcast = in.readString();
        IsTargettedNotification = in.readString();
        HideStatsView = in.readString();
        AttemptLimit = in.readString();
        AttemptCount = in.readString();
        IsViewed = in.readString();
        TimeLimit = in.readString();
        ShowSectionDropDown = in.readString();
        PassingPoints = in.readString();
        PointsScored = in.readString();
        PointsScoredInPercent = in.readString();
        CertificatePassingPercentage = in.readString();
        QuestionsCount = in.readString();
        FeedbacksCount = in.readString();
        IsArchived = in.readString();
        ArchiveDate = in.readString();
        ArchiveTagID = in.readString();
        // createTypedArrayList builds new lists through each element type's CREATOR and replaces
        // the empty lists made by the field initializers. The lists come after all the strings, in
        // the same order writeToParcel uses.
        mArrayListFileInfo = in.createTypedArrayList(FileInfo.CREATOR);
        mArrayListTaskInfo = in.createTypedArrayList(TaskInfo.CREATOR);
        mArrayListQuestions = in.createTypedArrayList(QuizQuestion.CREATOR);
        mArrayListCourses = in.createTypedArrayList(CourseList.CREATOR);
    }

    /**
     * The value of a key that is present and not JSON null, as text (arrays and objects as their
     * JSON text); otherwise the current value.
     */
    private static String getString(JsonObject jsonObject, String key, String current) {
        // has() is checked first because Gson's get returns null for a missing key, and calling
        // isJsonNull on that would throw. Example: with
        // {"Priority":3,"Tags":["a","b"],"Title":null}, Priority becomes "3", Tags becomes the
        // text ["a","b"], and Title keeps its current value.
        if (jsonObject.has(key) && !jsonObject.get(key).isJsonNull()) {
            JsonElement element = jsonObject.get(key);
            // getAsString turns numbers and booleans into text, so a JSON true becomes "true",
            // which the flag getters then read as true.
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return current;
    }

    /**
     * Copies every base key that is present and not JSON null; a missing key keeps the current
     * value. A "FileInfo" array replaces the file list; each file gets this broadcast's module
     * and broadcast ID when it has none, and its position as priority when it has none.
     */
    public void dataSetter(JsonObject jsonObject) {
        // One try covers the whole body. Any exception, such as a FileInfo element that is not an
        // object, is logged and swallowed. Fields assigned before it keep their new values, fields
        // after it are unchanged, the file list may be only partly rebuilt, and the caller gets no
        // signal.
        try {
            // Each call passes the field's own value as the fallback, so this is a merge, not a
            // reset. Calling it again with {"IsLike":"1"} changes only IsLike.
            ModuleID = getString(jsonObject, "ModuleID", ModuleID);
            SubModuleID = getString(jsonObject, "SubModuleID", SubModuleID);
            BroadcastID = getString(jsonObject, "BroadcastID", BroadcastID);
            GroupID = getString(jsonObject, "GroupID", GroupID);
            GroupType = getString(jsonObject, "GroupType", GroupType);
            TagID = getString(jsonObject, "TagID", TagID);
            SubTagID = getString(jsonObject, "SubTagID", SubTagID);
            Title = getString(jsonObject, "Title", Title);
            Description = getString(jsonObject, "Description", Description);
            By = getString(jsonObject, "By", By);
            Priority = getString(jsonObject, "Priority", Priority);
            ViewCount = getString(jsonObject, "ViewCount", ViewCount);
            LikeCount = getString(jsonObject, "LikeCount", LikeCount);
            ShareCount = getString(jsonObject, "ShareCount", ShareCount);
            CongratulatedCount = getString(jsonObject, "CongratulatedCount", CongratulatedCount);
            ContestDate = getString(jsonObject, "ContestDate", ContestDate);
            UpdatedOn = getString(jsonObject, "UpdatedOn", UpdatedOn);
            SentOn = getString(jsonObject, "SentOn", SentOn);
            SentDate = getString(jsonObject, "SentDate", SentDate);
            SentTime = getString(jsonObject, "SentTime", SentTime);
            Type = getString(jsonObject, "Type", Type);
            IsRead = getString(jsonObject, "IsRead", IsRead);
            IsLike = getString(jsonObject, "IsLike", IsLike);
            IsSharingEnabled = getString(jsonObject, "IsSharingEnabled", IsSharingEnabled);
            IsCommentEnabled = getString(jsonObject, "IsCommentEnabled", IsCommentEnabled);
            IsDownloadable = getString(jsonObject, "IsDownloadable", IsDownloadable);
            Link = getString(jsonObject, "Link", Link);
            ThumbLink = getString(jsonObject, "ThumbLink", ThumbLink);
            ThumbPath = getString(jsonObject, "ThumbPath", ThumbPath);
            IsExpiryDateSet = getString(jsonObject, "IsExpiryDateSet", IsExpiryDateSet);
            ExpiryDate = getString(jsonObject, "ExpiryDate", ExpiryDate);
            ExpiryTime = getString(jsonObject, "ExpiryTime", ExpiryTime);
            UnixTimestamp = getString(jsonObject, "UnixTimestamp", UnixTimestamp);
            ContentExpiry = getString(jsonObject, "ContentExpiry", ContentExpiry);
            Sharing = getString(jsonObject, "Sharing", Sharing);
            Points = getString(jsonObject, "Points", Points);
            Tags = getString(jsonObject, "Tags", Tags);
            ActionName = getString(jsonObject, "ActionName", ActionName);
            LiveStreamSettings = getString(jsonObject, "LiveStreamSettings", LiveStreamSettings);
            ChooseSection = getString(jsonObject, "ChooseSection", ChooseSection);
            LimitedSeats = getString(jsonObject, "LimitedSeats", LimitedSeats);
            CommentsSettings = getString(jsonObject, "CommentsSettings", CommentsSettings);
            URLSettings = getString(jsonObject, "URLSettings", URLSettings);
            ActionURL = getString(jsonObject, "ActionURL", ActionURL);
            LinkedBroadcast = getString(jsonObject, "LinkedBroadcast", LinkedBroadcast);
            IsTargettedNotification = getString(jsonObject, "IsTargettedNotification", IsTargettedNotification);
            HideStatsView = getString(jsonObject, "HideStatsView", HideStatsView);
            AttemptLimit = getString(jsonObject, "AttemptLimit", AttemptLimit);
            AttemptCount = getString(jsonObject, "AttemptCount", AttemptCount);
            IsViewed = getString(jsonObject, "IsViewed", IsViewed);
            TimeLimit = getString(jsonObject, "TimeLimit", TimeLimit);
            ShowSectionDropDown = getString(jsonObject, "ShowSectionDropDown", ShowSectionDropDown);
            PassingPoints = getString(jsonObject, "PassingPoints", PassingPoints);
            PointsScored = getString(jsonObject, "PointsScored", PointsScored);
            PointsScoredInPercent = getString(jsonObject, "PointsScoredInPercent", PointsScoredInPercent);
            CertificatePassingPercentage = getString(jsonObject, "CertificatePassingPercentage", CertificatePassingPercentage);
            QuestionsCount = getString(jsonObject, "QuestionsCount", QuestionsCount);
            FeedbacksCount = getString(jsonObject, "FeedbacksCount", FeedbacksCount);
            IsArchived = getString(jsonObject, "IsArchived", IsArchived);
            ArchiveDate = getString(jsonObject, "ArchiveDate", ArchiveDate);
            ArchiveTagID = getString(jsonObject, "ArchiveTagID", ArchiveTagID);
            // This must come after both ThumbPath and ThumbLink are assigned. A ThumbPath sent by
            // the server wins. Only when it is empty and a link exists is a local path built by
            // AppUtils.getFilePath from the file name that getFileNameFromUrl takes from
            // ThumbLink.
            if (TextUtils.isEmpty(ThumbPath) && !TextUtils.isEmpty(ThumbLink)) {
                ThumbPath = AppUtils.getFilePath(0, true, AppUtils.getFileNameFromUrl(ThumbLink));
            }

            // The list is replaced only when the key holds a JSON array. If it is absent, JSON
            // null, or a non-array value, the current file list stays as it is.
            if (jsonObject.has("FileInfo") && !jsonObject.get("FileInfo").isJsonNull()
                    && jsonObject.get("FileInfo").isJsonArray()) {
                JsonArray fileInfoArray = jsonObject.get("FileInfo").getAsJsonArray();
                // Clearing first keeps repeated calls from duplicating files. An empty array []
                // leaves the list empty.
                mArrayListFileInfo.clear();
                for (int i = 0; i < fileInfoArray.size(); i++) {
                    FileInfo fileInfo = new FileInfo();
                    // Each element is parsed by FileInfo's own dataSetter before the fallbacks
                    // below, so values carried by the element always win.
                    fileInfo.dataSetter(fileInfoArray.get(i).getAsJsonObject());
                    // ModuleID and BroadcastID have already been merged above, so a file without
                    // its own IDs gets the values from this same JSON.
                    if (TextUtils.isEmpty(fileInfo.ModuleID)) {
                        fileInfo.ModuleID = ModuleID;
                    }
                    if (TextUtils.isEmpty(fileInfo.BroadcastID)) {
                        fileInfo.BroadcastID = BroadcastID;
                    }
                    if (TextUtils.isEmpty(fileInfo.Priority)) {
                        // The fallback is the zero-based position. For three elements where only
                        // the second has "Priority":"7", the priorities become "0", "7" and "2".
                        fileInfo.Priority = String.valueOf(i);
                    }
                    mArrayListFileInfo.add(fileInfo);
                }
            }
        } catch (Exception e) {
            // Logged under the base TAG. Execution continues with whatever had already been
            // assigned.
            Logger.logException(TAG, e);
        }
    }

    public String getModuleID() {
        return ModuleID;
    }

    public String getSubModuleID() {
        return SubModuleID;
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getGroupID() {
        return GroupID;
    }

    public String getGroupType() {
        return GroupType;
    }

    public String getTagID() {
        return TagID;
    }

    public String getSubTagID() {
        return SubTagID;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getBy() {
        return By;
    }

    public String getPriority() {
        return Priority;
    }

    public String getViewCount() {
        return ViewCount;
    }

    public String getLikeCount() {
        return LikeCount;
    }

    public String getShareCount() {
        return ShareCount;
    }

    public String getCongratulatedCount() {
        return CongratulatedCount;
    }

    public String getContestDate() {
        return ContestDate;
    }

    public String getUpdatedOn() {
        return UpdatedOn;
    }

    public String getSentOn() {
        return SentOn;
    }

    public String getSentDate() {
        return SentDate;
    }

    public String getSentTime() {
        return SentTime;
    }

    public String getType() {
        return Type;
    }

    /**
     * equalsIgnoreCase makes "TRUE" and "True" count, and "1" counts too. "0", "false", "", "yes"
     * and " true" give false, and so does a null field, because equalsIgnoreCase(null) returns
     * false.
     */
    public boolean getIsRead() {
        return "true".equalsIgnoreCase(IsRead) || "1".equalsIgnoreCase(IsRead);
    }

    public boolean getIsLike() {
        return "true".equalsIgnoreCase(IsLike) || "1".equalsIgnoreCase(IsLike);
    }

    public boolean getIsSharingEnabled() {
        return "true".equalsIgnoreCase(IsSharingEnabled) || "1".equalsIgnoreCase(IsSharingEnabled);
    }

    public boolean getIsCommentEnabled() {
        return "true".equalsIgnoreCase(IsCommentEnabled) || "1".equalsIgnoreCase(IsCommentEnabled);
    }

    /**
     * Returned as raw text, unlike the four boolean flag getters, so callers must interpret the
     * value themselves.
     */
    public String getIsDownloadable() {
        return IsDownloadable;
    }

    public String getLink() {
        return Link;
    }

    public String getThumbLink() {
        return ThumbLink;
    }

    public String getThumbPath() {
        return ThumbPath;
    }

    public String getIsExpiryDateSet() {
        return IsExpiryDateSet;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public String getExpiryTime() {
        return ExpiryTime;
    }

    public String getUnixTimestamp() {
        return UnixTimestamp;
    }

    public String getContentExpiry() {
        return ContentExpiry;
    }

    public String getSharing() {
        return Sharing;
    }

    public String getPoints() {
        return Points;
    }

    public String getTags() {
        return Tags;
    }

    public String getActionName() {
        return ActionName;
    }

    public String getLiveStreamSettings() {
        return LiveStreamSettings;
    }

    public String getChooseSection() {
        return ChooseSection;
    }

    public String getLimitedSeats() {
        return LimitedSeats;
    }

    public String getCommentsSettings() {
        return CommentsSettings;
    }

    public String getURLSettings() {
        return URLSettings;
    }

    public String getActionURL() {
        return ActionURL;
    }

    public String getLinkedBroadcast() {
        return LinkedBroadcast;
    }

    public String getIsTargettedNotification() {
        return IsTargettedNotification;
    }

    public String getHideStatsView() {
        return HideStatsView;
    }

    public String getAttemptLimit() {
        return AttemptLimit;
    }

    public String getAttemptCount() {
        return AttemptCount;
    }

    public String getIsViewed() {
        return IsViewed;
    }

    public String getTimeLimit() {
        return TimeLimit;
    }

    public String getShowSectionDropDown() {
        return ShowSectionDropDown;
    }

    public String getPassingPoints() {
        return PassingPoints;
    }

    public String getPointsScored() {
        return PointsScored;
    }

    public String getPointsScoredInPercent() {
        return PointsScoredInPercent;
    }

    public String getCertificatePassingPercentage() {
        return CertificatePassingPercentage;
    }

    public String getQuestionsCount() {
        return QuestionsCount;
    }

    public String getFeedbacksCount() {
        return FeedbacksCount;
    }

    /**
     * Uses the same rule as getIsRead: only "true" in any case, or "1", gives true.
     */
    public boolean getIsArchived() {
        return "true".equalsIgnoreCase(IsArchived) || "1".equalsIgnoreCase(IsArchived);
    }

    public String getArchiveDate() {
        return ArchiveDate;
    }

    public String getArchiveTagID() {
        return ArchiveTagID;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<FileInfo> getmArrayListFileInfo() {
        return mArrayListFileInfo;
    }

    public ArrayList<TaskInfo> getmArrayListTaskInfo() {
        return mArrayListTaskInfo;
    }

    public ArrayList<QuizQuestion> getmArrayListQuestions() {
        return mArrayListQuestions;
    }

    public ArrayList<CourseList> getmArrayListCourses() {
        return mArrayListCourses;
    }

    public void setBroadcastID(String broadcastID) {
        BroadcastID = broadcastID;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor; subclasses write their own fields after
     * calling super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // To add a field, add it at the same position here and in the Parcel constructor. All base
        // data must stay ahead of any subclass data.
        dest.writeString(ModuleID);
        dest.writeString(SubModuleID);
        dest.writeString(BroadcastID);
        dest.writeString(GroupID);
        dest.writeString(GroupType);
        dest.writeString(TagID);
        dest.writeString(SubTagID);
        dest.writeString(Title);
        dest.writeString(Description);
        dest.writeString(By);
        dest.writeString(Priority);
        dest.writeString(ViewCount);
        dest.writeString(LikeCount);
        dest.writeString(ShareCount);
        dest.writeString(CongratulatedCount);
        dest.writeString(ContestDate);
        dest.writeString(UpdatedOn);
        dest.writeString(SentOn);
        dest.writeString(SentDate);
        dest.writeString(SentTime);
        dest.writeString(Type);
        dest.writeString(IsRead);
        dest.writeString(IsLike);
        dest.writeString(IsSharingEnabled);
        dest.writeString(IsCommentEnabled);
        dest.writeString(IsDownloadable);
        dest.writeString(Link);
        dest.writeString(ThumbLink);
        dest.writeString(ThumbPath);
        dest.writeString(IsExpiryDateSet);
        dest.writeString(ExpiryDate);
        dest.writeString(ExpiryTime);
        dest.writeString(UnixTimestamp);
        dest.writeString(ContentExpiry);
        dest.writeString(Sharing);
        dest.writeString(Points);
        dest.writeString(Tags);
        dest.writeString(ActionName);
        dest.writeString(LiveStreamSettings);
        dest.writeString(ChooseSection);
        dest.writeString(LimitedSeats);
        dest.writeString(CommentsSettings);
        dest.writeString(URLSettings);
        dest.writeString(ActionURL);
        dest.writeString(LinkedBroadcast);
        dest.writeString(IsTargettedNotification);
        dest.writeString(HideStatsView);
        dest.writeString(AttemptLimit);
        dest.writeString(AttemptCount);
        dest.writeString(IsViewed);
        dest.writeString(TimeLimit);
        dest.writeString(ShowSectionDropDown);
        dest.writeString(PassingPoints);
        dest.writeString(PointsScored);
        dest.writeString(PointsScoredInPercent);
        dest.writeString(CertificatePassingPercentage);
        dest.writeString(QuestionsCount);
        dest.writeString(FeedbacksCount);
        dest.writeString(IsArchived);
        dest.writeString(ArchiveDate);
        dest.writeString(ArchiveTagID);
        // writeTypedList writes each element through its own writeToParcel. The constructor's
        // createTypedArrayList calls read the lists back in this order with the matching CREATORs.
        dest.writeTypedList(mArrayListFileInfo);
        dest.writeTypedList(mArrayListTaskInfo);
        dest.writeTypedList(mArrayListQuestions);
        dest.writeTypedList(mArrayListCourses);
    }

    /** Puts the universal-table columns every broadcast kind shares (Todo and QuizList rows start with these). */
    protected void putBaseColumns(ContentValues contentValues) {
        // Column names are the field names lower-cased with a leading underscore, apart from
        // _actionsettings. AttemptLimit through FeedbacksCount and the four lists are not among
        // these columns.
        contentValues.put("_moduleid", getModuleID());
        contentValues.put("_submoduleid", getSubModuleID());
        contentValues.put("_broadcastid", getBroadcastID());
        contentValues.put("_grouptype", getGroupType());
        contentValues.put("_groupid", getGroupID());
        contentValues.put("_tagid", getTagID());
        contentValues.put("_subtagid", getSubTagID());
        contentValues.put("_title", getTitle());
        contentValues.put("_description", getDescription());
        contentValues.put("_by", getBy());
        contentValues.put("_priority", getPriority());
        contentValues.put("_viewcount", getViewCount());
        contentValues.put("_likecount", getLikeCount());
        contentValues.put("_sharecount", getShareCount());
        contentValues.put("_congratulatedcount", getCongratulatedCount());
        contentValues.put("_contestdate", getContestDate());
        contentValues.put("_updatedon", getUpdatedOn());
        contentValues.put("_senton", getSentOn());
        contentValues.put("_sentdate", getSentDate());
        contentValues.put("_senttime", getSentTime());
        contentValues.put("_type", getType());
        // The four flags and IsArchived go in as Booleans from the getters, so an IsRead of "1" is
        // stored as true and "" as false.
        contentValues.put("_isread", getIsRead());
        contentValues.put("_islike", getIsLike());
        contentValues.put("_issharingenabled", getIsSharingEnabled());
        contentValues.put("_iscommentenabled", getIsCommentEnabled());
        contentValues.put("_isdownloadable", getIsDownloadable());
        contentValues.put("_link", getLink());
        contentValues.put("_thumbpath", getThumbPath());
        contentValues.put("_thumblink", getThumbLink());
        contentValues.put("_isexpirydateset", getIsExpiryDateSet());
        contentValues.put("_expirydate", getExpiryDate());
        contentValues.put("_expirytime", getExpiryTime());
        contentValues.put("_unixtimestamp", getUnixTimestamp());
        // The only column converted to a number. AppUtils.toLong turns the ContentExpiry text into
        // a long before storing it.
        contentValues.put("_contentexpiry", AppUtils.toLong(getContentExpiry()));
        contentValues.put("_sharing", getSharing());
        contentValues.put("_points", getPoints());
        contentValues.put("_tags", getTags());
        contentValues.put("_actionsettings", getActionName());
        contentValues.put("_livestreamsettings", getLiveStreamSettings());
        contentValues.put("_choosesection", getChooseSection());
        contentValues.put("_limitedseats", getLimitedSeats());
        contentValues.put("_commentssettings", getCommentsSettings());
        contentValues.put("_urlsettings", getURLSettings());
        contentValues.put("_actionurl", getActionURL());
        contentValues.put("_linkedbroadcast", getLinkedBroadcast());
        contentValues.put("_istargettednotification", getIsTargettedNotification());
        contentValues.put("_hidestatsview", getHideStatsView());
        contentValues.put("_isarchived", getIsArchived());
        contentValues.put("_archivedate", getArchiveDate());
        contentValues.put("_archivetagid", getArchiveTagID());
    }

    /** Upserts contentValues as the item's universal-table row, then one row per attached file (Todo and QuizList). */
    protected void saveRowAndFiles(ContentResolver contentResolver, ContentValues contentValues) {
        // The main row is upserted before the file rows. The false, "" and null arguments are
        // passed to upsertUniversal unchanged for this row and for every file row.
        MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(), contentResolver,
                AttemptsContract.CONTENT_URI, contentValues, false, "", null);
        // With an empty file list only the main row is written. Otherwise each file's values are
        // built by its insertIntoDatabase and upserted one by one into the file table.
        ArrayList<FileInfo> fileInfoArrayList = getmArrayListFileInfo();
        for (int i = 0; i < fileInfoArrayList.size(); i++) {
            ContentValues fileValues = fileInfoArrayList.get(i).insertIntoDatabase();
            MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(), contentResolver,
                    FileUris.CONTENT_URI, fileValues, false, "", null);
        }
    }
}
