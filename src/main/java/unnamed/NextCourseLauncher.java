/*
 * create fills a launcher with the course list, the index to open, the broadcast's Universal and
 * the module id. launch then reads that course's file type and builds an Intent for its viewer.
 * Most types share a common tail: it adds the course list, position, universal object, category
 * and module id, starts the screen and finishes the caller. Office types leave that path and open
 * through openOfficeFile, either directly or after a FileDownloadTask finishes; openOfficeFile
 * also records the read state, and the calling screen stays open. Any exception inside launch or
 * openOfficeFile is logged and dropped.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.Universal;
import com.application.ui.activity.FeedbackActivity;
import com.application.ui.activity.QuizActivity;

import java.util.ArrayList;

/**
 * Opens one item of a course (the "next" button of the course viewers, the score screen's retake
 * and next) with the screen for its file type and the extras CourseActivity.openCourseItem gives
 * it, in place of the calling screen. Viewers are named by class name, so a viewer not yet in the
 * build only fails at start (logged).
 */
public class NextCourseLauncher {
    public static final String TAG = NextCourseLauncher.class.getSimpleName();

    public Activity activity;
    public Universal universal;
    public ArrayList<Course> courses;
    public int position;
    public String moduleId;

    public static NextCourseLauncher create(Activity activity, Universal universal, ArrayList<Course> courses, int position, String moduleId) {
        NextCourseLauncher launcher = new NextCourseLauncher();
        launcher.activity = activity;
        launcher.universal = universal;
        launcher.courses = courses;
        launcher.position = position;
        launcher.moduleId = moduleId;
        return launcher;
    }

    /** Starts the viewer of courses[position]; office files open in a viewer app and count as read. */
    public void launch() {
        try {
            Course course = courses.get(position);
            // AppUtils.getFileType turns the course's file-type string into the int codes this
            // switch uses; a code with no case falls to default.
            int fileType = AppUtils.getFileType(course.getmFileType());
            Intent intent = null;
            switch (fileType) {
                case 0:
                    // The image viewer takes a list, so the single file info is wrapped in a
                    // one-element list.
                    ArrayList<com.application.beans.FileInfo> images = new ArrayList<>();
                    images.add(course.getFieInfo());
                    intent = screen("ImageFullScreenActivity").putExtra("object", images);
                    break;
                case 1:
                case 2:
                    // Video and audio get the same extras: playback starts at time 0, and the seek
                    // bar is hidden while the course is unread.
                    intent = screen(fileType == 1 ? "VideoFullScreenActivity" : "AudioFullScreenActivity")
                            .putExtra("path", course.getmFilePath())
                            .putExtra("filelink", course.getmFileLink())
                            .putExtra("filesize", course.getmFileSize())
                            .putExtra("time", 0)
                            .putExtra("fileid", course.getmFileID())
                            .putExtra("ishideseekbar", !course.isRead())
                            .putExtra("id", universal.getBroadcastID());
                    break;
                case 4:
                    intent = screen("PdfRendererActivity")
                            .putExtra("id", universal.getBroadcastID())
                            .putExtra("path", course.getmFilePath())
                            .putExtra("filelink", course.getmFileLink())
                            .putExtra("filesize", course.getmFileSize());
                    break;
                case 3:
                case 5:
                case 6:
                    // Type 3 gives application/msword, type 5 application/vnd.ms-powerpoint, and
                    // type 6 application/vnd.ms-excel.
                    final String mime = fileType == 3 ? "application/msword" : fileType == 5 ? "application/vnd.ms-powerpoint" : "application/vnd.ms-excel";
                    // Downloaded first when missing, as CourseActivity.openCourseItemAt does.
                    if (AppUtils.fileExists(course.getmFilePath())) {
                        openOfficeFile(course, mime);
                        // Returning here skips the common tail, so the calling screen is not
                        // finished.
                        return;
                    }
                    // The size string is parsed to a long; a non-numeric size throws, the catch
                    // below logs it, and nothing opens.
                    FileDownloadTask downloadTask = new FileDownloadTask(activity, false, false, course.getmFileLink(), course.getmFilePath(), fileType, Long.parseLong(course.getmFileSize()), TAG);
                    downloadTask.setDownloadListener(new FileDownloadTask.DownloadListener() {
                        @Override
                        public void onDownloadComplete(boolean result) {
                            // Both the result and the file on disk are checked before opening;
                            // otherwise a toast reports the file as corrupted.
                            if (result && AppUtils.fileExists(course.getmFilePath())) {
                                openOfficeFile(course, mime);
                            } else {
                                ActivityNavigator.showToast(activity, activity.getString(R.string.file_corrupted));
                            }
                        }
                    });
                    downloadTask.execute();
                    // Returns at once; the file opens later from the listener, and the calling
                    // screen again stays open.
                    return;
                case 10:
                case 11:
                    // The feedback and quiz screens are named by class, not by string, and get
                    // only the broadcast id before the shared extras.
                    intent = new Intent(activity, fileType == 10 ? FeedbackActivity.class : QuizActivity.class).putExtra("id", universal.getBroadcastID());
                    break;
                default:
                    // Types without a case log and return before the tail, so the tail only runs
                    // with a non-null intent.
                    Logger.log(TAG, "No course viewer for type " + course.getmFileType());
                    return;
            }
            // Every viewer started through the tail gets the full course list and this index, plus
            // the broadcast, the training category and the module id.
            intent.putParcelableArrayListExtra("course", courses);
            intent.putExtra("position", position);
            intent.putExtra("universal_object", universal);
            intent.putExtra("category", "training");
            intent.putExtra("moduleId", moduleId);
            activity.startActivity(intent);
            // The next item replaces the screen it was launched from.
            activity.finish();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Opens the office file in a viewer app and marks it read, as CourseActivity.openCourseItem and markFileRead do. */
    public void openOfficeFile(Course course, String mime) {
        try {
            // The file is opened before the read flag is stored, so an exception from the open
            // skips both the database update and the stats update.
            FileOpener.open(activity, course.getmFilePath(), mime, "com.infraware.office.link");
            ContentValues cv = new ContentValues();
            cv.put("_fileid", course.getmFileID());
            // The read flag is stored as the text "true" against the file id, through
            // upsertUniversal on the files URI.
            cv.put("_isread", String.valueOf(true));
            MediaUniversalRepository.getInstance().upsertUniversal(activity, activity.getContentResolver(), FileUris.CONTENT_URI, cv, false, "", null);
            // The stats report is skipped for archived broadcasts. shouldReportRead gets the read
            // state from before this open, because setRead(true) comes after it. The cast requires
            // the activity to be a BaseActivity; otherwise the exception is logged and setRead is
            // skipped.
            if (!universal.getIsArchived() && ((BaseActivity) activity).shouldReportRead(course.isRead())) {
                BroadcastStats.updateFileStatistics(course.getmFileID(), Actions.getInstance().getView(), "1");
            }
            course.setRead(true);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private Intent screen(String simpleName) {
        // The viewer class is resolved by its simple name under com.application.ui.activity,
        // within this app's package.
        return new Intent().setClassName(activity, "com.application.ui.activity." + simpleName);
    }
}
