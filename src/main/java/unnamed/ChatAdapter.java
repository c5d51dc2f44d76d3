/*
 * Shows a grievance chat conversation in a RecyclerView from a database cursor. The constructor
 * copies every cursor row into a list of GrievanceChat once, and that list then drives item count,
 * view type and binding. Messages with a real employee id use the sent layout, and the rest use
 * the received layout. Binding adds a date header where the date part changes and shows text or an
 * image. Local images are shown at once, others are fetched through ChatImageLoadCallback, and
 * image taps go to the ChatActionListener passed to setListener.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.GrievanceChat;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    public Context context;
    /**
     * Filled only by loadChats. Its order is the display order, and the date headers compare each
     * entry with the one before it.
     */
    public ArrayList<GrievanceChat> chats;

    public static final String TAG = "bx";

    public ChatActionListener listener;

    /**
     * Receives the tapped chat and the holder's adapter position at the moment of the tap.
     */
    public interface ChatActionListener {
        void onChatAction(GrievanceChat obj, int position);
    }

    public ChatAdapter(Context context, Cursor cursor) {
        new SimpleDateFormat("hh:mm a");
        chats = new ArrayList<>();

        this.context = context;

        // load all grievance chats
        if (cursor != null && cursor.getCount() > 0) {
            // A null or empty cursor leaves the list empty. Otherwise loadChats walks the rows
            // with moveToNext, so a cursor that has not been moved yet is read from its first row.
            loadChats(cursor);
        }else {
            chats.clear();
        }
    }

    public static ChatActionListener getListener(ChatAdapter adapter) {
        return adapter.listener;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Splits a timestamp at index 10: the date part is characters 0 to 9, and the rest is
     * everything after them. A 15-character string gives 10 and 5 characters. A string shorter
     * than 10 characters throws, which onBindViewHolder catches and logs.
     */
    public final String extractTimestampPart(String timestamp, boolean date){
        if(date){
            return timestamp.substring(0, 10);
        }else{
            return timestamp.substring(10);
        }
    }

    /**
     * Appends one GrievanceChat per remaining row, reading columns by name. If any read throws,
     * for example on a missing column whose index is -1, the loop stops and the rows already
     * appended stay in the list.
     */
    public final void loadChats(Cursor cursor){
        try {
            while (cursor.moveToNext()) {
                String grievanceChatEntryId = cursor.getString(cursor.getColumnIndex("chat_entry_id"));

                int contentType = cursor.getInt(cursor.getColumnIndex("chat_content_type"));

                String content = cursor.getString(cursor.getColumnIndex("chat_content"));

                String filepath = cursor.getString(cursor.getColumnIndex("file_path"));

                long unixtimestamp = cursor.getLong(cursor.getColumnIndex("chat_timestamp"));

                String customtimestamp = cursor.getString(cursor.getColumnIndex("chat_customtimezonetimestamp"));

                // get employee id
                String employeeId = cursor.getString(cursor.getColumnIndex("employee_id"));

                GrievanceChat chat = new GrievanceChat();
                chat.setChatId(grievanceChatEntryId);
                chat.setEmpId(employeeId);
                chat.setContentType(contentType);
                chat.setContent(content);
                chat.setFilePath(filepath);
                chat.setUnixtimestamp(unixtimestamp);
                chat.setCustomtimestamp(customtimestamp);

                // add to list
                chats.add(chat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns type 1 (sent) when the employee id is non-empty and is not the text "null" in any
     * letter case, so an id stored as "NULL" counts as received. Otherwise it returns type 2
     * (received).
     */
    @Override
    public int getItemViewType(int position) {
        String employeeId = chats.get(position).getEmpId();
        if(!TextUtils.isEmpty(employeeId) && !employeeId.equalsIgnoreCase("null")){
            return 1;
        }else {
            return 2;
        }
    }


    /**
     * Maps type 1 to the sent layout and type 2 to the received layout. These are the only types
     * getItemViewType returns.
     */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_message_sent, parent, false);
                return new MessageViewHolder(view);

            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_message_recieved, parent, false);
                return new MessageViewHolder(view);

            default:

                break;
        }
        return null;
    }

    /**
     * Binds in a fixed order: date header, then the body by content type, then the time. Any
     * exception stops binding for this item and is logged, leaving the views as they were set up
     * to that point.
     */
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        try {
            final GrievanceChat chat = chats.get(position);

            // hide date header
            holder.dateHeader.setVisibility(View.GONE);

            // get timestamp
            String datepart = extractTimestampPart(chat.getCustomtimestamp(), true);

            // set date header
            holder.dateHeader.setText(datepart);

            // show by default on zero position
            if (position == 0) {
                // The first item always opens a date group.
                holder.dateHeader.setVisibility(View.VISIBLE);
            }else {
                // get msg at previous position
                GrievanceChat previousChat = chats.get(position - 1);

                // get timestamp
                String datePartPreviousMsg = extractTimestampPart(previousChat.getCustomtimestamp(), true);

                // if same date then hide else show
                if (datePartPreviousMsg.equalsIgnoreCase(datepart)) {
                    // Items whose first 10 timestamp characters match, ignoring case, form one
                    // group. If items 4 and 5 match, item 5's header stays hidden.
                    holder.dateHeader.setVisibility(View.GONE);
                }else {
                    holder.dateHeader.setVisibility(View.VISIBLE);
                }
            }

            // get content type
            int contentType = chat.getContentType();

            // get chat content
            String chatContent = chat.getContent();

            // Content type 0 is text and 1 is an image. Any other value changes no body views, so
            // a recycled holder keeps what it showed before.
            switch (contentType) {
                case 0:
                    // show text message
                    holder.imageContainer.setVisibility(View.GONE);
                    // Holders are reused, so the image click listener left by an earlier image
                    // binding is cleared below.
                    holder.messageText.setVisibility(View.VISIBLE);

                    // reset click listener
                    holder.imageView.setOnClickListener(null);

                    // set message
                    holder.messageText.setText(chatContent);

                    break;

                // For an image, a valid local file at filepath is shown directly. Otherwise
                // Picasso downloads the URL held in the content into a ChatImageLoadCallback,
                // which saves the bitmap to filepath so later binds take the local branch. The
                // view tag keeps that callback reachable while Picasso, which holds targets
                // weakly, is loading.
                case 1:
                    // show image container
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.GONE);

                    // get file path
                    final String filepath = chat.getFilePath();

                    // if image already downloaded
                    if (AppUtils.isValidPath(filepath)) {
                        holder.progressBar.setVisibility(View.GONE);

                        // set image uri
                        holder.imageView.setImageURI(Uri.parse(filepath));

                        // click listener
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at tap time, so it reflects inserts or
                                // removals made after binding.
                                listener.onChatAction(chat, holder.getAdapterPosition());
                            }
                        });
                    }else {
                        // image loader callback
                        ChatImageLoadCallback callback = new ChatImageLoadCallback(this, filepath, holder, chat);

                        // load image
                        Picasso
                                .get()
                                .load(chatContent)
                                .into(callback);

                        // set image callback to image view for reference
                        holder.imageView.setTag(callback);
                    }
                    break;
            }

            // set time
            holder.timeText.setText(extractTimestampPart(chat.getCustomtimestamp(), false));
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public void setListener(ChatActionListener listener) {
        this.listener = listener;
    }

    /**
     * One holder class serves both layouts, so each layout must contain all six ids. A missing id
     * leaves its field null, and binding for that item ends in the logged exception.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView timeText, dateHeader, messageText;

        public ProgressBar progressBar;

        public RelativeLayout imageContainer;

        public AppCompatImageView imageView;

        public MessageViewHolder(View itemView) {
            super(itemView);

            // date header
            dateHeader = (AppCompatTextView) itemView.findViewById(R.id.date_header_textview);

            // chat message
            messageText = (AppCompatTextView) itemView.findViewById(R.id.message_text_view);

            // chat image view
            imageView = (AppCompatImageView) itemView.findViewById(R.id.image_view);

            // image container
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.image_container);

            // progress bar
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

            // message time
            timeText = (AppCompatTextView) itemView.findViewById(R.id.chat_time_textview);
        }
    }
}
