/*
 * Shows the grievances of one module as a list backed by a local content provider and refreshed
 * from the server. onCreate finds the views and wires the listeners. Each onResume calls
 * requestGrievances. On success its response callback has storeGrievancesJson replace that
 * module's cached rows and the tag table. loadGrievances then reads the rows back newest first,
 * and bindAdapter shows either the list or the empty layout. The moduleId from the intent is
 * shared by the query, the request path, the titles and the extras passed to the create and chat
 * screens.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Grievance;
import com.application.ui.view.ObservableRecyclerView;
import com.application.utils.ApplicationLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequestTask;
import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BaseActivity2;
import unnamed.GrievanceAdapter;
import unnamed.GrievanceContract;
import unnamed.Logger;
import unnamed.TagsContract;

public class GrievancesActivity extends BaseActivity2 {
	public static final String TAG = GrievancesActivity.class.getSimpleName();
	public Toolbar toolbar;
	public Intent intent;
	public String moduleId;
	public ArrayList<Grievance> grievances = new ArrayList<>();
	public ObservableRecyclerView recyclerView;
	public GrievanceAdapter adapter;
	public SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * True only until the first onResume, so only the first request in this activity's life passes
	 * forceControl true on that path; later resumes pass false.
	 */
	public boolean firstLoad = true;
	public FloatingActionButton addButton;
	public FrameLayout emptyLayout;
	public AppCompatTextView emptyTitleView;
	public AppCompatTextView emptyMessageView;
	public AppCompatButton retryButton;
	public AppCompatTextView titleView;
	public ImageView backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// readIntentExtras must set moduleId before initToolbar and initViews use it for titles,
		// and initToolbar must find backButton before initViews calls setClickListeners; each step
		// catches and logs its own exceptions, so one failing step does not stop the next.
		super.onCreate(savedInstanceState);
		setContentView(2131492931);
		try {
			prepareActivity();
			readIntentExtras();
			initToolbar();
			initViews();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	public final void readIntentExtras() {
		intent = getIntent();
		try {
			if (intent != null) {
				intent.getBooleanExtra("isFromNotification", false);
				// moduleId stays null when the extra is absent or the intent is null.
				moduleId = intent.getStringExtra("moduleId");
				if (intent.hasExtra("IsFilterEnabled"))
					intent.getStringExtra("IsFilterEnabled");

			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Needs moduleId already read for the title, and assigns backButton, which setClickListeners
	 * later attaches a listener to.
	 */
	public final void initToolbar() {
		try {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			titleView = (AppCompatTextView) findViewById(R.id.txt_title);
			titleView.setText(AppUtils.getModuleName(moduleId));
			backButton = (ImageView) findViewById(R.id.back_imageView);
			setToolbar(toolbar);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	public final void initViews() {
		try {
			recyclerView = (ObservableRecyclerView) findViewById(R.id.view_recycler);
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_main_swipe_refresh);
			addButton = findViewById(R.id.fab_add);
			emptyTitleView = findViewById(R.id.txt_empty_title);
			emptyMessageView = findViewById(R.id.txt_empty_message);
			emptyLayout = findViewById(R.id.view_empty);
			retryButton = findViewById(R.id.btn_try);
			// The empty-state title is a string resource, a space and the module name; the message
			// embeds the module name as well.
			emptyTitleView.setText(getResources().getString(2131755427) + " " + AppUtils.getModuleName(moduleId));
			emptyMessageView.setText("When you'll add " + AppUtils.getModuleName(moduleId) + ", it will show up here.");
			// Both calls attach listeners to views found just above, so they must come after the
			// findViewById calls.
			setupSwipeRefresh();
			setClickListeners();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}
	
	public final void setClickListeners() {
		try {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
					ActivityNavigator.closeTransition(GrievancesActivity.this);
				}
			});

			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The create screen starts only while AppUtils.isConnected() is true;
					// otherwise a message from a string resource is shown and nothing opens.
					if (AppUtils.isConnected()) {
						Intent intent = new Intent(GrievancesActivity.this, GrievanceCreateActivity_.class);
						intent.putExtra("moduleId", moduleId);
						startActivity(intent);
						ActivityNavigator.openTransition(GrievancesActivity.this);
					} else {
						ActivityNavigator.showMessage(GrievancesActivity.this, getResources().getString(2131755627));
					}
				}
			});
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Runs after every loadGrievances: with zero rows or a null list the recycler view is GONE and
	 * emptyLayout VISIBLE, with one or more the reverse. The adapter and its click listener are
	 * touched only when rows exist, so an empty result leaves an existing adapter in place but
	 * hidden.
	 */
	public final void bindAdapter() {
		try {
			recyclerView.setVisibility(grievances != null && grievances.size() > 0 ? View.VISIBLE : View.GONE);
			emptyLayout.setVisibility(grievances == null || grievances.size() == 0 ? View.VISIBLE : View.GONE);
			if (grievances != null && grievances.size() > 0) {
				// grievances is only cleared and refilled in place, never reassigned, so the
				// adapter is built once and later loads only notify a full data change.
				if (adapter == null) {
					recyclerView.setLayoutManager(
							new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
					adapter = new GrievanceAdapter(GrievancesActivity.this, grievances);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Attached again on each bind that has rows; the listener reads grievances at
				// click time, so a click always uses the list's current contents.
				adapter.setOnItemClickListener(new GrievanceAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						if (AppUtils.isConnected()) {
							Intent intent = new Intent(GrievancesActivity.this, GrievanceChatActivity.class);
							// position indexes grievances directly, which is the same list the
							// adapter was built on, so the tapped row's id, status and unix
							// timestamp are sent to the chat screen.
							intent.putExtra("id", grievances.get(position).getmGrievanceId());
							intent.putExtra("statusChat", grievances.get(position).getmGrievanceStatus());
							intent.putExtra("statusTime", grievances.get(position).mUnixTimestamp);
							intent.putExtra("moduleId", moduleId);
							startActivity(intent);
							ActivityNavigator.openTransition(GrievancesActivity.this);
						} else {
							ActivityNavigator.showMessage(GrievancesActivity.this, getResources().getString(2131755627));
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}
	
	public final void setupSwipeRefresh() {
		try {
			swipeRefreshLayout.setColorSchemeColors(
					Color.parseColor("#FD3F1F"),
					Color.parseColor("#FFCD00"),
					Color.parseColor("#8F46AD"),
					Color.parseColor("#02B86B"),
					Color.parseColor("#008CED"));
			// Pull-to-refresh and the retry button both turn on the spinner and request with
			// forceControl true; the response callback in requestGrievances turns the spinner off.
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					swipeRefreshLayout.setRefreshing(true);
					requestGrievances(true);
				}
			});

			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					swipeRefreshLayout.setRefreshing(true);
					requestGrievances(true);
				}
			});
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	// Notifies the adapter on the next loop pass; position -1 stands for the whole list
	public final void notifyItemRange(final int position, final boolean animate) {
		try {
			// A Handler created with no arguments binds to the calling thread's Looper, so this
			// must be called on a thread that has one, and the runnable executes after the current
			// message finishes.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// -1 with animate always notifies the whole range; -1 without animate does
						// the same but skips an empty adapter. Other positions without animate
						// reach notifyItemRemoved only for 0 < position <= count, with animate reach
						// notifyItemChanged for position <= count. With 5 items, (5, false) calls
						// notifyItemRemoved(5) while (0, false) does nothing.
						if (position == -1 || !animate) {
							if (position == -1 && animate) {
								recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
							} else if (position == -1 || animate) {
								if (adapter.getItemCount() <= 0) {
									return;
								}
								recyclerView.getAdapter().notifyItemRangeChanged(0, adapter.getItemCount());
							} else {
								int count = recyclerView.getAdapter().getItemCount();
								if (count >= position && position > 0) {
									recyclerView.getAdapter().notifyItemRemoved(position);
								}
							}
						} else {
							int count = recyclerView.getAdapter().getItemCount();
							if (count >= position) {
								recyclerView.getAdapter().notifyItemChanged(position);
							}
						}
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
				}
			});
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Runs on every return to the screen, so the list is fetched again after coming back
			// from the create or chat screen.
			requestGrievances(firstLoad);
			firstLoad = false;
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Rebuilds grievances from the provider rows whose grievance_module_id equals moduleId, sorted
	 * by unix_timestamp descending, then calls bindAdapter whatever the query returned. The list
	 * is cleared only when the cursor is non-null, so a null cursor keeps the previous rows on
	 * screen.
	 */
	public final void loadGrievances() {
		try {
			Cursor cursor = getContentResolver().query(GrievanceContract.CONTENT_URI, null, "grievance_module_id=?", new String[]{moduleId}, "unix_timestamp DESC");

			if (cursor != null) {
				if (grievances != null && grievances.size() > 0)
					grievances.clear();
				if (cursor.getCount() > 0) {
					// moveToFirst comes before the do-while because the body reads a row before
					// advancing; the count check keeps an empty cursor out of the loop.
					cursor.moveToFirst();
					do {
						Grievance grievance = new Grievance();
						grievance.setmChatResponse(cursor.getString(cursor.getColumnIndex("chat_response")));
						grievance.setmGrievanceId(cursor.getString(cursor.getColumnIndex("greivance_id")));
						grievance.setmTitle(cursor.getString(cursor.getColumnIndex("grievance_tag")));
						// chat_timestamp is written only when the server sent a LastChatTimestamp,
						// so for rows without one this reads null.
						grievance.setmTime(cursor.getString(cursor.getColumnIndex("chat_timestamp")));
						grievance.mUnixTimestamp = cursor.getString(cursor.getColumnIndex("unix_timestamp"));
						grievance.setmGrievanceStatus(cursor.getString(cursor.getColumnIndex("grievance_status")));
						grievances.add(grievance);
					} while (cursor.moveToNext());
				}

				cursor.close();
			}
			bindAdapter();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Builds the request path from moduleId and the stored user id, and passes forceControl
	 * straight to ApiRequestTask. The callback handles success and failure the same way at the
	 * end: any running refresh spinner is stopped.
	 */
	public final void requestGrievances(final boolean forceControl) {
		try {
			String url = "https://portal.example/api/broadcast/posts/" + moduleId + "/"
					+ ApplicationLoader.getInstance().getPreferences().getUserId();

			ApiRequestTask task = new ApiRequestTask(GrievancesActivity.this, forceControl, getString(2131755692), null, url, 0, TAG);
			task.setResponseCallback(new ApiRequestTask.ResponseCallback() {
				@Override
				public void onResponse(String rawString) {
					try {
						if (AppUtils.isSuccessResponse(rawString)) {
							// Store first, then load, so the list is read back from the freshly
							// replaced rows.
							storeGrievancesJson(rawString);
							loadGrievances();
						} else {
							try {
								// loadGrievances runs before the parse, so cached rows are still
								// shown when the body is not JSON and the parse throws; a
								// non-empty Message field is shown to the user.
								loadGrievances();
								JSONObject fileJsonObject = new JSONObject(rawString);
								if (!TextUtils.isEmpty(fileJsonObject.optString("Message"))) {
									ActivityNavigator.showMessage(GrievancesActivity.this, fileJsonObject.optString("Message"));
								}
							} catch (JSONException e) {
								Logger.logMessage(TAG, e.getMessage());
							}
						}
						if (swipeRefreshLayout.isRefreshing()) {
							swipeRefreshLayout.setRefreshing(false);
						}
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
				}
			});

			task.execute();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	// Stores the tags and their children recursively
	public final void saveTags(JSONArray arrayTags) {
		try {
			for (int i = 0; i < arrayTags.length(); i++) {
				JSONObject jsonObject = arrayTags.getJSONObject(i);
				ContentValues values = new ContentValues();
				// getString throws when TagID, TagName or ParentTagID is missing; the catch sits
				// outside the loop, so the remaining siblings at this level are skipped, while
				// rows already inserted stay.
				values.put("tag_id", jsonObject.getString("TagID"));
				values.put("tag_name", jsonObject.getString("TagName"));
				values.put("parent_tag_id", jsonObject.getString("ParentTagID"));
				// A missing Priority, or the text "null" that optString gives for JSON null, becomes "0".
				String priority = jsonObject.optString("Priority");
				if (TextUtils.isEmpty(priority) || priority.equalsIgnoreCase("null")) {
					priority = "0";
				}
				values.put("priority", priority);
				getContentResolver().insert(TagsContract.CONTENT_URI, values);
				Object object = jsonObject.opt("Children");
				if (object != null && !object.toString().equalsIgnoreCase("null")) {
					// Depth first: a tag with two children inserts itself, then the first child
					// and its subtree, then the second. An exception inside a child call is caught
					// there, so the parent's loop goes on.
					saveTags(jsonObject.optJSONArray("Children"));
				}
			}
		} catch (JSONException e) {
			Logger.logMessage(TAG, e.getMessage());
		}
	}

	/**
	 * Replaces this module's cached grievances with the response's data array. The module's rows
	 * are deleted even when data is absent, so a success without data leaves the list empty. Rows
	 * are inserted in server order; display order comes from the query's sort.
	 */
	public final void storeGrievancesJson(String reponse) {
		try {
			JSONObject jsonObject = new JSONObject(reponse);
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			getContentResolver().delete(GrievanceContract.CONTENT_URI,
					"grievance_module_id=?",
					new String[]{moduleId});

			if (jsonArray != null) {
				try {
					// Any exception inside the loop ends it; rows inserted before the failing item
					// stay in the provider.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonobjTopic = jsonArray.getJSONObject(i);
						String broadcastID = jsonobjTopic.optString("BroadcastID");
						String tags = jsonobjTopic.optJSONObject("TagID").optString("TagName");
						String statusValue = jsonobjTopic.optJSONObject("StatusID").optString("StatusValue");
						String timeStamp = jsonobjTopic.optString("UnixTimestamp");

						ContentValues values = new ContentValues();
						values.put("greivance_id", broadcastID);
						// The row's module id comes from each item's ModuleID, not from moduleId,
						// so loadGrievances finds only the items whose ModuleID matches.
						values.put("grievance_module_id", jsonobjTopic.optString("ModuleID"));
						values.put("grievance_tag", tags);
						values.put("grievance_tag_id", jsonobjTopic.optJSONObject("TagID").optString("TagID"));
						values.put("created_on", timeStamp);

						values.put("grievance_status", statusValue);
						values.put("grievance_visible_status", jsonobjTopic.optJSONObject("StatusID").optString("VisibleStatus"));
						values.put("grievance_status_id", jsonobjTopic.optJSONObject("StatusID").optString("StatusID"));
						values.put("unix_timestamp", timeStamp);
						values.put("grievance_is_read_admin", jsonobjTopic.optBoolean("UnreadByEmployee"));
						values.put("grievance_is_read_user", jsonobjTopic.optBoolean("UnreadByAdmin"));

						values.put("chat_response", jsonobjTopic.optString("LastChat"));
						String chatTimeStamp = jsonobjTopic.optString("LastChatTimestamp");
						// Skipped when LastChatTimestamp is empty or JSON null, which optString
						// returns as the text "null"; the column is then left unset.
						if (!TextUtils.isEmpty(chatTimeStamp) && !chatTimeStamp.equalsIgnoreCase("null")) {
							values.put("chat_timestamp", AppUtils.formatChatTimestamp(chatTimeStamp));
						}
						getContentResolver().insert(GrievanceContract.CONTENT_URI, values);
					}
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
			}
			JSONObject object = jsonObject.optJSONObject("meta");
			if (object != null) {
				JSONArray arrayTags = object.optJSONArray("Tags");
				if (arrayTags != null) {
					// The whole tag table is cleared, not just this module's tags, and refilled
					// only when meta.Tags is present; otherwise the existing tags are kept.
					getContentResolver().delete(TagsContract.CONTENT_URI, null, null);

					saveTags(arrayTags);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
