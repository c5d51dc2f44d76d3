/*
 * Feeds a ViewPager one page per banner and routes taps on its image. instantiateItem inflates a
 * page, shows the banner's stored image file when present or else loads its remote URL with
 * Picasso, and wires the image to openBanner; destroyItem removes that same view, which also
 * serves as the page's key. openBanner chooses by link type between a web screen, a module and a
 * broadcast item, and the last two need the context to be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.application.R;
import com.application.beans.Banner;
import com.application.beans.ModuleConfig;
import com.application.beans.Universal;
import com.application.ui.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Banner pages of the home screen: the banner image (the stored file, else the remote URL). A tap
 * follows the banner's LinkType: "External" opens ExternalURL in WebViewActivity, "Module" opens
 * the module through AppUtils.openModule, "Broadcast" its item through NotificationFragment.openContent.
 */
public class BannerAdapter extends PagerAdapter {
    public static final String TAG = BannerAdapter.class.getSimpleName();

    public Context context;
    public ArrayList<Banner> banners;
    /** true on the home screen. */
    public boolean isFromHome;

    public BannerAdapter(Context context, ArrayList<Banner> banners, boolean isFromHome) {
        this.context = context;
        this.banners = banners;
        this.isFromHome = isFromHome;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than a failure.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison matches
        // a page to its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        // A failure in here is only logged; the page is still added and returned, so every
        // position gets a view, perhaps without its image or its tap.
        try {
            final Banner banner = banners.get(position);
            ImageView imageView = page.findViewById(R.id.banner_image);
            // An empty or absent stored path falls through to the remote URL.
            if (AppUtils.fileExists(banner.getmBannerURLPath())) {
                imageView.setImageURI(Uri.fromFile(new File(banner.getmBannerURLPath())));
            } else {
                Picasso.get().load(banner.getmBannerURL()).into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBanner(banner);
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public final void openBanner(Banner banner) {
        try {
            // With the constant on the left, a null link type matches no branch and the tap does
            // nothing; case is ignored, so "external" matches too.
            if ("External".equalsIgnoreCase(banner.getmLinkType())) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("link", banner.getmExternalURL());
                intent.putExtra("activityTitle", banner.getmTitle());
                context.startActivity(intent);
            } else if ("Module".equalsIgnoreCase(banner.getmLinkType())) {
                // The config carries only the id and two names looked up from it; the Activity
                // cast below throws, and is only logged, when the adapter was built with a
                // non-Activity context.
                ModuleConfig moduleConfig = new ModuleConfig();
                moduleConfig.setmModuleID(banner.getmModuleID());
                moduleConfig.setmName(AppUtils.getModuleNameById(banner.getmModuleID()));
                moduleConfig.setmClientName(AppUtils.getModuleName(banner.getmModuleID()));
                AppUtils.openModule((Activity) context, moduleConfig);
            } else if ("Broadcast".equalsIgnoreCase(banner.getmLinkType())) {
                // Opened as a notification opens its item (source 5, Banner): a stored item by its own
                // type; one not stored yet is fetched first, the banner's type only naming a screen till then.
                Universal item = NotificationFragment.findContent(banner.getmModuleID(), banner.getmBroadcastID());
                int type = AppUtils.getTypeFromName(item != null ? item.getType() : banner.getmBannerType());
                NotificationFragment.openContent((Activity) context, banner.getmModuleID(), banner.getmBroadcastID(), type,
                        banner.getmTitle(), AppUtils.getModuleNameById(banner.getmModuleID()), false, 5);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
