package unnamed;

/** Messages tab of AwardWishesActivity: who sent a message, with the message. */
public class MessageFragment extends CursorFragment {

    @Override
    public boolean showsValue() { return true; }
}
