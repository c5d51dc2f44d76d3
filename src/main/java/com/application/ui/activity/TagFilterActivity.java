/*
 * Runs a two-column tag filter over a tag tree held in a content provider
 * (TagContract.CONTENT_URI), where rows carry a parent id, tag id, module id, name and priority,
 * and parent id "0" marks the root level. checkDataInAdapter rebuilds parentTags (the left column)
 * through addMobcastTagObjectListFromDBToBeans and getChildTags, and ChildAdapter shows the
 * children of one parent entry. Tapping a non-leaf child drills into it, and tapping a leaf
 * toggles it into selectedTagIds. selectedTags holds the chips shown in selectedTagsContainer, and
 * tapping a chip jumps back to that level. Apply and Clear All return the three lists to the
 * caller through setResult, and readIntentExtras restores earlier state from the same extra keys.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.MobcastTag;
import com.application.ui.view.ChipsLayout;
import com.application.ui.view.ObservableRecyclerView;
import com.application.ui.view.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import unnamed.AdsHelper;
import unnamed.TagContract;
import unnamed.Logger;
import unnamed.BaseActivity2;
import unnamed.ActivityNavigator;

public class TagFilterActivity extends BaseActivity2 {

	/**
	 * Log tag passed to every Logger call in this class.
	 */
	public static final String TAG = TagFilterActivity.class.getSimpleName();

	public Toolbar toolbar;
	public ImageView backButton;
	public AppCompatTextView toolbarTitle, clearAllView, applyView;

	public ObservableRecyclerView parentRecyclerView, childRecyclerView;
	public WrapLinearLayoutManager parentLayoutManager, childLayoutManager;

	/**
	 * Row of chips rebuilt by refreshSelectedTags, one chip per entry of selectedTags.
	 */
	public LinearLayout selectedTagsContainer;
	/**
	 * Created lazily on the first non-empty load in checkDataInAdapter and kept afterwards,
	 * because it reads the parentTags field on each call and so sees the new list after each
	 * reassignment.
	 */
	public ParentAdapter parentAdapter;
	/**
	 * Replaced by a new instance each time another parent's children are shown.
	 */
	public ChildAdapter childAdapter;

	/**
	 * parentTags is the list the left column renders and is reassigned in checkDataInAdapter;
	 * selectedTags is the chip trail, made of copies built in ChildAdapter's click handler.
	 */
	public ArrayList<MobcastTag> parentTags = new ArrayList<>(), selectedTags = new ArrayList<>();
	/**
	 * IDs of leaf tags toggled on in the child list, returned as the "tagFilter" extra.
	 */
	public ArrayList<String> selectedTagIds = new ArrayList<>();

	/**
	 * Module id read from the "moduleId" extra; every provider query filters on it, so it must be
	 * set before any data is loaded.
	 */
	public String moduleId;

	/**
	 * Order matters: views must exist before readIntentExtras, which loads data into them, and
	 * listeners are attached last; one try covers every step, so an exception in any step skips
	 * all later steps.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tag_filter_layout);
			initActivity();
			initToolbar();
			initViews();
			readIntentExtras();
			applyButtonStyles();
			initAds();
			initListeners();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Sets up ads for this screen against the toolbar, logging any failure instead of letting it
	 * abort onCreate.
	 */
	public final void initAds() {
		try {
			AdsHelper.getInstance(this).setUp(this, this, toolbar);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Restores screen state from the launching Intent; without extras the screen stays empty.
	 */
	public final void readIntentExtras() {
		Intent intent = getIntent();

		try {
			Bundle bundle = intent.getExtras();

			if (bundle == null)
				return;

			// Loading the root level right after reading moduleId makes the first root tag (lowest
			// priority) the single parent entry and shows its children.
			if (bundle.containsKey("moduleId")) {
				this.moduleId = bundle.getString("moduleId");
				checkDataInAdapter("0", false, false, 0, 0);
			}

			// A non-empty passed list replaces the freshly loaded root list; an empty or absent
			// one leaves the root load in place.
			if (bundle.containsKey("tag_parent_list")) {
				ArrayList<MobcastTag> argList = bundle.getParcelableArrayList("tag_parent_list");
				if (this.parentTags != null && argList != null && argList.size() > 0) {
					this.parentTags.clear();
					this.parentTags.addAll(argList);
				}
			}

			if (bundle.containsKey("tag_child_list")) {
				ArrayList<MobcastTag> argList = bundle.getParcelableArrayList("tag_child_list");
				if (this.selectedTags != null && argList != null && argList.size() > 0) {
					this.selectedTags.clear();
					this.selectedTags.addAll(argList);
				}
			}

			// Restoring happens only when both lists came back non-empty; otherwise the root load
			// stands and no chips are shown.
			if (parentTags != null && parentTags.size() > 0 && selectedTags != null && selectedTags.size() > 0) {
				refreshSelectedTags();
				if (parentAdapter != null) {
					parentAdapter.notifyDataSetChanged();
					refreshParentList(-1, true);
				}
				// Each selected parent replaces the child adapter in turn, so the last selected
				// parent ends up shown.
				for (int i = 0; i < parentTags.size(); i++) {
					if (parentTags.get(i).isSelected())
						showChildTags(i);
				}
			}

		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Finds the toolbar views, sets the fixed title and hands the toolbar to setUpToolbar from the
	 * base class.
	 */
	public final void initToolbar() {
		try {
			toolbar = (Toolbar) findViewById(R.id.tool_bar);
			toolbarTitle = (AppCompatTextView) findViewById(R.id.toolBarTitle);
			toolbarTitle.setText("Filter By");
			backButton = (ImageView) findViewById(R.id.ivBack);

			setUpToolbar(toolbar);

		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Binds the two lists, the action texts and the chip container, giving each list its own
	 * layout manager.
	 */
	public final void initViews() {
		try {
			this.childRecyclerView = (ObservableRecyclerView) findViewById(R.id.parent);
			this.parentRecyclerView = (ObservableRecyclerView) findViewById(R.id.child);
			this.clearAllView = (AppCompatTextView) findViewById(R.id.clearAll);
			this.applyView = (AppCompatTextView) findViewById(R.id.apply);
			this.selectedTagsContainer = (LinearLayout) findViewById(R.id.contentContainer);

			this.parentLayoutManager = new WrapLinearLayoutManager(this);
			this.childLayoutManager = new WrapLinearLayoutManager(this);
			this.parentRecyclerView.setLayoutManager(this.parentLayoutManager);
			this.childRecyclerView.setLayoutManager(this.childLayoutManager);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Wires Clear All, back and Apply; the two result paths send the same three extras.
	 */
	public final void setClickListeners() {
		try {
			this.clearAllView.setOnClickListener(new View.OnClickListener() { // CLEAR
																	// ALL

						@Override
						public void onClick(View v) {
							try {

								// Reloads the root level first, then empties all lists, so the
								// result carries three empty lists.
								checkDataInAdapter("0", false, false, 0, 0);

								parentTags.clear();
								selectedTags.clear();
								selectedTagIds.clear();

								// The first two keys match the ones readIntentExtras reads, so the
								// returned lists have the shape this screen accepts as input.
								Intent data = new Intent();
								data.putParcelableArrayListExtra("tag_parent_list", parentTags);
								data.putParcelableArrayListExtra("tag_child_list", selectedTags);
								data.putStringArrayListExtra("tagFilter", selectedTagIds);
								// -1 is Activity.RESULT_OK.
								setResult(-1, data);
								finish();
								ActivityNavigator.afterFinish(TagFilterActivity.this);
							} catch (Exception e) {
								Logger.logException(TAG, e);
							}
						}
					});
			this.backButton.setOnClickListener(new View.OnClickListener() { // BACK
																	// CLICK

						@Override
						public void onClick(View v) {
							// Back finishes without setResult, so the caller gets the default
							// RESULT_CANCELED and no data.
							finish();
							ActivityNavigator.afterFinish(TagFilterActivity.this);
						}
					});
			// Returns the current lists as they stand, without checking that anything was
			// selected.
			this.applyView.setOnClickListener(new View.OnClickListener() { // APPLY
																	// CLICK

						@Override
						public void onClick(View v) {
							try {
								Intent data = new Intent();
								data.putParcelableArrayListExtra("tag_parent_list", parentTags);
								data.putParcelableArrayListExtra("tag_child_list", selectedTags);
								data.putStringArrayListExtra("tagFilter", selectedTagIds);
								setResult(-1, data);
								finish();
								ActivityNavigator.afterFinish(TagFilterActivity.this);
							} catch (Exception e) {
								Logger.logException(TAG, e);
							}
						}
					});
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Applies the base class text style to the two action labels.
	 */
	public final void applyButtonStyles() {
		try {
			applyTextStyle(this.clearAllView);
			applyTextStyle(this.applyView);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Attaches the click listeners once the views exist.
	 */
	public final void initListeners() {
		setClickListeners();
	}

	/**
	 * Rebuilds every chip from selectedTags; the chip click handlers capture their index, so a
	 * rebuild is needed after each change to the list to keep indexes in step.
	 */
	public final void refreshSelectedTags() {
		try {
			if (selectedTags != null && selectedTags.size() > 0) {
				this.selectedTagsContainer.removeAllViews();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				for (int i = 0; i < selectedTags.size(); i++) {
					ChipsLayout view = new ChipsLayout(this);
					view.setText(selectedTags.get(i).getmTagName());

					// Copy of the loop index for the listener; chip i stands for selectedTags
					// entry i.
					final int position = i;
					view.getChipLayout().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Logger.log(TAG, selectedTags.get(position).getmTagName());
								// Chip 0 reloads the root, which also clears selectedTags; any
								// other chip makes that chip's tag the single parent entry
								// (hasParentID true) and loads its children.
								if (position == 0) {
									checkDataInAdapter("0", false, false, 0, 0);
								} else {
									checkDataInAdapter(selectedTags.get(position).getmParentTagID(), true, false,
											position, 0);
								}
								// Drops every chip after the tapped one, so with chips [A, B, C,
								// D] a tap on B leaves [A, B].
								for (int i = selectedTags.size() - 1; i > position; i--) {
									selectedTags.remove(i);
								}

								try {
									if (position == 0) {
										selectedTagsContainer.setVisibility(View.GONE);
										selectedTags.clear();
									}
									if (selectedTags.size() > position + 1) {
										selectedTags.remove(position + 1);
									}
								} catch (Exception e) {
									Logger.logException(TAG, e);
								}

								refreshSelectedTags();
							} catch (Exception e) {
								Logger.logException(TAG, e);
							}
						}
					});

					// Added with the container's default layout params.
					this.selectedTagsContainer.addView(view);
				}
				this.selectedTagsContainer.setVisibility(View.VISIBLE);
				this.selectedTagsContainer.forceLayout();
			} else {
				this.selectedTagsContainer.setVisibility(View.GONE);
				this.selectedTagsContainer.forceLayout();
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Fills the given list in place and returns that same list object, always leaving at most one
	 * entry: the drilled-into child (isSelected), the tag passed in (tagObj), or the first cursor
	 * row, each with its own children loaded.
	 */
	public final ArrayList<MobcastTag> addMobcastTagObjectListFromDBToBeans(Cursor cursor, ArrayList<MobcastTag> list,
			MobcastTag tagObj, boolean isSelected, int parentSelection, int childSelection) {
		try {
			Logger.log(TAG, "addMobcastTagObjectListFromDBToBeans");

			Logger.log(TAG, "mCursor size :: " + String
					.valueOf(cursor != null && cursor.getCount() > 0 ? cursor.getCount() : 0));
			Logger.log(TAG, "mList size :: " + String.valueOf(list.size()));
			Logger.log(TAG, "mObj TagID :: " + (tagObj != null ? tagObj.getmTagID() : "null"));
			Logger.log(TAG, "isSelected :: " + isSelected);
			Logger.log(TAG, "mParentSelection :: " + parentSelection);
			Logger.log(TAG, "mChildSelection :: " + childSelection);

			MobcastTag selectedTag = null;

			// Read before the list is cleared, because childSelection indexes the list as it was
			// passed in (the child list of the tapped parent).
			if (isSelected) {
				selectedTag = list.get(childSelection);
			}

			// Clearing in place means a caller that passed parentTags, or a tag's child list, sees
			// that list reduced to the one entry added below.
			if (list != null && list.size() > 0)
				list.clear();

			if (isSelected && selectedTag != null) {
				try {
					selectedTag.setmList(getChildTags(selectedTag.getmTagID(), 1));
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
				list.add(selectedTag);
			} else {
				// Chip path: the chip's tag becomes the parent, and its children come from the
				// provider.
				if (tagObj != null) {
					try {
						tagObj.setmList(getChildTags(tagObj.getmTagID(), 2));
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
					list.add(tagObj);
				} else {
					// Root path: only the first row, the lowest priority since the query sorts
					// ascending, is used; on an empty cursor moveToFirst fails, the reads throw,
					// and the list stays empty.
					cursor.moveToFirst();
					int parentIdIndex = cursor.getColumnIndex("_mobcast_tag_parent_id");
					int tagIdIndex = cursor.getColumnIndex("_mobcast_tag_id");
					int moduleIdIndex = cursor.getColumnIndex("_mobcast_tag_module_id");
					int nameIndex = cursor.getColumnIndex("_mobcast_tag_name");
					int priorityIndex = cursor.getColumnIndex("_mobcast_tag_priority");
					MobcastTag firstTag = new MobcastTag();
					firstTag.setmParentTagID(cursor.getString(parentIdIndex));
					firstTag.setmTagID(cursor.getString(tagIdIndex));
					firstTag.setmTagName(cursor.getString(nameIndex));
					firstTag.setmModuleID(cursor.getString(moduleIdIndex));
					// Priority is stored as text and parsed here; a non-numeric value throws
					// before the tag is added.
					firstTag.setmPriority(Integer.parseInt(cursor.getString(priorityIndex)));
					try {
						firstTag.setmList(getChildTags(firstTag.getmTagID(), 3));
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
					list.add(firstTag);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return list;
	}

	/**
	 * Loads the direct children of parentID in the current module, in ascending priority;
	 * selection only marks the caller in the log line.
	 */
	public final ArrayList<MobcastTag> getChildTags(String parentID, int selection) {
		ArrayList<MobcastTag> returnArray = new ArrayList<>();
		try {
			// Empty result when the provider has no rows or the query fails.
			Cursor cursor = this.getContentResolver().query(TagContract.CONTENT_URI, null,
					"_mobcast_tag_parent_id=? AND _mobcast_tag_module_id=?", new String[] { parentID, moduleId },
					"_mobcast_tag_priority ASC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				int parentIdIndex = cursor.getColumnIndex("_mobcast_tag_parent_id");
				int tagIdIndex = cursor.getColumnIndex("_mobcast_tag_id");
				int moduleIdIndex = cursor.getColumnIndex("_mobcast_tag_module_id");
				int nameIndex = cursor.getColumnIndex("_mobcast_tag_name");
				int priorityIndex = cursor.getColumnIndex("_mobcast_tag_priority");

				try {
					do {
						MobcastTag tagObj = new MobcastTag();
						tagObj.setmParentTagID(cursor.getString(parentIdIndex));
						tagObj.setmTagID(cursor.getString(tagIdIndex));
						tagObj.setmModuleID(cursor.getString(moduleIdIndex));
						tagObj.setmTagName(cursor.getString(nameIndex));
						// A parse failure stops the loop, keeping the rows read before it.
						tagObj.setmPriority(Integer.parseInt(cursor.getString(priorityIndex)));
						returnArray.add(tagObj);
					} while (cursor.moveToNext());
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
			}
			// Closed whether or not any rows were read.
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		Logger.log(TAG, selection + ": Returning " + returnArray.size() + " child tag of TagID " + parentID);
		return returnArray;
	}

	/**
	 * Posts the notification through a Handler on the current thread's looper, so it runs after
	 * the current work, such as a setAdapter call, has finished; every call in this class passes
	 * (-1, true), which notifies the whole range as changed.
	 */
	public final void refreshChildList(final int position, final boolean isAdded) {
		try {
			new Handler().post(new Runnable() {

				public void run() {
					try {
						// position != -1 with isAdded notifies one item; -1 with isAdded, or -1
						// without it on a non-empty list, notifies the whole range; a removal
						// needs position > 0.
						if (position != -1 && isAdded) {
							if (childRecyclerView.getAdapter().getItemCount() >= position) {
								childRecyclerView.getAdapter().notifyItemChanged(position);
							}
						} else if (position == -1 && isAdded) {
							childRecyclerView.getAdapter()
									.notifyItemRangeChanged(0, childAdapter.getItemCount());
						} else if (position != -1 && !isAdded) {
							if (childRecyclerView.getAdapter()
									.getItemCount() >= position && position > 0) {
								childRecyclerView
										.getAdapter().notifyItemRemoved(position);
							}
						} else {
							if (childAdapter.getItemCount() <= 0)
								return;
							childRecyclerView.getAdapter()
									.notifyItemRangeChanged(0, childAdapter.getItemCount());
						}
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}
				}
			});
			// Returns right after posting; the notification itself runs later.
			return;
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Both branches drop the last entry, so the result is that when removeLast is true and the
	 * list is non-empty the last chip is removed, and otherwise nothing changes; the leaf query
	 * runs either way.
	 */
	public final void trimSelectedTags(MobcastTag tag, boolean removeLast) {
		try {
			if (this.selectedTags != null && this.selectedTags.size() > 0)
				if (isTagLeafNode(this.selectedTags.get(this.selectedTags.size() - 1).getmTagID()) && removeLast) {
					this.selectedTags.remove(this.selectedTags.size() - 1);
				} else if (!isTagLeafNode(this.selectedTags.get(this.selectedTags.size() - 1).getmTagID())
						&& removeLast) {
					this.selectedTags.remove(this.selectedTags.size() - 1);
				}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Central loader: queries children of parentID unless isSelected, builds the new single-entry
	 * parent list from one of three sources, installs it as parentTags, selects entry 0 and shows
	 * its children.
	 */
	public final void checkDataInAdapter(String parentID, boolean hasParentID, boolean isSelected, int mSelectedPos,
			int mChilPos) {

		try {
			Logger.log(TAG, "checkDataInAdapter :: mParentTagId " + parentID + " :: mSearchParentTagId " + hasParentID
					+ " :: isSelected " + isSelected + " :: mSelectedPosition " + mSelectedPos + " :: mChildSelection "
					+ mChilPos);
			Cursor cursor = null;
			ArrayList<MobcastTag> mNewList;

			// On the drill-down path (isSelected) the data comes from the child list already in
			// memory, so no query is made and cursor stays null.
			if (!isSelected) {
				cursor = getContentResolver().query(TagContract.CONTENT_URI, null,
						"_mobcast_tag_parent_id=? AND _mobcast_tag_module_id=?", new String[] { parentID, moduleId },
						"_mobcast_tag_priority ASC");
			}

			// hasParentID false covers the root load (cursor) and drill-down (tapped child); true
			// uses the chip at mSelectedPos as the parent.
			if (!hasParentID) {
				ArrayList<MobcastTag> localArrayList = isSelected ? parentTags.get(mSelectedPos).getmList() : parentTags;
				mNewList = addMobcastTagObjectListFromDBToBeans(cursor, localArrayList, null, isSelected, mSelectedPos,
						mChilPos);
			} else {
				mNewList = new ArrayList<>();
				mNewList = addMobcastTagObjectListFromDBToBeans(cursor, mNewList, this.selectedTags.get(mSelectedPos),
						isSelected, mSelectedPos, mChilPos);
			}

			// Reassigning the field is enough for ParentAdapter, which reads parentTags on each
			// call.
			parentTags = mNewList;
			if (parentTags.size() > 0) {
				if (parentAdapter == null) {
					parentAdapter = new ParentAdapter();
					parentRecyclerView.setAdapter(parentAdapter);
				} else {
					refreshParentList(-1, true);
				}
				// The single entry is marked selected so ParentAdapter colours it as the active
				// parent.
				parentTags.get(0).setSelected(true);
				// With no children the previous child adapter stays in place.
				if (parentTags.get(0).getmList().size() > 0) {
					childAdapter = null;
					childAdapter = new ChildAdapter(parentTags.get(0).getmList(), 0);
					childRecyclerView.setAdapter(childAdapter);
					refreshChildList(-1, true);
					refreshParentList(-1, true);
				}
			}
			if (cursor != null)
				cursor.close();
			// Any root load resets the chip trail.
			if (parentID.equalsIgnoreCase("0")) {
				selectedTagsContainer.setVisibility(View.GONE);
				selectedTags.clear();
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Always returns false; its effect is on selectedTags. With isDisplayAsTrack false it appends
	 * track unless an entry with the same ID (ignoring case) exists; with it true it merges into,
	 * or removes from, entries that share track's parent, and appends track only when none share
	 * it.
	 */
	public final boolean updateSelectedTags(MobcastTag track, boolean isDisplayAsTrack, boolean hasSlashTagName,
			boolean removeTag) {
		try {
			boolean isNewAdded = true;

			if (selectedTags != null && selectedTags.size() > 0) {
				for (int i = 0; i < selectedTags.size(); i++) {
					if (!isDisplayAsTrack) {

						String tagID = selectedTags.get(i).getmTagID();
						if (tagID.equalsIgnoreCase(track.getmTagID())) {
							isNewAdded = false;
							break;
						}

					} else {

						// Merge mode: with hasSlashTagName an entry with ID "12" and name "Red"
						// plus track "15"/"Blue" becomes "12,15"/"Red/Blue".
						if (!removeTag) {
							if (selectedTags.get(i).getmParentTagID().equalsIgnoreCase(track.getmParentTagID())) {
								if (hasSlashTagName) {
									selectedTags.get(i).setmTagID(selectedTags.get(i).getmTagID() + "," + track.getmTagID());
									selectedTags.get(i).setmTagName(selectedTags.get(i).getmTagName() + "/" + track.getmTagName());
								}
								isNewAdded = false;
							}
						} else {
							// Remove mode: a single-ID entry is dropped; a joined entry loses the
							// matching ID and the name at the same index, so "12,15"/"Red/Blue"
							// minus 15 becomes "12"/"Red".
							if (selectedTags.get(i).getmParentTagID().equalsIgnoreCase(track.getmParentTagID())) {
								if (!selectedTags.get(i).getmTagID().contains(",")) {
									selectedTags.remove(i);
								} else {
									ArrayList<String> currentTags = new ArrayList<String>(
											Arrays.asList(selectedTags.get(i).getmTagID().split(",")));
									ArrayList<String> currentTagName = new ArrayList<String>(
											Arrays.asList(selectedTags.get(i).getmTagName().split("/")));
									try {
										for (int j = 0; j < currentTags.size(); j++) {
											if (currentTags.get(j).equalsIgnoreCase(track.getmTagID())) {
												currentTags.remove(j);
												currentTagName.remove(j);
											}
										}
									} catch (Exception e) {
										Logger.logException(TAG, e);
									}
									selectedTags.get(i).setmTagID(StringUtils.join(currentTags, ","));
									selectedTags.get(i).setmTagName(StringUtils.join(currentTagName, "/"));
								}
								isNewAdded = false;
							}
						}
					}
				}
			}

			// Reached with isNewAdded true only when no entry matched or shared track's parent.
			if (isNewAdded) {
				selectedTags.add(track);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return false;
	}

	/**
	 * Same four cases as refreshChildList, applied to the parent column; every call in this class
	 * passes (-1, true).
	 */
	public final void refreshParentList(final int position, final boolean isAddedTag) {
		try {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					try {
						if (position != -1 && isAddedTag) {
							if (parentRecyclerView
									.getAdapter().getItemCount() >= position) {
								parentRecyclerView
										.getAdapter().notifyItemChanged(position);
							}
						} else if (position == -1 && isAddedTag) {
							parentRecyclerView
									.getAdapter()
									.notifyItemRangeChanged(0, parentAdapter
											.getItemCount());
						} else if (position != -1 && !isAddedTag) {
							if (parentRecyclerView
									.getAdapter().getItemCount() >= position && position > 0) {
								parentRecyclerView
										.getAdapter().notifyItemRemoved(position);
							}
						} else {
							if (parentAdapter
									.getItemCount() <= 0)
								return;
							parentRecyclerView
									.getAdapter()
									.notifyItemRangeChanged(0, parentAdapter
											.getItemCount());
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

	/**
	 * Swaps in a new child adapter over parentTags[position]'s children, remembering position so
	 * child clicks can find their parent.
	 */
	public final void showChildTags(int position) {
		this.childAdapter = null;
		this.childAdapter = new ChildAdapter(parentTags.get(position).getmList(), position);
		this.childRecyclerView.setAdapter(this.childAdapter);
		refreshChildList(-1, true);
		refreshParentList(-1, true);
	}

	/**
	 * True when the tag has no children in the current module; it also stays true when the query
	 * fails or returns null.
	 */
	public final boolean isTagLeafNode(String argtagID) {
		boolean isTagLeaf = true;
		try {
			Cursor cursor = getContentResolver().query(TagContract.CONTENT_URI, null,
					"_mobcast_tag_parent_id=? AND _mobcast_tag_module_id=?", new String[] { argtagID, moduleId }, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isTagLeaf = false;
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		Logger.log(TAG, argtagID + " :: isTagLeafNode :: " + (isTagLeaf));
		return isTagLeaf;
	}

	/**
	 * Left column: one row per parentTags entry, highlighted while selected.
	 */
	public class ParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return parentTags.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ParentViewHolder(
					LayoutInflater.from(TagFilterActivity.this).inflate(R.layout.tag_parent_layout, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			try {
				((ParentViewHolder) holder).nameView
						.setBackgroundColor(parentTags.get(position).isSelected()
								? getResources().getColor(R.color.option_menu_item_bg_pressed)
								: getResources().getColor(R.color.parentBg));
				((ParentViewHolder) holder).nameView.setText(parentTags.get(position).getmTagName());

				((ParentViewHolder) holder).nameView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Only one parent is selected at a time; tapping a parent with no
							// children changes the selection flag but keeps the old child list on
							// screen.
							for (int i = 0; i < parentTags.size(); i++)
								parentTags.get(i).setSelected(false);
							parentTags.get(position).setSelected(true);
							if (parentTags.get(position).getmList().size() > 0)
								showChildTags(position);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}
				});
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}

		public class ParentViewHolder extends RecyclerView.ViewHolder {

			public AppCompatTextView nameView;

			public ParentViewHolder(View view) {
				super(view);
				nameView = (AppCompatTextView) view.findViewById(R.id.name);
			}
		}
	}

	/**
	 * Right column: children of the parent at selectedPosition, with a radio mark on leaf rows
	 * only.
	 */
	public class ChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * The list shown; the same list object as the parent's child list, not a copy.
		 */
		public ArrayList<MobcastTag> tags;

		/**
		 * Index in parentTags of the parent whose children these are.
		 */
		public int selectedPosition;

		public int getItemCount() {
			return this.tags.size();
		}

		public ChildAdapter(ArrayList<MobcastTag> lists, int position) {
			this.tags = lists;
			this.selectedPosition = position;
		}

		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ChildViewHolder(LayoutInflater.from(TagFilterActivity.this)
					.inflate(R.layout.tag_child_layout, parent, false));
		}

		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			try {

				((ChildViewHolder) holder).tagNameView.setText(this.tags.get(position).getmTagName());

				// Each bind runs one provider query to decide whether the row is a leaf.
				if (isTagLeafNode(this.tags.get(position).getmTagID())){
					((ChildViewHolder) holder).checkView.setVisibility(View.VISIBLE);
					((ChildViewHolder) holder).checkView.setImageDrawable(this.tags.get(position).isSelected()
							? getResources().getDrawable(R.drawable.radio_checked_img)
							: getResources().getDrawable(R.drawable.radio_normal_img));
				}else {
					((ChildViewHolder) holder).checkView.setVisibility(View.INVISIBLE);
				}

				((ChildViewHolder) holder).containerView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						try {
							// New objects built from the fields, so later ID or name merges on
							// chip entries do not change the tags shown in the lists.
							MobcastTag parentTagObj = new MobcastTag(
									parentTags.get(selectedPosition).getmModuleID(),
									parentTags.get(selectedPosition).getmBroadcastID(),
									parentTags.get(selectedPosition).getmTagID(),
									parentTags.get(selectedPosition).getmTagName(),
									parentTags.get(selectedPosition).getmType(),
									parentTags.get(selectedPosition).getmPosition(),
									parentTags.get(selectedPosition).isSelected(),
									parentTags.get(selectedPosition).getmPriority(),
									parentTags.get(selectedPosition).getmParentTagID(),
									parentTags.get(selectedPosition).getmList());
							MobcastTag childTagObj = new MobcastTag(
									tags.get(position).getmModuleID(),
									tags.get(position).getmBroadcastID(),
									tags.get(position).getmTagID(),
									tags.get(position).getmTagName(),
									tags.get(position).getmType(),
									tags.get(position).getmPosition(),
									tags.get(position).isSelected(),
									tags.get(position).getmPriority(),
									tags.get(position).getmParentTagID(),
									tags.get(position).getmList());

							// Non-leaf: adds the parent and the tapped child to the chip trail
							// (skipping IDs already there), then makes the child the single parent
							// entry and lists its children.
							if (!isTagLeafNode(tags.get(position).getmTagID())) {
								trimSelectedTags(childTagObj, false);
								updateSelectedTags(parentTagObj, false, false, false);
								// add tags
								updateSelectedTags(childTagObj, false, false, false);
								checkDataInAdapter(tags.get(position).getmTagID(), false, true,
										selectedPosition, position);
								refreshSelectedTags();

							} else {
								if (!isTagLeafNode(tags.get(position).getmTagID()))
									return;
								// Leaf: merges the tag into, or removes it from, the chip for its
								// parent depending on its current state, then trimSelectedTags
								// drops the last chip before the selection flag is toggled.
								updateSelectedTags(childTagObj, true, true, tags.get(position).isSelected());
								trimSelectedTags(childTagObj, true);
								// The ID list follows the new flag: added when turned on, removed
								// when turned off.
								tags.get(position).setSelected(!tags.get(position).isSelected());
								if (tags.get(position).isSelected()) {
									selectedTagIds.add(tags.get(position).getmTagID());
								} else {
									selectedTagIds.remove(tags.get(position).getmTagID());
								}
								refreshChildList(-1, true);
								refreshSelectedTags();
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

		public class ChildViewHolder extends RecyclerView.ViewHolder {
			public AppCompatTextView tagNameView;
			public ImageView checkView;
			public LinearLayout containerView;

			public ChildViewHolder(View view) {
				super(view);
				tagNameView = (AppCompatTextView) view.findViewById(R.id.tagName);
				checkView = (ImageView) view.findViewById(R.id.tagcheck);
				containerView = (LinearLayout) view.findViewById(R.id.tagcontainer);
			}
		}
	}

}
