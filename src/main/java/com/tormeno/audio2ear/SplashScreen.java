package com.tormeno.audio2ear;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher. Opens MainActivity when a login is stored and LoginScreen otherwise; with
 * EXTRA_CLEAR_CREDENTIALS, sent by MainActivity on logout, it first clears the stored login.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("EXTRA_CLEAR_CREDENTIALS", false)) {
            PreferenceUtils.clearSharedPreferences(this);
        }
        boolean isLogIn = PreferenceUtils.getBooleanPreferences("IS_LOG_IN", false, getApplicationContext());
        startActivity(new Intent(this, isLogIn ? MainActivity.class : LoginScreen.class));
        finish();
    }
}
