/*
 * Keeps locally stored broadcast content in step with the server. onHandleIntent runs only when a
 * user id is stored and the network is up; it copies the intent extras into the shared fields id,
 * module, moduleId and isFromApp, then calls syncModules. When id is -1, syncModules fetches the
 * posts of every listed module in turn; otherwise it fetches the one item named by module. Each
 * request's JSON goes to a matching store method, which hands the entries of its "data" array to
 * BroadcastDataParser. A broadcast with the server's status code is sent at the end.
 */
package com.application.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BroadcastDataParser;
import unnamed.Logger;

public class SyncService extends IntentService
{
	/**
	 * Used as the log tag for every caught exception and passed as the tag argument of each
	 * ApiClient request.
	 */
	public static final String TAG = SyncService.class.getSimpleName();
	/**
	 * Item id from the last intent; -1 selects a full sync of all modules, and any other value
	 * selects a single-item fetch.
	 */
	public int id = -1;
	/**
	 * Module id override from the intent; -1 means use the id the caller looked up with
	 * AppUtils.getModuleId.
	 */
	public int moduleId = -1;
	/**
	 * Module name from the intent; the single-item branch needs it to be non-empty and matches it
	 * case-insensitively.
	 */
	public String module;
	/**
	 * Passed on to BroadcastDataParser.insertQuestionBank, so it also applies to surveys.
	 */
	public boolean isFromApp = false;

	public SyncService() {
		super("SyncService");
	}

	/**
	 * Catches and logs every exception, so one failed module never stops the service. In the full
	 * sync each store call runs even if an earlier fetch returned null, because the store methods
	 * skip responses that fail AppUtils.isValidResponse.
	 */
	public final void syncModules() {
		String response = null;

		try {
			if (id == -1)
			{
				// get all modules; the response is not kept, so the broadcast status code stays -1
				storeAnnouncements(requestPosts(AppUtils.getModuleId("Announcement")));

				storeCourses(requestPosts(AppUtils.getModuleId("Course")));

				storeEvents(requestPosts(AppUtils.getModuleId("Event")));

				storeConferences(requestPosts(AppUtils.getModuleId("Conference")));

				storeSurveys(requestPosts(AppUtils.getModuleId("Survey")));

				storeQuestionBanks(requestPosts(AppUtils.getModuleId("QuestionBank")));

				storeTargetedNotifications(requestPosts(AppUtils.getModuleId("TargetedNotification")));

				storeAwards(requestPosts(AppUtils.getModuleId("Award")));
			}
			else if (id != -1 && !TextUtils.isEmpty(module)) {

				// An "OnboardingBroadcast" item is fetched and stored through the Announcement
				// module.
				if (module.equalsIgnoreCase("Announcement") || module.equalsIgnoreCase("OnboardingBroadcast")) {
					response = requestPosts(AppUtils.getModuleId("Announcement"));
					storeAnnouncements(response);

				} else if (module.equalsIgnoreCase("Recruitment")) {
					// Recruitment is fetched only here; the full sync above never requests it.
					response = requestBroadcasts(AppUtils.getModuleId("Recruitment"));
					storeRecruitments(response);

				} else if (module.equalsIgnoreCase("Course")) {
					response = requestPosts(AppUtils.getModuleId("Course"));
					storeCourses(response);

				} else if (module.equalsIgnoreCase("Event")) {
					response = requestPosts(AppUtils.getModuleId("Event"));
					storeEvents(response);

				} else if (module.equalsIgnoreCase("Conference")) {
					response = requestPosts(AppUtils.getModuleId("Conference"));
					storeConferences(response);

				} else if (module.equalsIgnoreCase("Survey")) {
					response = requestPosts(AppUtils.getModuleId("Survey"));
					storeSurveys(response);
				} else if (module.equalsIgnoreCase("QuestionBank")) {
					response = requestPosts(AppUtils.getModuleId("QuestionBank"));
					storeQuestionBanks(response);

				} else if (module.equalsIgnoreCase("Award")) {
					response = requestPosts(AppUtils.getModuleId("Award"));
					storeAwards(response);

				} else if (module.equalsIgnoreCase("TargetedNotification")) {
					response = requestPosts(AppUtils.getModuleId("TargetedNotification"));
					storeTargetedNotifications(response);
				}

			}


			// Sent after every sync that gets this far, so a listener learns the sync ended even
			// when nothing was fetched.
			Intent intent1 = new Intent("com.application.ui.service.SyncService");
			int status_code = -1;
			try {
				// An empty response keeps -1; otherwise "status_code" is read as a string and
				// parsed, so a body like {"status_code":"200"} yields 200. If parsing fails, the
				// extra is left out rather than set to -1.
				status_code = TextUtils.isEmpty(response) ? status_code : Integer.parseInt(new JSONObject(response).getString("status_code"));
				intent1.putExtra("statusCode", status_code);
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
			sendBroadcast(intent1);

		} catch (Exception e1) {
			Logger.logException(TAG, e1);
		}
	}

	/**
	 * Requests the posts of a module from the server.
	 */
	public String requestPosts(int moduleId) {
		String responseJson = null;

		try
		{
			try {
				// When the intent carried a moduleId other than -1, it replaces the argument, so
				// in a full sync all eight requests use that one id.
				moduleId = this.moduleId != -1 ? this.moduleId : moduleId;
			} catch (Exception e)
			{
				Logger.logException(TAG, e);
			}

			String url;

			// A full sync asks for the module's list of posts. A single-item fetch adds id to the
			// path. Both paths end with the stored API token.
			if (id == -1) {
				url = "https://portal.example/api/broadcast/posts/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getApiToken();
			} else if (id != -1 && !TextUtils.isEmpty(module)) {
				url = "https://portal.example/api/broadcast/" + moduleId + "/" + id + "/" + ApplicationLoader.getInstance().getPreferences().getApiToken();
			} else {
				url = null;
			}

			if (!TextUtils.isEmpty(url)) {
				// Returns null when the request throws, and the store methods then skip the null
				// response.
				responseJson = ApiClient.requestWithObject(0, url, new JSONObject(), TAG, null, null);
			}
		}
		catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return responseJson;
	}

	/**
	 * Builds the same URLs as requestPosts and differs only in being called for recruitments.
	 */
	public String requestBroadcasts(int moduleId)
	{
		String responseJson = null;

		try
		{
			try {
				moduleId = this.moduleId != -1 ? this.moduleId : moduleId;
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}

			String url;

			if (id == -1) {
				url = "https://portal.example/api/broadcast/posts/" + moduleId + "/" + ApplicationLoader.getInstance().getPreferences().getApiToken();
			} else if (id != -1 && !TextUtils.isEmpty(module)) {
				url = "https://portal.example/api/broadcast/" + moduleId + "/" + id + "/" + ApplicationLoader.getInstance().getPreferences().getApiToken();
			} else {
				url = null;
			}

			if (!TextUtils.isEmpty(url)) {
				responseJson = ApiClient.requestWithObject(0, url, new JSONObject(), TAG, null, null);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return responseJson;
	}

	/**
	 * In single-item mode only the first element of "data" is stored; an empty array throws there
	 * and is logged. In full mode every element is stored.
	 */
	public final void storeAwards(String response)
	{
		try {
			if (AppUtils.isValidResponse(response)) {
				JSONObject jResponse = new JSONObject(response);
				JSONArray jArray;
				if (id != -1 && !TextUtils.isEmpty(module))
				{
					jArray = jResponse.getJSONArray("data");
					BroadcastDataParser.insertAward(jArray.getJSONObject(0), getContentResolver());
				}
				else
				{
					jArray = jResponse.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++)
					{
						BroadcastDataParser.insertAward(jArray.getJSONObject(i), getContentResolver());
					}
				}
				// Reached only if every insert above succeeded, because an exception jumps to the
				// catch and skips the templates.
				storeCongratulateTemplates(jResponse);
			}
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Looks up meta.Congratulate.Templates; if any level is missing, the exception is logged and
	 * the stored templates stay as they were.
	 */
	public final void storeCongratulateTemplates(JSONObject jResponse) {
		try {
			JSONObject jMeta = jResponse.getJSONObject("meta");
			JSONObject jCongrats = jMeta.getJSONObject("Congratulate");
			JSONArray jTemplates = jCongrats.getJSONArray("Templates");
			// Flattens the array to a comma-separated string by stripping quotes and brackets,
			// e.g. ["Well done","Great job"] becomes Well done,Great job.
			String templates = jTemplates.toString().replace("\"", "").replace("[", "").replace("]", "").toString();
			ApplicationLoader.getInstance().getPreferences().setCongratulateTemplates(templates);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	public void storeConferences(String response)
	{
		try {
			if (AppUtils.isValidResponse(response)) {
				JSONObject jResponse = new JSONObject(response);
				JSONArray jArray;
				if (id != -1 && !TextUtils.isEmpty(module))
				{
					jArray = jResponse.getJSONArray("data");
					// Passes the moduleId field, not the looked-up id, so with no moduleId extra
					// the parser receives "-1".
					BroadcastDataParser.insertConference(jArray.getJSONObject(0), jResponse, String.valueOf(moduleId));
				}
				else
				{
					jArray = jResponse.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++)
					{
						BroadcastDataParser.insertConference(jArray.getJSONObject(i), jResponse, String.valueOf(moduleId));
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
	}

	public void storeAnnouncements(String response)
	{
		try {
			if (AppUtils.isValidResponse(response)) {
				JSONObject jResponse = new JSONObject(response);
				JSONArray jArray;
				if (id != -1 && !TextUtils.isEmpty(module))
				{
					jArray = jResponse.getJSONArray("data");
					// Like conferences, the parser gets the whole response as well as the item,
					// and the moduleId field as a string.
					BroadcastDataParser.insertAnnouncement(jArray.getJSONObject(0), jResponse, String.valueOf(moduleId));
				}
				else
				{
					jArray = jResponse.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++)
					{
						BroadcastDataParser.insertAnnouncement(jArray.getJSONObject(i), jResponse, String.valueOf(moduleId));
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
	}

	public final void storeCourses(String response)
	{
		try {
			if (AppUtils.isValidResponse(response)) {
				JSONObject resp = new JSONObject(response);
				JSONArray jArray;
				if (id != -1 && !TextUtils.isEmpty(module))
				{
					jArray = resp.getJSONArray("data");
					// The trailing false and the whole response go to the parser unchanged; the
					// full-sync loop passes the same values.
					BroadcastDataParser.insertCourse(jArray.getJSONObject(0), resp, String.valueOf(moduleId), false);
				}
				else
				{
					jArray = resp.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++)
					{
						BroadcastDataParser.insertCourse(jArray.getJSONObject(i), resp, String.valueOf(moduleId), false);
					}
				}
			}
		}
		catch (Exception e1)
		{
			Logger.logException(TAG, e1);
		}
	}

	public void storeEvents(String response)
	{
		try {
			if (AppUtils.isValidResponse(response)) {
				JSONObject resp = new JSONObject(response);
				JSONArray jArray;
				if (id != -1 && !TextUtils.isEmpty(module))
				{
					jArray = resp.getJSONArray("data");
					// Events are written through the content resolver, not given the response or a
					// module id.
					BroadcastDataParser.insertEvent(jArray.getJSONObject(0), getContentResolver());
				}
				else
				{
					jArray = resp.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++)
					{
						BroadcastDataParser.insertEvent(jArray.getJSONObject(i), getContentResolver());
					}
				}
			}
		}
		catch (Exception e1)
		{
			Logger.logException(TAG, e1);
		}
	}

	public final void storeQuestionBanks(String response)
	{
		try {
			if (AppUtils.isValidResponse(response)) {
				JSONObject resp = new JSONObject(response);
				JSONArray jArray;
				if (id != -1 && !TextUtils.isEmpty(module))
				{
					jArray = resp.getJSONArray("data");
					BroadcastDataParser.insertQuestionBank(jArray.getJSONObject(0), isFromApp, false);
				}
				else
				{
					jArray = resp.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++)
					{
						// Each entry carries the isFromApp flag from the current intent.
						BroadcastDataParser.insertQuestionBank(jArray.getJSONObject(i), isFromApp, false);
					}
				}
			}
		}
		catch (Exception e1)
		{
			Logger.logException(TAG, e1);
		}
	}

	/** Surveys are stored as the question banks are (the quiz-family path). */
	public final void storeSurveys(String response)
	{
		// Shares every rule of storeQuestionBanks, including first-element-only storage in
		// single-item mode.
		storeQuestionBanks(response);
	}

	public void storeRecruitments(String response)
	{
		try {
			if (AppUtils.isValidResponse(response)) {
				JSONObject resp = new JSONObject(response);
				JSONArray jArray;
				if (id != -1 && !TextUtils.isEmpty(module)) {
					jArray = resp.getJSONArray("data");
					BroadcastDataParser.insertRecruitment(jArray.getJSONObject(0), getContentResolver());
				}
				else
				{
					jArray = resp.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++)
					{
						BroadcastDataParser.insertRecruitment(jArray.getJSONObject(i), getContentResolver());
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
	}

	public void storeTargetedNotifications(String response)
	{
		try {
			if (AppUtils.isValidResponse(response)) {
				JSONObject resp = new JSONObject(response);
				JSONArray jArray;
				if (id != -1 && !TextUtils.isEmpty(module))
				{
					jArray = resp.getJSONArray("data");
					// Uses the same one-or-all pattern as announcements, with the moduleId field
					// passed as a string.
					BroadcastDataParser.insertTargetedNotification(jArray.getJSONObject(0), resp, String.valueOf(moduleId));
				}
				else
				{
					jArray = resp.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++)
					{
						BroadcastDataParser.insertTargetedNotification(jArray.getJSONObject(i), resp, String.valueOf(moduleId));
					}
				}
			}
		}
		catch (Exception e1)
		{
			Logger.logException(TAG, e1);
		}
	}

	@Override
	public void onHandleIntent(Intent intent) {
		try {
			// Without a stored user id or a network connection the intent is dropped with no
			// request and no broadcast.
			if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getUserId()) && AppUtils.isNetworkAvailable())
			{
				try {
					// the extra is read and stored
					isFromApp = intent.getBooleanExtra("isFromApp", false);
					id = intent.getIntExtra("id", -1);
					module = intent.getStringExtra("module");
					// All four fields are re-read on each intent with -1, false or null defaults,
					// so values from an earlier intent handled by the same instance do not carry
					// over.
					moduleId = intent.getIntExtra("moduleId", -1);
				}
				catch (Exception e)
				{
					Logger.logException(TAG, e);
				}

				syncModules();
			}
		}
		catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}
}
