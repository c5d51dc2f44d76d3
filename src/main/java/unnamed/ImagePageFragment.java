/*
 * Shows one image page. newInstance puts the file list, page index, module id and full-screen flag
 * into the arguments bundle, and onCreateView reads them back, so the page is rebuilt the same way
 * when the system re-creates the fragment. onCreateView makes the image view in code and decodes
 * the file at the page's path into it. Outside full screen it also adds a tap that starts
 * ImageFullScreenActivity.
 */
package unnamed;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.application.beans.FileInfo;
import com.application.ui.activity.ImageFullScreenActivity;
import com.application.ui.view.TouchImageView;

import java.util.ArrayList;

/**
 * One image of ImagePagerAdapter: the downloaded file (RemoteURLPath) of files[position]. On the
 * detail screen a tap opens all files full screen at this page; full screen the image zooms.
 */
public class ImagePageFragment extends Fragment {
    public static final String TAG = ImagePageFragment.class.getSimpleName();

    public ImageView imageView;

    public static ImagePageFragment newInstance(ArrayList<FileInfo> fileInfos, int position, String moduleId, boolean fullScreen) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("object", fileInfos);
        args.putInt("position", position);
        args.putString("moduleId", moduleId);
        args.putBoolean("fullScreen", fullScreen);
        ImagePageFragment fragment = new ImagePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final boolean fullScreen = args.getBoolean("fullScreen");
        // Made before the try, so a view is returned even when loading the image fails.
        imageView = fullScreen ? new TouchImageView(requireContext()) : new ImageView(requireContext());
        // FIT_CENTER shows the whole image; CENTER_CROP fills the page and crops the edges.
        imageView.setScaleType(fullScreen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        try {
            final ArrayList<FileInfo> fileInfos = args.getParcelableArrayList("object");
            // decodeFile returns null for a missing or undecodable file, leaving the view blank; a
            // null list or an out-of-range position throws and is only logged.
            imageView.setImageBitmap(BitmapFactory.decodeFile(fileInfos.get(args.getInt("position")).getRemoteURLPath()));
            if (!fullScreen) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extras use the same keys as this fragment's arguments and carry the
                        // whole list together with this page's position.
                        startActivity(new Intent(getActivity(), ImageFullScreenActivity.class)
                                .putParcelableArrayListExtra("object", fileInfos)
                                .putExtra("position", args.getInt("position"))
                                .putExtra("moduleId", args.getString("moduleId")));
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return imageView;
    }
}
