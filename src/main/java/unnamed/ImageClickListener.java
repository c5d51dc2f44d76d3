/*
 * Tap handler set after a downloaded image loads. It sends the callback's chat and the holder's
 * current adapter position to the adapter's listener.
 */
package unnamed;

import android.view.View;

public class ImageClickListener implements View.OnClickListener {

    public final ChatImageLoadCallback callback;

    public ImageClickListener(ChatImageLoadCallback callback){
        this.callback = callback;
    }
    @Override
    public void onClick(View v) {
        ChatAdapter.getListener(callback.adapter).onChatAction(this.callback.chat, this.callback.holder.getAdapterPosition());
    }
}
