package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Other spelling of androidx {@link ContextCompat#getColor} (CourseActivity). */
public class ColorResources {

    public static int getColor(Context context, int colorRes) { return ContextCompat.getColor(context, colorRes); }
}
