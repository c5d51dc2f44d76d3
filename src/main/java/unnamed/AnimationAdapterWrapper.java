package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** Second pass-through wrapper of the list screens (items appear through the list's ListItemAnimator). */
public class AnimationAdapterWrapper extends HeaderAdapterWrapper {
    public static final String TAG = AnimationAdapterWrapper.class.getSimpleName();

    public AnimationAdapterWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }
}
