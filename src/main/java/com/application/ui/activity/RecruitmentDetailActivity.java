/*
 * Shows one recruitment broadcast (title, HTML description, like/share/view counters) and lets the
 * user self-apply with their stored profile or refer a contact picked from the phone. onCreate
 * builds the views first, then reads the launch intent; bindData copies a Universal item into
 * fields and populateViews pushes them into the views, while later listeners read and change the
 * same fields. Likes, shares, reads and self-apply status are written back through the content
 * resolver by broadcast id and reported through BroadcastStats and ActionLogger. A referral runs
 * consent dialog → READ_CONTACTS request (code 15) → contact picker (code 2512) →
 * handlePickedContact → sendReferral, whose success callback updates the applied state.
 */
package com.application.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequestTask;
import unnamed.TargetedNotificationContract;
import unnamed.TransitionHelper;
import com.cocosw.bottomsheet.BottomSheet;
import unnamed.MobcastContract;
import unnamed.NotificationFragment;
import unnamed.TrainingContract;
import unnamed.AdsHelper;
import unnamed.BroadcastStats;
import unnamed.AppUtils;
import unnamed.BroadcastUris;
import unnamed.Logger;
import unnamed.PermissionHelper;
import unnamed.BaseActivity2;
import unnamed.ActionLogger;
import unnamed.AnalyticsTracker;
import unnamed.ActivityNavigator;
import unnamed.SessionTracker;

public class RecruitmentDetailActivity extends BaseActivity2 {

    public static final String TAG = RecruitmentDetailActivity.class.getSimpleName();
    public Toolbar toolbar;
    public AppCompatTextView toolbarTitleTextView;
    public AppCompatTextView titleTextView;
    public AppCompatTextView byTextView;
    public AppCompatTextView shareCountTextView;
    public AppCompatTextView viewCountTextView;
    public AppCompatTextView readMoreTextView;
    public AppCompatTextView likeTextView;
    /**
     * Drives only the share menu item's visibility in onPrepareOptionsPanel; set from the bound
     * item.
     */
    public boolean isSharingEnabled = false;
    /**
     * Flipped by the like tap handler. It picks both the heart drawable on likeTextView and the
     * menu like icon.
     */
    public boolean isLiked = false;
    /**
     * Controls whether the self-apply button shows. It is false until bindData runs, which happens
     * after initViews in onCreate.
     */
    public boolean hasSelfApplied = false;
    public String broadcastId, category, moduleId;
    /**
     * Counts are kept as strings and parsed with Integer.parseInt each time they change, so they
     * are expected to hold decimal integers.
     */
    public String title, description, likeCount, shareCount, viewCount, by, link;
    /**
     * When false, putViewCount adds one to the stored view count as the item is marked read.
     */
    public boolean isRead;
    public WebView descriptionWebView;
    public ImageView backImageView;
    public AppCompatButton selfApplyButton, referButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout linkLayout;
    /**
     * Used only to build the share text in createShareDialog.
     */
    public String contactName, contactEmail, publicUrl;
    public Intent launchIntent;

    /**
     * When true, every exit path (toolbar back icon, home item, back press) also starts the
     * module's list screen.
     */
    public boolean isFromNotification = false;
    /**
     * Starts as an empty object, so archive checks and menu code have something to read before
     * getIntentData runs. It is then replaced by the intent's parcel, which may be absent, so
     * listeners check it for null.
     */
    public Universal universal = new Universal();
    /**
     * Holds the consent dialog currently shown so that a new showing or a CANCEL can dismiss it
     * and clear the field.
     */
    public AlertDialog alertDialog = null;

    public String readMoreLink = "";
    /**
     * Hands the toolbar and the byline view to AdsHelper. Any failure is only logged, so the
     * screen still opens without ads.
     */
    public final void setUpAdsHelper() {
        try {
            ApplicationLoader.getInstance().getPreferences().isGrid();
            AdsHelper.getInstance(this).setUp(this, this, toolbar, byTextView);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
    /**
     * Reconciles the two launch styles into one set of extras, then reads id, category, module id
     * and the notification flag. Only a Recruitment category binds the item into the views.
     */
    public final void getIntentData() {
        launchIntent = getIntent();

        try {
            if (launchIntent != null) {
                // Opened from a list (the item only) or from Splash (ids only): the other half is filled in.
                Universal item = launchIntent.hasExtra("universal_object") ? (Universal) launchIntent.getParcelableExtra("universal_object") : NotificationFragment.findContent(launchIntent.getStringExtra("moduleId"), launchIntent.getStringExtra("id"));
                // Runs only when an item was found and the intent carried no id. The category is
                // forced to "Recruitment", so the branch below binds it.
                if (item != null && !launchIntent.hasExtra("id")) launchIntent.putExtra("id", item.getBroadcastID()).putExtra("moduleId", item.getModuleID()).putExtra("category", "Recruitment");
                // Writing the item back means the read below gets the same object whether it came
                // from the parcel or from NotificationFragment.findContent.
                if (item != null) launchIntent.putExtra("universal_object", item);
                broadcastId = launchIntent.getStringExtra("id");
                // Defaulting to "" means category is never null, so the later equalsIgnoreCase
                // calls cannot throw on it; a missing extra becomes empty.
                category = TextUtils.isEmpty(launchIntent.getStringExtra("category")) ? "" : launchIntent.getStringExtra("category");
                moduleId = launchIntent.getStringExtra("moduleId");
                isFromNotification = launchIntent.getBooleanExtra("isFromNotification", false);

                // Without an id or category there is nothing to show, so the screen closes.
                // finish() does not stop onCreate, though, and the remaining setup calls still
                // run.
                if (TextUtils.isEmpty(broadcastId) || TextUtils.isEmpty(category)) {
                    finish();
                    ActivityNavigator.animateExit(RecruitmentDetailActivity.this);
                } else if (category.equalsIgnoreCase("Recruitment")) {
                    universal = launchIntent.getParcelableExtra("universal_object");
                    bindData(universal);
                }
            }
        } catch (Exception e) {
            // Any failure while reading extras or binding closes the screen after logging.
            Logger.logException(TAG, e);
            finish();
            ActivityNavigator.animateExit(RecruitmentDetailActivity.this);
        }
    }

    /**
     * Builds a grid bottom sheet whose share text is assembled from the title, contact name,
     * contact email and public URL. For a title of "Analyst" the text starts "Opening for:
     * Analyst." and then gives the contact and URL on new lines.
     */
    public BottomSheet createShareDialog() {
        String shareString = "Opening for: " + title + "." + "\nSend your resumes to " + contactName +
                " at " + contactEmail + "." + "\nRead more about the opening here: " + publicUrl;

        final BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.grid();
        builder.title("Share To ");
        // withShareText attaches the assembled message to the builder, and the builder it returns
        // is configured further.
        final BottomSheet.Builder intent = withShareText(builder, shareString);
        intent.limit(2131361798);
        return intent.build();
    }

    public final void setUpToolbar() {
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbarTitleTextView = this.findViewById(R.id.activity_ui_common_layout_head_tv_title);
        // Cleared here; populateViews later sets it to the module name.
        this.toolbarTitleTextView.setText("");

        this.backImageView = this.findViewById(R.id.activity_ui_common_img_back_icon);
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing comes first. If the screen was opened from a notification, the module
                // list is then started from the category, module id and the item's group type,
                // group id and tag id. Any exception there, such as from a null universal, is only
                // logged.
                RecruitmentDetailActivity.this.finish();
                ActivityNavigator.animateExit(RecruitmentDetailActivity.this);

                try {
                    if(isFromNotification) {
                        Intent intent = AppUtils.getModuleListIntent(RecruitmentDetailActivity.this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }
        });

        this.setSupportActionBar(this.toolbar);
    }

    /**
     * Looks up every view the later steps write to and wires the two footer buttons. The primary
     * button self-applies and the secondary one refers a contact.
     */
    public final void initViews() {
        FrameLayout container = this.findViewById(R.id.activity_ui_app_layout_container_inner);

        this.swipeRefreshLayout = this.findViewById(R.id.activity_ui_common_inner_content_swipe_refresh_layout_sr);

        this.titleTextView = this.findViewById(R.id.activity_ui_recruitment_detail_tv_title);
        this.byTextView = this.findViewById(R.id.activity_ui_recruitment_detail_tv_date);
        this.descriptionWebView = this.findViewById(R.id.activity_ui_recruitment_detail_wv_full_desc);
        this.shareCountTextView = this.findViewById(R.id.activity_ui_recruitment_detail_tv_share);
        this.viewCountTextView = this.findViewById(R.id.activity_ui_recruitment_detail_tv_view);
        this.likeTextView = this.findViewById(R.id.activity_ui_recruitment_detail_tv_like);
        this.readMoreTextView = this.findViewById(R.id.activity_ui_recruitment_detail_tv_read_more);
        this.linkLayout = this.findViewById(R.id.activity_ui_recruitment_detail_ll_infos);

        NestedScrollView content = this.findViewById(2131297318);

        FrameLayout footCon = this.findViewById(2131296489);

        ApplicationLoader.getInstance().getPreferences().isGrid();

        this.selfApplyButton = (AppCompatButton) this.findViewById(R.id.component_common_inner_foot_btn_button);
        this.selfApplyButton.setText("Self Apply");
        this.selfApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(universal != null) {
                        // An archived item ignores the tap, so no request is sent. The same guard
                        // is on the refer button, the link row and the like view.
                        if(universal.getIsArchived()) {
                            return;
                        }
                    }

                    startReferral(true);
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }
        });

        // At this point in onCreate hasSelfApplied is still false, so the button starts visible.
        // updateSelfApplyButton, called from populateViews, sets its real state once the item is
        // bound.
        this.selfApplyButton.setVisibility(hasSelfApplied ? View.GONE: View.VISIBLE);

        this.referButton = (AppCompatButton) this.findViewById(R.id.component_common_inner_foot_btn_button_secondary);
        this.referButton.setText("Refer From Contacts");
        this.referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(universal != null) {
                        if(universal.getIsArchived()) {
                            return;
                        }
                    }

                    startReferral(false);
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }
        });
    }

    /**
     * The text comes from an HTML string resource, so Html.fromHtml turns its markup into styled
     * text.
     */
    public final void setReadMoreText() {
        this.readMoreTextView.setText(Html.fromHtml(getResources().getString(R.string.str_read_more)));
    }

    /**
     * Opens WebViewActivity on the item's link, passing the category, the broadcast id under the
     * "moduleId" extra and an "open" title marker. Failures are logged and the screen stays.
     */
    public final void openLink() {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("moduleId", broadcastId);
            intent.putExtra("activityTitle", "open");
            intent.putExtra("link", link);
            startActivity(intent);
            ActivityNavigator.animateEnter(this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Adds one to the share count and stores it with _sharing set to true on the row whose
     * _broadcastid matches. The share view then turns red with the active icon. For example, "4"
     * becomes "5", and a null count is read as "0" first, so it becomes "1".
     */
    public final void updateShareCount() {
        if (shareCount == null) { shareCount = "0"; }
        if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(shareCount) + 1))) {
            shareCount = String.valueOf(Integer.parseInt(shareCount) + 1);
        }
        ContentValues shareCV = new ContentValues();
        shareCV.put("_sharing", "true");
        shareCV.put("_sharecount", shareCount);
        // The match is on broadcast id alone, unlike markAsRead and markSelfApplied, which also
        // match the module id.
        getContentResolver().update(BroadcastUris.CONTENT_URI, shareCV, "_broadcastid=?", new String[]{broadcastId});

        shareCountTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_share_active, 0, 0, 0);
        shareCountTextView.setText(shareCount);
        shareCountTextView.setTextColor(getResources().getColor(R.color.google_red));

        // Archived items still get the local count and colour change, but no share stat is
        // recorded.
        if(universal != null) {
            if(!universal.getIsArchived()) {
                BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
            }
        }
    }

    /**
     * Zooms the title in over 500 ms. A failure is written to the info log only.
     */
    public final void animateTitle() {
        try {
            YoYo.with(Techniques.ZoomIn).duration(500L).playOn(this.titleTextView);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Pushes the bound fields into the views, then runs the side effects of opening an item. It
     * marks the row read, sets the self-apply button, refreshes the menu, records a read stat and
     * logs a read event, and finally sets the toolbar title.
     */
    public final void populateViews() {
        try {
            this.titleTextView.setText(title);

            String summary = "";
            summary += description;
            // The description is rendered as HTML with no base URL, so relative links and
            // resources in it have nothing to resolve against.
            this.descriptionWebView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);

            // set views
            if (!TextUtils.isEmpty(likeCount)) { this.likeTextView.setText(AppUtils.formatCount(likeCount)); }
            if (!TextUtils.isEmpty(viewCount)) { this.viewCountTextView.setText(AppUtils.formatCount(viewCount)); }
            if (!TextUtils.isEmpty(shareCount)) { this.shareCountTextView.setText(AppUtils.formatCount(shareCount)); }
            if (!TextUtils.isEmpty(by)) { this.byTextView.setText(by); }
            // linkLayout is the tap target for openLink, so hiding it when there is no link
            // removes a dead control.
            if (TextUtils.isEmpty(link)) { this.linkLayout.setVisibility(View.GONE); }

            if (isLiked) {
                this.likeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_heart_active, 0, 0, 0);
                this.likeTextView.setTextColor(getResources().getColor(R.color.google_red));
                isLiked = true;
            }

            // markAsRead depends on isRead and viewCount, which bindData has already set. It also
            // runs before the read stat below.
            markAsRead();
            updateSelfApplyButton();
            refreshOptionsMenu();

            // Archived items skip the read stat, but the ActionLogger read event below is still
            // logged for them.
            if(universal != null) {
                if(!universal.getIsArchived()) {
                    BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getRead(), "");
                }
            }
            ActionLogger.log(ActionLogger.createEvent(moduleId, category, Actions.getInstance().getRead(), broadcastId, title));
            this.toolbarTitleTextView.setText(AppUtils.getModuleName(moduleId));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void applyColors() {

    }

    /**
     * Wires the link row to openLink and the like view to a toggle. The like handler is also
     * reached from the toolbar like item through performClick.
     */
    public final void setUpClickListeners() {
        try {
            this.linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(universal != null) {
                        if(universal.getIsArchived()) {
                            return;
                        }
                    }

                    openLink();
                }
            });

            this.likeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (universal != null) {
                            if (universal.getIsArchived()) {
                                return;
                            }
                        }

                        // Liking adds one to likeCount, for example "7" to "8". It writes the like
                        // flag and count to the table chosen by category, updates the view,
                        // records a like stat and logs a like event.
                        if (!isLiked) {
                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) + 1))) {
                                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
                            }

                            // The category picks the content URI, the column names and the id
                            // column. For a category matching none of the four, no row is written,
                            // but the view, fields and stats still change.
                            if (category.equalsIgnoreCase("mobcast")) {
                                ContentValues shareCV = new ContentValues();
                                shareCV.put("_mobcast_is_like", "true");
                                shareCV.put("_mobcast_seen_no", likeCount);
                                getContentResolver().update(MobcastContract.CONTENT_URI, shareCV, "_mobcast_id=?", new String[]{broadcastId});
                            } else if (category.equalsIgnoreCase("Recruitment")) {
                                ContentValues shareCV = new ContentValues();
                                shareCV.put("_islike", "true");
                                shareCV.put("_likecount", likeCount);
                                getContentResolver().update(BroadcastUris.CONTENT_URI, shareCV, "_broadcastid=?", new String[]{broadcastId});
                           } else if (category.equalsIgnoreCase("training")) {
                                ContentValues shareCV = new ContentValues();
                                shareCV.put("_training_is_like", "true");
                                shareCV.put("_training_seen_no", likeCount);
                                getContentResolver().update(TrainingContract.CONTENT_URI, shareCV, "_training_id=?", new String[]{broadcastId});
                           } else if (category.equalsIgnoreCase("TargetedNotification")) {
                                ContentValues shareCV = new ContentValues();
                                shareCV.put("_target_is_like", "true");
                                shareCV.put("_target_seen_no", likeCount);
                                getContentResolver().update(TargetedNotificationContract.CONTENT_URI, shareCV, "_target_id=?", new String[]{broadcastId});
                            }

                            isLiked = true;
                            RecruitmentDetailActivity.this.likeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_heart_active, 0, 0, 0);
                            RecruitmentDetailActivity.this.likeTextView.setText(likeCount);
                            RecruitmentDetailActivity.this.likeTextView.setTextColor(getResources().getColor(R.color.google_red));

                            BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");

                            ActionLogger.log(ActionLogger.createEvent(moduleId, category, Actions.getInstance().getLike(), broadcastId, title));
                        }
                        else if(isLiked) {
                            // Unliking subtracts one but never goes below zero, so "0" stays "0"
                            // and "3" becomes "2".
                            if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(likeCount) - 1))) {
                                likeCount = String.valueOf((Integer.parseInt(likeCount) - 1 < 0) ? 0 : Integer.parseInt(likeCount) - 1);
                            }

                            if (category.equalsIgnoreCase("mobcast")) {
                                ContentValues shareCV = new ContentValues();
                                shareCV.put("_mobcast_is_like", "false");
                                shareCV.put("_mobcast_seen_no", likeCount);
                                getContentResolver().update(MobcastContract.CONTENT_URI, shareCV, "_mobcast_id=?", new String[]{broadcastId});
                            } else if (category.equalsIgnoreCase("Recruitment")) {
                                ContentValues shareCV = new ContentValues();
                                shareCV.put("_islike", "false");
                                shareCV.put("_likecount", likeCount);
                                getContentResolver().update(BroadcastUris.CONTENT_URI, shareCV, "_broadcastid=?", new String[]{broadcastId});
                            } else if (category.equalsIgnoreCase("training")) {
                                ContentValues shareCV = new ContentValues();
                                shareCV.put("_training_is_like", "false");
                                shareCV.put("_training_seen_no", likeCount);
                                getContentResolver().update(TrainingContract.CONTENT_URI, shareCV, "_training_id=?", new String[]{broadcastId});
                            } else if (category.equalsIgnoreCase("TargetedNotification")) {
                                ContentValues shareCV = new ContentValues();
                                shareCV.put("_target_is_like", "false");
                                shareCV.put("_target_seen_no", likeCount);
                                getContentResolver().update(TargetedNotificationContract.CONTENT_URI, shareCV, "_target_id=?", new String[]{broadcastId});
                            }

                            isLiked = false;
                            RecruitmentDetailActivity.this.likeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_heart, 0, 0, 0);
                            RecruitmentDetailActivity.this.likeTextView.setText(likeCount);
                            RecruitmentDetailActivity.this.likeTextView.setTextColor(RecruitmentDetailActivity.this.getResources().getColor(R.color.dark_grey_five));

                            // Unliking reports through updateUniversalReport rather than
                            // markBroadcastRead, and logs no ActionLogger event.
                            BroadcastStats.updateUniversalReport(broadcastId, moduleId, category, Actions.getInstance().getLike(), "");
                        }

                        // Re-prepares the menu so the toolbar like icon follows the new isLiked
                        // value.
                        refreshOptionsMenu();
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
     * Hides the button and stores the applied flag when hasSelfApplied is set, and shows the
     * button otherwise.
     */
    public final void updateSelfApplyButton() {
        if(hasSelfApplied == true) {
            this.selfApplyButton.setVisibility(View.GONE);
            // This runs on every call while applied, including each time an already-applied item
            // is opened, so the row's _isselfapplied is rewritten each time.
            markSelfApplied();
        } else {
            this.selfApplyButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setSwipeColors() {
        this.swipeRefreshLayout.setColorSchemeColors(
                Color.parseColor("#FD3F1F"),
                Color.parseColor("#FFCD00"),
                Color.parseColor("#8F46AD"),
                Color.parseColor("#02B86B"),
                Color.parseColor("#008CED")
        );
    }

    /**
     * The pull gesture only stops the spinner at once; nothing is reloaded.
     */
    public final void setUpRefreshListener() {
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RecruitmentDetailActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * setUpBaseListeners comes from BaseActivity2. The order here only matters for the listeners
     * these calls install.
     */
    public final void setListeners() {
        applyColors();
        setUpClickListeners();
        setUpBaseListeners();
        setUpRefreshListener();
    }

    /**
     * Shows a non-cancelable notice about how the contact will be used. OK then either asks for
     * READ_CONTACTS under code 15 or, if it is already granted, opens the phone-number picker
     * under code 2512.
     */
    public final void showContactConsentDialog() {
        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        dialog.setMessage("Details of the contact selected" +
                " will be used by the concerned admins" +
                " for communication regarding recruitment" +
                " activities only.");

        dialog.setCancelable(false);
        dialog.setTitle("Important!");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> mPermission = new ArrayList<>();
                mPermission.clear();
                if (PermissionHelper.checkSelfPermission(RecruitmentDetailActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    mPermission.add(Manifest.permission.READ_CONTACTS);
                }
                if (mPermission.size() > 0) {
                    String[] permission = mPermission.toArray(new String[mPermission.size()]);
                    TransitionHelper.requestPermissions(RecruitmentDetailActivity.this, permission, 15);
                } else {
                    // Picking from the Phone URI returns a phone row, which gives
                    // handlePickedContact the number, display name and CONTACT_ID columns.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, 2512);
                }
            }
        });

        dialog.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        });

        // Dismissing any earlier dialog first keeps at most one consent dialog tracked by
        // alertDialog.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = dialog.create();
        alertDialog.show();

        // Buttons are styled after show(), because AlertDialog returns its buttons only once the
        // dialog has been created.
        if (alertDialog != null) {
            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(Color.GRAY);

            button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(Color.BLACK);
        }
    }

    /**
     * Sets _isselfapplied to true on the row matching both the broadcast id and the module id.
     * Failures are only logged.
     */
    public final void markSelfApplied() {
        try {

            ContentValues updateCV = new ContentValues();
            updateCV.put("_isselfapplied", "true");
            getContentResolver().update(
                    BroadcastUris.CONTENT_URI,
                    updateCV,
                    "_broadcastid=?" + " AND " + "_moduleid=?",
                    new String[] {
                            broadcastId,
                            moduleId
                    }
            );
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Sets _isread to true on the row matching both ids, together with an incremented view count
     * when the item was unread.
     */
    public final void markAsRead() {
        try {

            ContentValues updateCV = new ContentValues();
            updateCV.put("_isread", "true");

            // If parsing the count fails inside putViewCount, the exception is caught there, so
            // _isread is still written.
            putViewCount(updateCV);
            getContentResolver().update(
                    BroadcastUris.CONTENT_URI,
                    updateCV,
                    "_broadcastid=?" + " AND " + "_moduleid=?",
                    new String[] {
                            broadcastId,
                            moduleId
                    }
            );
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
    }

    /**
     * First email address of the picked contact (the phone row's CONTACT_ID), or "Not Available".
     */
    public String getContactDetail(Cursor textData, String shareMsg) {
        String email = "Not Available";
        try {
            // The phone row's CONTACT_ID links it to the contact's rows in the Email table.
            String contactId = textData.getString(textData.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (emails != null) {
                if (emails.moveToFirst()) {
                    email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                }
                // The cursor is closed whether or not a row was found.
                emails.close();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return email;
    }

    /**
     * Adds _viewcount as the parsed count plus one, only when the item was not yet read. For
     * example, "12" is stored as the integer 13. The viewCount field and its view are left as they
     * were.
     */
    public final void putViewCount(ContentValues updateCV) {
        try {
            if (!isRead) {
                if (!AppUtils.isNullOrEmpty(String.valueOf(Integer.parseInt(viewCount) + 1))) {
                    updateCV.put("_viewcount", Integer.parseInt(viewCount) + 1);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Copies the item's fields into the activity state and then populates the views. A null item
     * leaves both untouched.
     */
    public final void bindData(Universal data) {
        if(data != null) {
            this.title = data.getTitle();
            this.description = data.getDescription();
            this.isLiked = data.getIsLike();
            this.isSharingEnabled = data.getIsSharingEnabled();
            this.hasSelfApplied = data.getIsSelfApplied();
            this.likeCount = data.getLikeCount();
            this.shareCount = data.getShareCount();
            this.viewCount = data.getViewCount();
            this.link = data.getLink();
            this.by = data.getBy();
            String sentdate = data.getSentDate();
            String time = data.getSentTime();
            isRead = data.getIsRead();
            String link = data.getLink();

            this.contactName = data.getContactName();
            this.contactEmail = data.getContactEmailAddress();
            this.publicUrl = data.getPublicURL();

            // Runs last so that populateViews and its side effects see the freshly bound fields.
            populateViews();
        }
    }

    /**
     * Posts the referral as JSON through ApiRequestTask, which shows a loading message. Without a
     * network connection it only shows a toast.
     */
    public final void sendReferral(String referralName, String mobileNumber, String referralEmail, boolean isSelfApplied) {
        if (AppUtils.isNetworkAvailable()) {
            JSONObject params = new JSONObject();

            try {
                params.put("ReferralName", referralName);
                params.put("ReferralEmailAddress", referralEmail);
                params.put("ReferralMobileNumber", mobileNumber);
                params.put("EmployeeID", "" + ApplicationLoader.getInstance().getPreferences().getEmployeeId());
                params.put("ModuleID", "" + moduleId);
                params.put("BroadcastID", "" + broadcastId);
                // Sent as the string "true" or "false", not as a JSON boolean.
                params.put("SelfApply", String.valueOf(isSelfApplied));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiRequestTask apiRequestTask = new ApiRequestTask(
                    RecruitmentDetailActivity.this,
                    true,
                    getResources().getString(R.string.str_label_loading),
                    params,
                    "https://app.example/api/recruitment/share-referral",
                    1,
                    TAG
            );

            // Uses the shared thread pool where ActivityNavigator allows it, so the request can
            // run alongside other tasks; otherwise it uses the default execute path.
            if (ActivityNavigator.canUseExecutor()) {
                apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
            } else {
                apiRequestTask.execute(new String[0]);
            }

            apiRequestTask.setResponseCallback(new ApiRequestTask.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        // Only a successful result changes the applied state. For a self-apply it
                        // disables, relabels and hides the button.
                        if (AppUtils.isSuccess(result)) {
                            ActivityNavigator.showMessage(RecruitmentDetailActivity.this, AppUtils.getSuccessMessage(result));
                            updateAppliedState(isSelfApplied);
                        }

                        // An error text is shown as a toast. The server's "already applied" text,
                        // compared ignoring case, is replaced by the app's own string resource.
                        if (!TextUtils.isEmpty(AppUtils.getErrorMessage(result))) {
                            String message = (AppUtils.getErrorMessage(result).equalsIgnoreCase(ApplicationLoader.getContext().getResources().getString(R.string.STRING_IS_ALREADY_APPLIED)) ? ApplicationLoader.getContext().getResources().getString(R.string.STRING_ALREADY_APPLIED) : AppUtils.getErrorMessage(result));
                            Toast.makeText(RecruitmentDetailActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs each time the menu is prepared, including after refreshOptionsMenu. It sets the share
     * item's visibility and the like icon, and hides the like item for TargetedNotification.
     */
    @Override
    public boolean onPrepareOptionsPanel(View v, Menu menu) {
        try {
            if (isSharingEnabled) {
                menu.findItem(R.id.action_share).setVisible(true);
            } else {
                menu.findItem(R.id.action_share).setVisible(false);
            }

            if (isLiked) {
                menu.findItem(R.id.action_like).setIcon(R.drawable.handsup_red);
            } else {
                menu.findItem(R.id.action_like).setIcon(R.drawable.handsup);
            }

            // category is never null once getIntentData has run, because a missing extra becomes
            // "". Any exception here is logged and the panel still opens.
            if (category.equalsIgnoreCase("TargetedNotification")) {
                menu.findItem(R.id.action_like).setVisible(false);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        return super.onPrepareOptionsPanel(v, menu);
    }

    /**
     * Reads the picked phone row's number and display name, looks up the contact's first email,
     * then sends a referral marked as not self-applied.
     */
    public final void handlePickedContact(Intent data) {
        String name = "";
        String mobileNumber = "";
        String email = "";

        try {
            Uri contactUri = data.getData();
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            cursor.moveToFirst();
            // When the query returns no rows, name, number and email stay "", and those empty
            // values are still sent.
            if (cursor.getCount() > 0) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int columnIndexName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                mobileNumber = cursor.getString(columnIndex);
                name = cursor.getString(columnIndexName);
                email = getContactDetail(cursor, id);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // the referral is sent only when reading the contact did not fail
        try {
            Logger.log(TAG, "Refer Sending details");
            Logger.log(TAG, name + " ..... ");
            Logger.log(TAG, mobileNumber + " ..... ");
            Logger.log(TAG, email + " ..... ");
            sendReferral(name, mobileNumber, email, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful self-apply sets hasSelfApplied, disables the button and relabels it.
     * updateSelfApplyButton then hides it and stores the flag. For a referral, only
     * updateSelfApplyButton runs, with the flag unchanged.
     */
    public final void updateAppliedState(boolean isSelfApplied) {
        if (isSelfApplied) {
            hasSelfApplied = true;
            this.selfApplyButton.setEnabled(false);
            this.selfApplyButton.setText("Already Applied");
        }

        updateSelfApplyButton();
    }

    /**
     * Self-apply sends the user's stored name, number and email straight away. Referring goes
     * through the consent dialog and contact picker first.
     */
    public final void startReferral(boolean isSelfApply) {
        if (isSelfApply) {
            String name = ApplicationLoader.getInstance().getPreferences().getUserName();
            String number = ApplicationLoader.getInstance().getPreferences().getUserMobileNumber();
            String email = ApplicationLoader.getInstance().getPreferences().getUserEmail();

            Logger.log(TAG, "Refer Sending details");
            Logger.log(TAG, name + " ..... ");
            Logger.log(TAG, number + " ..... ");
            Logger.log(TAG, email + " ..... ");

            sendReferral(name, number, email, isSelfApply);
        } else {
            showContactConsentDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with code 2512 is handled; any other code returning OK is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2512:
                    handlePickedContact(data);
                    break;
            }
        } else {
            // Any non-OK result, such as backing out of the picker, only logs.
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first. If the screen came from a notification, the module list
        // is then started, as the toolbar back icon does.
        super.onBackPressed();

        try {
            if(isFromNotification) {
                startActivity(AppUtils.getModuleListIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID()));
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_ui_recruitment_detail_layout);

        // Base activity setup runs before the layout-dependent steps below.
        setUpBaseActivity();
        try {
            // The toolbar and views must exist before getIntentData, because binding writes
            // straight into them through populateViews.
            setUpToolbar();
            initViews();
            getIntentData();
            setReadMoreText();
            setListeners();
            animateTitle();
            setSwipeColors();
            setUpAdsHelper();

            // Records a push-click event with the item's title and module name, but only when the
            // screen was opened from a notification.
            if (MixPanel.getInstance() != null && isFromNotification) {
                MixPanel.getInstance().actionPerformed("Push Notification Clicked", null, null, null, "", null, null, null, null, null, null, null, universal.getTitle(), AppUtils.getModuleName(universal.getModuleID()), null);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Reached through showDialog(0) from the share menu item. The Activity calls this only the
     * first time a dialog id is shown and reuses that dialog afterwards. The share stat and event
     * here are therefore recorded once per activity instance.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public Dialog onCreateDialog(int id, Bundle args) {
        BroadcastStats.markBroadcastRead(broadcastId, moduleId, category, Actions.getInstance().getShare(), "");
        ActionLogger.log(ActionLogger.createEvent(moduleId, category, Actions.getInstance().getShare(), broadcastId, title));
        return createShareDialog();
    }

    /**
     * Inflates the detail menu. Where stats hiding is supported, the like item is hidden when the
     * item asks for it. Any exception, such as a null universal, is logged, and the menu still
     * shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_normal_detail, menu);
        if (ActivityNavigator.isStatsHidingSupported()) {
            try {
                MenuItem likeMenuItem = menu.findItem(R.id.action_like);
                if (likeMenuItem != null && universal.getHideStatsView()) {
                    likeMenuItem.setVisible(false);
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
        return true;
    }

    /**
     * Only logs; the activity keeps showing the item it was created with.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(TAG, "onNewIntent");
    }

    /**
     * Home mirrors the toolbar back icon. Like and share are ignored for archived or missing
     * items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
            ActivityNavigator.animateExit(this);

            try {
                if(isFromNotification) {
                    Intent intent = AppUtils.getModuleListIntent(this, category, moduleId, universal.getGroupType(), universal.getGroupID(), universal.getTagID());
                    startActivity(intent);
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }

            return true;
        } else if (itemId == R.id.action_like) {
            if (universal != null) {
                if (!universal.getIsArchived()) {
                    // performClick reuses the like view's toggle, so both entry points share the
                    // counting, storage and stats logic.
                    likeTextView.performClick();
                }
            }

            return true;
        } else if (itemId == R.id.action_share) {
            if (universal != null) {
                if (!universal.getIsArchived()) {
                    showDialog(0);
                    // Adds to the share count on every tap of the share item, before any share
                    // target is chosen.
                    updateShareCount();
                }
            }

            return true;
        }

        return (super.onOptionsItemSelected(item));
    }

    /**
     * Re-checks the permission. While READ_CONTACTS is still missing it returns, asking again
     * only when the request ended without results. Once it is granted, the picker opens under the same 2512
     * code the consent dialog uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than 15 are ignored.
        switch (requestCode) {
            case 15:
                ArrayList<String> mPermission = new ArrayList<>();
                mPermission.clear();
                if (PermissionHelper.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    mPermission.add(Manifest.permission.READ_CONTACTS);
                }
                if (mPermission.size() > 0) {
                    if (grantResults == null || grantResults.length == 0) {
                        String[] permission = mPermission.toArray(new String[mPermission.size()]);
                        TransitionHelper.requestPermissions(RecruitmentDetailActivity.this, permission, 15);
                    }
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 2512);
                break;
        }
    }

    /**
     * Reports the screen view on every resume, not just on first open.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            AnalyticsTracker.trackScreen("Recruitment Detail", this);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop so SessionTracker sees this screen's visible span.
        SessionTracker.activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SessionTracker.activityStopped(this);
    }
}
