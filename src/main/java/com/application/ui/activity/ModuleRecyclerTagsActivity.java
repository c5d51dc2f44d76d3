/*
 * Lists a group's broadcast tags instead of its modules, reusing ModuleRecyclerActivity's screen
 * and setup. The parent's initViews calls loadGroupInfo, which stores the group's JSON tag array
 * in broadcastTags, and then this class's loadModules, which parses that array into tags and shows
 * it through TagAdapter. Tapping a tag opens BroadcastRecyclerActivity for that group, filtered by
 * the tag's id.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.view.View;

import com.application.beans.Tag;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.ListItemAnimator;
import unnamed.Logger;
import unnamed.TagAdapter;

public class ModuleRecyclerTagsActivity extends ModuleRecyclerActivity{

    public static String TAGS_TAG = ModuleRecyclerTagsActivity.class.getSimpleName();
    /**
     * Filled by parseTags; it replaces modules as the data behind the list and as the index target
     * of onModuleClick.
     */
    public ArrayList<Tag> tags = new ArrayList<>();

    /**
     * A null or unparsable broadcastTags is treated as an empty array. Both cases, and a real
     * "[]", end in the empty state and a simulated retry tap.
     */
    @Override
    public void loadModules() {
        try{
            JSONArray tagArray = new JSONArray();
            try{
               if(broadcastTags != null) {
                   tagArray = new JSONArray(broadcastTags);
               }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(tagArray.length() > 0) {

                parseTags(tagArray);
                // tags can still be empty here if parsing failed on the first element, since
                // parseTags stops at the first bad element.
                if (tags.size() > 0) {
                    showModules();
                } else {
                    showEmptyState();
                }

            } else {
                showEmptyState();
                retryButton.performClick();
            }

        }catch (Exception e){
            Logger.logError(TAGS_TAG, e.toString());
        }

    }

    /**
     * The parent call attaches a ModuleAdapter only when modules has entries, and this class's
     * loadModules never fills modules, so the TagAdapter set here is the one the list shows.
     * setItemClickListener reuses the parent's debounce, which routes taps to the onModuleClick
     * below.
     */
    @Override
    public void showModules() {
        super.showModules();

        try {

            if (tags != null && tags.size() > 0) {

                adapter = new TagAdapter(this, tags);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setItemAnimator(new ListItemAnimator());    //RecyclerView.ItemAnimator.class 	Used by the RecyclerView to detect when item view changes should trigger item animations.

                /*This Boolean parameter could be set if adapters' changes will never change the layout of RecyclerView, then RecyclerView can use this flag to optimize View measurement logic.*/
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(adapter);
                setItemClickListener();
            }
        } catch (Exception e) {
            Logger.logException(TAGS_TAG, e);
        }

    }

    /**
     * Each element must be an object with TagName and TagID, or the outer catch ends parsing and
     * keeps only the tags added so far. TagID is turned into a string, so a number 7 becomes "7".
     * The nested IconID object is optional: if it or one of its fields is missing, the later icon
     * fields stay unset, but the tag is still added. The icon path is built from the file name in
     * the icon URL.
     */
    public final void parseTags(JSONArray moduleArray) {

        try {

            tags.clear();

            for (int i = 0; i < moduleArray.length(); i++) {
                JSONObject object = (JSONObject) moduleArray.get(i);
                Tag tag = new Tag();

                tag.setmTagName(object.getString("TagName"));
                tag.setmTagId(object.get("TagID")+"");

                try{
                    JSONObject jsonObject = object.getJSONObject("IconID");
                    tag.setmIconID(jsonObject.get("IconID")+"");
                    tag.setmIconName(jsonObject.get("IconName")+"");
                    tag.setmIconUrl(jsonObject.get("IconRemoteURL")+"");
                    tag.setmIconPath(AppUtils.getFilePath(0, true, AppUtils.getFileNameFromUrl(tag.getmIconUrl())));
                }catch (Exception e){
                    e.printStackTrace();
                }

                tags.add(tag);
            }
            } catch(Exception e){
                Logger.logException(TAGS_TAG, e);
            }
    }



    //----------------------------------------------------------------------------------------------
    // TAG CLICK
    //----------------------------------------------------------------------------------------------
    @Override
    public void onModuleClick(int position) {

        try {

            if (tags != null && tags.size() > 0) {

                ApplicationLoader.getInstance().getPreferences().setCurrentModuleIndex(-1);

                Intent intent = new Intent(this, BroadcastRecyclerActivity.class);
                intent.putExtra("category", title);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupType", groupType);
                intent.putExtra("moduleId", groupId);
                intent.putExtra("isOnline", online);
                intent.putExtra("isFromNotification", fromNotification);
                intent.putExtra("TagID", tags.get(position).getmTagId());
                intent.putExtra("title", tags.get(position).getmTagName());
                startActivity(intent);

                ActivityNavigator.applyOpenTransition(this);

            }
        }catch (Exception e){
            Logger.logError(TAGS_TAG, e.toString());
        }
   }


}
