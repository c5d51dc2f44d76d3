/*
 * Extends BaseBroadcast with six content fields, fills them from a Gson JsonObject, and flattens
 * the whole item into ContentValues for storage. dataSetter copies ContentID into the base
 * broadcast id before it calls the base dataSetter, then mirrors the title and description into
 * the base fields. insertIntoDatabase builds one row from the base getters plus this class's
 * fields. saveValuesIntoDatabase upserts that row under AttemptsContract.CONTENT_URI, then one row
 * for each attached FileInfo under FileUris.CONTENT_URI.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcelable;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.FileUris;
import unnamed.MediaUniversalRepository;
import com.google.gson.JsonObject;

public class ProductLibrary extends BaseBroadcast implements
		Parcelable {

	public static final String TAG = ProductLibrary.class.getSimpleName();

	// Unique ID of product library item
	public String ContentID = "";

	// Title of product
	public String ContentTitle = "";

	// The description of product library
	public String ContentDescription = "";

	// The additional text of product library
	public String ContentText = "";

	// Content Access of product library
	public String ContentAccess = "";

	// Approval Status of product library
	public String ApprovalStatus = "";



	/**
	 * A key is copied only when json.has(key) is true and json.get(key).isJsonNull() is false.
	 * Otherwise the field keeps its current value, which is "" on a new object.
	 */
	@Override
	public void dataSetter(JsonObject json)
	{
		try
		{
			// ContentID is copied into the base broadcast id before super.dataSetter runs, so a
			// broadcast id that the base class sets from the same JSON would be applied after this
			// one.
			if((json.has("ContentID")) && (!(json.get("ContentID")).isJsonNull()))
			{
				ContentID = json.get("ContentID").getAsString();
				setBroadcastID(ContentID);
			}
			super.dataSetter(json);
			// Title and description are mirrored into the base class, which is how they reach the
			// _title and _description columns in insertIntoDatabase.
			if((json.has("ContentTitle")) && (!(json.get("ContentTitle")).isJsonNull()))
			{
				ContentTitle = json.get("ContentTitle").getAsString();
				setTitle(ContentTitle);
			}
			if((json.has("ContentDescription")) && (!(json.get("ContentDescription")).isJsonNull()))
			{ 
				ContentDescription = json.get("ContentDescription").getAsString();
				setDescription(ContentDescription);
			}
			// ContentText, ContentAccess and ApprovalStatus exist only in this class; they reach
			// the database as _contenttext, _contentaccess and _isapproved.
			if((json.has("ContentText")) && (!(json.get("ContentText")).isJsonNull()))
			{
				ContentText = json.get("ContentText").getAsString();
			}
			if((json.has("ContentAccess")) && (!(json.get("ContentAccess")).isJsonNull()))
			{
				ContentAccess = json.get("ContentAccess").getAsString();
			}
			if((json.has("ApprovalStatus")) && (!(json.get("ApprovalStatus")).isJsonNull()))
			{
				ApprovalStatus = json.get("ApprovalStatus").getAsString();
			}
			
		}
		catch (Exception e)
		{
			// An exception, such as getAsString on a JSON object value, stops parsing at that key.
			// Fields set earlier keep their new values and later keys are skipped.
			e.printStackTrace();
		}

	}

	public String getApprovalStatus() {
		return ApprovalStatus;
	}

	public String getContentAccess() {
		return ContentAccess;
	}

	public String getContentText() {
		return ContentText;
	}

	/**
	 * Builds one row keyed by column name. ApprovalStatus is stored as a string under _isapproved.
	 */
	public ContentValues insertIntoDatabase() {
		ContentValues cv = new ContentValues();
		try {

			cv.put("_moduleid", getModuleID());
			cv.put("_broadcastid", getBroadcastID());
			cv.put("_grouptype", getGroupType());
			cv.put("_groupid", getGroupID());
			cv.put("_tagid", getTagID());
			cv.put("_title", getTitle());
			cv.put("_description", getDescription());
			cv.put("_by", getBy());
			cv.put("_sentdate", getSentDate());
			cv.put("_senttime", getSentTime());
			cv.put("_type", getType());
			cv.put("_viewcount", getViewCount());
			cv.put("_likecount", getLikeCount());
			cv.put("_sharecount", getShareCount());
			cv.put("_isread", getIsRead());
			cv.put("_islike", getIsLike());
			cv.put("_issharingenabled", getIsSharingEnabled());
			cv.put("_isdownloadable", getIsDownloadable());
			cv.put("_isexpirydateset", getIsExpiryDateSet());
			cv.put("_expirydate", getExpiryDate());
			cv.put("_expirytime", getExpiryTime());
			cv.put("_linkedbroadcast", getLinkedBroadcast());
			cv.put("_unixtimestamp", getUnixTimestamp());
			// Content expiry is the only value converted here, through AppUtils.toLong, before it
			// is stored.
			cv.put("_contentexpiry", AppUtils.toLong(getContentExpiry()));
			cv.put("_contestdate", getContestDate());
			cv.put("_updatedon", getUpdatedOn());
			cv.put("_senton", getSentOn());
			cv.put("_link", getLink());
			cv.put("_istargettednotification", getIsTargettedNotification());
			cv.put("_hidestatsview", getHideStatsView());
			cv.put("_priority", getPriority());
			cv.put("_isapproved", getApprovalStatus());
			cv.put("_contentaccess", getContentAccess());
			cv.put("_contenttext", getContentText());
			cv.put("_isarchived", getIsArchived());
			cv.put("_archivedate", getArchiveDate());
			cv.put("_archivetagid", getArchiveTagID());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cv;
	}	

	/**
	 * Upserts the item row first, then one row for each FileInfo in list order; two files mean
	 * three upserts in all. Nothing in this method catches an exception, so a failing upsert stops
	 * the remaining file rows.
	 */
	public void saveValuesIntoDatabase(ContentResolver contentResolver) {
		ContentValues contentValues = insertIntoDatabase();
		MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(), contentResolver, AttemptsContract.CONTENT_URI, contentValues, false, "", null);

		// The list must not be null, since size() is called on it directly. An empty list writes
		// only the item row.
		ArrayList<FileInfo> fileInfoList = getmArrayListFileInfo();

		for (int k = 0; k < fileInfoList.size(); k++) {
			FileInfo fileInfo = fileInfoList.get(k);
			ContentValues tempContentValues = fileInfo.insertIntoDatabase();
			MediaUniversalRepository.getInstance().upsertUniversal(ApplicationLoader.getAppContext(), contentResolver, FileUris.CONTENT_URI, tempContentValues, false, "", null);

		}
	}
	
	public void setApprovalStatus(String approvalStatus) {
		ApprovalStatus = approvalStatus;
	}

	public void setContentAccess(String contentAccess) {
		ContentAccess = contentAccess;
	}

	public void setContentText(String contentText) {
		ContentText = contentText;
	}

	

	

}
