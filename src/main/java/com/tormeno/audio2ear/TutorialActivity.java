package com.tormeno.audio2ear;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shows how to use the app. Its close button stores IS_TUTORIAL_SEEN, so MainActivity stops
 * opening it on start.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtils.SavePreferencesBooleanValue("IS_TUTORIAL_SEEN", true, getApplicationContext());
                finish();
            }
        });
    }
}
