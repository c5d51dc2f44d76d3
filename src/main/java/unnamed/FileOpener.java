package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Opens a downloaded office file in a viewer app. Alias: OfficeLauncher.openDocument. */
public class FileOpener {

    public static final String TAG = FileOpener.class.getSimpleName();

    /**
     * ACTION_VIEW on the local file (a FileProvider URI from API 24) with read permission; when no
     * app handles the type, opens the store page of viewerPackage.
     */
    public static void open(Context context, String localPath, String mimeType, String viewerPackage) {
        try {
            File file = new File(localPath);
            Uri uri = ActivityNavigator.isNougatOrAbove()
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + viewerPackage)));
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void openFile(Context context, String localPath, String mimeType, String viewerPackage) { open(context, localPath, mimeType, viewerPackage); }
}
