package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the items of a menu resource under a title (and icon): the attach choices of the
 * post and to-do screens. The menu is filled at build(), so callers can restyle its items and set
 * their click listeners before the dialog shows; a tap runs the item's listener (an item without
 * one closes the dialog). It leaves its dismiss listener free for a hosting DialogFragment.
 */
public class MenuDialog extends Dialog {
    public static final String TAG = MenuDialog.class.getSimpleName();

    public CharSequence title;
    public Drawable icon;
    public MenuBuilder menu;

    public MenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.dialog_menu);
            TextView titleView = findViewById(R.id.menu_dialog_title);
            ImageView iconView = findViewById(R.id.menu_dialog_icon);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            iconView.setImageDrawable(icon);
            iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
            final List<MenuItem> items = new ArrayList<>();
            List<CharSequence> titles = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                    titles.add(menu.getItem(i).getTitle());
                }
            }
            ListView list = findViewById(R.id.menu_dialog_list);
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (!menu.performItemAction(items.get(position), 0)) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Builder(activity).setIcon(d).setTitle(text).setMenu(R.menu.x).build(). */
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

        public Builder setMenu(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public MenuDialog build() {
            return fill(new MenuDialog(activity));
        }

        /** Gives the dialog the title, icon and the inflated menu. */
        public <T extends MenuDialog> T fill(T dialog) {
            dialog.title = title;
            dialog.icon = icon;
            dialog.menu = new MenuBuilder(activity);
            new MenuInflater(activity).inflate(menuRes, dialog.menu);
            return dialog;
        }
    }
}
