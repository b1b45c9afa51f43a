/*
 * Runs the login and reset-password screens against a local HTTP sign-in service, started once for
 * the class and stopped after it; newAccount reaches the same service with the Auth0 client. Each
 * test fills the fields through submit and then reads the outcome from error labels, the snackbar,
 * toasts, dialogs and started activities. Replies arrive on another thread, so waitUntil polls
 * while draining the main looper. Each new email carries System.nanoTime, so accounts don't
 * collide across tests.
 */
package com.tormeno.audio2ear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import signin.SignInService;

/**
 * Log in, register and reset password, against the sign-in stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Static because it is started once per class; the reset-password test replaces it after
     * stopping it.
     */
    private static HttpServer signInService;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startSignInService() throws Exception {
        signInService = SignInService.start();
    }

    @AfterClass
    public static void stopSignInService() {
        signInService.stop(0);
    }

    private LoginScreen loginScreen() {
        return Screens.open(Screens.start(), LoginScreen.class);
    }

    /** The client answers on its own thread: waits for it, running what it posts to the main thread. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms pauses, about 10 seconds, then asserts the condition,
        // so a timeout fails the test instead of passing silently.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling runs whatever the client's thread posted, so the checked state can change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void submit(Activity screen, int button, String email, String password) {
        ((TextView) screen.findViewById(R.id.emailEditText)).setText(email);
        // A null password leaves that field untouched, which the reset-password screen calls need.
        if (password != null) {
            ((TextView) screen.findViewById(R.id.passwordEditText)).setText(password);
        }
        screen.findViewById(button).performClick();
    }

    private static String label(Activity screen, int id) {
        TextView label = screen.findViewById(id);
        // Null means the label is hidden, so assertNull checks that no error shows, whatever text
        // a hidden label keeps.
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
    }

    private void opensMainActivity(LoginScreen login) throws InterruptedException {
        // The client's thread stores IS_LOG_IN last, after opening MainActivity.
        waitUntil(() -> PreferenceUtils.getBooleanPreferences("IS_LOG_IN", false, app));
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private String snackbar(Activity screen) throws InterruptedException {
        // The snackbar's text view exists only once the snackbar is shown.
        waitUntil(() -> screen.findViewById(R.id.snackbar_text) != null);
        return ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static String newAccount(String password) throws Exception {
        String email = "user" + System.nanoTime() + "@example.com";
        // Client id "audio2ear" on the local port, with OIDC conformance on.
        Auth0 auth0 = new Auth0("audio2ear", "http://localhost:" + SignInService.PORT);
        auth0.setOIDCConformant(true);
        // execute blocks on the test thread, so the account exists before the screen opens.
        new AuthenticationAPIClient(auth0).createUser(email, password, "myMEDELProfessionals").execute();
        return email;
    }

    @Test
    public void logInWithTheRightPasswordOpensMainActivity() throws Exception {
        String email = newAccount("Secret123");
        LoginScreen login = loginScreen();
        submit(login, R.id.loginRegisterBtn, email, "Secret123");
        // A progress dialog shows while the request runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        opensMainActivity(login);
    }

    @Test
    public void logInWithAWrongPasswordShowsTheServiceError() throws Exception {
        String email = newAccount("Secret123");
        LoginScreen login = loginScreen();
        submit(login, R.id.loginRegisterBtn, email, "Wrong123");
        // The service's message reaches the snackbar and the screen stays open.
        assertEquals("Wrong email or password.", snackbar(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerANewEmailOpensMainActivity() throws Exception {
        LoginScreen login = loginScreen();
        // The empty submit first raises both error labels; switching to register must clear the
        // email and hide both labels.
        submit(login, R.id.loginRegisterBtn, "", "");
        login.findViewById(R.id.requestAccountLayout).performClick();
        assertEquals("Register", ((TextView) login.findViewById(R.id.loginRegisterBtnTxt)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.emailEditText)).getText().toString());
        assertNull(label(login, R.id.emailError));
        assertNull(label(login, R.id.passwordError));

        submit(login, R.id.loginRegisterBtn, "user" + System.nanoTime() + "@example.com", "Secret123");
        opensMainActivity(login);
    }

    @Test
    public void registerAnExistingEmailShowsTheServiceError() throws Exception {
        String email = newAccount("Secret123");
        LoginScreen login = loginScreen();
        // Switches the screen to register mode before submitting.
        login.findViewById(R.id.registerLayout).performClick();
        submit(login, R.id.loginRegisterBtn, email, "Secret123");
        assertEquals("The user already exists.", snackbar(login));
    }

    @Test
    public void invalidInputShowsTheLabelsAndSendsNothing() {
        LoginScreen login = loginScreen();
        submit(login, R.id.loginRegisterBtn, "", "");
        assertEquals(app.getString(R.string.email_required), label(login, R.id.emailError));
        assertEquals(app.getString(R.string.password_required), label(login, R.id.passwordError));

        // A well-formed password clears its label while the malformed email keeps the email error.
        submit(login, R.id.loginRegisterBtn, "user@", "Secret123");
        assertEquals(app.getString(R.string.invalid_email), label(login, R.id.emailError));
        assertNull(label(login, R.id.passwordError));

        login.findViewById(R.id.registerLayout).performClick();
        submit(login, R.id.loginRegisterBtn, "user@example.com", "secret123");
        assertNull(label(login, R.id.emailError));
        // In register mode, "secret123" passes the email check but fails the password strength
        // check.
        assertEquals(app.getString(R.string.strong_password_message), label(login, R.id.passwordError));
        // No progress dialog and no started activity show that no request went out.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheToast() {
        // A null active network makes the screen report no connection instead of sending.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginScreen login = loginScreen();
        submit(login, R.id.loginRegisterBtn, "user@example.com", "Secret123");
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resetPasswordShowsAFailureAndClosesOnSuccess() throws Exception {
        String email = newAccount("Secret123");
        LoginScreen login = loginScreen();
        login.findViewById(R.id.forgetPasswordTxt).performClick();
        ResetPasswordActivity reset = Screens.open(login, ResetPasswordActivity.class);

        submit(reset, R.id.sendBtn, "", null);
        assertEquals(app.getString(R.string.email_required), label(reset, R.id.emailError));
        submit(reset, R.id.sendBtn, "user@", null);
        assertEquals(app.getString(R.string.invalid_email), label(reset, R.id.emailError));

        // With the service stopped, the client fails with its internal error code and the screen
        // stays open; finally restarts the service so later tests still have one.
        signInService.stop(0);
        try {
            submit(reset, R.id.sendBtn, email, null);
            assertEquals("Received error with code a0.sdk.internal_error.unknown", snackbar(reset));
            assertFalse(reset.isFinishing());
        } finally {
            signInService = SignInService.start();
        }
        submit(reset, R.id.sendBtn, email, null);
        // After the restart the request succeeds and the reset screen finishes itself.
        waitUntil(reset::isFinishing);
    }
}
