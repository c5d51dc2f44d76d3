/*
 * Static pass-throughs to DrawableCompat: wrap prepares a drawable for tinting, and setTint
 * applies one color to it.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/** Other spelling of androidx {@link DrawableCompat} (CourseActivity). */
public class DrawableTint {

    public static Drawable wrap(Drawable drawable) { return DrawableCompat.wrap(drawable); }

    public static void setTint(Drawable drawable, int color) { DrawableCompat.setTint(drawable, color); }
}
