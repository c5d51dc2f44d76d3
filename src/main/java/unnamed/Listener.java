/*
 * Callback that receives a single ZXing ResultPoint when a result is reported.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public interface Listener {
    void onResult(ResultPoint result);
}
