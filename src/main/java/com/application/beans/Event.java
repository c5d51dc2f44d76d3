/*
 * Holds one event broadcast record on top of the base broadcast fields, with every event value
 * kept as text. dataSetter fills it from a JSON object after the base class has read its own keys.
 * The Parcel constructor and writeToParcel move it between components and must read and write in
 * the same order. insertIntoDatabase flattens base and event values into one ContentValues row,
 * and saveValuesIntoDatabase upserts that row before upserting one row per attached file.
 */
package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AttemptsContract;
import unnamed.FileUris;
import unnamed.Logger;
import unnamed.MediaUniversalRepository;
import com.google.gson.JsonObject;

public class Event extends BaseBroadcast implements Parcelable {

	public final static String TAG = Event.class.getSimpleName();

	/**
	 * Flags and counts are stored as strings too. Each field starts as "" so a getter returns ""
	 * rather than null until dataSetter, a setter or the Parcel constructor replaces it.
	 */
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
	public String IsGoing = "";

	/**
	 * Leaves every event field at "", so a caller must run dataSetter or the setters before the
	 * values mean anything.
	 */
	public Event() {
	}

	/**
	 * super(in) must run first because the base class reads its values from the front of the
	 * parcel. The twelve reads below must stay in the same order as the writes in writeToParcel,
	 * or each value lands in the wrong field.
	 */
	public Event(Parcel in) {
		super(in);
		this.IsTrainingCall = in.readString();
		this.IsCancelled = in.readString();
		this.TrainerName = in.readString();
		this.StartDate = in.readString();
		this.StartTime = in.readString();
		this.EndDate = in.readString();
		this.EndTime = in.readString();
		this.Venue = in.readString();
		this.TotalInvited = in.readString();
		this.TotalGoing = in.readString();
		this.TotalPresent = in.readString();
		this.IsGoing = in.readString();
	}

	/**
	 * Builds one row mixing inherited getters and this class's fields. A column added here needs a
	 * matching column at the upsert target that saveValuesIntoDatabase uses.
	 */
	public ContentValues insertIntoDatabase() {
		ContentValues contentValues = new ContentValues();
		try {
			contentValues.put("_moduleid", getModuleID());
			contentValues.put("_broadcastid", getBroadcastID());
			contentValues.put("_grouptype", getGroupType());
			contentValues.put("_groupid", getGroupID());
			contentValues.put("_tagid", getTagID());
			contentValues.put("_title", getTitle());
			contentValues.put("_description", getDescription());
			contentValues.put("_by", getBy());
			contentValues.put("_priority", getPriority());
			contentValues.put("_sentdate", getSentDate());
			contentValues.put("_senttime", getSentTime());
			contentValues.put("_viewcount", getViewCount());
			contentValues.put("_likecount", getLikeCount());
			contentValues.put("_sharecount", getShareCount());
			contentValues.put("_isread", getIsRead());
			contentValues.put("_islike", getIsLike());
			contentValues.put("_issharingenabled", getIsSharingEnabled());
			contentValues.put("_isdownloadable", getIsDownloadable());
			contentValues.put("_isexpirydateset", getIsExpiryDateSet());
			contentValues.put("_expirydate", getExpiryDate());
			contentValues.put("_expirytime", getExpiryTime());
			contentValues.put("_linkedbroadcast", getLinkedBroadcast());
			contentValues.put("_unixtimestamp", getUnixTimestamp());
			// This is the only column whose value goes through AppUtils.parseExpiryTime first
			// rather than being stored as its raw getter value.
			contentValues
					.put("_contentexpiry", AppUtils.parseExpiryTime(getContentExpiry()));
			contentValues.put("_istrainingcall", getIsTrainingCall());
			contentValues.put("_iscancelled", getIsCancelled());
			contentValues.put("_trainername", getTrainerName());
			contentValues.put("_startdate", getStartDate());
			contentValues.put("_starttime", getStartTime());
			contentValues.put("_enddate", getEndDate());
			contentValues.put("_endtime", getEndTime());
			contentValues.put("_venue", getVenue());
			contentValues.put("_type", getType());
			contentValues.put("_totalinvited", getTotalInvited());
			contentValues.put("_totalgoing", getTotalGoing());
			contentValues.put("_totalpresent", getTotalPresent());
			contentValues.put("_isgoing", getIsGoing());
			contentValues.put("_isarchived", getIsArchived());
			contentValues.put("_archivedate", getArchiveDate());
			contentValues.put("_archivetagid", getArchiveTagID());
			contentValues.put("_hidestatsview", getHideStatsView());
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		return contentValues;
	}

	/**
	 * Upserts the event row first, then one row per FileInfo, each built by that object's own
	 * insertIntoDatabase.
	 */
	public void saveValuesIntoDatabase(ContentResolver resolver) {
		ContentValues contentValues = insertIntoDatabase();
		MediaUniversalRepository.getInstance().upsertUniversal(
				ApplicationLoader.getApplication(),
				resolver, AttemptsContract.CONTENT_URI, contentValues, false, "", null);
		// An empty list writes only the event row.
		ArrayList<FileInfo> fileInfoArrayList = getmArrayListFileInfo();
		for (int count = 0; count < fileInfoArrayList.size(); count++) {
			ContentValues contentValues1 = fileInfoArrayList.get(count).insertIntoDatabase();
			MediaUniversalRepository.getInstance().upsertUniversal(
					ApplicationLoader.getApplication(),
					resolver, FileUris.CONTENT_URI, contentValues1, false, "",
					null);
		}
	}


	/**
	 * super.dataSetter runs inside the same try, so if it throws, none of the event fields below
	 * are read.
	 */
	@Override
	public void dataSetter(JsonObject jsonObject) {
		try {
			super.dataSetter(jsonObject);
			// A key that is absent or JSON null leaves the field at its current value, which is ""
			// on a fresh instance. getAsString turns a JSON number or boolean into its text.
			if (jsonObject.has("IsTrainingCall") && !jsonObject.get("IsTrainingCall").isJsonNull()) {
				IsTrainingCall = jsonObject.get("IsTrainingCall").getAsString();
			}
			if (jsonObject.has("IsCancelled") && !jsonObject.get("IsCancelled").isJsonNull()) {
				IsCancelled = jsonObject.get("IsCancelled").getAsString();
			}
			if (jsonObject.has("TrainerName") && !jsonObject.get("TrainerName").isJsonNull()) {
				TrainerName = jsonObject.get("TrainerName").getAsString();
			}
			if (jsonObject.has("StartDate") && !jsonObject.get("StartDate").isJsonNull()) {
				StartDate = jsonObject.get("StartDate").getAsString();
			}
			if (jsonObject.has("StartTime") && !jsonObject.get("StartTime").isJsonNull()) {
				StartTime = jsonObject.get("StartTime").getAsString();
			}
			if (jsonObject.has("EndDate") && !jsonObject.get("EndDate").isJsonNull()) {
				EndDate = jsonObject.get("EndDate").getAsString();
			}
			if (jsonObject.has("EndTime") && !jsonObject.get("EndTime").isJsonNull()) {
				EndTime = jsonObject.get("EndTime").getAsString();
			}
			if (jsonObject.has("Venue") && !jsonObject.get("Venue").isJsonNull()) {
				Venue = jsonObject.get("Venue").getAsString();
			}
			if (jsonObject.has("TotalInvited") && !jsonObject.get("TotalInvited").isJsonNull()) {
				TotalInvited = jsonObject.get("TotalInvited").getAsString();
			}
			if (jsonObject.has("TotalGoing") && !jsonObject.get("TotalGoing").isJsonNull()) {
				TotalGoing = jsonObject.get("TotalGoing").getAsString();
			}
			if (jsonObject.has("TotalPresent") && !jsonObject.get("TotalPresent").isJsonNull()) {
				TotalPresent = jsonObject.get("TotalPresent").getAsString();
			}
			if (jsonObject.has("IsGoing") && !jsonObject.get("IsGoing").isJsonNull()) {
				IsGoing = jsonObject.get("IsGoing").getAsString();
			}
		} catch (Exception exception) {
			// Any failure, such as getAsString on a value it cannot convert, stops parsing at that
			// key. Fields already read keep their new values, and the remaining fields keep their
			// old ones.
			exception.printStackTrace();
		}
	}


	public String getIsTrainingCall() {
		return IsTrainingCall;
	}


	public String getIsCancelled() {
		return IsCancelled;
	}


	public String getTrainerName() {
		return TrainerName;
	}


	public String getStartDate() {
		return StartDate;
	}


	public String getStartTime() {
		return StartTime;
	}


	public String getEndDate() {
		return EndDate;
	}


	public String getEndTime() {
		return EndTime;
	}


	public String getVenue() {
		return Venue;
	}


	public String getTotalInvited() {
		return TotalInvited;
	}


	public String getTotalGoing() {
		return TotalGoing;
	}


	public String getTotalPresent() {
		return TotalPresent;
	}


	public String getIsGoing() {
		return IsGoing;
	}

	/**
	 * The setters store whatever they are given, including null, with no checks.
	 */
	public void setIsTrainingCall(String isTrainingCall) {
		IsTrainingCall = isTrainingCall;
	}

	public void setIsCancelled(String isCancelled) {
		IsCancelled = isCancelled;
	}

	public void setTrainerName(String trainerName) {
		TrainerName = trainerName;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public void setVenue(String venue) {
		Venue = venue;
	}

	public void setTotalInvited(String totalInvited) {
		TotalInvited = totalInvited;
	}

	public void setTotalGoing(String totalGoing) {
		TotalGoing = totalGoing;
	}

	public void setTotalPresent(String totalPresent) {
		TotalPresent = totalPresent;
	}

	public void setIsGoing(String isGoing) {
		IsGoing = isGoing;
	}

	/**
	 * Write order must mirror the Parcel constructor: base values first through super, then the
	 * event fields in the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeString(this.IsTrainingCall);
		parcel.writeString(this.IsCancelled);
		parcel.writeString(this.TrainerName);
		parcel.writeString(this.StartDate);
		parcel.writeString(this.StartTime);
		parcel.writeString(this.EndDate);
		parcel.writeString(this.EndTime);
		parcel.writeString(this.Venue);
		parcel.writeString(this.TotalInvited);
		parcel.writeString(this.TotalGoing);
		parcel.writeString(this.TotalPresent);
		parcel.writeString(this.IsGoing);
	}

	/**
	 * Returns 0 because the parcel carries only strings and base values, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this to rebuild Event objects, and arrays of them, from a parcel, routing each
	 * through the Parcel constructor.
	 */
	public static final Creator<Event> CREATOR = new Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

}
