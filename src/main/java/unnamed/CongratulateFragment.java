package unnamed;

/** Congratulations tab of AwardWishesActivity: who congratulated. */
public class CongratulateFragment extends CursorFragment {
}
