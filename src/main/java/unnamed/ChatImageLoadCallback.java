/*
 * Picasso target for one image message being downloaded. onPrepareLoad shows the progress bar and
 * hides the image. onBitmapLoaded saves the bitmap to the chat's file path, displays it and
 * attaches an ImageClickListener. onBitmapFailed hides the progress bar and shows a placeholder
 * drawable. The adapter, holder and chat are kept so the click listener can reach them later.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.application.R;
import com.application.beans.GrievanceChat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ChatImageLoadCallback implements Target {

    public final ChatAdapter adapter;
    public final String filePath;
    public final ChatAdapter.MessageViewHolder holder;
    public final GrievanceChat chat;

    public ChatImageLoadCallback(ChatAdapter adapter, String filePath, final ChatAdapter.MessageViewHolder holder, final GrievanceChat chat) {
        this.adapter = adapter;
        this.filePath = filePath;
        this.holder = holder;
        this.chat = chat;
    }

    /**
     * Saving runs first, so if it throws the image is not shown. The exception is logged, and the
     * failure path shows the placeholder even though the download succeeded.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadFrom) {
        try {

            // save bitmap
            AppUtils.saveBitmap(bitmap, this.filePath);

            // set bitmap
            holder.imageView.setImageBitmap(bitmap);

            // hide progress bar
            holder.progressBar.setVisibility(View.GONE);

            // show image
            holder.imageView.setVisibility(View.VISIBLE);

            // click listener
            holder.imageView.setOnClickListener(new ImageClickListener(this));

        } catch (Exception e) {
            Logger.logError(ChatAdapter.getTag(), e);
            onBitmapFailed(e, null);
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // show progress bar
        holder.progressBar.setVisibility(View.VISIBLE);

        // hide image
        holder.imageView.setVisibility(View.GONE);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        // hide progress bar
        holder.progressBar.setVisibility(View.GONE);

        // show image
        holder.imageView.setVisibility(View.VISIBLE);

        // set error image
        holder.imageView.setImageResource(R.drawable.ic_launcher_background);
    }
}
