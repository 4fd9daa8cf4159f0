package com.ixbevo.polymathapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts through the auth stand-in (stubs/authserver), which the build starts for the tests. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once before any test. It polls every 200 ms for up to 60 s until a TCP connect to port
     * 443 succeeds, so that the first test does not fail while the server is still starting.
     */
    @BeforeClass
    public static void waitForAuthServer() throws Exception {
        // The loop has no exit condition of its own. It is left either by the return after a
        // successful connect or by rethrowing the last connect failure once the deadline has
        // passed.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            // Opening the socket is the whole probe; try-with-resources closes it again at once.
            try (Socket s = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                // Before the deadline the failure is swallowed and the loop sleeps and retries;
                // after it, the exception propagates and fails the class setup, so every test in
                // the class is skipped.
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** Lets the started request finish and its result reach the screen. */
    static void finishRequest() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in queue order. A marker task queued now
        // can therefore only run after the background work of any request already queued ahead of
        // it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Bounded at 30 s, so a stuck request fails the assertion instead of hanging the build.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The request's result step is posted back to the main thread, and Robolectric's paused
        // main looper runs it only when idled. Without this line, the toast or dialog would not
        // exist yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks with the request held back until 2 s have passed, as on a slow network, then lets it finish. */
    static void clickSlowly(Activity a, int button) throws Exception {
        // Queues a blocking task first. The request that the click queues on the same serial
        // executor cannot start until hold is released.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Runnable cannot throw checked exceptions, so an interruption is rethrown as an
                // unchecked one.
                throw new RuntimeException(e);
            }
        });
        a.findViewById(button).performClick();
        // Advances the main looper's clock by 2 s while the request is held back. Any main-thread
        // work scheduled within those 2 s runs before a response can exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Releasing the hold lets the queued request run. finishRequest then waits for it behind
        // its own marker task.
        hold.countDown();
        finishRequest();
    }

    /** Points the auth hosts at an address in the test JVM's hosts file (target/hosts). */
    static void authHostsAt(String address) throws Exception {
        String hosts = new String(Files.readAllBytes(Paths.get("stubs/hosts"))).replace("127.0.0.1", address);
        Files.write(Paths.get("target/hosts"), hosts.getBytes());
    }

    /**
     * Clicks one of the dialog's standard buttons, such as AlertDialog.BUTTON_NEGATIVE, then
     * drains the main looper so the click's handlers run before the caller checks anything.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills all four fields but does not submit. Both password fields get the same 9-character
     * "secret123", which passes the length and match checks whose error texts
     * signUpFieldChecksStopTheRequest asserts.
     */
    static SignupActivity signupForm(String name, String email) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.input_name, name);
        type(signup, R.id.input_email, email);
        type(signup, R.id.input_password, "secret123");
        type(signup, R.id.input_reEnterPassword, "secret123");
        return signup;
    }

    /**
     * Submits the form built by signupForm and waits for the server's answer to reach the screen.
     */
    static SignupActivity signUp(String name, String email) throws Exception {
        SignupActivity signup = signupForm(name, email);
        signup.findViewById(R.id.btn_signup2).performClick();
        finishRequest();
        return signup;
    }

    /**
     * Takes the intent as a parameter so that a test can replay the exact intent HomeScreen
     * started for a result, not only a bare one.
     */
    static LoginActivity loginForm(Intent intent, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.input_username, name);
        type(login, R.id.input_password, password);
        return login;
    }

    static LoginActivity logIn(Intent intent, String name, String password) throws Exception {
        LoginActivity login = loginForm(intent, name, password);
        login.findViewById(R.id.btn_login).performClick();
        finishRequest();
        return login;
    }

    /**
     * "u" plus the first 8 hex characters of a random UUID, for example "u3f2a9c1b". That makes
     * names 9 characters long and practically unique across runs against the same server.
     */
    static String unique() {
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * A sign-up started from the login screen with request code 1 ends on a thank-you dialog. Its
     * negative button finishes SignupActivity with status "no", and feeding that result into
     * LoginActivity finishes the login screen too. A second sign-up with the same name then fails.
     */
    @Test
    public void signUpLaterClosesLoginAndTakenNameFails() throws Exception {
        String name = unique();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_signup).performClick();
        IntentForResult toSignup = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, toSignup.requestCode);

        SignupActivity signup = signUp(name, name + "@mail.example");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you for signing up!", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(signup.isFinishing());
        assertEquals("no", shadowOf(signup).getResultIntent().getStringExtra("status"));
        // receiveResult delivers SignupActivity's result code and intent to LoginActivity's result
        // handler, as the system would when the started activity finishes.
        shadowOf(login).receiveResult(toSignup.intent, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
        assertTrue(login.isFinishing());

        // Uses a different email so that only the username collides.
        signUp(name, "other-" + name + "@mail.example");
        assertEquals("Register failed, the username " + name + " is taken", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The name is left blank and the other three fields are each invalid. All four field errors
     * are set in one pass, the "Register failed" toast is shown, and no dialog of any kind opens.
     */
    @Test
    public void signUpFieldChecksStopTheRequest() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.input_email, "not an address");
        type(signup, R.id.input_password, "short");
        type(signup, R.id.input_reEnterPassword, "other-password");
        signup.findViewById(R.id.btn_signup2).performClick();
        assertEquals("Username cannot be blank!", ((EditText) signup.findViewById(R.id.input_name)).getError());
        assertEquals("Enter a valid email address!", ((EditText) signup.findViewById(R.id.input_email)).getError());
        assertEquals("Password must contain at least 8 characters!", ((EditText) signup.findViewById(R.id.input_password)).getError());
        assertEquals("Password do not match!", ((EditText) signup.findViewById(R.id.input_reEnterPassword)).getError());
        assertEquals("Register failed", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A fresh account is inactive, so logging in shows "User Not Active". Its negative button
     * requests an activation email. The activation link is read from the server's log and opened.
     * After that, a login started from HomeScreen finishes with RESULT_OK and the user's name,
     * email and token, which HomeScreen stores in its preferences.
     */
    @Test
    public void signInNeedsActivationThenHandsTheUserToHome() throws Exception {
        String name = unique(), email = name + "@mail.example";
        signUp(name, email);
        LoginActivity login = logIn(new Intent(), name, "secret123");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User Not Active", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Pressing the button starts a second request, and that request must be awaited as well.
        finishRequest();
        assertEquals("An activation email has been sent to your email address.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // Pattern.quote keeps the dots in the address literal, and \S+ captures the link up to the
        // next whitespace in target/auth-server.log.
        Matcher link = Pattern.compile("Email to " + Pattern.quote(email) + ": activate your account at (\\S+)")
                .matcher(new String(Files.readAllBytes(Paths.get("target/auth-server.log"))));
        assertTrue(link.find());
        try (InputStream in = new URL(link.group(1)).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("activated"));
        }

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.loginBtn).performClick();
        IntentForResult toLogin = shadowOf(home).getNextStartedActivityForResult();
        login = logIn(toLogin.intent, name, "secret123");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(name, result.getStringExtra("username"));
        assertEquals(email, result.getStringExtra("email"));
        // The token's content is not fixed; only its length of 32 characters is checked.
        assertEquals(32, result.getStringExtra("token").length());

        shadowOf(home).receiveResult(toLogin.intent, Activity.RESULT_OK, result);
        assertEquals(name, HomeScreenTest.homePrefs().getString("username", null));
        assertEquals(result.getStringExtra("token"), HomeScreenTest.homePrefs().getString("token", null));
        assertEquals(email, HomeScreenTest.homePrefs().getString("email", null));
    }

    /**
     * Covers three cases. A wrong password gives a "Login failed…" toast and leaves the button
     * enabled and the screen open. Blank fields set both field errors without any dialog. With no
     * active network, a toast is shown and no dialog opens.
     */
    @Test
    public void wrongPasswordBlankFieldsAndOffline() throws Exception {
        String name = unique();
        signUp(name, name + "@mail.example");
        LoginActivity login = logIn(new Intent(), name, "wrong-password");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(login.isFinishing());

        // Clears the dialogs and toasts recorded during the first case. Otherwise the assertNull
        // checks below could see a dialog opened by the wrong-password login.
        ShadowDialog.reset();
        ShadowToast.reset();
        login = logIn(new Intent(), "", "");
        assertEquals("Username cannot be blank!", ((EditText) login.findViewById(R.id.input_username)).getError());
        assertEquals("Password cannot be blank!", ((EditText) login.findViewById(R.id.input_password)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report that the device is offline. This
        // stays in force for the rest of this test only.
        shadowOf(cm).setActiveNetworkInfo(null);
        login = logIn(new Intent(), name, "secret123");
        assertEquals("No internet service, please connect WiFi", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Opens the forgot-password dialog from the login screen's link, types the email into its
     * et_input field, confirms with the positive button and waits for the request.
     */
    static void forget(LoginActivity login, String email) throws Exception {
        login.findViewById(R.id.link_forget).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forgot Password?", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.et_input)).setText(email);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        finishRequest();
    }

    /**
     * An email with no account, a registered email and a malformed address each give their own
     * toast. The same dialog flow is reused on one LoginActivity.
     */
    @Test
    public void forgottenPassword() throws Exception {
        String name = unique();
        signUp(name, name + "@mail.example");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        forget(login, "nobody-" + name + "@mail.example");
        assertEquals("Invalid email address, \nno account has this email", ShadowToast.getTextOfLatestToast());
        forget(login, name + "@mail.example");
        assertEquals("We have sent you an email to reset password", ShadowToast.getTextOfLatestToast());
        forget(login, "not an address");
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Repeats a taken-name sign-up and an inactive login through clickSlowly. Each must give the
     * same outcome as its undelayed run, although the response only arrives after 2 s of
     * main-thread time.
     */
    @Test
    public void slowRequestsAreWaitedFor() throws Exception {
        String name = unique(), email = name + "@mail.example";
        signUp(name, email);
        clickSlowly(signupForm(name, "other-" + email), R.id.btn_signup2);
        assertEquals("Register failed, the username " + name + " is taken", ShadowToast.getTextOfLatestToast());

        clickSlowly(loginForm(new Intent(), name, "secret123"), R.id.btn_login);
        assertEquals("User Not Active", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * The first login leaves the "User Not Active" dialog open. The auth hosts are then pointed at
     * 127.0.0.2. The activation request and the forgot-password request must each show a toast
     * ending in "refused", and a retried login must show "Login failed…".
     */
    @Test
    public void networkErrorsAreShownAndNoOldResultIsUsed() throws Exception {
        String name = unique(), email = name + "@mail.example";
        signUp(name, email);
        LoginActivity login = logIn(new Intent(), name, "secret123");
        AlertDialog inactive = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog was captured before the switch, so pressing its button sends the activation
        // request only after the hosts have changed.
        authHostsAt("127.0.0.2");
        try {
            press(inactive, AlertDialog.BUTTON_NEGATIVE);
            finishRequest();
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("refused"));
            // After the failure the login button must be enabled again, or the retry below could
            // not be clicked.
            assertTrue(login.findViewById(R.id.btn_login).isEnabled());

            login.findViewById(R.id.btn_login).performClick();
            finishRequest();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"));

            forget(login, email);
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("refused"));
        } finally {
            // Restores the original mapping even when an assertion fails, so that later tests
            // reach the server again.
            authHostsAt("127.0.0.1");
        }
    }
}
