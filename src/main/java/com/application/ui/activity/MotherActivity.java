package com.application.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.application.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import unnamed.ActivityNavigator;
import unnamed.AppUtils;
import unnamed.BannerModuleFragment;
import unnamed.BaseActivity;
import unnamed.FragmentCallback;
import unnamed.FragmentHost;
import unnamed.Logger;
import unnamed.NotificationFragment;

/**
 * The home screen: BannerModuleFragment (modules and banners) and NotificationFragment
 * (notification centre), switched by the bottom bar. Started after login/MPIN, from the splash
 * screen and from a notification; "comingfrom" 2 opens the notification centre.
 */
public class MotherActivity extends BaseActivity implements FragmentHost {
    public static final String TAG = MotherActivity.class.getSimpleName();
    public static final String TAG_HOME = "home";
    public static final String TAG_NOTIFICATIONS = "notifications";

    /** Set by BannerModuleFragment when it attaches. */
    public FragmentCallback fragmentCallback;
    /** The fragment on screen (NotificationFragment sets itself when it attaches). */
    public Fragment activeFragment;

    public Toolbar toolbar;
    public BottomNavigationView bottomNavigation;
    public boolean isFromNotification;
    public int comingFrom;
    public String category;
    /** Everything the starter sent (e.g. the notification extras SplashActivity passes on). */
    public Bundle extras;

    /** The outcome of the menu's logout (OfflineSyncService): the login screen, or the server's error. */
    public BroadcastReceiver logOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getBooleanExtra("logOut", false)) {
                    startActivity(new Intent(MotherActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else {
                    String message = AppUtils.getMessage(intent.getStringExtra("error"));
                    ActivityNavigator.showMessage(MotherActivity.this, TextUtils.isEmpty(message) ? getString(R.string.unexpected) : message);
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mother);
        initBaseActivity();
        try {
            toolbar = findViewById(R.id.toolbar);
            setToolbar(toolbar);
            bottomNavigation = findViewById(R.id.bottom_navigation);
            bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    showTab(item.getItemId());
                    return true;
                }
            });
            readExtras(getIntent());
            IntentFilter logOutFilter = new IntentFilter("com.application.ui.service.OfflineSyncService.checkIfToLogOutTheUser");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(logOutReceiver, logOutFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(logOutReceiver, logOutFilter);
            }
            if (savedInstanceState == null) {
                selectStartTab();
                askForPin();
            } else {
                Fragment notifications = getSupportFragmentManager().findFragmentByTag(TAG_NOTIFICATIONS);
                showTab(notifications != null && !notifications.isHidden() ? R.id.nav_notifications : R.id.nav_home);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(logOutReceiver);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.home_logout, Menu.NONE, R.string.home_logout);
        return true;
    }

    /** Log out: OfflineSyncService sends what is queued, then asks the server to end the session. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home_logout) {
            AppUtils.syncOfflineRequests(this, true, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);
            readExtras(intent);
            selectStartTab();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public final void readExtras(Intent intent) {
        extras = intent.getExtras();
        isFromNotification = intent.getBooleanExtra("isFromNotification", false);
        comingFrom = intent.getIntExtra("comingfrom", 0);
        category = intent.getStringExtra("category");
    }

    /** A start from the splash is locked until the PIN is entered (MPinActivity's forceMPIN mode; with no PIN stored, its mode 2 handles that). */
    public final void askForPin() {
        if (getIntent().getBooleanExtra("forceMPIN", false)) {
            startActivity(new Intent(this, MPinActivity.class).putExtra("mPin", 2).putExtra("forceMPIN", true));
        }
    }

    /** The notification centre when started from a notification's fallback (comingfrom 2), else home. */
    public final void selectStartTab() {
        bottomNavigation.setSelectedItemId(comingFrom == 2 ? R.id.nav_notifications : R.id.nav_home);
    }

    public final void showTab(int itemId) {
        try {
            if (itemId == R.id.nav_notifications) {
                // The notification centre brings its own toolbar.
                toolbar.setVisibility(View.GONE);
                showFragment(TAG_NOTIFICATIONS);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                showFragment(TAG_HOME);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /** Shows the fragment of this tag (created on first use, kept while hidden) and hides the other. */
    public final void showFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment other : fragmentManager.getFragments()) {
            if (other != fragment) {
                transaction.hide(other);
            }
        }
        if (fragment == null) {
            fragment = TAG_NOTIFICATIONS.equals(tag) ? new NotificationFragment() : new BannerModuleFragment();
            transaction.add(R.id.mother_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitNow();
        activeFragment = fragment;
    }
}
