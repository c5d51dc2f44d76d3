package unnamed;

/**
 * Same listener as ScrollListener under the name SampleRecyclerActivity uses.
 */
public class EdgeScrollListener extends ScrollListener {
    public static final String TAG = EdgeScrollListener.class.getSimpleName();

    public interface Callback extends ScrollListener.Callback {
    }

    public EdgeScrollListener(Callback callback) {
        super(callback);
    }
}
