/*
 * Turns a list of RCU form fields into RecyclerView rows. getItemViewType maps each field's
 * element type to a row kind, and onBindViewHolder hides every control of the shared row layout,
 * then shows only the ones that kind needs. Listeners write user input straight back into the RCU
 * objects held in the list. Text watchers are attached once per holder and write into whichever
 * field the holder is bound to, so binding clears holder.field first and sets it only when it is
 * done. Clicks that need the screen are passed on by adapter position or by broadcast rather than
 * handled here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Capture;
import com.application.beans.RCU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of a capture form (CPVRecyclerActivity): a "header" per tag, one row per field by its
 * element type and the "submit" row. Typed values go straight into the field's RCU. Taps on the
 * employee-search field (rcu_search_field), the date field (rcu_date_field), Submit
 * (rcu_submit_button) and Save as draft (rcu_save_draft_button) go to the OnItemClickListener
 * with the row's position. A file field shows one slot per entry of its file list: tapping a slot
 * sends the broadcast "com.application.ui.activity.CPVRecyclerActivity" with position,
 * itemPosition and category true (pick a picture), its remove control the same with category
 * false. Options (config 9) are comma-separated; an "open" drop-down adds its others option
 * (config 15) with a text field. No divider is drawn under a header row.
 */
public class RCUFormAdapter extends RecyclerView.Adapter<RCUFormAdapter.FieldViewHolder>
        implements DividerDecoration.VisibilityRule {
    public static final String TAG = RCUFormAdapter.class.getSimpleName();

    /** The form screen's broadcast action (its class name). */
    public static final String ACTION_FILE_SLOT = "com.application.ui.activity.CPVRecyclerActivity";

    /**
     * Row kinds returned by getItemViewType; only TYPE_HEADER gets its own layout.
     */
    public static final int TYPE_HEADER = 0, TYPE_TEXT = 1, TYPE_SEARCH = 2, TYPE_SINGLE = 3, TYPE_MULTIPLE = 4,
            TYPE_DATE = 5, TYPE_GEO = 6, TYPE_FILE = 7, TYPE_SUBMIT = 8;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Context context;
    public ArrayList<RCU> fields;
    public OnItemClickListener onItemClickListener;

    public RCUFormAdapter(Context context, ArrayList<RCU> fields) {
        this.context = context;
        this.fields = fields;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        RCU field = fields.get(position);
        // Lowercased so matching ignores case; a null type becomes "" and, like numeric, longtext
        // or any unlisted type, lands in the default branch.
        String element = field.getmElementType() == null ? "" : field.getmElementType().toLowerCase();
        switch (element) {
            case "header":
                return TYPE_HEADER;
            case "submit":
                return TYPE_SUBMIT;
            case "ddsingle":
            case "ddsingleopen":
                return TYPE_SINGLE;
            case "ddmultiple":
            case "ddmultipleopen":
                return TYPE_MULTIPLE;
            case "datetimepicker":
                return TYPE_DATE;
            case "geo":
                return TYPE_GEO;
            case "file":
                return TYPE_FILE;
            default:
                return isSearchField(field) ? TYPE_SEARCH : TYPE_TEXT;
        }
    }

    /** A text field with a filter type (config 16) is filled by an employee search. */
    public static boolean isSearchField(RCU field) {
        // The literal text "null" counts as no filter, just as an empty value does.
        return !TextUtils.isEmpty(field.getmFilterType()) && !field.getmFilterType().equalsIgnoreCase("null");
    }

    @NonNull
    @Override
    public FieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.row_rcu_header : R.layout.row_rcu_field;
        final FieldViewHolder holder = new FieldViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
        // Watchers are added once, here, and not on each bind; they read holder.field when the
        // text changes, so a recycled holder writes into the field it currently shows.
        if (viewType == TYPE_TEXT) {
            holder.textInput.addTextChangedListener(new Watcher(holder, false));
        } else if (viewType == TYPE_SINGLE || viewType == TYPE_MULTIPLE) {
            holder.othersInput.addTextChangedListener(new Watcher(holder, true));
        }
        View.OnClickListener click = v -> {
            // The position is read at click time, so it stays correct after rows move; clicks
            // while the row is being removed (NO_POSITION) are ignored.
            if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        };
        // When the inflated layout has no search field, none of the four click listeners are set.
        if (holder.searchField != null) {
            holder.searchField.setOnClickListener(click);
            holder.dateField.setOnClickListener(click);
            holder.submitButton.setOnClickListener(click);
            holder.saveDraftButton.setOnClickListener(click);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FieldViewHolder holder, int position) {
        try {
            RCU field = fields.get(position);
            // Cleared so that setText calls during binding reach the watchers while they have no
            // field, and so change nothing; an exception below leaves it null, so typing in that
            // row is not stored.
            holder.field = null;
            int type = getItemViewType(position);
            holder.itemView.setVisibility(field.ismHidden() ? View.GONE : View.VISIBLE);
            // A hidden field gets zero height as well as GONE, so it takes no space in the list.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    field.ismHidden() ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT));
            if (type == TYPE_HEADER) {
                holder.label.setText(field.getmLabel());
                // Returns before holder.field is set, so header rows keep a null field.
                return;
            }
            // Every control starts hidden and the switch shows only the one this kind uses, so a
            // reused holder shows nothing from its previous field.
            for (View v : new View[]{holder.textInput, holder.searchField, holder.spinner, holder.optionsLayout,
                    holder.othersInput, holder.dateField, holder.geoValue, holder.fileSlots, holder.submitLayout}) {
                v.setVisibility(View.GONE);
            }
            holder.label.setVisibility(type == TYPE_SUBMIT ? View.GONE : View.VISIBLE);
            // Required fields get " *", so "Name" shows as "Name *".
            holder.label.setText(field.ismRequired() ? field.getmLabel() + " *" : field.getmLabel());
            switch (type) {
                case TYPE_TEXT:
                    bindText(holder, field);
                    break;
                case TYPE_SEARCH:
                    showValue(holder.searchField, field.getmValue(), TextUtils.isEmpty(field.getmHint()) ? context.getString(R.string.rcu_search_hint) : field.getmHint());
                    break;
                case TYPE_SINGLE:
                    bindSingle(holder, field);
                    break;
                case TYPE_MULTIPLE:
                    bindMultiple(holder, field);
                    break;
                case TYPE_DATE:
                    showValue(holder.dateField, field.getmValue(), context.getString(R.string.rcu_date_hint));
                    break;
                case TYPE_GEO:
                    showValue(holder.geoValue, field.getmValue(), context.getString(R.string.rcu_geo_hint));
                    break;
                case TYPE_FILE:
                    bindFiles(holder, field, position);
                    break;
                case TYPE_SUBMIT:
                    holder.submitLayout.setVisibility(View.VISIBLE);
                    break;
            }
            holder.field = field;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void showValue(AppCompatTextView view, String value, String hint) {
        view.setVisibility(View.VISIBLE);
        view.setHint(hint);
        // An empty or null value shows the hint instead.
        view.setText(TextUtils.isEmpty(value) ? "" : value);
    }

    public final void bindText(FieldViewHolder holder, RCU field) {
        String element = field.getmElementType();
        holder.textInput.setVisibility(View.VISIBLE);
        if ("numeric".equalsIgnoreCase(element)) {
            holder.textInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("longtext".equalsIgnoreCase(element)) {
            holder.textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            holder.textInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        holder.textInput.setHint(field.getmHint());
        holder.textInput.setText(field.getmValue());
    }

    /** Drop-down: "Select" then the options, then the others option of an open drop-down. */
    public final void bindSingle(final FieldViewHolder holder, final RCU field) {
        final List<String> choices = new ArrayList<>();
        choices.add(context.getString(R.string.rcu_select));
        // The choices are "Select" at index 0, the options at 1 to n and, for an open list, the
        // others label at n + 1.
        final List<String> options = options(field);
        choices.addAll(options);
        final boolean open = "ddsingleopen".equalsIgnoreCase(field.getmElementType());
        if (open) {
            choices.add(othersLabel(field));
        }
        holder.spinner.setVisibility(View.VISIBLE);
        // The old listener is removed before the adapter and selection change, so restoring the
        // stored value does not write back into a field.
        holder.spinner.setOnItemSelectedListener(null);
        holder.spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, choices));
        int selected = 0;
        if (open && field.isOthersSelected()) {
            selected = choices.size() - 1;
        } else if (!TextUtils.isEmpty(field.getmValue()) && options.contains(field.getmValue())) {
            // With options "A,B,C" and value "B", the selection is 1 + 1 = 2; a value that is not
            // among the options leaves "Select".
            selected = options.indexOf(field.getmValue()) + 1;
        }
        // Set without animation, before the new listener is attached below.
        holder.spinner.setSelection(selected, false);
        showOthers(holder, field, open && field.isOthersSelected());
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                boolean others = open && index == choices.size() - 1;
                field.setOthersSelected(others);
                // Index 0 ("Select") clears the value; choosing others stores the others label as
                // the value.
                field.setmValue(index == 0 ? null : choices.get(index));
                // Stored as a 0-based index among the options, so index 2 gives "1"; "Select" also
                // gives "0".
                field.setmValuePosition(String.valueOf(Math.max(0, index - 1)));
                showOthers(holder, field, others);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** One check box per option (and the others option of an open list); values comma-joined. */
    public final void bindMultiple(final FieldViewHolder holder, final RCU field) {
        final List<String> choices = new ArrayList<>(options(field));
        final boolean open = "ddmultipleopen".equalsIgnoreCase(field.getmElementType());
        if (open) {
            choices.add(othersLabel(field));
        }
        // The stored value is split on commas, and each piece is matched whole against each
        // choice.
        List<String> chosen = TextUtils.isEmpty(field.getmValue()) ? new ArrayList<>() : Arrays.asList(field.getmValue().split(","));
        holder.optionsLayout.setVisibility(View.VISIBLE);
        holder.optionsLayout.removeAllViews();
        final List<AppCompatCheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < choices.size(); i++) {
            AppCompatCheckBox box = new AppCompatCheckBox(context);
            box.setText(choices.get(i));
            // For an open list the last box follows isOthersSelected instead of the value; each
            // box is checked before its listener is set, so restoring reports nothing.
            box.setChecked(open && i == choices.size() - 1 ? field.isOthersSelected() : chosen.contains(choices.get(i)));
            box.setOnCheckedChangeListener((button, checked) -> {
                List<String> values = new ArrayList<>();
                List<String> positions = new ArrayList<>();
                // By the time a box is tapped the loop has finished, so boxes holds every box in
                // choices order; with A, B, C and boxes A and C checked, the value is "A,C" and
                // the positions are "0,2".
                for (int j = 0; j < boxes.size(); j++) {
                    if (boxes.get(j).isChecked()) {
                        values.add(choices.get(j));
                        positions.add(String.valueOf(j));
                    }
                }
                // Only the last box of an open list is the others option.
                boolean others = open && boxes.get(boxes.size() - 1).isChecked();
                field.setOthersSelected(others);
                field.setmValue(values.isEmpty() ? null : TextUtils.join(",", values));
                field.setmValuePosition(TextUtils.join(",", positions));
                showOthers(holder, field, others);
            });
            boxes.add(box);
            holder.optionsLayout.addView(box);
        }
        showOthers(holder, field, open && field.isOthersSelected());
    }

    public final void showOthers(FieldViewHolder holder, RCU field, boolean show) {
        // holder.field is cleared around setText so the others watcher does not overwrite the
        // stored others text, for example with "" when hiding; the previous value, which is null
        // during binding, is then put back.
        RCU bound = holder.field;
        holder.field = null;
        holder.othersInput.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding clears only the input; the field keeps its others text.
        holder.othersInput.setText(show ? field.getmValueOthers() : "");
        holder.field = bound;
    }

    /** One slot per entry of the field's file list: the picture with a remove control, or "Add". */
    public final void bindFiles(FieldViewHolder holder, RCU field, final int position) {
        holder.fileSlots.setVisibility(View.VISIBLE);
        holder.fileSlots.removeAllViews();
        ArrayList<Capture> files = field.getmListFile();
        // A null file list means no slots, and an empty list shows an empty slot area.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            final int itemPosition = i;
            View slot = LayoutInflater.from(context).inflate(R.layout.row_rcu_file_slot, holder.fileSlots, false);
            AppCompatImageView image = slot.findViewById(R.id.rcu_file_image);
            AppCompatTextView add = slot.findViewById(R.id.rcu_file_add);
            AppCompatTextView remove = slot.findViewById(R.id.rcu_file_remove);
            String path = files.get(i).getmFilePath();
            boolean filled = !TextUtils.isEmpty(path);
            image.setVisibility(filled ? View.VISIBLE : View.GONE);
            remove.setVisibility(filled ? View.VISIBLE : View.GONE);
            add.setVisibility(filled ? View.GONE : View.VISIBLE);
            if (filled) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/8 of each side, e.g. a 4000 x 3000 picture becomes 500 x 375, which
                // keeps the thumbnail small in memory.
                options.inSampleSize = 8;
                image.setImageBitmap(BitmapFactory.decodeFile(path, options));
            }
            // position is the row's position at bind time and is not read again at click time; a
            // tap anywhere on the slot, filled or not, asks to pick a picture.
            slot.setOnClickListener(v -> sendSlotBroadcast(position, itemPosition, true));
            remove.setOnClickListener(v -> sendSlotBroadcast(position, itemPosition, false));
            holder.fileSlots.addView(slot);
        }
    }

    public final void sendSlotBroadcast(int position, int itemPosition, boolean add) {
        try {
            Intent intent = new Intent(ACTION_FILE_SLOT);
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("position", position);
            intent.putExtra("itemPosition", itemPosition);
            intent.putExtra("category", add);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static List<String> options(RCU field) {
        List<String> out = new ArrayList<>();
        // An empty value or the text "null" gives no options; any other value is split on commas,
        // trimmed, and blank entries dropped, so " A, ,B" gives [A, B].
        if (!TextUtils.isEmpty(field.getmOptions()) && !field.getmOptions().equalsIgnoreCase("null")) {
            for (String option : field.getmOptions().split(",")) {
                if (!option.trim().isEmpty()) {
                    out.add(option.trim());
                }
            }
        }
        return out;
    }

    public final String othersLabel(RCU field) {
        // Falls back to the rcu_others string when no default others label is set or when it is
        // the text "null".
        return TextUtils.isEmpty(field.getmDefaultOthers()) || field.getmDefaultOthers().equalsIgnoreCase("null")
                ? context.getString(R.string.rcu_others) : field.getmDefaultOthers();
    }

    @Override
    public int getItemCount() {
        return fields == null ? 0 : fields.size();
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // Positions outside the list answer false instead of reaching fields.get.
        return position >= 0 && position < getItemCount() && getItemViewType(position) == TYPE_HEADER;
    }

    /** Writes typed text into the bound field (its value, or its others text). */
    public static class Watcher implements TextWatcher {
        public final FieldViewHolder holder;
        public final boolean others;

        public Watcher(FieldViewHolder holder, boolean others) {
            this.holder = holder;
            this.others = others;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null while the row is being bound, for header rows and for rows whose binding
            // failed, so text changes there are not stored.
            if (holder.field == null) {
                return;
            }
            // The others watcher sits on othersInput and fills the others text; the plain one sits
            // on textInput and fills the value.
            if (others) {
                holder.field.setmValueOthers(s.toString());
            } else {
                holder.field.setmValue(s.toString());
            }
        }
    }

    public static class FieldViewHolder extends RecyclerView.ViewHolder {
        /** The field shown, or null while the row is being bound. */
        public RCU field;
        public AppCompatTextView label, searchField, dateField, geoValue;
        public AppCompatEditText textInput, othersInput;
        public AppCompatSpinner spinner;
        public LinearLayout optionsLayout, fileSlots, submitLayout;
        public AppCompatButton submitButton, saveDraftButton;

        /**
         * Any lookup returns null when the inflated layout lacks that view.
         */
        public FieldViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.rcu_label);
            textInput = itemView.findViewById(R.id.rcu_text_input);
            searchField = itemView.findViewById(R.id.rcu_search_field);
            spinner = itemView.findViewById(R.id.rcu_spinner);
            optionsLayout = itemView.findViewById(R.id.rcu_options);
            othersInput = itemView.findViewById(R.id.rcu_others_input);
            dateField = itemView.findViewById(R.id.rcu_date_field);
            geoValue = itemView.findViewById(R.id.rcu_geo_value);
            fileSlots = itemView.findViewById(R.id.rcu_file_slots);
            submitLayout = itemView.findViewById(R.id.rcu_submit_layout);
            submitButton = itemView.findViewById(R.id.rcu_submit_button);
            saveDraftButton = itemView.findViewById(R.id.rcu_save_draft_button);
        }
    }
}
