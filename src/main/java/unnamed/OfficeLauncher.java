/*
 * Forwards every argument unchanged to FileOpener.open, which does all of the work.
 */
package unnamed;

import android.content.Context;

/** Alias of {@link FileOpener}. */
public class OfficeLauncher {

    public static void openDocument(Context context, String localPath, String mimeType, String viewerPackage) { FileOpener.open(context, localPath, mimeType, viewerPackage); }
}
