/*
 * Password-reset screen: it validates the typed email, asks Auth0 to send a reset email for a
 * fixed connection name, and closes when the request succeeds. onCreate wires the send button
 * first and then builds the Auth0 client from string resources; sendEmailRequestAPI relies on that
 * client being present. Validation errors appear in an inline label, and API failures appear in a
 * Snackbar.
 */
package com.tormeno.audio2ear;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;

public class ResetPasswordActivity extends AppCompatActivity {

    private static final String TAG = "ResetPasswordActivity";
    private LinearLayout sendBtn;
    private Auth0 auth0;
    private AuthenticationAPIClient authenticationAPIClient;
    private EditText emailEditText;
    private TextView errorEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initUIElement();

        // Client id and domain come from resources. OIDC-conformant mode is switched on before the
        // authentication client is built from this instance.
        auth0 = new Auth0(getString(R.string.com_auth0_client_id), getString(R.string.com_auth0_domain));
        auth0.setOIDCConformant(true);
        authenticationAPIClient = new AuthenticationAPIClient(auth0);

    }

    private void initUIElement() {
        emailEditText = findViewById(R.id.emailEditText);
        sendBtn = findViewById(R.id.sendBtn);
        errorEmail = findViewById(R.id.emailError);

        sendBtn.setOnClickListener(sendBtnClickListener);
    }

    private View.OnClickListener sendBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String email = emailEditText.getText().toString();
            // The empty check runs before the format check, so a blank field gets email_required
            // and a malformed one gets invalid_email. The request is sent only when both checks
            // pass.
            if (Utils.isNullOrEmpty(email)) {
                errorEmail.setVisibility(View.VISIBLE);
                errorEmail.setText(getString(R.string.email_required));
            } else {
                if (Utils.isEmailValid(email)) {
                    sendEmailRequestAPI(email);
                } else {
                    errorEmail.setVisibility(View.VISIBLE);
                    errorEmail.setText(getString(R.string.invalid_email));
                }
            }
        }
    };

    /**
     * The call is asynchronous. onSuccess closes the screen, while onFailure keeps it open and
     * shows the server's error description in a long Snackbar anchored to the send button.
     */
    private void sendEmailRequestAPI(String email) {
        authenticationAPIClient
                .resetPassword(email, "myMEDELProfessionals")
                .start(new BaseCallback<Void, AuthenticationException>() {
                    @Override
                    public void onSuccess(final Void payload) {
                        Log.d(TAG, "onSuccess: ...payload");
                        finish();
                    }

                    @Override
                    public void onFailure(final AuthenticationException error) {
                        Log.d(TAG, "onFailure: ...." + error.getDescription());
                        Snackbar.make(sendBtn, error.getDescription(), Snackbar.LENGTH_LONG).show();
                    }
                });
    }
}
