/*
 * Holds one content item as a Parcelable set of mostly text fields that is filled from
 * content-provider rows and passed between Android components. The static retrieveFromDatabase
 * reads every row of a cursor into a new instance and closes that cursor. It then sorts the list
 * newest-first with UniversalSort and, for each item, runs further ContentResolver queries through
 * the attach methods to fill the comment, file, task, question and course lists keyed by module
 * and broadcast ID. Flag-like fields are kept as text and turned into booleans by getters that
 * accept "true" or "1" in any case. Several getters also overwrite an empty or "null" value with a
 * default when first read. writeToParcel and the Parcel constructor must visit the fields in
 * exactly the same order.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AppUtils;
import unnamed.CourseUris;
import unnamed.EntryUris;
import unnamed.FileUris;
import unnamed.Logger;
import unnamed.QuestionUris;
import unnamed.TaskUris;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class Universal implements Parcelable {

    /**
     * Required by the Parcelable contract. createFromParcel hands the parcel to the Parcel
     * constructor, which reads values back in the order writeToParcel wrote them. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Universal> CREATOR = new Parcelable.Creator<Universal>() {
        public Universal createFromParcel(Parcel in) {
            return new Universal(in);
        }

        public Universal[] newArray(int size) {
            return new Universal[size];
        }
    };
    /**
     * Log tag passed to every Logger call in this class, including those in the nested comparator,
     * so log lines from here carry the simple class name.
     */
    public static final String TAG = Universal.class.getSimpleName();
    /**
     * Every String field starts as empty text rather than null, so getters that call
     * equalsIgnoreCase on a field work on a freshly built instance. Values later taken from a
     * cursor or a Parcel can still be null, because cursor.getString and readString may return
     * null.
     */
    public String ArchiveDate = "";
    public String ArchiveTagID = "";
    public String IsArchived = "";
    public String ModuleID = "";
    public String SubModuleID = "";
    public String BroadcastID = "";
    public String GroupID = "";
    public String TagID = "";
    public String Title = "";
    public String Description = "";
    public String By = "";
    /**
     * Read through getPriority, which replaces an empty or null value with "0" but returns a
     * literal "null" unchanged.
     */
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
    public String IsLike = ""; //will be true or false
    public String IsRead = ""; //will be true or false
    public String IsSharingEnabled = ""; //will be true or false
    public String IsCommentEnabled = ""; //will be true or false
    /**
     * Kept as raw text. Unlike the four flags above, retrieveFromDatabase passes the cursor value
     * through unchanged, and getIsDownloadable returns that text rather than a boolean.
     */
    public String IsDownloadable = "";
    public String Link = "";
    public String ThumbLink = "";
    public String ThumbPath = "";
    public String IsExpiryDateSet = "";
    public String ExpiryDate = "";
    public String ExpiryTime = "";
    /**
     * Sort key used by UniversalSort. It is compared only after parsing as an int, so the text
     * form is never compared directly.
     */
    public String UnixTimestamp = "";
    /**
     * getContentExpiry turns empty, null or "null" (any case) into "0" and writes that back into
     * this field.
     */
    public String ContentExpiry = "";
    public String Sharing = "";
    public String Points = "";
    public String Tags = "";
    public String ActionName = "";
    public String LiveStreamSettings = "";
    public String ChooseSection = "";
    public String LimitedSeats = "";
    public String CommentsSettings = "";
    public String URLSettings = "";
    public String ActionURL = "";
    public String LinkedBroadcast = "";
    public String GroupType = "";
    public String IsTargettedNotification = "";
    /**
     * Exposed only as a boolean through getHideStatsView, which treats empty as "0" and accepts
     * "true" or "1".
     */
    public String HideStatsView = "";

    public String AwardReceiverName = "";
    public String AwardReceiverEmployeeID = "";
    public String AwardDate = "";
    public String WishCount = "";
    /**
     * Unlike IsLike, retrieveFromDatabase stores this through the private String setter with a ""
     * prefix, so it can hold the text "null" or a raw "1" rather than only "true" or "false".
     */
    public String IsCongratulated = ""; //will be true or false
    public String IsMessaged = ""; //will be true or false

    /**mobcast comments**/
    public String TotalBroadcastComments = "";
    /**
     * Filled in one of two ways: parsing JSON text in setBroadcastComments, which clears and
     * refills this same list object, or direct assignment in setBroadcastCommentsFromDatabase,
     * which replaces the reference. It is written to a Parcel as a typed list just after
     * TotalBroadcastComments.
     */
    public ArrayList<MobcastComment> BroadcastComments = new ArrayList<>();
    /**
     * Filled only by setRecentComment, which parses a JSON array. The same list object is cleared
     * and refilled rather than replaced, so an outside holder of this list sees the new contents.
     */
    public ArrayList<MobcastComment> RecentComment = new ArrayList<>();

    /**todo**/
    public String Deadline = "";
    /**
     * Returned as raw text by getIsApproved, with no default applied.
     */
    public String IsApproved = "";
    /**
     * Stored as text. The private String setter keeps cursor values unchanged, the public boolean
     * setter stores "true" or "false", and getTodoManagerSelection treats empty as "0" and reads
     * "true" or "1" as selected.
     */
    public String TodoManagerSelection = "";
    public String ApproverID = "";
    public String ApproverName = "";
    public String ApproverRemark = "";
    public String ReporteeRemark = "";
    public String SubmittedBy = "";
    public String SubmittedByEmpID = "";
    /**
     * Starts as the two-character text [] (an empty JSON array) instead of empty text. A cursor
     * value overwrites it unchanged, including with null.
     */
    public String Attachments = "[]";
    /**
     * getAttemptLimit and getAttemptCount both replace an empty value or a literal "null" with "0"
     * and store that back.
     */
    public String AttemptLimit = "";
    public String AttemptCount = "";
    public String IsViewed = "";
    public String SubTagID = "";
    public String TimeLimit = "";
    public String ShowSectionDropDown = "";
    public String PassingPoints = "";
    public String PointsScored = "";
    /**
     * Not normalised by its getter, unlike PointsScored, so it can stay empty or null.
     */
    public String PointsScoredInPercent = "";
    /**
     * getCertificatePassingPercentage substitutes "-1" when this is empty or null.
     */
    public String CertificatePassingPercentage = "";
    public String QuestionsCount = "";
    public String FeedbacksCount = "";
    /** Made a variable to know whether certificate dialog box was shown or not **/
    public String IsViewedCertificateDialog = "";

    /** Events related fields: Start **/
    public String IsTrainingCall = "";
    public String IsCancelled = "";
    public String TrainerName = "";
    public String StartDate = "";
    public String StartTime = "";
    public String EndDate = "";
    public String EndTime = "";
    public String Venue = "";
    public String TotalInvited = "";
    public String TotalGoing = "";
    public String TotalPresent = "";
    /**
     * getIsGoing substitutes "3" when this is empty, null or the text "null".
     */
    public String IsGoing = "";
    public String CalendarID = "";
    public String ContactName = "";
    public String ContactEmailAddress = "";
    /** Events related fields: End **/

    public String PublicURL = "";
    public String IsSelfApplied = "";
    public String HeaderTitle1 = "";
    public String HeaderTitle2 = "";
    public String HeaderTitle3 = "";
    public String CampaignImage = "";
    public String ListType = "";
    /**
     * Like Attachments, SelfData and DataList start as [] and are overwritten unchanged by the
     * cursor value.
     */
    public String SelfData = "[]";
    public String DataList = "[]";
    public String ContentText = "";
    public String ContentAccess = "";

    /**elements**/
    public ArrayList<FileInfo> mArrayListFileInfo = new ArrayList<>();
    public ArrayList<TaskInfo> mArrayListTaskInfo = new ArrayList<>();
    public ArrayList<QuizQuestion> mArrayListQuestions = new ArrayList<>();
    public ArrayList<CourseList> mArrayListCourses = new ArrayList<>();
    /**
     * Leaves every field at its declared default. retrieveFromDatabase starts from this and fills
     * the fields through setters.
     */
    public Universal() {

    }

    /**
     * Reads in exactly the sequence writeToParcel writes. Adding, removing or reordering a field
     * in one method without the other shifts every later read onto the wrong field. The two
     * comment lists sit between TotalBroadcastComments and Deadline, and the four child lists come
     * last.
     */
    public Universal(Parcel in) {
        ArchiveDate = in.readString();
        ArchiveTagID = in.readString();
        IsArchived = in.readString();
        ModuleID = in.readString();
        SubModuleID = in.readString();
        BroadcastID = in.readString();
        GroupID = in.readString();
        TagID = in.readString();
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
        IsLike = in.readString();
        IsRead = in.readString();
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
        GroupType = in.readString();
        IsTargettedNotification = in.readString();
        HideStatsView = in.readString();
        AwardReceiverName = in.readString();
        AwardReceiverEmployeeID = in.readString();
        AwardDate = in.readString();
        WishCount = in.readString();
        IsCongratulated = in.readString();
        IsMessaged = in.readString();
        TotalBroadcastComments = in.readString();
        // createTypedArrayList returns a newly built list, or null when the list was null at write
        // time, so these fields can come back null.
        BroadcastComments = in.createTypedArrayList(MobcastComment.CREATOR);
        RecentComment = in.createTypedArrayList(MobcastComment.CREATOR);
        Deadline = in.readString();
        IsApproved = in.readString();
        TodoManagerSelection = in.readString();
        ApproverID = in.readString();
        ApproverName = in.readString();
        ApproverRemark = in.readString();
        ReporteeRemark = in.readString();
        SubmittedBy = in.readString();
        SubmittedByEmpID = in.readString();
        Attachments = in.readString();
        AttemptLimit = in.readString();
        AttemptCount = in.readString();
        IsViewed = in.readString();
        SubTagID = in.readString();
        TimeLimit = in.readString();
        ShowSectionDropDown = in.readString();
        PassingPoints = in.readString();
        PointsScored = in.readString();
        PointsScoredInPercent = in.readString();
        CertificatePassingPercentage = in.readString();
        QuestionsCount = in.readString();
        FeedbacksCount = in.readString();
        IsViewedCertificateDialog = in.readString();
        IsTrainingCall = in.readString();
        IsCancelled = in.readString();
        TrainerName = in.readString();
        StartDate = in.readString();
        StartTime = in.readString();
        EndDate = in.readString();
        EndTime = in.readString();
        Venue = in.readString();
        TotalInvited = in.readString();
        TotalGoing = in.readString();
        TotalPresent = in.readString();
        IsGoing = in.readString();
        CalendarID = in.readString();
        ContactName = in.readString();
        ContactEmailAddress = in.readString();
        PublicURL = in.readString();
        IsSelfApplied = in.readString();
        HeaderTitle1 = in.readString();
        HeaderTitle2 = in.readString();
        HeaderTitle3 = in.readString();
        ListType = in.readString();
        SelfData = in.readString();
        DataList = in.readString();
        ContentText = in.readString();
        ContentAccess = in.readString();
        // CampaignImage is read last among the strings to match the write order. This differs from
        // its declaration order, where it sits between HeaderTitle3 and ListType.
        CampaignImage = in.readString();

        mArrayListFileInfo = in.createTypedArrayList(FileInfo.CREATOR);
        mArrayListTaskInfo = in.createTypedArrayList(TaskInfo.CREATOR);
        mArrayListQuestions = in.createTypedArrayList(QuizQuestion.CREATOR);
        mArrayListCourses = in.createTypedArrayList(CourseList.CREATOR);
    }

    /**
     * Loads the comment rows for one item from the entries table, ordered by entryid. The
     * selection columns here have no leading underscore, unlike the other attach queries. Returns
     * an empty list when the query yields null or no rows; otherwise it returns the list built by
     * MobcastComment.retrieveFromDatabase. Callers always get a non-null list.
     */
    public static ArrayList<MobcastComment> attachBroadcastComments(ContentResolver contentResolver, String moduleID, String broadcastID) {
        Logger.log(TAG, moduleID + " in attachBroadcastComments()");
        Logger.log(TAG, broadcastID + " in attachBroadcastComments()");

        // The IDs are passed as bound ? arguments in the same order as the placeholders, so
        // moduleID fills the first ? and broadcastID the second.
        Cursor cursor = contentResolver.query(EntryUris.CONTENT_URI, null,
                "moduleid=? AND broadcastid=?",
                new String[]{moduleID, broadcastID}, "entryid ASC");

        ArrayList<MobcastComment> comments = new ArrayList<>();

        // The row helper is only called when there is at least one row. With zero rows the empty
        // list created above is returned.
        if (cursor != null && cursor.getCount() > 0) {
            comments = MobcastComment.retrieveFromDatabase(cursor);
        }

        // The isClosed guard skips the close if the row helper already closed the cursor, and
        // otherwise releases it here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return comments;
    }

    /**
     * Same query-then-close pattern as attachBroadcastComments, against the courses table,
     * matching _moduleid and _broadcastid and ordered by _courseid ascending.
     */
    public static ArrayList<CourseList> attachCourseInfo(ContentResolver contentResolver, String moduleID, String broadcastID) {
        Logger.log(TAG, moduleID + " in attachCourseInfo()");
        Logger.log(TAG, broadcastID + " in attachCourseInfo()");

        Cursor cursor = contentResolver.query(CourseUris.CONTENT_URI, null,
                "_moduleid=? AND _broadcastid=?",
                new String[]{moduleID, broadcastID}, "_courseid ASC");

        ArrayList<CourseList> courses = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            courses = CourseList.retrieveFromDatabase(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return courses;
    }

    /**
     * Same pattern against the files table, with an extra condition: only rows whose _questionid
     * is 0 are returned, so files carrying a nonzero question ID are left out of this list. Rows
     * are ordered by _priority ascending.
     */
    public static ArrayList<FileInfo> attachFileInfo(ContentResolver contentResolver, String moduleID, String broadcastID) {
        Logger.log(TAG, moduleID + " in attachFileInfo()");
        Logger.log(TAG, broadcastID + " in attachFileInfo()");

        // The 0 in the selection is literal SQL text, not a bound argument; only the two IDs are
        // bound.
        Cursor cursor = contentResolver.query(FileUris.CONTENT_URI, null,
                "_moduleid=? AND _broadcastid=? AND _questionid= 0 ",
                new String[]{moduleID, broadcastID}, "_priority ASC");

        ArrayList<FileInfo> files = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            files = FileInfo.retrieveFromDatabase(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return files;
    }

    /**
     * Same pattern against the questions table, ordered by the _order column so questions come
     * back in their stored sequence.
     */
    public static ArrayList<QuizQuestion> attachQuizQuestion(ContentResolver contentResolver, String moduleID, String broadcastID) {
        Logger.log(TAG, moduleID + " in attachQuizQuestion()");
        Logger.log(TAG, broadcastID + " in attachQuizQuestion()");

        Cursor cursor = contentResolver.query(QuestionUris.CONTENT_URI, null,
                "_moduleid=? AND _broadcastid=?",
                new String[]{moduleID, broadcastID}, "_order ASC");

        ArrayList<QuizQuestion> questions = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            questions = QuizQuestion.retrieveFromDatabase(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return questions;
    }

    /**
     * Same pattern against the tasks table, ordered by _taskid ascending.
     */
    public static ArrayList<TaskInfo> attachTaskInfo(ContentResolver contentResolver, String moduleID, String broadcastID) {
        Logger.log(TAG, moduleID + " in attachTaskInfo()");
        Logger.log(TAG, broadcastID + " in attachTaskInfo()");

        Cursor cursor = contentResolver.query(TaskUris.CONTENT_URI, null,
                "_moduleid=? AND _broadcastid=?",
                new String[]{moduleID, broadcastID}, "_taskid ASC");

        ArrayList<TaskInfo> tasks = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            tasks = TaskInfo.retrieveFromDatabase(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return tasks;
    }

    /**
     * Precondition: the cursor must be non-null and hold at least one row. The result of
     * moveToFirst is not checked, and the do-while body reads the first row before any test. This
     * method closes the cursor itself. For N rows it then issues four further queries per item,
     * plus a fifth for items with comments enabled, so 10 items cost between 40 and 50 extra
     * queries.
     */
    public static ArrayList<Universal> retrieveFromDatabase(Cursor cursor) {
        // The ContentResolver comes from the application-wide context, so this static method needs
        // no Context parameter from its caller.
        ContentResolver contentResolver = ApplicationLoader.getContext().getContentResolver();

        // Every column index is resolved once, before the loop, so each row is then read by
        // position only. A column missing from the cursor gives an index of -1 here.
        int moduleIDColumn = cursor.getColumnIndex("_moduleid");
        int submoduleIDColumn = cursor.getColumnIndex("_submoduleid");
        int broadcastIDColumn = cursor.getColumnIndex("_broadcastid");
        int titleColumn = cursor.getColumnIndex("_title");
        int descriptionColumn = cursor.getColumnIndex("_description");
        int awardReceiverNameColumn = cursor.getColumnIndex("_awardreceivername");
        int awardReceiverEmployeeIDColumn = cursor.getColumnIndex("_awardreceiveremployeeid");
        int awardDateColumn = cursor.getColumnIndex("_awarddate");
        int byColumn = cursor.getColumnIndex("_by");
        int priorityColumn = cursor.getColumnIndex("_priority");
        int groupIDColumn = cursor.getColumnIndex("_groupid");
        int tagIDColumn = cursor.getColumnIndex("_tagid");
        int viewCountColumn = cursor.getColumnIndex("_viewcount");
        int likeCountColumn = cursor.getColumnIndex("_likecount");
        int shareCountColumn = cursor.getColumnIndex("_sharecount");
        int wishCountColumn = cursor.getColumnIndex("_wishcount");
        int congratulatedCountColumn = cursor.getColumnIndex("_congratulatedcount");
        int contestDateColumn = cursor.getColumnIndex("_contestdate");
        int updatedOnColumn = cursor.getColumnIndex("_updatedon");
        int sentOnColumn = cursor.getColumnIndex("_senton");
        int sentDateColumn = cursor.getColumnIndex("_sentdate");
        int sentTimeColumn = cursor.getColumnIndex("_senttime");
        int typeColumn = cursor.getColumnIndex("_type");
        int isReadColumn = cursor.getColumnIndex("_isread");
        int isLikeColumn = cursor.getColumnIndex("_islike");
        int isSharingEnabledColumn = cursor.getColumnIndex("_issharingenabled");
        int isCommentEnabledColumn = cursor.getColumnIndex("_iscommentenabled");
        int isDownloadableColumn = cursor.getColumnIndex("_isdownloadable");
        int isCongratulatedColumn = cursor.getColumnIndex("_iscongratulated");
        int isMessagedColumn = cursor.getColumnIndex("_ismessaged");
        int linkColumn = cursor.getColumnIndex("_link");
        int thumbPathColumn = cursor.getColumnIndex("_thumbpath");
        int thumbLinkColumn = cursor.getColumnIndex("_thumblink");
        int isExpiryDateSetColumn = cursor.getColumnIndex("_isexpirydateset");
        int expiryDateColumn = cursor.getColumnIndex("_expirydate");
        int expiryTimeColumn = cursor.getColumnIndex("_expirytime");
        int unixTimestampColumn = cursor.getColumnIndex("_unixtimestamp");
        int contentExpiryColumn = cursor.getColumnIndex("_contentexpiry");
        int isArchivedColumn = cursor.getColumnIndex("_isarchived");
        int archiveDateColumn = cursor.getColumnIndex("_archivedate");
        int archiveTagIDColumn = cursor.getColumnIndex("_archivetagid");
        int sharingColumn = cursor.getColumnIndex("_sharing");
        int pointsColumn = cursor.getColumnIndex("_points");
        int tagsColumn = cursor.getColumnIndex("_tags");
        // The _actionsettings column is the one later stored into ActionName.
        int actionSettingsColumn = cursor.getColumnIndex("_actionsettings");
        int livestreamSettingsColumn = cursor.getColumnIndex("_livestreamsettings");
        int chooseSectionColumn = cursor.getColumnIndex("_choosesection");
        int limitedSeatsColumn = cursor.getColumnIndex("_limitedseats");
        int commentsSettingsColumn = cursor.getColumnIndex("_commentssettings");
        int urlSettingsColumn = cursor.getColumnIndex("_urlsettings");
        int actionUrlColumn = cursor.getColumnIndex("_actionurl");
        int linkedBroadcastColumn = cursor.getColumnIndex("_linkedbroadcast");
        // This column holds JSON text that setBroadcastComments parses. For items with comments
        // enabled, the result is later replaced with rows from the entries table.
        int broadcastCommentsColumn = cursor.getColumnIndex("_broadcastcomments");
        int totalBroadcastCommentsColumn = cursor.getColumnIndex("_totalbroadcastcomments");
        int recentCommentColumn = cursor.getColumnIndex("_recentcomment");
        int isTargettedNotificationColumn = cursor.getColumnIndex("_istargettednotification");
        int groupTypeColumn = cursor.getColumnIndex("_grouptype");
        int hideStatsViewColumn = cursor.getColumnIndex("_hidestatsview");
        int isApprovedColumn = cursor.getColumnIndex("_isapproved");
        int deadlineColumn = cursor.getColumnIndex("_deadline");
        int todomanagerColumn = cursor.getColumnIndex("_istodomanagerselection");
        int approverIDColumn = cursor.getColumnIndex("_approverid");
        int approverNameColumn = cursor.getColumnIndex("_approvername");
        int submittedByColumn = cursor.getColumnIndex("_submittedby");
        int submittedByEmpIDColumn = cursor.getColumnIndex("_submittedbyempid");
        int approverRemarkColumn = cursor.getColumnIndex("_approverremark");
        int reporteeRemarkColumn = cursor.getColumnIndex("_reporteeremark");
        int attachmentsColumn = cursor.getColumnIndex("_attachments");
        int attemptLimitColumn = cursor.getColumnIndex("_attemptlimit");
        int attemptCountColumn = cursor.getColumnIndex("_attemptcount");
        int isViewedColumn = cursor.getColumnIndex("_isviewed");
        int subTagIDColumn = cursor.getColumnIndex("_subtagid");
        int timeLimitColumn = cursor.getColumnIndex("_timelimit");
        int showSectionDropdownColumn = cursor.getColumnIndex("_showsectiondropdown");
        int passingPointsColumn = cursor.getColumnIndex("_passingpoints");
        int pointsScoredColumn = cursor.getColumnIndex("_pointsscored");
        int pointsScoredInPercentColumn = cursor.getColumnIndex("_pointsscoredinpercent");
        int certificatePassingPercentageColumn = cursor.getColumnIndex("_certificatepassingpercentage");
        int isViewedCertificateDialogColumn = cursor.getColumnIndex("_isviewedcertificatedialog");
        int questionsCountColumn = cursor.getColumnIndex("_questionscount");
        int feedbacksCountColumn = cursor.getColumnIndex("_feedbackscount");
        int isTrainingCallColumn = cursor.getColumnIndex("_istrainingcall");
        int isCancelledColumn = cursor.getColumnIndex("_iscancelled");
        int trainerNameColumn = cursor.getColumnIndex("_trainername");
        int startDateColumn = cursor.getColumnIndex("_startdate");
        int startTimeColumn = cursor.getColumnIndex("_starttime");
        int endDateColumn = cursor.getColumnIndex("_enddate");
        int endTimeColumn = cursor.getColumnIndex("_endtime");
        int venueColumn = cursor.getColumnIndex("_venue");
        int totalInvitedColumn = cursor.getColumnIndex("_totalinvited");
        int totalGoingColumn = cursor.getColumnIndex("_totalgoing");
        int totalPresentColumn = cursor.getColumnIndex("_totalpresent");
        int isGoingColumn = cursor.getColumnIndex("_isgoing");
        int calendarIDColumn = cursor.getColumnIndex("_calendarid");
        int contactNameColumn = cursor.getColumnIndex("_contactname");
        int contactEmailAddressColumn = cursor.getColumnIndex("_contactemailaddress");
        int publicUrlColumn = cursor.getColumnIndex("_publicurl");
        int isSelfAppliedColumn = cursor.getColumnIndex("_isselfapplied");
        int headerTitle1Column = cursor.getColumnIndex("_headertitle1");
        int headerTitle2Column = cursor.getColumnIndex("_headertitle2");
        int headerTitle3Column = cursor.getColumnIndex("_headertitle3");
        int campaignImageColumn = cursor.getColumnIndex("_campaignimage");
        int listTypeColumn = cursor.getColumnIndex("_listtype");
        int selfDataColumn = cursor.getColumnIndex("_selfdata");
        int dataListColumn = cursor.getColumnIndex("_datalist");
        int contentAccessColumn = cursor.getColumnIndex("_contentaccess");
        int contentTextColumn = cursor.getColumnIndex("_contenttext");

        ArrayList<Universal> allItems = new ArrayList<>();

        // moveToFirst is called once and the do-while reads the current row before moveToNext, so
        // every row is visited exactly once, starting with the first.
        cursor.moveToFirst();
        do {
            Universal broadcast = new Universal();

            // Plain text columns go straight into their fields. A SQL NULL arrives as a Java null
            // and is stored as null.
            broadcast.setModuleID(cursor.getString(moduleIDColumn));
            broadcast.setSubModuleID(cursor.getString(submoduleIDColumn));
            broadcast.setBroadcastID(cursor.getString(broadcastIDColumn));
            broadcast.setTitle(cursor.getString(titleColumn));
            broadcast.setDescription(cursor.getString(descriptionColumn));
            broadcast.setAwardReceiverName(cursor.getString(awardReceiverNameColumn));
            broadcast.setAwardReceiverEmployeeID(cursor.getString(awardReceiverEmployeeIDColumn));
            broadcast.setAwardDate(cursor.getString(awardDateColumn));
            broadcast.setBy(cursor.getString(byColumn));
            broadcast.setPriority(cursor.getString(priorityColumn));
            broadcast.setGroupID(cursor.getString(groupIDColumn));
            broadcast.setTagID(cursor.getString(tagIDColumn));
            broadcast.setViewCount(cursor.getString(viewCountColumn));
            broadcast.setLikeCount(cursor.getString(likeCountColumn));
            broadcast.setShareCount(cursor.getString(shareCountColumn));
            broadcast.setWishCount(cursor.getString(wishCountColumn));
            broadcast.setCongratulatedCount(cursor.getString(congratulatedCountColumn));
            broadcast.setContestDate(cursor.getString(contestDateColumn));
            broadcast.setUpdatedOn(cursor.getString(updatedOnColumn));
            broadcast.setSentOn(cursor.getString(sentOnColumn));
            broadcast.setSentDate(cursor.getString(sentDateColumn));
            broadcast.setSentTime(cursor.getString(sentTimeColumn));
            broadcast.setType(cursor.getString(typeColumn));

            // Prefixing "" turns a null column value into the text "null", so equalsIgnoreCase
            // never runs on null. For example, "1" or "TRUE" gives true, while "0", "false" or
            // null gives false. The boolean setter then stores "true" or "false", so these four
            // flags are always normalised for cursor-built items.
            String isReadString = "" + cursor.getString(isReadColumn);
            broadcast.setIsRead(isReadString.equalsIgnoreCase("true") || isReadString.equalsIgnoreCase("1"));

            String isLikeString = "" + cursor.getString(isLikeColumn);
            broadcast.setIsLike(isLikeString.equalsIgnoreCase("true") || isLikeString.equalsIgnoreCase("1"));

            String isSharingEnabledString = "" + cursor.getString(isSharingEnabledColumn);
            broadcast.setIsSharingEnabled(isSharingEnabledString.equalsIgnoreCase("true") || isSharingEnabledString.equalsIgnoreCase("1"));

            String isCommentEnabledString = "" + cursor.getString(isCommentEnabledColumn);
            broadcast.setIsCommentEnabled(isCommentEnabledString.equalsIgnoreCase("true") || isCommentEnabledString.equalsIgnoreCase("1"));

            // IsDownloadable is copied as raw text with no boolean conversion.
            broadcast.setIsDownloadable(cursor.getString(isDownloadableColumn));
            // These two use the private String setters. The "" prefix keeps them non-null, but the
            // stored text is the raw column value, or "null" for SQL NULL. Their getters then read
            // only "true" or "1" as true.
            broadcast.setIsCongratulated("" + cursor.getString(isCongratulatedColumn));
            broadcast.setIsMessaged("" + cursor.getString(isMessagedColumn));
            broadcast.setLink(cursor.getString(linkColumn));
            broadcast.setThumbPath(cursor.getString(thumbPathColumn));
            broadcast.setThumbLink(cursor.getString(thumbLinkColumn));
            broadcast.setIsExpiryDateSet(cursor.getString(isExpiryDateSetColumn));
            broadcast.setExpiryDate(cursor.getString(expiryDateColumn));
            broadcast.setExpiryTime(cursor.getString(expiryTimeColumn));
            broadcast.setUnixTimestamp(cursor.getString(unixTimestampColumn));
            broadcast.setContentExpiry(cursor.getString(contentExpiryColumn));
            broadcast.setSharing(cursor.getString(sharingColumn));
            broadcast.setIsArchived(cursor.getString(isArchivedColumn));
            broadcast.setArchiveDate(cursor.getString(archiveDateColumn));
            broadcast.setArchiveTagID(cursor.getString(archiveTagIDColumn));
            broadcast.setPoints(cursor.getString(pointsColumn));
            broadcast.setTags(cursor.getString(tagsColumn));
            // The action settings column is stored into ActionName; there is no separate action
            // settings field.
            broadcast.setActionName(cursor.getString(actionSettingsColumn));
            broadcast.setLiveStreamSettings(cursor.getString(livestreamSettingsColumn));
            broadcast.setChooseSection(cursor.getString(chooseSectionColumn));
            broadcast.setLimitedSeats(cursor.getString(limitedSeatsColumn));
            broadcast.setCommentsSettings(cursor.getString(commentsSettingsColumn));
            broadcast.setURLSettings(cursor.getString(urlSettingsColumn));
            broadcast.setActionURL(cursor.getString(actionUrlColumn));
            broadcast.setLinkedBroadcast(cursor.getString(linkedBroadcastColumn));
            // Parses the JSON text into the BroadcastComments list. A parse failure is logged
            // inside the setter and does not stop the loop.
            broadcast.setBroadcastComments(cursor.getString(broadcastCommentsColumn));
            broadcast.setTotalBroadcastComments(cursor.getString(totalBroadcastCommentsColumn));
            // setRecentComment has no try/catch. A malformed value in _recentcomment throws out of
            // this method before the cursor close below runs.
            broadcast.setRecentComment(cursor.getString(recentCommentColumn));
            broadcast.setIsTargettedNotification(cursor.getString(isTargettedNotificationColumn));
            broadcast.setGroupType(cursor.getString(groupTypeColumn));
            broadcast.setHideStatsView(cursor.getString(hideStatsViewColumn));
            broadcast.setIsApproved(cursor.getString(isApprovedColumn));
            broadcast.setDeadline(cursor.getString(deadlineColumn));
            // The private String setter stores the column text unchanged. getTodoManagerSelection
            // later interprets it.
            broadcast.setTodoManagerSelection(cursor.getString(todomanagerColumn));
            broadcast.setApproverID(cursor.getString(approverIDColumn));
            broadcast.setApproverName(cursor.getString(approverNameColumn));
            broadcast.setSubmittedBy(cursor.getString(submittedByColumn));
            broadcast.setSubmittedByEmpID(cursor.getString(submittedByEmpIDColumn));
            broadcast.setReporteeRemark(cursor.getString(reporteeRemarkColumn));
            broadcast.setApproverRemark(cursor.getString(approverRemarkColumn));
            broadcast.setAttachments(cursor.getString(attachmentsColumn));
            broadcast.setAttemptLimit(cursor.getString(attemptLimitColumn));
            broadcast.setAttemptCount(cursor.getString(attemptCountColumn));
            broadcast.setIsViewed(cursor.getString(isViewedColumn));
            broadcast.setSubTagID(cursor.getString(subTagIDColumn));
            broadcast.setTimeLimit(cursor.getString(timeLimitColumn));
            broadcast.setShowSectionDropDown(cursor.getString(showSectionDropdownColumn));
            broadcast.setPassingPoints(cursor.getString(passingPointsColumn));
            broadcast.setPointsScored(cursor.getString(pointsScoredColumn));
            broadcast.setPointsScoredInPercent(cursor.getString(pointsScoredInPercentColumn));
            broadcast.setCertificatePassingPercentage(cursor.getString(certificatePassingPercentageColumn));
            broadcast.setIsViewedCertificateDialog(cursor.getString(isViewedCertificateDialogColumn));
            broadcast.setQuestionsCount(cursor.getString(questionsCountColumn));
            broadcast.setFeedbacksCount(cursor.getString(feedbacksCountColumn));
            broadcast.setIsTrainingCall(cursor.getString(isTrainingCallColumn));
            broadcast.setIsCancelled(cursor.getString(isCancelledColumn));
            broadcast.setTrainerName(cursor.getString(trainerNameColumn));
            broadcast.setStartDate(cursor.getString(startDateColumn));
            broadcast.setStartTime(cursor.getString(startTimeColumn));
            broadcast.setEndDate(cursor.getString(endDateColumn));
            broadcast.setEndTime(cursor.getString(endTimeColumn));
            broadcast.setVenue(cursor.getString(venueColumn));
            broadcast.setTotalInvited(cursor.getString(totalInvitedColumn));
            broadcast.setTotalGoing(cursor.getString(totalGoingColumn));
            broadcast.setTotalPresent(cursor.getString(totalPresentColumn));
            broadcast.setIsGoing(cursor.getString(isGoingColumn));
            broadcast.setCalendarID(cursor.getString(calendarIDColumn));
            broadcast.setContactName(cursor.getString(contactNameColumn));
            broadcast.setContactEmailAddress(cursor.getString(contactEmailAddressColumn));
            broadcast.setPublicURL(cursor.getString(publicUrlColumn));

            // Same null-to-"null" trick as the flags above, so IsSelfApplied is always stored as
            // "true" or "false".
            String cursorSelfApplied = "" + cursor.getString(isSelfAppliedColumn);
            broadcast.setIsSelfApplied(cursorSelfApplied.equalsIgnoreCase("true") || cursorSelfApplied.equalsIgnoreCase("1"));

            broadcast.setHeaderTitle1(cursor.getString(headerTitle1Column));
            broadcast.setHeaderTitle2(cursor.getString(headerTitle2Column));
            // The setter order here differs from the column order above. Each setter touches only
            // its own field, so the order does not matter.
            broadcast.setSelfData(cursor.getString(selfDataColumn));
            broadcast.setDataList(cursor.getString(dataListColumn));
            broadcast.setHeaderTitle3(cursor.getString(headerTitle3Column));
            broadcast.setCampaignImage(cursor.getString(campaignImageColumn));
            broadcast.setListType(cursor.getString(listTypeColumn));
            broadcast.setContentAccess(cursor.getString(contentAccessColumn));
            broadcast.setContentText(cursor.getString(contentTextColumn));

            allItems.add(broadcast);
        }
        while (cursor.moveToNext());

        // Closes the caller's cursor. Callers must not read from it after this method returns.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // Collections.sort is stable, so items whose timestamps compare equal, including all
        // unparsable ones, keep their cursor order. The child queries below run afterwards, in the
        // sorted order.
        Collections.sort(allItems, new UniversalSort());

        for (int i = 0; i < allItems.size(); i++) {
            Universal broadcast = allItems.get(i);

            // Only comment-enabled items re-query comments. Others keep the comments parsed from
            // _broadcastcomments and the count read from _totalbroadcastcomments.
            if (broadcast.getIsCommentEnabled()) {
                ArrayList<MobcastComment> comments = attachBroadcastComments(contentResolver, broadcast.getModuleID(), broadcast.getBroadcastID());
                // The count read from the column is overwritten with the number of entry rows
                // found, so 3 rows give "3" and none give "0".
                broadcast.setTotalBroadcastComments(String.valueOf(comments.size()));
                // The freshly queried comments are serialised to JSON with Gson and parsed back
                // through setBroadcastComments. The item's list is therefore rebuilt via
                // dataSetter instead of holding the queried objects.
                broadcast.setBroadcastComments(new Gson().toJson(comments));
            }

            // Each attach call runs its own query, closes its own cursor and returns a non-null
            // list, which replaces the corresponding field outright.
            ArrayList<FileInfo> files = attachFileInfo(contentResolver, broadcast.getModuleID(), broadcast.getBroadcastID());
            broadcast.setmArrayListFileInfo(files);

            ArrayList<TaskInfo> tasks = attachTaskInfo(contentResolver, broadcast.getModuleID(), broadcast.getBroadcastID());
            broadcast.setmArrayListTaskInfo(tasks);

            ArrayList<QuizQuestion> questions = attachQuizQuestion(contentResolver, broadcast.getModuleID(), broadcast.getBroadcastID());
            broadcast.setmArrayListQuestions(questions);

            ArrayList<CourseList> courseList = attachCourseInfo(contentResolver, broadcast.getModuleID(), broadcast.getBroadcastID());
            broadcast.setmArrayListCourses(courseList);
        }

        return allItems;
    }

    /**
     * These String setters are private and serve retrieveFromDatabase and the boolean overloads.
     * Public callers go through the boolean overloads, which store "true" or "false".
     */
    private void setIsCommentEnabled(String IsCommentEnabled) {
        this.IsCommentEnabled = IsCommentEnabled;
    }

    private void setIsCongratulated(String IsCongratulated) {
        this.IsCongratulated = IsCongratulated;
    }

    private void setIsLike(String IsLike) {
        this.IsLike = IsLike;
    }

    private void setIsMessaged(String IsMessaged) {
        this.IsMessaged = IsMessaged;
    }

    private void setIsRead(String IsRead) {
        this.IsRead = IsRead;
    }

    private void setIsSelfApplied(String IsSelfApplied) {
        this.IsSelfApplied = IsSelfApplied;
    }

    private void setIsSharingEnabled(String IsSharingEnabled) {
        this.IsSharingEnabled = IsSharingEnabled;
    }

    private void setTodoManagerSelection(String TodoManagerSelection) {
        this.TodoManagerSelection = TodoManagerSelection;
    }

    /**
     * Appends to the current BroadcastComments list without touching TotalBroadcastComments. Any
     * exception from the add is logged and swallowed, so callers never see it.
     */
    public void addBroadcastComments(MobcastComment comment) {
        try {
            BroadcastComments.add(comment);
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Returns 0 because the parcel written below carries only strings and typed lists, with no
     * file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Identity is the pair of ModuleID and BroadcastID compared without case; every other field is
     * ignored, so two items with the same IDs but different titles are equal. This object's IDs
     * must be non-null, since equalsIgnoreCase is called on them. A null ID on the other object
     * just makes the comparison false.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        String broadcastID;
        String moduleID;

        if (object instanceof Universal) {
            Universal c = (Universal) object;
            broadcastID = c.getBroadcastID();
            moduleID = c.getModuleID();
            if ((this.getModuleID().equalsIgnoreCase(moduleID))
                    && (this.getBroadcastID().equalsIgnoreCase(broadcastID))) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Lowercases the same pair joined with "|" so that values equal under equals hash alike.
        // For example, IDs "A" and "7" and IDs "a" and "7" both hash the text "a|7". A null ID
        // becomes the text "null" here rather than throwing.
        return (getModuleID() + "|" + getBroadcastID()).toLowerCase().hashCode();
    }

    public String getActionName() {
        return ActionName;
    }

    public String getActionURL() {
        return ActionURL;
    }

    public String getApproverID() {
        return ApproverID;
    }

    public String getApproverName() {
        return ApproverName;
    }

    /**
     * Turns a null remark into empty text and stores it back, so callers can use the result
     * without a null check.
     */
    public String getApproverRemark() {
        if (TextUtils.isEmpty(ApproverRemark)) {
            ApproverRemark = "";
        }
        return ApproverRemark;
    }

    public String getArchiveDate() {
        return ArchiveDate;
    }

    public String getArchiveTagID() {
        return ArchiveTagID;
    }

    public String getAttachments() {
        return Attachments;
    }

    /**
     * Both empty or null and a literal "null" in any case become "0". The field itself is
     * overwritten, so calling this getter also changes what writeToParcel later sends.
     */
    public String getAttemptCount() {
        if (TextUtils.isEmpty(AttemptCount)) {
            AttemptCount = "0";
        }
        if (AttemptCount.equalsIgnoreCase("null")) {
            AttemptCount = "0";
        }
        return AttemptCount;
    }

    /**
     * Same normalisation as getAttemptCount: empty, null or "null" becomes "0" and is written back
     * into the field.
     */
    public String getAttemptLimit() {
        if (TextUtils.isEmpty(AttemptLimit)) {
            AttemptLimit = "0";
        }
        if (AttemptLimit.equalsIgnoreCase("null")) {
            AttemptLimit = "0";
        }
        return AttemptLimit;
    }

    public String getAwardDate() {
        return AwardDate;
    }

    public String getAwardReceiverEmployeeID() {
        return AwardReceiverEmployeeID;
    }

    public String getAwardReceiverName() {
        return AwardReceiverName;
    }

    public ArrayList<MobcastComment> getBroadcastComments() {
        return BroadcastComments;
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    /**
     * Builds the byline text from a name plus SentDate and SentTime. TrainerName is preferred when
     * non-empty, then By; if both are empty, By is returned as stored. The By field itself is
     * never modified. If getBylineText throws, the stack trace is printed and the raw By is
     * returned.
     */
    public String getBy() {
        String str = By;
        try {
            if (!TextUtils.isEmpty(getTrainerName())) {
                str = AppUtils.getBylineText(getTrainerName(), getSentDate(), getSentTime());
            } else if (!TextUtils.isEmpty(By)) {
                str = AppUtils.getBylineText(By, getSentDate(), getSentTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public String getCalendarID() {
        return CalendarID;
    }

    /**
     * Empty or null becomes "-1" and is stored back. Unlike the count getters, a literal "null" is
     * returned unchanged.
     */
    public String getCertificatePassingPercentage() {
        if (TextUtils.isEmpty(CertificatePassingPercentage)) {
            CertificatePassingPercentage = "-1";
        }
        return CertificatePassingPercentage;
    }

    public String getChooseSection() {
        return ChooseSection;
    }

    public String getCommentsSettings() {
        return CommentsSettings;
    }

    /**
     * Empty, null or "null" in any case becomes "0", and the field keeps that value afterwards.
     */
    public String getCongratulatedCount() {
        if (TextUtils.isEmpty(CongratulatedCount)) {
            CongratulatedCount = "0";
        }

        if (CongratulatedCount.equalsIgnoreCase("null")) {
            CongratulatedCount = "0";
        }

        return CongratulatedCount;
    }

    public String getContactEmailAddress() {
        return ContactEmailAddress;
    }

    public String getContactName() {
        return ContactName;
    }

    /**
     * Empty or null is first stored as "0", which reads as false. Only "true" or "1", in any case,
     * give true.
     */
    public boolean getContentAccess() {
        if (TextUtils.isEmpty(ContentAccess)) {
            ContentAccess = "0";
        }
        return ContentAccess.equalsIgnoreCase("true") || ContentAccess.equalsIgnoreCase("1");
    }

    public String getContentExpiry() {
        // A single condition covers empty, null and "null", all stored back as "0".
        if (TextUtils.isEmpty(ContentExpiry) || ContentExpiry.equalsIgnoreCase("null")) {
            ContentExpiry = "0";
        }
        return ContentExpiry;
    }

    public String getContentText() {
        return ContentText;
    }

    public String getContestDate() {
        return ContestDate;
    }

    public String getDataList() {
        return DataList;
    }

    /**
     * Only turns a null deadline into empty text; an empty one is already returned as is.
     */
    public String getDeadline() {
        if (TextUtils.isEmpty(Deadline)) {
            Deadline = "";
        }
        return Deadline;
    }

    public String getDescription() {
        return Description;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public String getExpiryTime() {
        return ExpiryTime;
    }

    /**
     * Only empty or null becomes "0". A literal "null" is returned unchanged, as with
     * getQuestionsCount and getPriority.
     */
    public String getFeedbacksCount() {
        if (TextUtils.isEmpty(FeedbacksCount)) {
            FeedbacksCount = "0";
        }
        return FeedbacksCount;
    }

    /**
     * Empty, null or "null" becomes "0" and is stored back. getTagID follows the same rule.
     */
    public String getGroupID() {
        if (TextUtils.isEmpty(GroupID)) {
            GroupID = "0";
        }
        if (GroupID.equalsIgnoreCase("null")) {
            GroupID = "0";
        }
        return GroupID;
    }

    public String getGroupType() {
        return GroupType;
    }

    public String getHeaderTitle1() {
        return HeaderTitle1;
    }

    public String getHeaderTitle2() {
        return HeaderTitle2;
    }

    public String getHeaderTitle3() {
        return HeaderTitle3;
    }

    public String getCampaignImage() {
        return CampaignImage;
    }

    /**
     * Empty or null is stored as "0", so the flag reads as false until a "true" or "1" value is
     * set.
     */
    public boolean getHideStatsView() {
        if (TextUtils.isEmpty(HideStatsView)) {
            HideStatsView = "0";
        }
        return HideStatsView.equalsIgnoreCase("true") || HideStatsView.equalsIgnoreCase("1");
    }

    public String getIsApproved() {
        return IsApproved;
    }

    /**
     * Same pattern as getHideStatsView: empty or null becomes "0", and only "1" or "true" in any
     * case reads as true.
     */
    public boolean getIsArchived() {
        if (TextUtils.isEmpty(IsArchived)) {
            IsArchived = "0";
        }
        return IsArchived.equalsIgnoreCase("1") || IsArchived.equalsIgnoreCase("true");
    }

    public boolean getIsCancelled() {
        if (TextUtils.isEmpty(IsCancelled)) {
            IsCancelled = "0";
        }
        return IsCancelled.equalsIgnoreCase("1") || IsCancelled.equalsIgnoreCase("true");
    }

    /**
     * There is no empty-default step here, so the field must be non-null. Items built by
     * retrieveFromDatabase always hold "true" or "false" here, because the boolean setter stores
     * it.
     */
    public boolean getIsCommentEnabled() {
        return IsCommentEnabled.equalsIgnoreCase("true") || IsCommentEnabled.equalsIgnoreCase("1");
    }

    /**
     * Cursor-built items hold the raw column text with a "" prefix, so "1" reads true while "null"
     * or "0" reads false.
     */
    public boolean getIsCongratulated() {
        return IsCongratulated.equalsIgnoreCase("true") || IsCongratulated.equalsIgnoreCase("1");
    }

    public String getIsDownloadable() {
        return IsDownloadable;
    }

    public String getIsExpiryDateSet() {
        return IsExpiryDateSet;
    }

    /**
     * Empty, null or "null" becomes "3" and is stored back, so callers never see an empty value.
     */
    public String getIsGoing() {
        if (TextUtils.isEmpty(IsGoing)) {
            IsGoing = "3";
        }
        if (IsGoing.equalsIgnoreCase("null")) {
            IsGoing = "3";
        }
        return IsGoing;
    }

    public boolean getIsLike() {
        return IsLike.equalsIgnoreCase("true") || IsLike.equalsIgnoreCase("1");
    }

    public boolean getIsMessaged() {
        return IsMessaged.equalsIgnoreCase("true") || IsMessaged.equalsIgnoreCase("1");
    }

    /**
     * Like getIsLike, this relies on the field being non-null. The cursor path and the boolean
     * setter both guarantee "true" or "false".
     */
    public boolean getIsRead() {
        return IsRead.equalsIgnoreCase("true") || IsRead.equalsIgnoreCase("1");
    }

    public boolean getIsSelfApplied() {
        return IsSelfApplied.equalsIgnoreCase("true") || IsSelfApplied.equalsIgnoreCase("1");
    }

    public boolean getIsSharingEnabled() {
        return IsSharingEnabled.equalsIgnoreCase("true") || IsSharingEnabled.equalsIgnoreCase("1");
    }

    public String getIsTargettedNotification() {
        return IsTargettedNotification;
    }

    public String getIsTrainingCall() {
        return IsTrainingCall;
    }

    /**
     * Empty or null is stored as "0" and reads false. Only "true" or "1" reads as viewed.
     */
    public boolean getIsViewed() {
        if (TextUtils.isEmpty(IsViewed)) {
            IsViewed = "0";
        }
        return IsViewed.equalsIgnoreCase("true") || IsViewed.equalsIgnoreCase("1");
    }

    /**
     * Same rule as getIsViewed, applied to the certificate-dialog flag, which is written back as
     * "0" when empty.
     */
    public boolean getIsViewedCertificateDialog() {
        if (TextUtils.isEmpty(IsViewedCertificateDialog)) {
            IsViewedCertificateDialog = "0";
        }
        return IsViewedCertificateDialog.equalsIgnoreCase("true") || IsViewedCertificateDialog.equalsIgnoreCase("1");
    }

    /**
     * Empty, null or "null" becomes "0" and is stored back. getShareCount, getViewCount,
     * getTotalGoing and getTotalPresent follow the same rule.
     */
    public String getLikeCount() {
        if (TextUtils.isEmpty(LikeCount)) {
            LikeCount = "0";
        }
        if (LikeCount.equalsIgnoreCase("null")) {
            LikeCount = "0";
        }
        return LikeCount;
    }

    /**
     * Empty, null or "null" becomes "0" and is written back into LimitedSeats.
     */
    public String getLimitedSeats() {
        if (TextUtils.isEmpty(LimitedSeats)) {
            LimitedSeats = "0";
        }
        if (LimitedSeats.equalsIgnoreCase("null")) {
            LimitedSeats = "0";
        }
        return LimitedSeats;
    }

    public String getLink() {
        return Link;
    }

    public String getLinkedBroadcast() {
        return LinkedBroadcast;
    }

    public String getListType() {
        return ListType;
    }

    public String getLiveStreamSettings() {
        return LiveStreamSettings;
    }

    public String getModuleID() {
        return ModuleID;
    }

    /**
     * Empty, null or "null" becomes "0". getPointsScored applies the same rule, but
     * getPointsScoredInPercent applies none.
     */
    public String getPassingPoints() {
        if (TextUtils.isEmpty(PassingPoints)) {
            PassingPoints = "0";
        }
        if (PassingPoints.equalsIgnoreCase("null")) {
            PassingPoints = "0";
        }
        return PassingPoints;
    }

    public String getPoints() {
        return Points;
    }

    public String getPointsScored() {
        if (TextUtils.isEmpty(PointsScored)) {
            PointsScored = "0";
        }
        if (PointsScored.equalsIgnoreCase("null")) {
            PointsScored = "0";
        }
        return PointsScored;
    }

    public String getPointsScoredInPercent() {
        return PointsScoredInPercent;
    }

    public String getPriority() {
        if (TextUtils.isEmpty(Priority)) {
            Priority = "0";
        }
        return Priority;
    }

    public String getPublicURL() {
        return PublicURL;
    }

    public String getQuestionsCount() {
        if (TextUtils.isEmpty(QuestionsCount)) {
            QuestionsCount = "0";
        }
        return QuestionsCount;
    }

    public ArrayList<MobcastComment> getRecentComment() {
        return RecentComment;
    }

    public String getReporteeRemark() {
        return ReporteeRemark;
    }

    public String getSelfData() {
        return SelfData;
    }

    public String getSentDate() {
        return SentDate;
    }

    public String getSentOn() {
        return SentOn;
    }

    public String getSentTime() {
        return SentTime;
    }

    public String getShareCount() {
        if (TextUtils.isEmpty(ShareCount)) {
            ShareCount = "0";
        }
        if (ShareCount.equalsIgnoreCase("null")) {
            ShareCount = "0";
        }
        return ShareCount;
    }

    public String getSharing() {
        return Sharing;
    }

    /**
     * There is no empty or null guard. A null read from the cursor column makes equalsIgnoreCase
     * throw here, so the field must hold text before this is called.
     */
    public boolean getShowSectionDropDown() {
        return ShowSectionDropDown.equalsIgnoreCase("true") || ShowSectionDropDown.equalsIgnoreCase("1");
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getSubModuleID() {
        return SubModuleID;
    }

    public String getSubTagID() {
        return SubTagID;
    }

    public String getSubmittedBy() {
        return SubmittedBy;
    }

    public String getSubmittedByEmpID() {
        return SubmittedByEmpID;
    }

    public String getTagID() {
        if (TextUtils.isEmpty(TagID)) {
            TagID = "0";
        }
        if (TagID.equalsIgnoreCase("null")) {
            TagID = "0";
        }
        return TagID;
    }

    public String getTags() {
        return Tags;
    }

    public String getThumbLink() {
        return ThumbLink;
    }

    public String getThumbPath() {
        return ThumbPath;
    }

    /**
     * Empty, null or "null" becomes "0" and is stored back into TimeLimit.
     */
    public String getTimeLimit() {
        if (TextUtils.isEmpty(TimeLimit)) {
            TimeLimit = "0";
        }
        if (TimeLimit.equalsIgnoreCase("null")) {
            TimeLimit = "0";
        }
        return TimeLimit;
    }

    public String getTitle() {
        return Title;
    }

    /**
     * Empty or null is stored as "0" and reads false. Values from the cursor are interpreted here,
     * since the private setter kept them raw.
     */
    public boolean getTodoManagerSelection() {
        if (TextUtils.isEmpty(TodoManagerSelection)) {
            TodoManagerSelection = "0";
        }
        return TodoManagerSelection.equalsIgnoreCase("true") || TodoManagerSelection.equalsIgnoreCase("1");
    }

    /**
     * Returned raw. For comment-enabled items retrieveFromDatabase has already replaced the column
     * value with the counted number of entry rows.
     */
    public String getTotalBroadcastComments() {
        return TotalBroadcastComments;
    }

    public String getTotalGoing() {
        if (TextUtils.isEmpty(TotalGoing)) {
            TotalGoing = "0";
        }
        if (TotalGoing.equalsIgnoreCase("null")) {
            TotalGoing = "0";
        }
        return TotalGoing;
    }

    public String getTotalInvited() {
        return TotalInvited;
    }

    public String getTotalPresent() {
        if (TextUtils.isEmpty(TotalPresent)) {
            TotalPresent = "0";
        }
        if (TotalPresent.equalsIgnoreCase("null")) {
            TotalPresent = "0";
        }
        return TotalPresent;
    }

    public String getTrainerName() {
        return TrainerName;
    }

    public String getType() {
        return Type;
    }

    public String getURLSettings() {
        return URLSettings;
    }

    public String getUnixTimestamp() {
        return UnixTimestamp;
    }

    public String getUpdatedOn() {
        return UpdatedOn;
    }

    public String getVenue() {
        return Venue;
    }

    public String getViewCount() {
        if (TextUtils.isEmpty(ViewCount)) {
            ViewCount = "0";
        }
        if (ViewCount.equalsIgnoreCase("null")) {
            ViewCount = "0";
        }
        return ViewCount;
    }

    public String getWishCount() {
        return WishCount;
    }

    public ArrayList<CourseList> getmArrayListCourses() {
        return mArrayListCourses;
    }

    public ArrayList<FileInfo> getmArrayListFileInfo() {
        return mArrayListFileInfo;
    }

    /**
     * This is the only list getter with a null guard. It replaces a null list, for example one
     * rebuilt from a parcel written with null, with a new empty list that stays in the field.
     */
    public ArrayList<QuizQuestion> getmArrayListQuestions() {
        if (mArrayListQuestions == null) {
            mArrayListQuestions = new ArrayList<>();
        }
        return mArrayListQuestions;
    }

    public ArrayList<TaskInfo> getmArrayListTaskInfo() {
        return mArrayListTaskInfo;
    }

    public void setActionName(String ActionName) {
        this.ActionName = ActionName;
    }

    public void setActionURL(String ActionURL) {
        this.ActionURL = ActionURL;
    }

    public void setApproverID(String ApproverID) {
        this.ApproverID = ApproverID;
    }

    public void setApproverName(String ApproverName) {
        this.ApproverName = ApproverName;
    }

    public void setApproverRemark(String ApproverRemark) {
        this.ApproverRemark = ApproverRemark;
    }

    public void setArchiveDate(String ArchiveDate) {
        this.ArchiveDate = ArchiveDate;
    }

    public void setArchiveTagID(String ArchiveTagID) {
        this.ArchiveTagID = ArchiveTagID;
    }

    public void setAttachments(String Attachments) {
        this.Attachments = Attachments;
    }

    public void setAttemptCount(String AttemptCount) {
        this.AttemptCount = AttemptCount;
    }

    public void setAttemptLimit(String AttemptLimit) {
        this.AttemptLimit = AttemptLimit;
    }

    public void setAwardDate(String AwardDate) {
        this.AwardDate = AwardDate;
    }

    public void setAwardReceiverEmployeeID(String AwardReceiverEmployeeID) {
        this.AwardReceiverEmployeeID = AwardReceiverEmployeeID;
    }

    public void setAwardReceiverName(String AwardReceiverName) {
        this.AwardReceiverName = AwardReceiverName;
    }

    /**
     * Null or empty text is treated as "[]", which clears the list. Parsing happens before the
     * clear, so non-array JSON throws first and leaves the old list intact. Each element must be a
     * JSON object; a non-object element throws mid-loop and leaves only the comments added so far.
     * All exceptions are logged, not rethrown. A two-object array yields exactly two comments.
     */
    public void setBroadcastComments(String broadcastComments) {
        try {
            if (TextUtils.isEmpty(broadcastComments)) {
                broadcastComments = "[]";
            }
            JsonArray commentsJsonArray = new JsonParser().parse(broadcastComments).getAsJsonArray();
            // The list object is cleared and reused rather than replaced, so earlier references to
            // BroadcastComments see the new contents.
            BroadcastComments.clear();

            for (int i = 0; i < commentsJsonArray.size(); i++) {
                MobcastComment mobcastComment = new MobcastComment();
                mobcastComment.dataSetter(commentsJsonArray.get(i).getAsJsonObject());
                BroadcastComments.add(mobcastComment);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Runs the same entries query as attachBroadcastComments, but for this item's own IDs. With no
     * rows the current list is kept unchanged, and TotalBroadcastComments is not updated in either
     * case. Any exception, including one from the query, is logged and swallowed.
     */
    public void setBroadcastCommentsFromDatabase(ContentResolver contentResolver) {
        try {
            Logger.log(TAG, "setBroadcastCommentsFromDatabase");
            Logger.log(TAG, "ModuleID : " + this.getModuleID());
            Logger.log(TAG, "BroadcastID : " + this.getBroadcastID());
            ArrayList<MobcastComment> entries = new ArrayList<>();

            Cursor entryCursor = contentResolver.query(EntryUris.CONTENT_URI, null,
                    "moduleid=? AND broadcastid=?",
                    new String[]{this.getModuleID(), this.getBroadcastID()}, "entryid ASC");

            if (entryCursor != null && entryCursor.getCount() > 0) {
                entries = MobcastComment.retrieveFromDatabase(entryCursor);
                // Replaces the reference instead of clearing and refilling. Code still holding the
                // old list keeps its old contents.
                this.BroadcastComments = entries;
            }

            if (entryCursor != null && !entryCursor.isClosed()) {
                entryCursor.close();
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * BroadcastID and ModuleID feed equals and hashCode. Changing either after the item is placed
     * in a hash-based collection leaves it filed under its old hash.
     */
    public void setBroadcastID(String BroadcastID) {
        this.BroadcastID = BroadcastID;
    }

    public void setBy(String By) {
        this.By = By;
    }

    public void setCalendarID(String CalendarID) {
        this.CalendarID = CalendarID;
    }

    public void setCertificatePassingPercentage(String CertificatePassingPercentage) {
        this.CertificatePassingPercentage = CertificatePassingPercentage;
    }

    public void setChooseSection(String ChooseSection) {
        this.ChooseSection = ChooseSection;
    }

    public void setCommentsSettings(String CommentsSettings) {
        this.CommentsSettings = CommentsSettings;
    }

    /**
     * Copies the shared subset of fields from a BaseBroadcast. Fields not set here, such as the
     * award, event, approval, comment and ShareCount fields, keep their current values. Flag
     * fields go through whichever setter overload matches the source getter's type.
     */
    public void setCommonProperties(BaseBroadcast broadcast) {
        this.setModuleID(broadcast.getModuleID());
        this.setSubModuleID(broadcast.getSubModuleID());
        this.setBroadcastID(broadcast.getBroadcastID());
        this.setGroupID(broadcast.getGroupID());
        this.setTagID(broadcast.getTagID());
        this.setGroupType(broadcast.getGroupType());
        this.setTitle(broadcast.getTitle());
        this.setDescription(broadcast.getDescription());
        this.setBy(broadcast.getBy());
        this.setPriority(broadcast.getPriority());
        this.setViewCount(broadcast.getViewCount());
        this.setLikeCount(broadcast.getLikeCount());
        this.setCongratulatedCount(broadcast.getCongratulatedCount());
        this.setContestDate(broadcast.getContestDate());
        this.setUpdatedOn(broadcast.getUpdatedOn());
        this.setSentOn(broadcast.getSentOn());
        this.setSentDate(broadcast.getSentDate());
        this.setSentTime(broadcast.getSentTime());
        this.setType(broadcast.getType());
        this.setIsRead(broadcast.getIsRead());
        this.setIsLike(broadcast.getIsLike());
        this.setIsSharingEnabled(broadcast.getIsSharingEnabled());
        this.setIsCommentEnabled(broadcast.getIsCommentEnabled());
        this.setIsDownloadable(broadcast.getIsDownloadable());
        this.setLink(broadcast.getLink());
        this.setThumbLink(broadcast.getThumbLink());
        this.setThumbPath(broadcast.getThumbPath());
        this.setIsExpiryDateSet(broadcast.getIsExpiryDateSet());
        this.setExpiryDate(broadcast.getExpiryDate());
        this.setExpiryTime(broadcast.getExpiryTime());
        this.setUnixTimestamp(broadcast.getUnixTimestamp());
        this.setContentExpiry(broadcast.getContentExpiry());
        this.setSharing(broadcast.getSharing());
        this.setPoints(broadcast.getPoints());
        this.setTags(broadcast.getTags());
        this.setActionName(broadcast.getActionName());
        this.setLiveStreamSettings(broadcast.getLiveStreamSettings());
        this.setChooseSection(broadcast.getChooseSection());
        this.setLimitedSeats(broadcast.getLimitedSeats());
        this.setCommentsSettings(broadcast.getCommentsSettings());
        this.setURLSettings(broadcast.getURLSettings());
        this.setActionURL(broadcast.getActionURL());
        this.setLinkedBroadcast(broadcast.getLinkedBroadcast());
        this.setIsTargettedNotification(broadcast.getIsTargettedNotification());
        this.setHideStatsView(broadcast.getHideStatsView());
        this.setAttemptLimit(broadcast.getAttemptLimit());
        this.setAttemptCount(broadcast.getAttemptCount());
        this.setIsViewed(broadcast.getIsViewed());
        this.setSubTagID(broadcast.getSubTagID());
        this.setTimeLimit(broadcast.getTimeLimit());
        this.setShowSectionDropDown(broadcast.getShowSectionDropDown());
        this.setPassingPoints(broadcast.getPassingPoints());
        this.setPointsScored(broadcast.getPointsScored());
        this.setPointsScoredInPercent(broadcast.getPointsScoredInPercent());
        this.setCertificatePassingPercentage(broadcast.getCertificatePassingPercentage());
        this.setQuestionsCount(broadcast.getQuestionsCount());
        this.setFeedbacksCount(broadcast.getFeedbacksCount());
        // String.valueOf converts the source value to text, because this class keeps IsArchived as
        // text. getIsArchived here then accepts "true" or "1".
        this.setIsArchived(String.valueOf(broadcast.getIsArchived()));
        this.setArchiveDate(broadcast.getArchiveDate());
        this.setArchiveTagID(broadcast.getArchiveTagID());
        // The setters store the source lists as-is without copying, so changes made through either
        // object afterwards show in both.
        this.setmArrayListFileInfo(broadcast.getmArrayListFileInfo());
        this.setmArrayListTaskInfo(broadcast.getmArrayListTaskInfo());
        this.setmArrayListQuestions(broadcast.getmArrayListQuestions());
        this.setmArrayListCourses(broadcast.getmArrayListCourses());
    }

    public void setCongratulatedCount(String CongratulatedCount) {
        this.CongratulatedCount = CongratulatedCount;
    }

    public void setContactEmailAddress(String ContactEmailAddress) {
        this.ContactEmailAddress = ContactEmailAddress;
    }

    public void setContactName(String ContactName) {
        this.ContactName = ContactName;
    }

    /**
     * Despite the parameter name, this just stores the given text into ContentAccess.
     * getContentAccess interprets it as a flag.
     */
    public void setContentAccess(String imageMaster) {
        ContentAccess = imageMaster;
    }

    public void setContentExpiry(String ContentExpiry) {
        this.ContentExpiry = ContentExpiry;
    }

    public void setContentText(String ContentText) {
        this.ContentText = ContentText;
    }

    public void setContestDate(String ContestDate) {
        this.ContestDate = ContestDate;
    }

    public void setDataList(String DataList) {
        this.DataList = DataList;
    }

    public void setDeadline(String Deadline) {
        this.Deadline = Deadline;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public void setExpiryDate(String ExpiryDate) {
        this.ExpiryDate = ExpiryDate;
    }

    public void setExpiryTime(String ExpiryTime) {
        this.ExpiryTime = ExpiryTime;
    }

    public void setFeedbacksCount(String FeedbacksCount) {
        this.FeedbacksCount = FeedbacksCount;
    }

    public void setGroupID(String GroupID) {
        this.GroupID = GroupID;
    }

    public void setGroupType(String GroupType) {
        this.GroupType = GroupType;
    }

    public void setHeaderTitle1(String HeaderTitle1) {
        this.HeaderTitle1 = HeaderTitle1;
    }

    public void setHeaderTitle2(String HeaderTitle2) {
        this.HeaderTitle2 = HeaderTitle2;
    }

    public void setHeaderTitle3(String HeaderTitle3) {
        this.HeaderTitle3 = HeaderTitle3;
    }

    public void setCampaignImage(String CampaignImage) {
        this.CampaignImage = CampaignImage;
    }

    public void setHideStatsView(String HideStatsView) {
        this.HideStatsView = HideStatsView;
    }

    public void setIsApproved(String IsApproved) {
        this.IsApproved = IsApproved;
    }

    /**
     * Stored as raw text. getIsArchived treats empty as "0" and reads only "1" or "true" as
     * archived.
     */
    public void setIsArchived(String IsArchived) {
        this.IsArchived = IsArchived;
    }

    public void setIsCancelled(String IsCancelled) {
        this.IsCancelled = IsCancelled;
    }

    /**
     * Boolean overloads such as this one convert with String.valueOf and delegate to the private
     * String setter, so the field ends up as exactly "true" or "false".
     */
    public void setIsCommentEnabled(boolean commentEnabled) {
        this.setIsCommentEnabled(String.valueOf(commentEnabled));
    }

    public void setIsCongratulated(boolean Iscongratulated) {
        this.setIsCongratulated(String.valueOf(Iscongratulated));
    }

    public void setIsDownloadable(String IsDownloadable) {
        this.IsDownloadable = IsDownloadable;
    }

    public void setIsExpiryDateSet(String IsExpiryDateSet) {
        this.IsExpiryDateSet = IsExpiryDateSet;
    }

    /**
     * Stored raw. getIsGoing replaces empty or "null" with "3" when read.
     */
    public void setIsGoing(String IsGoing) {
        this.IsGoing = IsGoing;
    }

    public void setIsLike(boolean IsLike) {
        this.setIsLike(String.valueOf(IsLike));
    }

    public void setIsMessaged(boolean IsMessaged) {
        this.setIsMessaged(String.valueOf(IsMessaged));
    }

    public void setIsRead(boolean IsRead) {
        this.setIsRead(String.valueOf(IsRead));
    }

    public void setIsSelfApplied(boolean IsSelfApplied) {
        this.setIsSelfApplied(String.valueOf(IsSelfApplied));
    }

    public void setIsSharingEnabled(boolean isSharingEnabled) {
        this.setIsSharingEnabled(String.valueOf(isSharingEnabled));
    }

    public void setIsTargettedNotification(String IsTargettedNotification) {
        this.IsTargettedNotification = IsTargettedNotification;
    }

    public void setIsTrainingCall(String IsTrainingCall) {
        this.IsTrainingCall = IsTrainingCall;
    }

    public void setIsViewed(String IsViewed) {
        this.IsViewed = IsViewed;
    }

    public void setIsViewedCertificateDialog(String IsViewedCertificateDialog) {
        this.IsViewedCertificateDialog = IsViewedCertificateDialog;
    }

    public void setLikeCount(String LikeCount) {
        this.LikeCount = LikeCount;
    }

    public void setLimitedSeats(String LimitedSeats) {
        this.LimitedSeats = LimitedSeats;
    }

    public void setLink(String Link) {
        this.Link = Link;
    }

    public void setLinkedBroadcast(String LinkedBroadcast) {
        this.LinkedBroadcast = LinkedBroadcast;
    }

    public void setListType(String ListType) {
        this.ListType = ListType;
    }

    public void setLiveStreamSettings(String LiveStreamSettings) {
        this.LiveStreamSettings = LiveStreamSettings;
    }

    public void setModuleID(String ModuleID) {
        this.ModuleID = ModuleID;
    }

    public void setPassingPoints(String PassingPoints) {
        this.PassingPoints = PassingPoints;
    }

    public void setPoints(String Points) {
        this.Points = Points;
    }

    public void setPointsScored(String PointsScored) {
        this.PointsScored = PointsScored;
    }

    public void setPointsScoredInPercent(String PointsScoredInPercent) {
        this.PointsScoredInPercent = PointsScoredInPercent;
    }

    public void setPriority(String Priority) {
        this.Priority = Priority;
    }

    public void setPublicURL(String PublicURL) {
        this.PublicURL = PublicURL;
    }

    public void setQuestionsCount(String QuestionsCount) {
        this.QuestionsCount = QuestionsCount;
    }

    /**
     * Unlike setBroadcastComments, there is no try/catch, so malformed JSON or a non-object
     * element throws to the caller. Null or empty text becomes "[]". The list is cleared only
     * after the whole text parses as an array.
     */
    public void setRecentComment(String RecentComment) {
        if (TextUtils.isEmpty(RecentComment)) {
            RecentComment = "[]";
        }
        JsonArray commentsJsonArray = new JsonParser().parse(RecentComment).getAsJsonArray();
        this.RecentComment.clear();

        for (int i = 0; i < commentsJsonArray.size(); i++) {
            MobcastComment mobcastComment = new MobcastComment();
            mobcastComment.dataSetter(commentsJsonArray.get(i).getAsJsonObject());
            this.RecentComment.add(mobcastComment);
        }
    }

    public void setReporteeRemark(String ReporteeRemark) {
        this.ReporteeRemark = ReporteeRemark;
    }

    public void setSelfData(String SelfData) {
        this.SelfData = SelfData;
    }

    public void setSentDate(String SentDate) {
        this.SentDate = SentDate;
    }

    public void setSentOn(String SentOn) {
        this.SentOn = SentOn;
    }

    public void setSentTime(String SentTime) {
        this.SentTime = SentTime;
    }

    public void setShareCount(String ShareCount) {
        this.ShareCount = ShareCount;
    }

    public void setSharing(String Sharing) {
        this.Sharing = Sharing;
    }

    public void setShowSectionDropDown(String ShowSectionDropDown) {
        this.ShowSectionDropDown = ShowSectionDropDown;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public void setSubModuleID(String SubModuleID) {
        this.SubModuleID = SubModuleID;
    }

    public void setSubTagID(String SubTagID) {
        this.SubTagID = SubTagID;
    }

    public void setSubmittedBy(String SubmittedBy) {
        this.SubmittedBy = SubmittedBy;
    }

    public void setSubmittedByEmpID(String SubmittedByEmpID) {
        this.SubmittedByEmpID = SubmittedByEmpID;
    }

    public void setTagID(String TagID) {
        this.TagID = TagID;
    }

    public void setTags(String Tags) {
        this.Tags = Tags;
    }

    public void setThumbLink(String ThumbLink) {
        this.ThumbLink = ThumbLink;
    }

    public void setThumbPath(String ThumbPath) {
        this.ThumbPath = ThumbPath;
    }

    public void setTimeLimit(String TimeLimit) {
        this.TimeLimit = TimeLimit;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    /**
     * Writes the field directly with String.valueOf, giving the same "true" or "false" text the
     * private String setter would store.
     */
    public void setTodoManagerSelection(boolean TodoManagerSelection) {
        this.TodoManagerSelection = String.valueOf(TodoManagerSelection);
    }

    public void setTotalBroadcastComments(String TotalBroadcastComments) {
        this.TotalBroadcastComments = TotalBroadcastComments;
    }

    public void setTotalGoing(String TotalGoing) {
        this.TotalGoing = TotalGoing;
    }

    public void setTotalInvited(String TotalInvited) {
        this.TotalInvited = TotalInvited;
    }

    public void setTotalPresent(String TotalPresent) {
        this.TotalPresent = TotalPresent;
    }

    public void setTrainerName(String TrainerName) {
        this.TrainerName = TrainerName;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public void setURLSettings(String URLSettings) {
        this.URLSettings = URLSettings;
    }

    public void setUnixTimestamp(String UnixTimestamp) {
        this.UnixTimestamp = UnixTimestamp;
    }

    public void setUpdatedOn(String UpdatedOn) {
        this.UpdatedOn = UpdatedOn;
    }

    public void setVenue(String Venue) {
        this.Venue = Venue;
    }

    public void setViewCount(String ViewCount) {
        this.ViewCount = ViewCount;
    }

    public void setWishCount(String WishCount) {
        this.WishCount = WishCount;
    }

    /**
     * The list setters store the caller's reference without copying, and a null argument is stored
     * as null. Only getmArrayListQuestions guards against that on read.
     */
    public void setmArrayListCourses(ArrayList<CourseList> mArrayListCourses) {
        this.mArrayListCourses = mArrayListCourses;
    }

    public void setmArrayListFileInfo(ArrayList<FileInfo> mArrayListFileInfo) {
        this.mArrayListFileInfo = mArrayListFileInfo;
    }

    public void setmArrayListQuestions(ArrayList<QuizQuestion> mArrayListQuestions) {
        this.mArrayListQuestions = mArrayListQuestions;
    }

    public void setmArrayListTaskInfo(ArrayList<TaskInfo> mArrayListTaskInfo) {
        this.mArrayListTaskInfo = mArrayListTaskInfo;
    }

    /**
     * The write order must match the Parcel constructor field for field. writeString accepts null
     * and readString returns it as null. Lists go through writeTypedList, which calls each
     * element's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ArchiveDate);
        dest.writeString(ArchiveTagID);
        dest.writeString(IsArchived);
        dest.writeString(ModuleID);
        dest.writeString(SubModuleID);
        dest.writeString(BroadcastID);
        dest.writeString(GroupID);
        dest.writeString(TagID);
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
        dest.writeString(IsLike);
        dest.writeString(IsRead);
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
        dest.writeString(GroupType);
        dest.writeString(IsTargettedNotification);
        dest.writeString(HideStatsView);
        dest.writeString(AwardReceiverName);
        dest.writeString(AwardReceiverEmployeeID);
        dest.writeString(AwardDate);
        dest.writeString(WishCount);
        dest.writeString(IsCongratulated);
        dest.writeString(IsMessaged);
        dest.writeString(TotalBroadcastComments);
        // The two comment lists are written right after TotalBroadcastComments, the same position
        // at which the constructor reads them back.
        dest.writeTypedList(BroadcastComments);
        dest.writeTypedList(RecentComment);
        dest.writeString(Deadline);
        dest.writeString(IsApproved);
        dest.writeString(TodoManagerSelection);
        dest.writeString(ApproverID);
        dest.writeString(ApproverName);
        dest.writeString(ApproverRemark);
        dest.writeString(ReporteeRemark);
        dest.writeString(SubmittedBy);
        dest.writeString(SubmittedByEmpID);
        dest.writeString(Attachments);
        dest.writeString(AttemptLimit);
        dest.writeString(AttemptCount);
        dest.writeString(IsViewed);
        dest.writeString(SubTagID);
        dest.writeString(TimeLimit);
        dest.writeString(ShowSectionDropDown);
        dest.writeString(PassingPoints);
        dest.writeString(PointsScored);
        dest.writeString(PointsScoredInPercent);
        dest.writeString(CertificatePassingPercentage);
        dest.writeString(QuestionsCount);
        dest.writeString(FeedbacksCount);
        dest.writeString(IsViewedCertificateDialog);
        dest.writeString(IsTrainingCall);
        dest.writeString(IsCancelled);
        dest.writeString(TrainerName);
        dest.writeString(StartDate);
        dest.writeString(StartTime);
        dest.writeString(EndDate);
        dest.writeString(EndTime);
        dest.writeString(Venue);
        dest.writeString(TotalInvited);
        dest.writeString(TotalGoing);
        dest.writeString(TotalPresent);
        dest.writeString(IsGoing);
        dest.writeString(CalendarID);
        dest.writeString(ContactName);
        dest.writeString(ContactEmailAddress);
        dest.writeString(PublicURL);
        dest.writeString(IsSelfApplied);
        dest.writeString(HeaderTitle1);
        dest.writeString(HeaderTitle2);
        dest.writeString(HeaderTitle3);
        dest.writeString(ListType);
        dest.writeString(SelfData);
        dest.writeString(DataList);
        dest.writeString(ContentText);
        dest.writeString(ContentAccess);
        dest.writeString(CampaignImage);

        // The four child lists are written last, after CampaignImage, matching the last four reads
        // in the constructor.
        dest.writeTypedList(mArrayListFileInfo);
        dest.writeTypedList(mArrayListTaskInfo);
        dest.writeTypedList(mArrayListQuestions);
        dest.writeTypedList(mArrayListCourses);
    }

    /** Orders items by unix timestamp, newest first. */
    public static class UniversalSort implements Comparator<Universal> {

        @Override
        public int compare(Universal lhs, Universal rhs) {
            int result = 0;
            // Values must parse as an int. An empty, null or non-numeric timestamp, or one
            // above 2147483647, is logged and treated as unparsable. Unparsable items sort
            // after all parsable ones and are equal to each other.
            Integer tLhs = parseTimestamp(lhs.getUnixTimestamp());
            Integer tRhs = parseTimestamp(rhs.getUnixTimestamp());

            if (tLhs == null || tRhs == null) {
                // An unparsable value sorts last. If lhs is unparsable and rhs parses as 5, the
                // result is 1, so lhs goes after rhs. If only rhs is unparsable, the result is -1.
                // If both are unparsable, the result is 0.
                return tLhs == null ? (tRhs == null ? 0 : 1) : -1;
            }

            // The order is reversed so that larger values come first. With lhs 200 and rhs 100 the
            // result is -1, so lhs is placed before rhs; equal values give 0.
            if (tLhs < tRhs) {
                result = 1;
            } else if (tLhs > tRhs) {
                result = -1;
            }
            return result;
        }

        /**
         * Called twice per comparison. An unparsable timestamp is logged every time it takes part
         * in a comparison, not once per item. Integer.parseInt also accepts a leading sign, so
         * "-5" parses and sorts after every positive value.
         */
        private static Integer parseTimestamp(String value) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                Logger.log(TAG, e);
                return null;
            }
        }
    }
}
