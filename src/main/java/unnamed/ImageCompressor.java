package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Recompresses a picked or captured image in place: scaled down to at most MAX_SIZE pixels a side
 * and written back as JPEG. A file that does not decode is left as it is.
 */
public class ImageCompressor {
    public static final String TAG = ImageCompressor.class.getSimpleName();

    /** Longest side after compression. */
    public static final int MAX_SIZE = 1280;

    public static void compress(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            bitmap.recycle();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
