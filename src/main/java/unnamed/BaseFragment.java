package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.utils.ApplicationLoader;

/** Base of the home fragments. */
public class BaseFragment extends Fragment {
    public static final String TAG = BaseFragment.class.getSimpleName();

    /** Background in the theme colour. */
    public void applyButtonStyle(View view) {
        AdsHelper.applyThemeColor(ApplicationLoader.getInstance().getPreferences().getThemeColor(), view);
    }
}
