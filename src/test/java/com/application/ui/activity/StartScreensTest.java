/*
 * Drives the start path (splash, login, OTP, password and MPIN) under Robolectric against a
 * BackendServer, with no login in setUp, so each test starts signed out and preferences come from
 * the application. Each screen is built from the intent the previous one started, found with
 * nextScreen or awaitNextStarted, so the tests follow the same chain the app takes. idle moves the
 * main looper's clock for the timed steps (the splash delay, PIN checks and the lockout).
 * Server-side results, such as the OTP it issued, sessions, the stored PIN and request counts, are
 * read from the server state.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.application.AppTestSupport;
import com.application.R;
import com.application.utils.AppPreferences;
import com.application.utils.ApplicationLoader;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.BackendServer;
import stub.State;

/** The start path against the backend stand-in: splash, login, OTP, password and MPIN. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    BackendServer server;
    AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The same preferences object the app writes to, so values stored by the screens show up
        // here directly.
        preferences = ApplicationLoader.getInstance().getPreferences();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** The next screen the activity started, skipping its permission requests; null if none. */
    static Intent nextScreen(Activity activity) {
        Intent intent;
        // Intents without a component, such as permission requests, are skipped and consumed; the
        // loop returns the first explicit intent, or null once none are left.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        return intent;
    }

    /** Waits for the activity to start another screen and returns that intent. */
    static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep what it found; once set, the short-circuit
        // stops further reads, so no later intent is consumed.
        Intent[] next = new Intent[1];
        AppTestSupport.await(() -> next[0] != null || (next[0] = nextScreen(activity)) != null);
        return next[0];
    }

    /** Types the PIN one digit at a time into the MPIN screen's hidden input. */
    static void typePin(Activity activity, String pin) {
        // Each setText fires the screen's text watchers, so a screen that acts on the PIN length
        // sees every step; "135790" goes in as "1", "13" and so on up to 6 digits.
        EditText pinInput = activity.findViewById(R.id.pin_input);
        for (int i = 1; i <= pin.length(); i++) {
            pinInput.setText(pin.substring(0, i));
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashWithoutLoginOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2100 ms moves the clock past the splash delay.
        idle(2100);
        Intent next = nextScreen(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithEmptyUserNameShowsRequired() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.termsCheckBox)).setChecked(true);
        // The terms box is checked first, so the only thing wrong is the empty user name.
        login.findViewById(R.id.login_button).performClick();
        TextInputLayout layout = login.findViewById(R.id.password_layout);
        // The error is read from the layout with id password_layout.
        assertEquals(login.getString(R.string.required), String.valueOf(layout.getError()));
        // A failed check starts no screen.
        assertEquals(null, nextScreen(login));
    }

    @Test
    public void loginOtpPasswordAndNewPinLeadHome() throws Exception {
        // Login: the user name is a valid employee -> OTP screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_edit_text)).setText("asha.rao");
        ((CheckBox) login.findViewById(R.id.termsCheckBox)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        Intent otpIntent = awaitNextStarted(login);
        assertEquals(OTPVerifyActivity.class.getName(), otpIntent.getComponent().getClassName());
        assertEquals("asha.rao", otpIntent.getStringExtra("userName"));

        // OTP: the screen asks for a code on create; the code the server sent opens the password screen.
        OTPVerifyActivity otp = Robolectric.buildActivity(OTPVerifyActivity.class, otpIntent).setup().get();
        // The OTP screen asks the server for a code on create, in the background, so the test
        // waits until one exists.
        AppTestSupport.await(() -> server.state.otp("asha.rao") != null);
        ((EditText) otp.findViewById(R.id.otp_edit_text)).setText(server.state.otp("asha.rao"));
        otp.findViewById(R.id.button_verify).performClick();
        Intent passwordIntent = awaitNextStarted(otp);
        assertEquals(PasswordActivity.class.getName(), passwordIntent.getComponent().getClassName());
        assertEquals("asha.rao", passwordIntent.getStringExtra("userName"));

        // Password: the employee details and the token are stored -> MPIN in create mode.
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, passwordIntent).setup().get();
        ((EditText) password.findViewById(R.id.password_edit_text)).setText("Asha@1234");
        password.findViewById(R.id.button_submit).performClick();
        Intent createIntent = awaitNextStarted(password);
        assertEquals(MPinActivity.class.getName(), createIntent.getComponent().getClassName());
        // mPin 0 is the create mode the screens pass; 1 is confirm and 2 is the entry/verify mode
        // seen below.
        assertEquals(0, createIntent.getIntExtra("mPin", -1));
        assertEquals("1001", preferences.getEmployeeId());
        assertEquals("Asha Rao", preferences.getEmployeeName());
        assertEquals("asha.rao@example.com", preferences.getEmployeeEmail());
        assertEquals("new", preferences.getUserType());
        // The stored auth token names a live session on the server.
        assertNotNull(server.state.session(preferences.getAuthToken()));

        // a restart before the PIN is made: home is locked behind the PIN screen all the same
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        // The splash opens home, and home at once starts the PIN screen because a PIN was never
        // made.
        Intent locked = nextScreen(Robolectric.buildActivity(MotherActivity.class, nextScreen(splash)).setup().get());
        assertEquals(MPinActivity.class.getName(), locked.getComponent().getClassName());
        // Mode 2 even though no PIN exists yet, so home stays locked.
        assertEquals(2, locked.getIntExtra("mPin", -1));

        // MPIN create, then confirm: the server stores the PIN -> home.
        MPinActivity create = Robolectric.buildActivity(MPinActivity.class, createIntent).setup().get();
        typePin(create, "135790");
        create.findViewById(R.id.submit_button).performClick();
        Intent confirmIntent = nextScreen(create);
        // Submitting in create mode moves on to the confirm mode.
        assertEquals(1, confirmIntent.getIntExtra("mPin", -1));

        MPinActivity confirm = Robolectric.buildActivity(MPinActivity.class, confirmIntent).setup().get();
        typePin(confirm, "135790");
        // The PIN is saved on the server and then locally; each is awaited since both are written
        // in the background.
        AppTestSupport.await(() -> "135790".equals(State.str(server.state.userByName("asha.rao"), "MPIN")));
        AppTestSupport.await(() -> "135790".equals(preferences.getMpin()));
        // Home follows the confirm step after a delay, which idling covers.
        idle(2100);
        Intent home = nextScreen(confirm);
        assertEquals(MotherActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void anExistingUserVerifiesThePinAndARestartAsksForItAndThreeWrongPinsLock() throws Exception {
        // ravi (UserType "existing") has a PIN on the server: the password screen leads to its check
        Intent passwordIntent = new Intent(ApplicationLoader.getAppContext(), PasswordActivity.class).putExtra("userName", "ravi.kumar");
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, passwordIntent).setup().get();
        ((EditText) password.findViewById(R.id.password_edit_text)).setText("Ravi@1234");
        password.findViewById(R.id.button_submit).performClick();
        Intent verifyIntent = awaitNextStarted(password);
        // An existing user is sent to the PIN screen in mode 2 with isToVerify set, instead of the
        // create mode.
        assertEquals(2, verifyIntent.getIntExtra("mPin", -1));
        assertTrue(verifyIntent.getBooleanExtra("isToVerify", false));
        MPinActivity verify = Robolectric.buildActivity(MPinActivity.class, verifyIntent).setup().get();
        typePin(verify, "246810");
        assertEquals(MotherActivity.class.getName(), awaitNextStarted(verify).getComponent().getClassName());
        // Exactly one verify request, so typing the digits one by one did not send the PIN more
        // than once.
        assertEquals(1, server.state.requestsTo("/api/login/mpin/verify").size());
        assertEquals("246810", preferences.getMpin());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        Intent home = nextScreen(splash);
        assertEquals(MotherActivity.class.getName(), home.getComponent().getClassName());
        // After the restart home locks itself behind the PIN screen.
        Intent lock = nextScreen(Robolectric.buildActivity(MotherActivity.class, home).setup().get());
        assertEquals(MPinActivity.class.getName(), lock.getComponent().getClassName());
        MPinActivity mpin = Robolectric.buildActivity(MPinActivity.class, lock).setup().get();
        assertEquals(mpin.getString(R.string.enter_mpin), ((TextView) mpin.findViewById(R.id.title_text)).getText().toString());

        // Each wrong PIN is checked after a delay; 1100 ms covers it, after which the stored count
        // equals the attempt number.
        for (int attempt = 1; attempt <= 3; attempt++) {
            typePin(mpin, "111111");
            idle(1100);
            assertEquals(attempt, preferences.getMpinAttempts());
        }
        TextView lockMessage = mpin.findViewById(R.id.lock_message);
        // After three failures the input and submit button are disabled and no screen opens.
        assertTrue(lockMessage.getText().toString().startsWith("3 Failed Attempt"));
        assertFalse(mpin.findViewById(R.id.pin_input).isEnabled());
        assertFalse(((Button) mpin.findViewById(R.id.submit_button)).isEnabled());
        assertEquals(null, nextScreen(mpin));

        // once the 15 minutes are over, one more wrong PIN counts as the first of three again
        idle(15 * 60 * 1000);
        assertTrue(mpin.findViewById(R.id.pin_input).isEnabled());
        typePin(mpin, "111111");
        idle(1100);
        // The count starts over at 1 instead of going to 4, and one failure does not lock the
        // input.
        assertEquals(1, preferences.getMpinAttempts());
        assertTrue(lockMessage.getText().toString().startsWith("1 Failed Attempt"));
        assertTrue(mpin.findViewById(R.id.pin_input).isEnabled());
    }
}
