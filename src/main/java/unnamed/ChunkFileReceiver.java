/*
 * Receiver that runs the base bundle handling first, then hands the ParcelFileDescriptor stored
 * under "chunk_file_descriptor" to the callback as the result.
 */
package unnamed;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public final class ChunkFileReceiver extends BaseChunkReceiver<ParcelFileDescriptor> {
    public ChunkFileReceiver(SectionAdapter adapter,
                             ChunkCallback cb) {
        super(adapter, cb);
    }

    @Override
    public final void onBundleReceived(Bundle data, Bundle meta) {
        super.onBundleReceived(data, meta);
        ParcelFileDescriptor parcelFileDescriptor = data.getParcelable("chunk_file_descriptor");
        callback.setResult(parcelFileDescriptor);
    }
}
