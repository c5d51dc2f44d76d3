package unnamed;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.application.ui.activity.PdfRendererPagerActivity;

/**
 * One page of a PDF per pager item (PdfRendererPagerActivity). The activity owns the renderer and
 * keeps it open while the pager shows it.
 */
public class PdfViewerPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = PdfViewerPagerAdapter.class.getSimpleName();

    public PdfRenderer pdfRenderer;
    public int pageCount;

    public PdfViewerPagerAdapter(FragmentManager fragmentManager, PdfRenderer pdfRenderer, int pageCount) {
        super(fragmentManager);
        this.pdfRenderer = pdfRenderer;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = new PageFragment();
        fragment.pdfRenderer = pdfRenderer;
        fragment.pageIndex = position;
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /** Shows page pageIndex rendered to a bitmap, scaled as PdfRendererActivity scales its page. */
    public static class PageFragment extends Fragment {
        public PdfRenderer pdfRenderer;
        public int pageIndex;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Recreated by the system (rotation, process restore), the page has no renderer of its
            // own: it takes its host's and gets its index back from its saved state.
            if (pdfRenderer == null) pdfRenderer = ((PdfRendererPagerActivity) requireActivity()).pdfRenderer;
            if (savedInstanceState != null) pageIndex = savedInstanceState.getInt("pageIndex", pageIndex);
            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {
                int scale = Math.max(1, getResources().getDisplayMetrics().densityDpi / 144);
                // The renderer allows one open page at a time, so pages render one after the other.
                synchronized (pdfRenderer) {
                    PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(scale * page.getWidth(), scale * page.getHeight(), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(0xFFFFFFFF);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        imageView.setImageBitmap(bitmap);
                    } finally {
                        page.close();
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            return imageView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("pageIndex", pageIndex);
        }
    }
}
