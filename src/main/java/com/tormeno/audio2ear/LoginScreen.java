/*
 * Provides one screen that switches between login and registration, driven by the isLoginClicked
 * flag. The tab listeners flip the flag and restyle the tabs, while the shared button reads both
 * fields and sends them to validation for the current mode. Validation uses Utils checks and shows
 * inline error texts. Only when every check passes and the network is up does it call the Auth0
 * authentication client. On success the IS_LOG_IN preference is set to true and MainActivity
 * replaces this activity; on failure the error description appears in a snackbar at the top.
 */
package com.tormeno.audio2ear;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.lock.AuthenticationCallback;
import com.auth0.android.lock.Lock;
import com.auth0.android.lock.utils.LockException;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.DatabaseUser;

public class LoginScreen extends AppCompatActivity {

    private static final String TAG = "LoginScreen";
    private LinearLayout loginRegisterBtn,requestAccountLayout;
    private RelativeLayout loginLineLayout,registerLineLayout,loginLayout,registerLayout,forgetPasswordTxt;
    private TextView loginTxt,registerText,loginRegisterBtnTxt,emailError,passwordError;
    private boolean isLoginClicked = true;
    private EditText emailEditText,passwordEditText;
    private Lock lock;
    private Auth0 auth0;
    private AuthenticationAPIClient authenticationAPIClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUIElement();
        // The client id and domain come from string resources, and OIDC-conformant mode is turned
        // on before the API client is built from this Auth0 instance.
        auth0 = new Auth0(getString(R.string.com_auth0_client_id),getString(R.string.com_auth0_domain));
        auth0.setOIDCConformant(true);
        authenticationAPIClient = new AuthenticationAPIClient(auth0);
    }

    private void initUIElement() {
        loginRegisterBtn = findViewById(R.id.loginRegisterBtn);
        loginLayout = findViewById(R.id.loginLayout);
        loginLineLayout = findViewById(R.id.loginLineLayout);
        registerLayout = findViewById(R.id.registerLayout);
        registerLineLayout =  findViewById(R.id.registerLineLayout);
        forgetPasswordTxt = findViewById(R.id.forgetPasswordTxt);
        registerText = findViewById(R.id.registerTxt);
        loginTxt =  findViewById(R.id.loginTxt);
        loginRegisterBtnTxt= findViewById(R.id.loginRegisterBtnTxt);
        requestAccountLayout = findViewById(R.id.requestAccountLayout);
        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        emailError = findViewById(R.id.emailError);
        passwordError = findViewById(R.id.passwordError);
        forgetPasswordTxt = findViewById(R.id.forgetPasswordTxt);
        loginRegisterBtn.setOnClickListener(loginRegisterBtnClickListener);
        loginLayout.setOnClickListener(loginLayoutClickListener);
        registerLayout.setOnClickListener(registerLayoutClickListener);
        requestAccountLayout.setOnClickListener(requestAccountLayoutClickListener);
        forgetPasswordTxt.setOnClickListener(forgetPasswordTxtClickListener);
    }
    /**
     * The fields are read at click time, and the flag set by the last tab click decides whether
     * they go to login or to registration validation.
     */
    private View.OnClickListener loginRegisterBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String username = emailEditText.getText().toString();
            String userPassword = passwordEditText.getText().toString();
            if (isLoginClicked){
                loginClicked(username,userPassword);
            }else {
                registerClicked(username,userPassword);
            }
        }
    };

    private View.OnClickListener loginLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loginLayoutClick();
        }
    };

    private View.OnClickListener forgetPasswordTxtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(LoginScreen.this,ResetPasswordActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener registerLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            registrationLayoutClick();
        }
    };

    /**
     * The request-account link switches to registration mode, the same as tapping the register
     * tab.
     */
    private View.OnClickListener requestAccountLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            registrationLayoutClick();
        }
    };

    /**
     * Highlights the login tab and shows the forgot-password and request-account views. It also
     * clears both fields and hides both errors so no input or message from the other mode carries
     * over.
     */
    private void loginLayoutClick() {
        loginLineLayout.setBackgroundColor(getResources().getColor(R.color.colorGreyText));
        registerLineLayout.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        forgetPasswordTxt.setVisibility(View.VISIBLE);
        loginTxt.setTextColor(getResources().getColor(R.color.colorGreyText));
        registerText.setTextColor(getResources().getColor(R.color.lightGrey));
        requestAccountLayout.setVisibility(View.VISIBLE);
        loginRegisterBtnTxt.setText(getString(R.string.login));
        isLoginClicked = true;
        emailError.setVisibility(View.GONE);
        passwordError.setVisibility(View.GONE);
        emailEditText.setText("");
        passwordEditText.setText("");
    }

    private void registrationLayoutClick() {
        registerLineLayout.setBackgroundColor(getResources().getColor(R.color.colorGreyText));
        loginLineLayout.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        // INVISIBLE rather than GONE keeps the view's space, so the form does not shift when the
        // mode changes.
        forgetPasswordTxt.setVisibility(View.INVISIBLE);
        registerText.setTextColor(getResources().getColor(R.color.colorGreyText));
        loginTxt.setTextColor(getResources().getColor(R.color.lightGrey));
        requestAccountLayout.setVisibility(View.INVISIBLE);
        loginRegisterBtnTxt.setText(getString(R.string.register));
        isLoginClicked = false;
        emailError.setVisibility(View.GONE);
        passwordError.setVisibility(View.GONE);
        emailEditText.setText("");
        passwordEditText.setText("");
    }


    /**
     * Email and password are checked independently so both errors can show at once. For example,
     * an empty email with password "abc" shows "email required", hides the password error and
     * makes no API call. Login only requires a non-empty password, with no strength rule.
     */
    private void loginClicked(String username,String userPassword) {
        Log.d(TAG, "loginClicked: .....");
        boolean isEmailValid = false;
        boolean isPasswordValid = false;
        if (Utils.isNullOrEmpty(username)) {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(getString(R.string.email_required));
        } else {
            if (Utils.isEmailValid(username)) {
                emailError.setVisibility(View.GONE);
                isEmailValid = true;
            } else {
                emailError.setVisibility(View.VISIBLE);
                emailError.setText(getString(R.string.invalid_email));
                isEmailValid = false;
            }
        }
        if (Utils.isNullOrEmpty(userPassword)) {
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(getString(R.string.password_required));
            isPasswordValid = false;
        } else {
            passwordError.setVisibility(View.GONE);
            isPasswordValid = true;
        }
        // The network check happens only after the input is valid, so an offline user still sees
        // field errors first.
        if (isEmailValid && isPasswordValid) {
            emailError.setVisibility(View.GONE);
            passwordError.setVisibility(View.GONE);
            if (Utils.checkNetworkConnection(LoginScreen.this)) {
                callLoginAPI(username,userPassword);
            } else {
                Toast.makeText(LoginScreen.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loginClick() {
    }
    private AuthenticationCallback callback = new AuthenticationCallback() {
        @Override
        public void onAuthentication(Credentials credentials) {
            Log.d(TAG, "onAuthentication: ");
            Intent intent = new Intent(LoginScreen.this,MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onCanceled() {
            Log.d(TAG, "onCanceled: ");
        }

        @Override
        public void onError(LockException e) {
            Log.d(TAG, "onError: " + e);
        }
    };
    /**
     * Shows managed dialog 1 (built by onCreateDialog) as a loading overlay, then logs in against
     * the named database connection. Any exception from showing or dismissing the dialog is only
     * printed, so the request and its result handling still go ahead.
     */
    private void callLoginAPI(String username,String userPassword) {
        Log.d(TAG, "callLoginAPI: ...username..." + username);
        try {
            showDialog(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        authenticationAPIClient
                .login(username, userPassword, "myMEDELProfessionals")
                .start(new BaseCallback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        Log.e("MainActivity", "onSuccess: getScope...." + credentials.getScope());
                        Log.e("MainActivity", "onSuccess: getType...." + credentials.getType());
                        try {
                            // The dialog is dismissed before navigating away, so it is not left
                            // tied to a finishing activity.
                            dismissDialog(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        openHomeScreen();
                        // The flag is saved through the application context, which stays valid
                        // after openHomeScreen has finished this activity.
                        PreferenceUtils.SavePreferencesBooleanValue("IS_LOG_IN", true, getApplicationContext());
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        Log.e("MainActivity", "onFailure: " + error.getDescription());
                        Log.e("MainActivity", "onFailure: " + error.getMessage());
                        try {
                            dismissDialog(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The server's error description is shown as is; no message is built
                        // locally.
                        showErrorSnackBar(error.getDescription());
                    }
                });
    }

    private void registerClicked(String username,String userPassword) {
        Log.d(TAG, "registerClicked: ...");
        boolean isEmailValid = false;
        boolean isPasswordValid = true;
        if (Utils.isNullOrEmpty(username)) {
            emailError.setVisibility(View.VISIBLE);
            emailError.setText(getString(R.string.email_required));
        } else {
            if (Utils.isEmailValid(username)) {
                emailError.setVisibility(View.GONE);
                isEmailValid = true;
            } else {
                emailError.setVisibility(View.VISIBLE);
                emailError.setText(getString(R.string.invalid_email));
                isEmailValid = false;
            }
        }
        if (Utils.isNullOrEmpty(userPassword)) {
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(getString(R.string.password_required));
            isPasswordValid = false;

        } else if (!Utils.isValidPassword(userPassword)) {
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(getString(R.string.strong_password_message));
            isPasswordValid = false;
        } else {
            passwordError.setVisibility(View.GONE);
        }
        if (isEmailValid && isPasswordValid) {
            emailError.setVisibility(View.GONE);
            passwordError.setVisibility(View.GONE);
            if (Utils.checkNetworkConnection(this)) {
                callRegistrationAPI(username,userPassword);
            } else {
                Toast.makeText(LoginScreen.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the user on the same connection without showing the loading dialog. A successful
     * sign-up is treated as logged in: IS_LOG_IN is set and the home screen opens without a
     * separate login call.
     */
    private void callRegistrationAPI(String username,String userPassword) {
        authenticationAPIClient
                .createUser(username, userPassword, "myMEDELProfessionals")
                .start(new BaseCallback<DatabaseUser, AuthenticationException>() {
                    @Override
                    public void onSuccess(DatabaseUser payload) {
                        Log.d("MainActivity", "onSuccess: ..." + payload);
                        openHomeScreen();
                        PreferenceUtils.SavePreferencesBooleanValue("IS_LOG_IN", true, getApplicationContext());
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        Log.d("MainActivity", "onFailure: getCode..." + error.getCode());
                        Log.d("MainActivity", "onFailure: getDescription" + error.getDescription());
                        Log.d("MainActivity", "onFailure: getStatusCode..." + error.getStatusCode());
                        Log.d("MainActivity", "onFailure: getMessage..." + error.getMessage());
                        Log.d("MainActivity", "onFailure: getLocalizedMessage..." + error.getLocalizedMessage());
                        showErrorSnackBar(error.getDescription());
                    }
                });
    }

    private void openHomeScreen() {
        Intent intent = new Intent(LoginScreen.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The snackbar is anchored to the login/register button. Its layout params are cast to
     * FrameLayout params and given top gravity, which moves it from the bottom to the top. That
     * cast requires the snackbar view's parent to use FrameLayout params.
     */
    public void showErrorSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(loginRegisterBtn, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        snackbar.show();
    }

    /**
     * Builds the loading overlay only for id 1: a translucent, untitled dialog with the custom
     * progress layout. It can be cancelled with Back, and the empty cancel listener leaves any
     * running request alone. Any other id returns null, so no dialog is created.
     */
    @Override
    protected Dialog onCreateDialog(int dialogNum) {
        Dialog loadingDialog;
        switch (dialogNum) {
            case 1:
                loadingDialog = new Dialog(this, android.R.style.Theme_Translucent);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(R.layout.custom_progress_dialog);
                loadingDialog.setCancelable(true);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                return loadingDialog;
        }
        return null;
    }
}
