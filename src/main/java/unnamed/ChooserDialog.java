package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;

/**
 * A choice of actions from a menu resource, shown as a list under a title: tapping an entry runs
 * that menu item's click listener (the caller sets them through getMenu() and dismisses the
 * dialog itself). Built with new Builder(activity).setIcon(..).setTitle(..).setMenu(res).build().
 */
public class ChooserDialog extends Dialog {
    public static final String TAG = ChooserDialog.class.getSimpleName();

    public CharSequence title;
    public Drawable icon;
    public MenuBuilder menu;
    public boolean fullScreen;
    public OnDismissListener dismissListener;

    public ChooserDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        menu = new MenuBuilder(context);
    }

    public Menu getMenu() {
        return menu;
    }

    /** true: the dialog spans the screen's width at its bottom. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Kept and told when the dialog stops: a DialogFragment that shows this dialog owns the
     * dialog's own dismiss listener.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context context = getContext();
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(0, padding, 0, padding / 2);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setPadding(padding, 0, padding, padding / 2);
                titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                root.addView(titleView);
            }
            final ArrayList<MenuItem> items = new ArrayList<>();
            ArrayList<CharSequence> titles = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                    titles.add(menu.getItem(i).getTitle());
                }
            }
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    menu.performItemAction(items.get(position), 0);
                }
            });
            root.addView(list);
            setContentView(root);
            if (fullScreen) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getWindow().setGravity(Gravity.BOTTOM);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public static class Builder {
        public Activity activity;
        public Drawable icon;
        public CharSequence title;
        public int menuRes;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The menu resource whose items are the choices. */
        public Builder setMenu(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public ChooserDialog build() {
            ChooserDialog dialog = new ChooserDialog(activity);
            dialog.icon = icon;
            dialog.title = title;
            new MenuInflater(activity).inflate(menuRes, dialog.menu);
            return dialog;
        }
    }
}
