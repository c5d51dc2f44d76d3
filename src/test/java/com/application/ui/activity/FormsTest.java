/*
 * Robolectric tests that drive the form screens end to end against an in-process BackendServer,
 * then check both the views and what the server recorded. setUp starts a fresh server, logs in as
 * employee 1001 and stores the modules response in preferences before any screen is built;
 * tearDown stops the server. Each test builds an activity, taps its views, and answers the intents
 * it starts by handing results back through the shadow activity. The helpers started/next drain
 * the shadow's queue of started intents, row/field find form rows by field id, and idle/await move
 * the main looper's clock forward. The server, the preferences and the folder of generated files
 * are shared by the tests and helpers.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.application.AppTestSupport;
import com.application.R;
import com.application.beans.RCU;
import com.application.beans.Universal;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stub.BackendServer;
import stub.PushMessages;
import stub.State;
import unnamed.ApiClient;
import unnamed.AttemptsContract;
import unnamed.JsonBuilder;
import unnamed.NotificationFragment;
import unnamed.RCUSaveColumns;
import unnamed.StoragePaths;

/**
 * The forms screens against the stand-in: a share-it post with two files (and an empty subject
 * refused), the capture form filled, kept as a draft, reopened and submitted, and a custom to-do
 * assigned to a reportee who answers it with a remark and a file, which the approver opens, and a
 * to-do of a module without tags.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Started fresh in each setUp and stopped in tearDown. Its state holds the requests, uploads
     * and collections the assertions read, and collection() locks on that state.
     */
    BackendServer server;
    AppPreferences preferences;
    /**
     * Lives under StoragePaths.rootDirectory; picture() and file() write their files here, and
     * mkdirs leaves an existing folder as it is.
     */
    File folder;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        preferences = ApplicationLoader.getInstance().getPreferences();
        // Employee 1001 is the id the modules URL below uses and the one the assertions expect as
        // EmployeeID and ApproverID.
        login("asha.rao", "Asha@1234", "1001", "Asha Rao");
        // What the home screen keeps from its modules request: modules, statistics action ids, post subjects.
        String modules = ApiClient.request(0, "https://app.example/api/modules/1001", null, "test", null, null);
        preferences.setModulesJson(modules);
        // Both StatisticsActions and Post are read from the same meta object; getJSONObject throws
        // if either key is absent, so setUp fails before any test runs.
        JSONObject meta = new JSONObject(modules).getJSONObject("meta");
        preferences.setStatisticsActions(meta.getJSONObject("StatisticsActions").toString());
        preferences.setPostSettings(meta.getJSONObject("Post").toString());
        // Granted up front so the screens' checks for these permissions succeed; started() still
        // skips any other intents a screen fires.
        shadowOf(ApplicationLoader.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        folder = new File(StoragePaths.rootDirectory, "forms-test");
        folder.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping here lets the next setUp start a server with empty state.
        AppTestSupport.stop(server);
    }

    @Test
    public void aPostWithTwoFilesReachesTheStandInAndAnEmptySubjectIsRefused() throws Exception {
        File photo = picture("shelf.jpg");
        File report = file("audit-report.pdf", "%PDF-1.4 audit report");
        CaptureActivity post = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("moduleId", "15")).setup().get();
        assertEquals("Share it", post.mToolbarTitle.getText().toString());

        // the module's subjects, after the placeholder; "Others" asks for a typed subject
        assertEquals(View.VISIBLE, post.mSpinner.getVisibility());
        // Four entries with the placeholder at index 0, so setSelection(3) picks "Others".
        assertEquals(List.of("Select Subject", "Safety observation", "Idea", "Others"), post.spinnerList);
        post.mSpinner.setSelection(3);
        idle();
        // The typed-subject input is shown only after "Others" is chosen.
        assertEquals(View.VISIBLE, post.mAppCompatEditText.getVisibility());
        post.mDescriptionInput.setText("Railing near gate 2 is loose");
        // The counter is characters typed over the 500 limit: "Railing near gate 2 is loose" is 28
        // characters.
        assertEquals("28/500", post.mMessageLabel.getText().toString());

        // a picture from the gallery through the image menu
        post.mImageLayout.performClick();
        idle();
        // Item 1 of the image menu leads to the gallery's ACTION_PICK; item 0 is the camera, used
        // in the next test.
        pickFromMenu(1);
        Intent gallery = started(post, Intent.ACTION_PICK);
        assertEquals("image/*", gallery.getType());
        // Answers the gallery intent as if the picker had returned the photo's file Uri.
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // a document from the file manager
        post.mDocumentLayout.performClick();
        Intent files = started(post, FileManagerActivity.class.getName());
        ArrayList<String> selected = new ArrayList<>(List.of(report.getAbsolutePath()));
        // The file manager answers with its chosen paths in the "SelectedFiles" string list.
        shadowOf(post).receiveResult(files, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SelectedFiles", selected));
        idle();
        assertEquals(2, post.attachments.size());
        assertEquals(2, post.mRecyclerView.getAdapter().getItemCount());
        // Pictures and other files are counted apart: one JPEG and one PDF give "1" and "1" from
        // two attachments.
        assertEquals("1", post.mImageCountLabel.getText().toString());
        assertEquals("1", post.mOtherCount.getText().toString());

        // no subject typed: refused before anything is sent
        post.mAppCompatButton.performClick();
        idle();
        assertTrue(LearningTest.snackbarTexts(post).contains("Please add subject!"));
        // No request at all shows the empty subject is refused on the device.
        assertEquals(0, server.state.requestsTo("/api/shareit/record").size());

        post.mAppCompatEditText.setText("Loose railing");
        post.mAppCompatButton.performClick();
        // Both conditions are awaited because the attachments are cleared only once the post has
        // been handled.
        await(() -> posts().size() == 1 && post.attachments.isEmpty());

        JsonObject sent = posts().get(0);
        assertEquals("15", State.str(sent, "ModuleID"));
        assertEquals("1001", State.str(sent, "EmployeeID"));
        assertEquals("Loose railing", State.str(sent, "Title"));
        assertEquals("Railing near gate 2 is loose", State.str(sent, "Description"));
        JsonArray sentFiles = sent.getAsJsonArray("Files");
        assertEquals(2, sentFiles.size());
        // Files keep the order they were attached in: the gallery picture first, then the
        // document.
        assertEquals("shelf.jpg", State.str(sentFiles.get(0).getAsJsonObject(), "Name"));
        assertEquals("audit-report.pdf", State.str(sentFiles.get(1).getAsJsonObject(), "Name"));
        State.Upload upload = server.state.uploads.get(0);
        // Multipart parts are named File[i], with the same index as the entry in the Files array.
        assertEquals(List.of("File[0]", "File[1]"), List.of(upload.files.get(0).field, upload.files.get(1).field));
        // The PDF's part has exactly the file's size, so the document is uploaded unchanged.
        assertEquals(report.length(), upload.files.get(1).bytes.length);
        // the form is cleared for the next post
        assertEquals("", post.mAppCompatEditText.getText().toString());
        assertEquals(View.GONE, post.mRecyclerView.getVisibility());
    }

    @Test
    public void aPhotoIsAttachedWhenTheScreenIsRecreatedWithTheMenuOpenAndWithTheCameraInFront() throws Exception {
        // as on a device, the public Pictures folder (camera pictures) lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Module 15 is the same share-it module as in the first test.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("moduleId", "15")).setup();
        controller.get().mImageLayout.performClick();
        idle();
        // turned with the image menu open: the menu comes back and its camera item still works
        CaptureActivity post = controller.recreate().get();
        idle();
        pickFromMenu(0);
        Intent camera = started(post, MediaStore.ACTION_IMAGE_CAPTURE);
        // Read before the second recreation. The result below carries no data, so the new instance
        // has to keep this path to find the photo.
        String path = post.picturePath;
        // recreated again while the camera app is in front; the camera writes the photo meanwhile
        post = controller.recreate().get();
        // Written after the recreation and before the result arrives, as a camera app would do
        // while the screen is in the background.
        Files.copy(picture("camera.jpg").toPath(), new File(path).toPath());
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(1, post.attachments.size());
        // The same path as before the recreation, so the pending picture path survived it.
        assertEquals(path, post.attachments.get(0).getmFilePath());
        assertEquals("1", post.mImageCountLabel.getText().toString());
    }

    @Test
    public void aCaptureFormIsFilledKeptAsADraftReopenedAndSubmitted() throws Exception {
        File photo = picture("storefront.jpg");
        // The screen starts two fetches of the form; if the quiet one's answer came first, both
        // answers would store the fields (see the report). Here they run one after the other.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        CPVRecyclerActivity form = Robolectric.buildActivity(CPVRecyclerActivity.class,
                new Intent().putExtra("moduleId", "12")).setup().get();
        // The form's fields arrive asynchronously; ten rows is the complete form listed below.
        await(() -> form.adapter != null && form.adapter.getItemCount() == 10);
        assertEquals(List.of("header", "shorttext", "datetimepicker", "shorttext", "ddsingle", "longtext",
                "header", "geo", "file", "submit"), elements(form));
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        // The date-time field starts filled with today's date in dd/MM/yyyy, formatted here the
        // same way.
        assertEquals(today, field(form, "1202").getmValue());

        // typeInto also checks the field's model value follows the text typed into its row.
        typeInto(form, "1201", "Sunrise Traders");
        typeInto(form, "1205", "Stock rotation is fine");
        // "Met with": an employee search
        click(form, "1203", R.id.rcu_search_field);
        // The latest dialog is the employee search opened by the click above.
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.search_dialog_input)).setText("rav");
        RecyclerView results = search.findViewById(R.id.search_dialog_list);
        // Both the adapter count and the laid-out children are awaited so getChildAt(0) is not
        // null; "rav" gives exactly one result.
        await(() -> results.getAdapter().getItemCount() == 1 && results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        idle();
        assertEquals("Ravi Kumar", field(form, "1203").getmValue());
        // "Visit type": a drop-down
        ((AppCompatSpinner) row(form, "1204").findViewById(R.id.rcu_spinner)).setSelection(2);
        idle();
        assertEquals("Audit", field(form, "1204").getmValue());
        // "Photos": the empty slot, then Gallery
        ((ViewGroup) row(form, "1207").findViewById(R.id.rcu_file_slots)).getChildAt(0).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent gallery = started(form, Intent.ACTION_PICK);
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        // The picked photo becomes the first entry of the field's file list.
        assertEquals(photo.getAbsolutePath(), field(form, "1207").getmListFile().get(0).getmFilePath());
        assertEquals(2, field(form, "1207").getmListFile().size());

        // kept as a draft: stored on the device and the form starts again
        click(form, "submit", R.id.rcu_save_draft_button);
        // draftIds counts each draft once even when it is stored over several rows.
        String draftId = draftIds().get(0);
        assertEquals(1, draftIds().size());
        assertEquals("Sunrise Traders", draftTitle(draftId));
        // The cleared field may hold either null or an empty string.
        assertTrue(field(form, "1201").getmValue() == null || field(form, "1201").getmValue().isEmpty());
        assertEquals(0, server.state.requestsTo("/api/capture/form/record").size());

        // Drafts -> the saved draft -> the form again with its values
        shadowOf(form).clickMenuItem(R.id.action_drafts);
        Intent draftsIntent = started(form, CPVSaveRecyclerActivity.class.getName());
        // Robolectric does not launch started intents itself, so the drafts screen is built from
        // the captured one.
        CPVSaveRecyclerActivity drafts = Robolectric.buildActivity(CPVSaveRecyclerActivity.class, draftsIntent).setup().get();
        idle();
        assertEquals(1, drafts.recyclerView.getAdapter().getItemCount());
        View draftRow = drafts.recyclerView.getChildAt(0);
        assertEquals("Sunrise Traders", ((TextView) draftRow.findViewById(R.id.draft_title)).getText().toString());
        draftRow.performClick();
        Intent reopen = started(drafts, CPVRecyclerActivity.class.getName());
        // These two extras tell the form to load a draft and which one.
        assertTrue(reopen.getBooleanExtra("isOpenFromDraft", false));
        assertEquals(draftId, reopen.getStringExtra("mDraftId"));

        CPVRecyclerActivity again = Robolectric.buildActivity(CPVRecyclerActivity.class, reopen).setup().get();
        // The value of field 1201 is awaited too, since the draft's values fill in after the
        // adapter appears.
        await(() -> again.adapter != null && again.adapter.getItemCount() == 10 && "Sunrise Traders".equals(field(again, "1201").getmValue()));
        assertEquals("Ravi Kumar", field(again, "1203").getmValue());
        assertEquals("Audit", field(again, "1204").getmValue());
        assertEquals(today, field(again, "1202").getmValue());
        assertEquals(photo.getAbsolutePath(), field(again, "1207").getmListFile().get(0).getmFilePath());
        // Checks the row's view shows the restored value, not only the model.
        assertEquals("Sunrise Traders", ((TextView) row(again, "1201").findViewById(R.id.rcu_text_input)).getText().toString());

        click(again, "submit", R.id.rcu_submit_button);
        // Submitting a reopened draft also deletes it from the device, so both are awaited.
        await(() -> records().size() == 1 && draftIds().isEmpty());
        JsonObject record = records().get(0);
        assertEquals("1001", State.str(record, "EmployeeID"));
        JsonObject values = record.getAsJsonObject("Values");
        assertEquals("Sunrise Traders", State.str(values, "1201"));
        assertEquals(today, State.str(values, "1202"));
        assertEquals("Ravi Kumar", State.str(values, "1203"));
        assertEquals("Audit", State.str(values, "1204"));
        assertEquals("Stock rotation is fine", State.str(values, "1205"));
        assertEquals(1, record.getAsJsonObject("Files").getAsJsonArray("1207").size());
        // the stored picture is the attached one (compressed to JPEG on the device)
        State.Upload upload = server.state.uploads.get(server.state.uploads.size() - 1);
        // Parts are named by field id and file index, here the first file of field 1207.
        assertEquals("1207[0]", upload.files.get(0).field);
        assertEquals(photo.length(), upload.files.get(0).bytes.length);
    }

    @Test
    public void aToDoIsAssignedToAPickedReporteeWhoRecordsARemarkWithAFile() throws Exception {
        // Two tags are handed in as the TagList extra; the category drop-down lists them.
        String tags = "[{\"TagName\":\"Store visit\"},{\"TagName\":\"Others\"}]";
        CustomTodoActivity create = Robolectric.buildActivity(CustomTodoActivity.class,
                new Intent().putExtra("moduleId", "13").putExtra("TagList", tags)).setup().get();
        // selectedUsers is filled asynchronously, and the form is used only after its two entries
        // are in.
        await(() -> create.selectedUsers.size() == 2);
        assertEquals("To-dos", create.postLabel.getText().toString());
        // Position 1 copies the first tag's name into the title input.
        create.categorySpinner.setSelection(1);
        idle();
        assertEquals("Store visit", create.titleInput.getText().toString());
        create.descriptionInput.setText("Check the shelf labels in the Pune store");

        pickReportee(create, "Ravi Kumar");

        // deadline: tomorrow, 10:30
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The deadline is picked in two dialogs: the date dialog, then on OK a time dialog.
        create.deadlineLayout.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stored form is yyyy-MM-dd HH:mm:ss with zero seconds, e.g. tomorrow's date followed
        // by " 10:30:00".
        String deadline = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()) + " 10:30:00";
        assertEquals(deadline, create.deadline);

        create.submitButton.performClick();
        // Clearing the deadline text is the sign the screen has finished handling the answer.
        await(() -> todos().size() == 1 && create.deadlineText.getText().toString().isEmpty());
        JsonObject todo = todos().get(0);
        String todoId = State.str(todo, "BroadcastID");
        // The picked reportee's employee id, 1002; the creator, 1001, becomes the approver.
        assertEquals("1002", State.str(todo, "AssignedTo"));
        assertEquals("1001", State.str(todo, "ApproverID"));
        assertEquals("Store visit", State.str(todo, "Title"));
        assertEquals("Check the shelf labels in the Pune store", State.str(todo, "Description"));
        assertEquals(deadline, State.str(todo, "Deadline"));
        // IsApproved moves from "0" at creation to "1" once the reportee submits; "2" is the
        // approved state shown later.
        assertEquals("0", State.str(todo, "IsApproved"));
        assertEquals("", create.deadline);    // the next to-do starts without one

        // Ravi: the to-do's push is kept, and the to-do opens from his notifications
        login("ravi.kumar", "Ravi@1234", "1002", "Ravi Kumar");
        // A push for module 13 and this to-do, built from the server's state, is delivered; the
        // wait is until the notification store holds it.
        ServicesTest.deliver(PushMessages.forItem(server.state, "13", todoId));
        await(() -> NotificationFragment.findContent("13", todoId) != null);
        CustomTodoDetailActivity answer = Robolectric.buildActivity(CustomTodoDetailActivity.class,
                openNotification(todoId, CustomTodoDetailActivity.class)).setup().get();
        assertEquals("To-dos", answer.headerTitle.getText().toString());
        assertEquals("Store visit", answer.titleText.getText().toString());
        // The badge for IsApproved "0".
        assertEquals("Assigned", answer.statusBadge.getText().toString());
        answer.remarkEditText.setText("Labels replaced in aisle 3");
        File report = file("shelf-labels.pdf", "%PDF-1.4 labels");
        answer.fileAttachButton.performClick();
        Intent files = started(answer, FileManagerActivity.class.getName());
        ArrayList<String> selected = new ArrayList<>(List.of(report.getAbsolutePath()));
        shadowOf(answer).receiveResult(files, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SelectedFiles", selected));
        idle();
        // One file picked through the file manager gives one capture, counted as an other file.
        assertEquals(1, answer.captures.size());
        assertEquals("1", answer.otherCountView.getText().toString());

        answer.submitButton.performClick();
        await(() -> "1".equals(State.str(todo, "IsApproved")) && answer.captures.isEmpty());
        assertEquals("Labels replaced in aisle 3", State.str(todo, "ReporteeRemark"));
        assertEquals("1002", State.str(todo, "SubmittedByEmpID"));
        JsonArray attachments = todo.getAsJsonArray("Attachments");
        assertEquals(1, attachments.size());
        assertEquals("shelf-labels.pdf", State.str(attachments.get(0).getAsJsonObject(), "Name"));
        // The type is "pdf" for the .pdf file.
        assertEquals("pdf", State.str(attachments.get(0).getAsJsonObject(), "Type"));
        State.Upload upload = server.state.uploads.get(server.state.uploads.size() - 1);
        // The remark and the file go in one multipart upload to the to-do record path.
        assertEquals("/api/customtodo/record", upload.path);
        assertEquals("Labels replaced in aisle 3", upload.field("ReporteeRemark"));
        assertEquals(report.length(), upload.files.get(0).bytes.length);
        assertEquals("", answer.remarkEditText.getText().toString());

        // Asha: the approval item from her notifications, its file opening in the PDF viewer
        JsonObject told = server.state.find("notifications", "Title", "To-do submitted: Store visit");
        assertEquals("14", State.str(told, "ModuleID"));
        login("asha.rao", "Asha@1234", "1001", "Asha Rao");
        CustomTodoApprovalDetailActivity approval = Robolectric.buildActivity(CustomTodoApprovalDetailActivity.class,
                openNotification(State.str(told, "BroadcastID"), CustomTodoApprovalDetailActivity.class)).setup().get();
        assertEquals("Labels replaced in aisle 3", approval.reporteeRemarkText.getText().toString());
        await(() -> approval.attachmentList.getChildCount() == 1);
        approval.attachmentList.getChildAt(0).findViewById(R.id.img_file_photo).performClick();
        Intent pdf = started(approval, PdfRendererActivity.class.getName());
        // The viewer gets the attachment's RemoteURL as stored by the server.
        assertEquals(State.str(attachments.get(0).getAsJsonObject(), "RemoteURL"), pdf.getStringExtra("filelink"));
        // and from her "To-do approvals" list
        Intent fromList = started(BroadcastListTest.tapInList("14", "To-do approvals", State.str(told, "BroadcastID")),
                CustomTodoApprovalDetailActivity.class.getName());
        CustomTodoApprovalDetailActivity listed = Robolectric.buildActivity(CustomTodoApprovalDetailActivity.class, fromList).setup().get();
        assertEquals("Labels replaced in aisle 3", listed.reporteeRemarkText.getText().toString());
    }

    @Test
    public void aToDoKeepsItsPhotoWhenRecreatedWithTheMenuOpenAndWithTheCameraInFront() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // An unapproved to-do with no files, so only the camera result adds a capture.
        ActivityController<CustomTodoDetailActivity> controller = Robolectric.buildActivity(CustomTodoDetailActivity.class,
                toDo("7001", "0", "")).setup();
        // turned with the image menu open, then again while the camera app is in front
        controller.get().imageAttachButton.performClick();
        idle();
        // As in the capture form test: first turned with the image menu open, then again below
        // with the camera in front.
        CustomTodoDetailActivity answer = controller.recreate().get();
        idle();
        pickFromMenu(0);
        Intent camera = started(answer, MediaStore.ACTION_IMAGE_CAPTURE);
        // Read before the next recreation; the new instance must keep it to attach the photo the
        // result points to.
        String path = answer.cameraImagePath;
        answer = controller.recreate().get();
        Files.copy(picture("camera.jpg").toPath(), new File(path).toPath());
        shadowOf(answer).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(1, answer.captures.size());
        assertEquals(path, answer.captures.get(0).getmFilePath());
    }

    @Test
    public void anApprovedToDoStoresItsStatusAndOpensItsFiles() throws Exception {
        // the stored copy still says submitted; the to-do handed over is approved, with the reportee's file
        ContentValues row = new ContentValues();
        row.put("_moduleid", "13");
        row.put("_broadcastid", "7002");
        row.put("_isapproved", "1");
        // The stored row says "1", submitted, before the screen opens.
        ApplicationLoader.getAppContext().getContentResolver().insert(AttemptsContract.CONTENT_URI, row);
        String link = "https://app.example/files/shelf-labels.pdf";
        // The handed-over to-do says "2", approved, and carries one PDF with a RemoteURL.
        CustomTodoDetailActivity approved = Robolectric.buildActivity(CustomTodoDetailActivity.class,
                toDo("7002", "2", "[{\"Type\":\"pdf\",\"RemoteURL\":\"" + link + "\"}]")).setup().get();
        assertEquals("Approved", approved.statusBadge.getText().toString());
        // The stored row now holds "2": the screen wrote the handed-over status into it.
        assertEquals("2", LearningTest.column(AttemptsContract.CONTENT_URI, "_isapproved", "_moduleid=? AND _broadcastid=?", "13", "7002"));
        // Lets the attachment list lay out its rows before getChildAt.
        idle();
        approved.attachmentList.getChildAt(0).findViewById(R.id.img_file_photo).performClick();
        assertEquals(link, started(approved, PdfRendererActivity.class.getName()).getStringExtra("filelink"));
    }

    @Test
    public void aToDoOfAModuleWithoutTagsIsSentWithItsTypedTitle() throws Exception {
        CustomTodoActivity create = Robolectric.buildActivity(CustomTodoActivity.class,
                new Intent().putExtra("moduleId", "13").putExtra("TagList", "[]")).setup().get();
        await(() -> create.selectedUsers.size() == 2);
        assertEquals(View.GONE, create.categorySpinner.getVisibility());
        create.titleInput.setText("Restock the first-aid box");
        pickReportee(create, "Meera Iyer");

        create.submitButton.performClick();
        // settle waits for the server to finish, after which the asserts below need no polling.
        AppTestSupport.settle(server);
        assertEquals(1, todos().size());
        assertEquals("Restock the first-aid box", State.str(todos().get(0), "Title"));
        // 1003 is the employee id of the reportee picked here.
        assertEquals("1003", State.str(todos().get(0), "AssignedTo"));
    }

    /** The logged-in user's notification of this item, tapped in the notification centre: the screen it starts. */
    public static Intent openNotification(String broadcastId, Class<?> screen) throws Exception {
        MotherActivity home = Robolectric.buildActivity(MotherActivity.class).setup().get();
        home.bottomNavigation.setSelectedItemId(R.id.nav_notifications);
        idle();
        NotificationFragment centre = (NotificationFragment) home.activeFragment;
        // Shows the refresh indicator and asks for a fresh fetch of notifications.
        centre.swipeRefreshLayout.setRefreshing(true);
        centre.requestRefresh();
        // A one-element array because the lambda cannot assign a local; it holds the item's index
        // once found, -1 until then.
        int[] position = {-1};
        await(() -> centre.notifications != null && centre.recyclerView.getChildCount() > 0
                && (position[0] = centre.notifications.stream().map(n -> n.getmBroadcastId()).toList().indexOf(broadcastId)) >= 0);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled in and laid out first.
        centre.recyclerView.scrollToPosition(position[0]);
        idle();
        centre.recyclerView.findViewHolderForAdapterPosition(position[0]).itemView.findViewById(R.id.rl_notification_item).performClick();
        Intent[] opened = new Intent[1];
        // next() removes each intent it reads, so the first match is kept in the array and the
        // short-circuit stops further draining on later rounds.
        await(() -> opened[0] != null || (opened[0] = next(home, screen.getName())) != null);
        return opened[0];
    }

    // ---- helpers ----

    /** A to-do of module 13 as its list hands it to the detail screen, with its submitted files (JSON). */
    static Intent toDo(String broadcastId, String isApproved, String attachments) {
        // Only module, id, title, approval state and attachments are set; the detail screen reads
        // the to-do from the "universal_object" extra.
        Universal todo = new Universal();
        todo.setModuleID("13");
        todo.setBroadcastID(broadcastId);
        todo.setTitle("Store visit");
        todo.setIsApproved(isApproved);
        todo.setAttachments(attachments);
        return new Intent().putExtra("universal_object", todo).putExtra("moduleId", "13");
    }

    /** Picks this reportee in the to-do's reportee picker. */
    static void pickReportee(CustomTodoActivity create, String name) {
        create.selectUsersLayout.performClick();
        Intent pick = started(create, SelectUserListActivity.class.getName());
        SelectUserListActivity picker = Robolectric.buildActivity(SelectUserListActivity.class, pick).setup().get();
        RecyclerView users = picker.findViewById(R.id.recyclerView);
        idle();
        // Every laid-out row whose name matches is clicked; rows not laid out are not checked.
        for (int i = 0; i < users.getChildCount(); i++) {
            View row = users.getChildAt(i);
            if (((TextView) row.findViewById(R.id.select_user_name)).getText().toString().equals(name))
                row.findViewById(R.id.select_user_row).performClick();
        }
        // Back ends the picker with its result, which is then handed to the to-do screen as the
        // answer to the pick intent.
        picker.onBackPressed();
        shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(name, create.selectedUsersText.getText().toString());
    }

    void login(String user, String password, String employeeId, String name) throws Exception {
        AppTestSupport.logIn(server, user, password, employeeId, name);
    }

    List<JsonObject> posts() {
        return collection("shareitPosts");
    }

    List<JsonObject> records() {
        return collection("captureRecords");
    }

    List<JsonObject> todos() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : collection("broadcasts")) {
            // Custom to-dos are kept among the broadcasts and told apart by Type "CustomTodo".
            if (State.str(b, "Type").equals("CustomTodo")) out.add(b);
        }
        return out;
    }

    List<JsonObject> collection(String name) {
        // Locked on the server's state while copying into a new list; the JSON objects themselves
        // are not copied.
        synchronized (server.state) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : server.state.array(name)) out.add(e.getAsJsonObject());
            return out;
        }
    }

    static List<String> draftIds() {
        List<String> ids = new ArrayList<>();
        // All draft rows of module 12, the capture form's module.
        try (Cursor c = ApplicationLoader.getAppContext().getContentResolver().query(RCUSaveColumns.CONTENT_URI, null,
                "_rcusave_module_id=?", new String[]{"12"}, null)) {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("_rcusave_unq_id"));
                // A draft may span several rows; repeats are dropped and the first-seen order is
                // kept.
                if (!ids.contains(id)) ids.add(id);
            }
        }
        return ids;
    }

    static String draftTitle(String draftId) {
        try (Cursor c = ApplicationLoader.getAppContext().getContentResolver().query(RCUSaveColumns.CONTENT_URI, null,
                "_rcusave_unq_id=?", new String[]{draftId}, null)) {
            // The title column of the first row stored for this draft id.
            c.moveToFirst();
            return c.getString(c.getColumnIndex("_rcusave_title_"));
        }
    }

    static List<String> elements(CPVRecyclerActivity form) {
        List<String> out = new ArrayList<>();
        for (RCU f : form.fields) out.add(f.getmElementType());
        return out;
    }

    /** The field of the form with this id ("submit" for the submit row). */
    static RCU field(CPVRecyclerActivity form, String fieldId) {
        return form.fields.get(position(form, fieldId));
    }

    static int position(CPVRecyclerActivity form, String fieldId) {
        for (int i = 0; i < form.fields.size(); i++) {
            RCU f = form.fields.get(i);
            // Matches the field id or the element type, so "submit" finds the submit row; the
            // first match wins, e.g. "header" gives position 0.
            if (fieldId.equals(f.getmFieldId()) || fieldId.equals(f.getmElementType())) return i;
        }
        throw new AssertionError("no field " + fieldId);
    }

    /** The row of a field, scrolled into view. */
    static View row(CPVRecyclerActivity form, String fieldId) {
        int position = position(form, fieldId);
        form.recyclerView.scrollToPosition(position);
        // Scrolling only asks for a layout; idle lets it happen so the view holder exists.
        idle();
        return form.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void typeInto(CPVRecyclerActivity form, String fieldId, String text) {
        ((TextView) row(form, fieldId).findViewById(R.id.rcu_text_input)).setText(text);
        assertEquals(text, field(form, fieldId).getmValue());
    }

    /** A tap on a row's view, after the form's 600 ms double-tap guard. */
    static void click(CPVRecyclerActivity form, String fieldId, int viewId) throws InterruptedException {
        View view = row(form, fieldId).findViewById(viewId);
        // 650 ms is past the 600 ms guard, so the tap is not ignored as a second tap.
        Thread.sleep(650);
        view.performClick();
        idle();
    }

    /** Taps the item at this position of the menu dialog now showing. */
    static void pickFromMenu(int position) {
        // The first AdapterView found depth-first in the dialog's view tree is taken as the menu.
        AdapterView<?> choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        choices.performItemClick(choices.getChildAt(position), position, choices.getItemIdAtPosition(position));
        idle();
    }

    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** The next started intent with this action or component class (skipping others, e.g. permission requests). */
    static Intent started(Activity activity, String actionOrClass) {
        Intent intent = next(activity, actionOrClass);
        if (intent == null) throw new AssertionError("nothing started " + actionOrClass);
        return intent;
    }

    static Intent next(Activity activity, String actionOrClass) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are not
        // seen by later calls.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // An intent matches on its action or on its component's class name.
            if (actionOrClass.equals(intent.getAction())
                    || (intent.getComponent() != null && intent.getComponent().getClassName().equals(actionOrClass)))
                return intent;
        }
        return null;
    }

    static <T> T find(View view, Class<T> type) {
        // Depth-first pre-order: the view itself, then each child in turn; null when nothing
        // matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A small real JPEG picture. */
    File picture(String name) throws Exception {
        File f = new File(folder, name);
        // A 64×48 single-colour bitmap saved as JPEG at quality 90, so the file decodes as a real
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    File file(String name, String text) throws Exception {
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file's length equals the byte count of the text, which the upload size
            // assertions compare against.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    static void idle() {
        // Runs every main-looper task due within the next 300 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Like AppTestSupport.await, letting the main looper's clock run (the form reloads one second later). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms sleep plus 100 ms of looper time: about 3 s of real time and
        // 30 s of looper time, so a reload one second later is reached after about 10 rounds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more after the loop, so a condition met on the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
