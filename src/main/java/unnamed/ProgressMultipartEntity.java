/*
 * Sends the multipart body exactly as MultipartEntity does, but through a counting stream wrapped
 * around the target, so the listener hears the running byte total after each write.
 */
package unnamed;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A MultipartEntity that reports the bytes written so far to its listener while it is sent.
 */
public class ProgressMultipartEntity extends MultipartEntity {
    public static final String TAG = ProgressMultipartEntity.class.getSimpleName();

    public interface ProgressListener {
        void onProgress(long transferred);
    }

    public ProgressListener listener;

    public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // Restarts at 0 on every writeTo call, so an entity that is sent again counts from the
            // beginning.
            long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Overridden so each block goes to the wrapped stream in one call, rather than
                // through FilterOutputStream's byte-by-byte default, and is counted once; writes
                // of 4096 then 100 bytes report 4096 then 4196.
                out.write(b, off, len);
                transferred += len;
                listener.onProgress(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.onProgress(transferred);
            }
        });
    }
}
