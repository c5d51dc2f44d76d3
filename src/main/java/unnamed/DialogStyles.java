package unnamed;

/**
 * Styles for the in-layout messages of AppUtils.showSnackbar (and its aliases). Three real
 * styles: ALERT (info, theme colour), ERROR (red) and WARNING (orange); the other names are
 * the same styles under the names some screens use.
 */
public class DialogStyles {

    public static final String TAG = DialogStyles.class.getSimpleName();

    public static final int ALERT = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;

    public static final int SNACKBAR = ALERT;
    public static final int PROGRESS = ALERT;
    public static final int DEFAULT = ALERT;

    public static final int SNACKBAR_ERROR = ERROR;
    public static final int STYLE_ERROR = ERROR;
}
