/*
 * Holds the app-wide set of action labels, read once from a JSON object kept in the app
 * preferences and then served through plain getters. getInstance creates the single shared
 * instance on first use and hands the parsed preferences object to dataSetter. dataSetter copies
 * each known key into its field, and sets IsSet only when every copy succeeds. When a load fails
 * part way, IsSet stays false, so the next getInstance call parses the preferences again and
 * retries the copy on the same instance.
 */
package com.application.beans;

import com.application.utils.ApplicationLoader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Actions {
    public static final String TAG = "Actions";

    /**
     * Shared instance for the whole process; it stays null until the first getInstance call
     * creates it.
     */
    public static Actions actionsInstance = null;
    /**
     * Becomes true only when dataSetter gets through every key without an exception; getInstance
     * reads it to decide whether to reload from preferences.
     */
    public boolean
            IsSet = false;

    /**
     * Every label starts as "", so a key that is missing or JSON null in the stored object leaves
     * an empty string here, never null.
     */
    public String
            Delivered = "",
            Read = "",
            Unread = "",
            Like = "",
            Share = "",
            View = "",
            Wish = "",
            Accept = "",
            Decline = "",
            Attempt = "",
            Attended = "",
            Sent = "",
            EventReminder = "",
            Congratulate="",
            Message = "",
            ActionButtonClicked = "",
            Waitlist = "",
            ConferenceReminder = "",
            TodoApprovalStatus = "",
            SelfApply = "",
            Link = "",
            Delete = "",
            Invite = "",
            Canceled = "",
            InProgress = "",
            TimeOut = "";

    /**
     * Returns the shared instance, loading it from the preferences JSON when it is new or when an
     * earlier load did not finish. A string that does not parse as a JSON object throws out of
     * this method, because the parsing sits outside dataSetter's try block.
     */
    public static Actions getInstance() {
        if (actionsInstance == null) {
            // The instance is stored before parsing, so if parse throws, a later call finds it
            // non-null with IsSet false and retries through the second branch.
            actionsInstance = new Actions();
            String json = ApplicationLoader.getInstance().getPreferences().getActions();
            JsonParser parser = new JsonParser();
            JsonObject objectJson = parser.parse(json).getAsJsonObject();
            actionsInstance.dataSetter(objectJson);
        } else if (!actionsInstance.getIsSet()) {
            String json = ApplicationLoader.getInstance().getPreferences().getActions();
            JsonParser parser = new JsonParser();
            JsonObject objectJson = parser.parse(json).getAsJsonObject();
            actionsInstance.dataSetter(objectJson);
        }

        return actionsInstance;
    }


    /**
     * Copies each present, non-null key into its field as text, so a number such as 3 becomes "3".
     * A key that is absent keeps the field's current value instead of clearing it. A value that is
     * an array or object makes getAsString throw; the catch then skips every later key and leaves
     * IsSet unchanged.
     */
    public void dataSetter(JsonObject dataJsonObject) {
        try {
            if (dataJsonObject.has("Delivered") && !dataJsonObject.get("Delivered").isJsonNull()) {
                Delivered = dataJsonObject.get("Delivered").getAsString();
            }

            if (dataJsonObject.has("Read") && !dataJsonObject.get("Read").isJsonNull()) {
                Read = dataJsonObject.get("Read").getAsString();
            }

            if (dataJsonObject.has("Unread") && !dataJsonObject.get("Unread").isJsonNull()) {
                Unread = dataJsonObject.get("Unread").getAsString();
            }

            if (dataJsonObject.has("Like") && !dataJsonObject.get("Like").isJsonNull()) {
                Like = dataJsonObject.get("Like").getAsString();
            }

            if (dataJsonObject.has("Share") && !dataJsonObject.get("Share").isJsonNull()) {
                Share = dataJsonObject.get("Share").getAsString();
            }

            if (dataJsonObject.has("View") && !dataJsonObject.get("View").isJsonNull()) {
                View = dataJsonObject.get("View").getAsString();
            }

            if (dataJsonObject.has("Wish") && !dataJsonObject.get("Wish").isJsonNull()) {
                Wish = dataJsonObject.get("Wish").getAsString();
            }

            if (dataJsonObject.has("Accept") && !dataJsonObject.get("Accept").isJsonNull()) {
                Accept = dataJsonObject.get("Accept").getAsString();
            }

            if (dataJsonObject.has("Decline") && !dataJsonObject.get("Decline").isJsonNull()) {
                Decline = dataJsonObject.get("Decline").getAsString();
            }

            if (dataJsonObject.has("Attempt") && !dataJsonObject.get("Attempt").isJsonNull()) {
                Attempt = dataJsonObject.get("Attempt").getAsString();
            }

            if (dataJsonObject.has("Attended") && !dataJsonObject.get("Attended").isJsonNull()) {
                Attended = dataJsonObject.get("Attended").getAsString();
            }

            if (dataJsonObject.has("Sent") && !dataJsonObject.get("Sent").isJsonNull()) {
                Sent = dataJsonObject.get("Sent").getAsString();
            }

            if (dataJsonObject.has("Delete") && !dataJsonObject.get("Delete").isJsonNull()) {
                Delete = dataJsonObject.get("Delete").getAsString();
            }

            if (dataJsonObject.has("Link") && !dataJsonObject.get("Link").isJsonNull()) {
                Link = dataJsonObject.get("Link").getAsString();
            }

            // Several JSON keys contain a space while their fields do not, and the match is exact
            // and case-sensitive, so "EventReminder" in the data would not fill this field.
            if (dataJsonObject.has("Event Reminder") && !dataJsonObject.get("Event Reminder").isJsonNull()) {
                EventReminder = dataJsonObject.get("Event Reminder").getAsString();
            }

            if (dataJsonObject.has("Congratulate") && !dataJsonObject.get("Congratulate").isJsonNull()) {
                Congratulate = dataJsonObject.get("Congratulate").getAsString();
            }

            if (dataJsonObject.has("Message") && !dataJsonObject.get("Message").isJsonNull()) {
                Message = dataJsonObject.get("Message").getAsString();
            }

            if (dataJsonObject.has("Action Button Clicked") && !dataJsonObject.get("Action Button Clicked").isJsonNull()) {
                ActionButtonClicked = dataJsonObject.get("Action Button Clicked").getAsString();
            }

            if (dataJsonObject.has("Waitlist") && !dataJsonObject.get("Waitlist").isJsonNull()) {
                Waitlist = dataJsonObject.get("Waitlist").getAsString();
            }

            if (dataJsonObject.has("Conference Reminder") && !dataJsonObject.get("Conference Reminder").isJsonNull()) {
                ConferenceReminder = dataJsonObject.get("Conference Reminder").getAsString();
            }

            if (dataJsonObject.has("TodoApprovalStatus") && !dataJsonObject.get("TodoApprovalStatus").isJsonNull()) {
                TodoApprovalStatus = dataJsonObject.get("TodoApprovalStatus").getAsString();
            }

            if (dataJsonObject.has("Self Apply") && !dataJsonObject.get("Self Apply").isJsonNull()) {
                SelfApply = dataJsonObject.get("Self Apply").getAsString();
            }

            if (dataJsonObject.has("Invite") && !dataJsonObject.get("Invite").isJsonNull()) {
                Invite = dataJsonObject.get("Invite").getAsString();
            }

            if (dataJsonObject.has("Canceled") && !dataJsonObject.get("Canceled").isJsonNull()) {
                Canceled = dataJsonObject.get("Canceled").getAsString();
            }

            if (dataJsonObject.has("InProgress") && !dataJsonObject.get("InProgress").isJsonNull()) {
                InProgress = dataJsonObject.get("InProgress").getAsString();
            }

            if (dataJsonObject.has("Time Out") && !dataJsonObject.get("Time Out").isJsonNull()) {
                TimeOut = dataJsonObject.get("Time Out").getAsString();
            }

            // Reached only when every key above was read without an exception.
            IsSet = true;
        } catch (Exception e) {
            // The error is only printed; fields set before the failing key keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * A false result after getInstance means the preferences could not be fully applied, and the
     * labels may still be partly empty strings.
     */
    public boolean getIsSet() {
        return IsSet;
    }

    public String getDelivered() {
        return Delivered;
    }

    public String getRead() {
        return Read;
    }

    public String getUnread() {
        return Unread;
    }

    public String getLike() {
        return Like;
    }

    public String getShare() {
        return Share;
    }

    public String getView() {
        return View;
    }

    public String getWish() {
        return Wish;
    }

    public String getAccept() {
        return Accept;
    }

    public String getDecline() {
        return Decline;
    }

    public String getAttempt() {
        return Attempt;
    }

    public String getAttended() {
        return Attended;
    }

    public String getSent() {
        return Sent;
    }

    public String getEventReminder() {
        return EventReminder;
    }

    public String getCongratulate() {
        return Congratulate;
    }

    public String getMessage() {
        return Message;
    }

    public String getActionButtonClicked() {
        return ActionButtonClicked;
    }

    public String getWaitlist() {
        return Waitlist;
    }

    public String getConferenceReminder() {
        return ConferenceReminder;
    }

    public String getTodoApprovalStatus() {
        return TodoApprovalStatus;
    }

    public String getSelfApply() {
        return SelfApply;
    }

    public String getLink() {
        return Link;
    }

    public String getDelete() {
        return Delete;
    }

    public String getInvite() {
        return Invite;
    }

    public String getCanceled() {
        return Canceled;
    }

    public String getInProgress() {
        return InProgress;
    }

    public String getTimeOut() {
        return TimeOut;
    }
}
