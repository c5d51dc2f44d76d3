package unnamed;

import android.os.Bundle;

/**
 * Receives bundles of a chunked transfer; a subclass reads its value from each bundle and passes
 * it to the callback.
 */
public abstract class BaseChunkReceiver<T> {
    public final SectionAdapter adapter;
    public final ChunkCallback<T> callback;

    public BaseChunkReceiver(SectionAdapter adapter, ChunkCallback<T> callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    /** Called with each received bundle and its metadata; the base keeps nothing. */
    public void onBundleReceived(Bundle data, Bundle meta) {
    }
}
