package unnamed;

/**
 * Root activity of the app.
 */
public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
}
