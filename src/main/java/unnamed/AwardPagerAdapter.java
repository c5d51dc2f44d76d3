package unnamed;

import androidx.fragment.app.FragmentManager;

/** Tabs of AwardWishesActivity: the fragments with their titles, as {@link ViewPagerAdapter}. */
public class AwardPagerAdapter extends ViewPagerAdapter {

    public AwardPagerAdapter(FragmentManager fragmentManager) { super(fragmentManager); }
}
