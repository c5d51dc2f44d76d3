/*
 * Carries the values of one push payload as strings plus a set of boolean flags. dataSetter copies
 * known keys from a JSON object and falls back to AppUtils.getModuleNameById when the payload has
 * no ModuleName key. Equality and hashCode depend only on ModuleID and BroadcastID, so two tuples
 * for the same module and broadcast collapse to one entry in a hash-based collection. The boolean
 * flags are never touched by dataSetter and change only through their setters.
 */
package com.application.beans;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.AppUtils;
import com.google.gson.JsonObject;

public class FcmTuple implements Serializable {

	public final static String TAG = FcmTuple.class.getSimpleName();

	/**
	 * Text fields start as "" so getters return "" when a payload omits the key.
	 */
	public String contentAvailable = "";
	public String Message = "";
	public String ModuleClientName = "";
	public String ModuleID = "";
	public String BadgeText = "";
	public String Title = "";
	public String alert = "";
	public String sound = "";
	public String BroadcastID = "";
	public String ModuleName = "";
	public String GroupID = "";
	/**
	 * Defaults to the text of an empty JSON array rather than "", so it reads as an empty list
	 * when the payload has no usable Commands value.
	 */
	public String Commands = "[]";
	public String PreviewImage = "";
	/**
	 * These flags all default to false. Nothing in this class derives them from the payload, so
	 * whoever classifies the tuple must set them explicitly.
	 */
	public boolean remoteWipeContent = false;
	public boolean isTraining = false;
	public boolean isMobcast = false;
	public boolean isEvent = false;
	public boolean isFeedback = false;
	public boolean isTarget = false;
	public boolean isTodo = false;
	public boolean isCustomTodo = false;
	public boolean isCustomTodoApproval = false;
	public boolean isAward = false;
	public boolean isAssessment = false;
	public boolean isRecruitment = false;
	public boolean isConference = false;
	public boolean isCustomTailorAttendance = false;
	public boolean isCustomTailorAttendanceApproval = false;
	public boolean isCustomLeaderboard = false;

	/**
	 * Each key is copied only when present and not JSON null. Otherwise the field keeps its
	 * current value.
	 */
	public void dataSetter(JsonObject jsonObject) {
		try {
			// This payload key is hyphenated, unlike the others, so the JSON key and the field
			// name differ.
			if (jsonObject.has("content-available")
					&& !jsonObject.get("content-available").isJsonNull())
				contentAvailable = jsonObject.get("content-available").getAsString();
			if (jsonObject.has("Message") && !jsonObject.get("Message").isJsonNull())
				Message = jsonObject.get("Message").getAsString();
			if (jsonObject.has("ModuleClientName")
					&& !jsonObject.get("ModuleClientName").isJsonNull())
				ModuleClientName = jsonObject.get("ModuleClientName").getAsString();
			if (jsonObject.has("ModuleID") && !jsonObject.get("ModuleID").isJsonNull())
				ModuleID = jsonObject.get("ModuleID").getAsString();
			if (jsonObject.has("BadgeText") && !jsonObject.get("BadgeText").isJsonNull())
				BadgeText = jsonObject.get("BadgeText").getAsString();
			if (jsonObject.has("Title") && !jsonObject.get("Title").isJsonNull())
				Title = jsonObject.get("Title").getAsString();
			if (jsonObject.has("alert") && !jsonObject.get("alert").isJsonNull())
				alert = jsonObject.get("alert").getAsString();
			if (jsonObject.has("sound") && !jsonObject.get("sound").isJsonNull())
				sound = jsonObject.get("sound").getAsString();
			if (jsonObject.has("BroadcastID")
					&& !jsonObject.get("BroadcastID").isJsonNull())
				BroadcastID = jsonObject.get("BroadcastID").getAsString();
			if (jsonObject.has("GroupID")
					&& !jsonObject.get("GroupID").isJsonNull())
				GroupID = jsonObject.get("GroupID").getAsString();
			if (jsonObject.has("Commands") && !jsonObject.get("Commands").isJsonNull()) {
				Commands = jsonObject.get("Commands").getAsString();
			}
			if (jsonObject.has("PreviewImage") && !jsonObject.get("PreviewImage").isJsonNull()) {
				PreviewImage = jsonObject.get("PreviewImage").getAsString();
			}
			// A ModuleName key holding JSON null leaves ModuleName unchanged and skips the
			// fallback below, because the fallback runs only when the key is missing entirely.
			if (jsonObject.has("ModuleName")) {
				if (!jsonObject.get("ModuleName").isJsonNull()) {
					ModuleName = jsonObject.get("ModuleName").getAsString();
				}
			} else {
				// Relies on ModuleID having been read earlier in this same call. For example, a
				// payload {"ModuleID":"5"} with no ModuleName key sets ModuleName to
				// getModuleNameById(5). A non-numeric ModuleID makes parseInt throw, which the
				// catch below absorbs, leaving ModuleName as it was.
				if (!TextUtils.isEmpty(this.getModuleID())) {
					ModuleName = AppUtils.getModuleNameById(
							Integer.parseInt(this.getModuleID()));
				}
			}

		} catch (Exception e) {
			// Any exception ends parsing at that key. Fields set before it keep their new values,
			// and later keys are not read.
			e.printStackTrace();
		}
	}

	/**
	 * Two tuples are equal when ModuleID and BroadcastID match as strings. Every other field,
	 * including the flags and Message, is ignored.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof FcmTuple) {
			FcmTuple compareNode = (FcmTuple) other;
			String moduleId = compareNode.getModuleID();
			String broadcastId = compareNode.getBroadcastID();
			if ((getModuleID().equals(moduleId))
					&& getBroadcastID().equals(broadcastId)) {
				return true;
			} else {
				return false;
			}
		} else {

			return false;
		}
	}

	/**
	 * Combines the same two fields equals uses, so equal tuples hash alike. For ModuleID "3" and
	 * BroadcastID "7": "3".hashCode() is 51, then 31 * 51 + "7".hashCode() = 1581 + 55 = 1636.
	 */
	@Override
	public int hashCode() {
		String moduleId = getModuleID();
		String broadcastId = getBroadcastID();
		int result = moduleId != null ? moduleId.hashCode() : 0;
		result = 31 * result + (broadcastId != null ? broadcastId.hashCode() : 0);
		return result;
	}

	public String getContentAvailable() {
		return contentAvailable;
	}

	public String getMessage() {
		return Message;
	}

	public String getModuleClientName() {
		return ModuleClientName;
	}

	public String getModuleID() {
		return ModuleID;
	}

	public String getBadgeText() {
		return BadgeText;
	}

	public String getTitle() {
		return Title;
	}

	public String getAlert() {
		return alert;
	}

	public String getSound() {
		return sound;
	}

	public String getBroadcastID() {
		return BroadcastID;
	}

	public String getModuleName() {
		return ModuleName;
	}

	public String getGroupID() {
		return GroupID;
	}

	public boolean isRemoteWipeContent() {
		return remoteWipeContent;
	}

	public boolean isTraining() {
		return isTraining;
	}

	public boolean isMobcast() {
		return isMobcast;
	}

	public boolean isEvent() {
		return isEvent;
	}

	public boolean isFeedback() {
		return isFeedback;
	}

	public boolean isTarget() {
		return isTarget;
	}

	public boolean isTodo() {
		return isTodo;
	}

	public boolean isCustomTodo() {
		return isCustomTodo;
	}

	public boolean isAward() {
		return isAward;
	}

	public boolean isAssessment() {
		return isAssessment;
	}

	public boolean isRecruitment() {
		return isRecruitment;
	}

	public boolean isConference() {
		return isConference;
	}

	public String getCommands() {
		return Commands;
	}

	public boolean isCustomTodoApproval() {
		return isCustomTodoApproval;
	}

	public boolean isCustomTailorAttendance() {
		return isCustomTailorAttendance;
	}

	public boolean isCustomTailorAttendanceApproval() {
		return isCustomTailorAttendanceApproval;
	}

	public boolean isCustomLeaderboard() {
		return isCustomLeaderboard;
	}

	public String getPreviewImage() {
		return PreviewImage;
	}

	/**
	 * These setters are the only way the flags change. They overwrite the value with no checks
	 * against the other flags, so several can be true at once.
	 */
	public void setRemoteWipeContent(boolean remoteWipeContent) {
		this.remoteWipeContent = remoteWipeContent;
	}

	public void setTraining(boolean training) {
		isTraining = training;
	}

	public void setMobcast(boolean mobcast) {
		isMobcast = mobcast;
	}

	public void setEvent(boolean event) {
		isEvent = event;
	}

	public void setFeedback(boolean feedback) {
		isFeedback = feedback;
	}

	public void setTarget(boolean target) {
		isTarget = target;
	}

	public void setTodo(boolean todo) {
		isTodo = todo;
	}

	public void setCustomTodo(boolean customTodo) {
		isCustomTodo = customTodo;
	}

	public void setAward(boolean award) {
		isAward = award;
	}

	public void setAssessment(boolean assessment) {
		isAssessment = assessment;
	}

	public void setRecruitment(boolean recruitment) {
		isRecruitment = recruitment;
	}

	public void setConference(boolean conference) {
		isConference = conference;

	}

	public void setCustomTodoApproval(boolean customTodoApproval) {
		isCustomTodoApproval = customTodoApproval;
	}

	public void setCustomTailorAttendance(boolean customTailorAttendance) {
		isCustomTailorAttendance = customTailorAttendance;
	}

	public void setCustomTailorAttendanceApproval(
			boolean customTailorAttendanceApproval) {
		isCustomTailorAttendanceApproval = customTailorAttendanceApproval;
	}

	public void setCustomLeaderboard(boolean customLeaderboard) {
		isCustomLeaderboard = customLeaderboard;
	}

	public void setPreviewImage(String lastImage) {
		this.PreviewImage = lastImage;
	}
}
