package com.application.beans;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.AppUtils;
import unnamed.lp2;

/**
 * Fields parsed from a push payload. String fields default to "" and Commands to the text "[]", so
 * an absent command list still reads as an empty JSON array.
 */
public class FcmTuple implements Serializable {

	public final static String TAG = FcmTuple.class.getSimpleName();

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
	 * Holds the payload's Commands value as text, not as a parsed list.
	 */
	public String Commands = "[]";
	public String PreviewImage = "";
	/**
	 * dataSetter never touches these flags. They keep false until a caller sets them.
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
	 * Each field is assigned only when both checks on its key pass, otherwise it keeps its current
	 * value. Any exception stops parsing at that point but leaves the fields already assigned.
	 */
	public void dataSetter(lp2 jsonObject) {
		try {
			if (jsonObject.c("content-available")
					&& !jsonObject.a("content-available").m())
				contentAvailable = jsonObject.a("content-available").g();
			if (jsonObject.c("Message") && !jsonObject.a("Message").m())
				Message = jsonObject.a("Message").g();
			if (jsonObject.c("ModuleClientName")
					&& !jsonObject.a("ModuleClientName").m())
				ModuleClientName = jsonObject.a("ModuleClientName").g();
			if (jsonObject.c("ModuleID") && !jsonObject.a("ModuleID").m())
				ModuleID = jsonObject.a("ModuleID").g();
			if (jsonObject.c("BadgeText") && !jsonObject.a("BadgeText").m())
				BadgeText = jsonObject.a("BadgeText").g();
			if (jsonObject.c("Title") && !jsonObject.a("Title").m())
				Title = jsonObject.a("Title").g();
			if (jsonObject.c("alert") && !jsonObject.a("alert").m())
				alert = jsonObject.a("alert").g();
			if (jsonObject.c("sound") && !jsonObject.a("sound").m())
				sound = jsonObject.a("sound").g();
			if (jsonObject.c("BroadcastID")
					&& !jsonObject.a("BroadcastID").m())
				BroadcastID = jsonObject.a("BroadcastID").g();
			if (jsonObject.c("GroupID")
					&& !jsonObject.a("GroupID").m())
				GroupID = jsonObject.a("GroupID").g();
			if (jsonObject.c("Commands") && !jsonObject.a("Commands").m()) {
				Commands = jsonObject.a("Commands").g();
			}
			if (jsonObject.c("PreviewImage") && !jsonObject.a("PreviewImage").m()) {
				PreviewImage = jsonObject.a("PreviewImage").g();
			}
			// ModuleName comes last because its fallback reads ModuleID, which must already be
			// parsed above. If the key is present but the second check fails, the name stays
			// unchanged and there is no ID fallback.
			if (jsonObject.c("ModuleName")) {
				if (!jsonObject.a("ModuleName").m()) {
					ModuleName = jsonObject.a("ModuleName").g();
				}
			} else {
				if (!TextUtils.isEmpty(this.getModuleID())) {
					// A non-numeric ModuleID makes parseInt throw a NumberFormatException, which
					// the outer catch absorbs. ModuleName then keeps its previous value.
					ModuleName = AppUtils.getModuleNameById(
							Integer.parseInt(this.getModuleID()));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two tuples are equal when ModuleID and BroadcastID match. Message, title, commands and flags
	 * are ignored, so differing payloads for the same broadcast compare equal.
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
