package unnamed;

import android.content.Context;

/**
 * Shared part of the item-decoration builders: the context and the colour.
 */
public class DecorationBuilder {
    public static final String TAG = DecorationBuilder.class.getSimpleName();

    /** Base of a builder of type T; setColor returns the concrete builder. */
    public static class Base<T extends Base<T>> {
        public Context context;
        public int color;

        public Base(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public T setColor(int color) {
            this.color = color;
            return (T) this;
        }
    }
}
