package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.application.beans.FileInfo;

import java.util.ArrayList;

/**
 * One page (ImagePageFragment) per image file. The detail screen's pages open the full-screen
 * viewer when tapped; the full-screen viewer's pages zoom.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = ImagePagerAdapter.class.getSimpleName();

    public ArrayList<FileInfo> fileInfos;
    public String moduleId;
    public boolean fullScreen;
    public int position;

    /** The detail screen's pager (fullScreen false: a tap opens ImageFullScreenActivity). */
    public ImagePagerAdapter(FragmentManager fragmentManager, String moduleId, ArrayList<FileInfo> fileInfos, boolean fullScreen) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.moduleId = moduleId;
        this.fileInfos = fileInfos;
        this.fullScreen = fullScreen;
    }

    /** The full-screen viewer's pager, opened at position. */
    public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<FileInfo> fileInfos, int position) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fileInfos = fileInfos;
        this.position = position;
        this.fullScreen = true;
    }

    @Override
    public Fragment getItem(int index) {
        return ImagePageFragment.newInstance(fileInfos, index, moduleId, fullScreen);
    }

    @Override
    public int getCount() {
        return fileInfos == null ? 0 : fileInfos.size();
    }
}
