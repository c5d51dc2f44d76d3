/*
 * Holds one discussion-forum entry: text fields, a list of attached FileInfo objects and a list of
 * MobcastComment replies. dataSetter fills an instance from a Gson JsonObject and hands each array
 * element to the element class's own dataSetter. writeToParcel and the Parcel constructor move the
 * entry between Android components and must keep the same field order. Every scalar is kept as a
 * String. The like, read and reply getters turn those strings into display values, and getIsLiked,
 * getLikeCount and getReplyCount can write the normalised value back into the field, which changes
 * what a later writeToParcel sends.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.Logger;

public class DiscussionForumItem implements Parcelable {
	public static final String TAG = DiscussionForumItem.class.getSimpleName();
	public String ModuleID;
	public String BroadcastID;
	public String TagID;
	public String Title;
	public String Description;
	public ArrayList<FileInfo>mFileInfo = new ArrayList<FileInfo>();
	public String By;
	public String SentDate;
	public String SentTime;
	public String SentOn;
	public String LikeCount;
	public String ReplyCount;
	public String IsRead;
	public String IsLiked;
	public String UnixTimestamp;
	public String CreatedByProfilePicture;
	public ArrayList<MobcastComment> mReplies = new ArrayList<MobcastComment>();

	public DiscussionForumItem(){}

	/**
	 * Reads values in exactly the order writeToParcel writes them: BroadcastID before ModuleID,
	 * then the two typed lists. Adding or reordering a field in one method but not the other
	 * shifts every later read.
	 */
	public DiscussionForumItem(Parcel in) {
		super();
		this.BroadcastID = in.readString();
		this.ModuleID = in.readString();
		this.TagID = in.readString();
		this.Title = in.readString();
		this.Description = in.readString();
		this.By = in.readString();
		this.SentDate = in.readString();
		this.SentTime = in.readString();
		this.SentOn = in.readString();
		this.LikeCount = in.readString();
		this.ReplyCount = in.readString();
		this.IsRead = in.readString();
		this.IsLiked = in.readString();
		this.UnixTimestamp = in.readString();
		this.CreatedByProfilePicture = in.readString();
		this.mFileInfo = in.createTypedArrayList(FileInfo.CREATOR);
		this.mReplies = in.createTypedArrayList(MobcastComment.CREATOR);
	}
	/**
	 * Copies a key only when it is present and not JSON null, so a missing key keeps the earlier
	 * value and one object can absorb partial responses. An exception, such as getAsString on a
	 * nested object, is logged and ends parsing, and fields assigned before it keep their new
	 * values.
	 */
	public void dataSetter(JsonObject jsonObject)
	{
		try{
			if(jsonObject.has("ModuleID") && !jsonObject.get("ModuleID").isJsonNull())
				ModuleID = jsonObject.get("ModuleID").getAsString();

			if(jsonObject.has("BroadcastID") && !jsonObject.get("BroadcastID").isJsonNull())
				BroadcastID = jsonObject.get("BroadcastID").getAsString();

			if(jsonObject.has("TagID") && !jsonObject.get("TagID").isJsonNull())
				TagID = jsonObject.get("TagID").getAsString();

			if(jsonObject.has("Title") && !jsonObject.get("Title").isJsonNull())
				Title = jsonObject.get("Title").getAsString();

			if(jsonObject.has("Description") && !jsonObject.get("Description").isJsonNull())
				Description = jsonObject.get("Description").getAsString();

			if(jsonObject.has("By") && !jsonObject.get("By").isJsonNull())
				By = jsonObject.get("By").getAsString();

			if(jsonObject.has("SentDate") && !jsonObject.get("SentDate").isJsonNull())
				SentDate = jsonObject.get("SentDate").getAsString();

			if(jsonObject.has("SentTime") && !jsonObject.get("SentTime").isJsonNull())
				SentTime = jsonObject.get("SentTime").getAsString();

			if(jsonObject.has("SentOn") && !jsonObject.get("SentOn").isJsonNull())
				SentOn = jsonObject.get("SentOn").getAsString();

			if(jsonObject.has("IsRead") && !jsonObject.get("IsRead").isJsonNull())
				IsRead = jsonObject.get("IsRead").getAsString();

			if(jsonObject.has("IsLiked") && !jsonObject.get("IsLiked").isJsonNull())
				IsLiked = jsonObject.get("IsLiked").getAsString();

			if(jsonObject.has("LikeCount") && !jsonObject.get("LikeCount").isJsonNull())
				LikeCount = jsonObject.get("LikeCount").getAsString();

			if(jsonObject.has("ReplyCount") && !jsonObject.get("ReplyCount").isJsonNull())
				ReplyCount = jsonObject.get("ReplyCount").getAsString();

			if(jsonObject.has("UnixTimestamp") && !jsonObject.get("UnixTimestamp").isJsonNull())
				UnixTimestamp = jsonObject.get("UnixTimestamp").getAsString();

			if(jsonObject.has("CreatedByProfilePicture") && !jsonObject.get("CreatedByProfilePicture").isJsonNull())
				CreatedByProfilePicture = jsonObject.get("CreatedByProfilePicture").getAsString();

			// The list is cleared only when FileInfo is an actual array, so an absent or null key
			// keeps the old attachments, while an empty array leaves an empty list.
			if(jsonObject.has("FileInfo") && !jsonObject.get("FileInfo").isJsonNull() && jsonObject.get("FileInfo").isJsonArray()){
				JsonArray fileInfo = jsonObject.get("FileInfo").getAsJsonArray();
				mFileInfo.clear();
				for(int j = 0; j < fileInfo.size(); j ++ ){
					// getAsJsonObject throws on a non-object element, which ends parsing with only
					// the elements before it in the list.
					JsonObject jsonObject2 = fileInfo.get(j).getAsJsonObject();
					FileInfo fileInfoObj = new FileInfo();
					fileInfoObj.dataSetter(jsonObject2);
					mFileInfo.add(fileInfoObj);
				}
			}

			// Follows the same rule as the attachments: old replies stay unless a Replies array
			// arrives.
			if(jsonObject.has("Replies") && !jsonObject.get("Replies").isJsonNull() && jsonObject.get("Replies").isJsonArray()){
				JsonArray repliesInfo = jsonObject.get("Replies").getAsJsonArray();
				mReplies.clear();
				for(int j = 0; j < repliesInfo.size(); j ++ ){
					JsonObject jsonObject2 = repliesInfo.get(j).getAsJsonObject();
					MobcastComment commentObj = new MobcastComment();
					commentObj.dataSetter(jsonObject2);
					mReplies.add(commentObj);
				}
			}
		}catch(Exception e){
			Logger.error(TAG, e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.BroadcastID);
		dest.writeString(this.ModuleID);
		dest.writeString(this.TagID);
		dest.writeString(this.Title);
		dest.writeString(this.Description);
		dest.writeString(this.By);
		dest.writeString(this.SentDate);
		dest.writeString(this.SentTime);
		dest.writeString(this.SentOn);
		dest.writeString(this.LikeCount);
		dest.writeString(this.ReplyCount);
		dest.writeString(this.IsRead);
		dest.writeString(this.IsLiked);
		dest.writeString(this.UnixTimestamp);
		dest.writeString(this.CreatedByProfilePicture);
		dest.writeTypedList(this.mFileInfo);
		dest.writeTypedList(this.mReplies);
	}

	public String getBroadcastID() {
		return BroadcastID;
	}
	public String getBy() {
		return By;
	}
	public String getCreatedByProfilePicture() {
		return CreatedByProfilePicture;
	}
	public String getDescription() {
		return Description;
	}
	/**
	 * Returns the live list, not a copy, so a caller's changes alter this item and what it
	 * parcels.
	 */
	public ArrayList<FileInfo> getFileInfo() {
		return mFileInfo;
	}
	/**
	 * Stores "0" when the value is null or empty, then returns true only for "true" or "1" in any
	 * case; "yes" or "2" give false.
	 */
	public boolean getIsLiked() {
		if(TextUtils.isEmpty(IsLiked))
			IsLiked = "0";
		return IsLiked.equalsIgnoreCase("true")||IsLiked.equalsIgnoreCase("1")?true:false;
	}
	/**
	 * Accepts the same values as getIsLiked, but null simply gives false and the field is left
	 * unchanged.
	 */
	public boolean getIsRead() {
		return IsRead != null && (IsRead.equalsIgnoreCase("1")||IsRead.equalsIgnoreCase("true"));
	}
	/**
	 * Turns an empty value, or any value containing a minus sign such as "-2", into "0", and turns
	 * "0" into "1" while the item is liked. Example: LikeCount null with IsLiked "TRUE" becomes
	 * "0", then "1". Each step is stored in the field.
	 */
	public String getLikeCount() {
		if(TextUtils.isEmpty(LikeCount))
			LikeCount = "0";
		if(LikeCount.contains("-"))
			LikeCount = "0";
		if(LikeCount.equalsIgnoreCase("0") && getIsLiked())
			LikeCount = "1";
		return LikeCount;
	}
	public String getModuleID() {
		return ModuleID;
	}
	public ArrayList<MobcastComment> getReplies() {
		return mReplies;
	}
	/**
	 * Replaces an empty value, or one containing "-", with "0" and stores it; any other text,
	 * numeric or not, is returned unchanged.
	 */
	public String getReplyCount() {
		if(TextUtils.isEmpty(ReplyCount))
			ReplyCount = "0";
		if(ReplyCount.contains("-"))
			ReplyCount = "0";
		return ReplyCount;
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
	public String getTagID() {
		return TagID;
	}
	public String getTitle() {
		return Title;
	}
	public String getUnixTimestamp() {
		return UnixTimestamp;
	}
	public void setBroadcastID(String broadcastID) {
		BroadcastID = broadcastID;
	}
	public void setBy(String by) {
		By = by;
	}
	public void setCreatedByProfilePicture(
			String createdByProfilePicture) {
		CreatedByProfilePicture = createdByProfilePicture;
	}
	public void setDescription(String description) {
		Description = description;
	}
	/**
	 * Takes the caller's list by reference, so later changes to that list show up in this item.
	 */
	public void setFileInfo(ArrayList<FileInfo> fileInfo) {
		this.mFileInfo = fileInfo;
	}
	public void setIsLiked(String isLiked) {
		IsLiked = isLiked;
	}
	public void setIsRead(String isRead) {
		IsRead = isRead;
	}
	public void setLikeCount(String likeCount) {
		LikeCount = likeCount;
	}
	public void setModuleID(String moduleID) {
		ModuleID = moduleID;
	}
	public void setReplies(ArrayList<MobcastComment> replies) {
		this.mReplies = replies;
	}
	public void setReplyCount(String replyCount) {
		ReplyCount = replyCount;
	}
	public void setSentDate(String sentDate) {
		SentDate = sentDate;
	}
	public void setSentOn(String sentOn) {
		SentOn = sentOn;
	}
	public void setSentTime(String sentTime) {
		SentTime = sentTime;
	}
	public void setTagID(String tagID) {
		TagID = tagID;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public void setUnixTimestamp(String unixTimestamp) {
		UnixTimestamp = unixTimestamp;
	}

	public static final Parcelable.Creator<DiscussionForumItem> CREATOR = new Parcelable.Creator<DiscussionForumItem>() {
		public DiscussionForumItem createFromParcel(Parcel in) {
			return new DiscussionForumItem(in);
		}
		public DiscussionForumItem[] newArray(int size) {
			return new DiscussionForumItem[size];
		}
	};

}
