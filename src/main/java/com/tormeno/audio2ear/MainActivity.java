/*
 * Main screen that ties together a streaming toggle, a test-sound button, an output-selection
 * sheet and a settings sheet. onCreate hides the system bars, binds the views and listeners, and
 * logs the output devices. It also opens the tutorial unless the IS_TUTORIAL_SEEN preference reads
 * true. The toggle drives the silent clip, On/Off and whether the test button is enabled;
 * playTestSound and stopTestSound pause and resume that silent clip around the radar clip while a
 * modal dialog is shown. The bottom sheets call back into this activity through
 * AudioOutputClickListeners and SettingDialogClickListener, so their dialog fields must be set
 * before those callbacks run.
 */
package com.tormeno.audio2ear;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

public class MainActivity extends AppCompatActivity implements AudioOutputClickListeners, SettingDialogClickListener {

    private static final String TAG = "MainActivity..";
    private Button testSoundBtn;
    private ImageView settingBtn;
    private Button selectOutputBtn;
    private RelativeLayout bluetoothLayout;
    private RelativeLayout speakerLayout;
    private RelativeLayout tutorialLayout;
    private TextView testPlayingTxt;
    private RelativeLayout logOutLayout;
    private AudioPlayer audioPlayer;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Set to true by mProfileListener when the headset proxy reports at least one connected
     * device, and to false when the proxy disconnects; the streaming toggle asks Utils instead of
     * reading this flag.
     */
    private boolean IS_BLUETOOTH_CONNECTED;

    /**
     * Assigned by selectAudioOutputDialog; bluetoothClickListener and speakerClickListener dismiss
     * it, so they rely on the sheet having been opened first.
     */
    private AudioSelectionDialog audioSelectionDialog;
    /**
     * Assigned by showSettingDialog and dismissed in watchTutorialClickListener.
     */
    private SettingDialog settingDialog;
    private AudioManager audioManager;
    private ToggleButton switchBlockA2DP;
    /**
     * Kept apart from audioPlayer so the silent clip and the radar test clip can be started and
     * stopped on their own.
     */
    private AudioPlayer audioPlayerForSilent;
    private ConstraintLayout bg_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUIElement must run after setContentView, because every view field comes from
        // findViewById on that layout.
        hideNotificationBar();
        setContentView(R.layout.activity_main);
        initUIElement();
        audioConfig();

        // With no stored value the default of false applies, so a first run starts
        // TutorialActivity on top of this screen.
        boolean isTutorialSeen = PreferenceUtils.getBooleanPreferences("IS_TUTORIAL_SEEN", false, getApplicationContext());
        if (!isTutorialSeen) {
            startTutorial();
        }

    }

    /**
     * Caches the AudioManager that AudioSourceUtil later uses to switch outputs; on API 23 and
     * later it also prints each output device's name, type and id to standard output.
     */
    private void audioConfig() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for (AudioDeviceInfo device : devices) {
                System.out.println("Device name..." + device.getProductName());
                System.out.println("Device type..." + device.getType());
                System.out.println("Device id..." + device.getId());
            }
        }
    }

    private void hideNotificationBar() {

        // The sticky immersive flag is only available from API 19, so older devices keep their
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // The LAYOUT_* flags lay content out as if the bars were already hidden, so the layout
            // does not shift when they reappear.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    // hide nav bar
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    // hide status bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);

            // Reapplies the same flags whenever the status bar becomes visible again, for example
            // after a swipe. Each call replaces the previous listener, so calling this method
            // again does not stack listeners.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // For example, a visibility of 0 after a swipe gives (0 & FULLSCREEN) == 0, so
                    // the flags are restored; any change that leaves FULLSCREEN set is ignored.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(uiOptions);
                    }
                }
            });
        }
    }

    private void initUIElement() {
        testSoundBtn = findViewById(R.id.testSoundBtn);
        settingBtn = findViewById(R.id.settingBtn);
        selectOutputBtn = findViewById(R.id.selectOutputBtn);
        switchBlockA2DP = findViewById(R.id.switchBlockA2DP);
        bluetoothLayout = findViewById(R.id.bluetoothLayout);
        speakerLayout = findViewById(R.id.speakerLayout);
        tutorialLayout = findViewById(R.id.tutorialLayout);
        testPlayingTxt = findViewById(R.id.testPlayingTxt);
        logOutLayout = findViewById(R.id.logOutLayout);
        bg_main = findViewById(R.id.bg_main);

        testSoundBtn.setOnClickListener(testSoundBtnClickListener);
        settingBtn.setOnClickListener(settingBtnClickListener);
        selectOutputBtn.setOnClickListener(selectOutputBtnClickListener);
        bluetoothLayout.setOnClickListener(bluetoothLayoutClickListener);
        speakerLayout.setOnClickListener(speakerLayoutClickListener);
        logOutLayout.setOnClickListener(logOutLayoutClickListener);
        tutorialLayout.setOnClickListener(tutorialLayoutClickListener);
        switchBlockA2DP.setOnCheckedChangeListener(switchBlockA2DPClickListener);

        // Both players are created up front. Later code recreates only the silent one, and only if
        // it is null.
        audioPlayer = new AudioPlayer();
        audioPlayerForSilent = new AudioPlayer();

        // Runs only when the device has an adapter that is switched off; it asks the user to
        // enable Bluetooth using request code 0.
        if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, 0);
        }

        // The test button starts disabled and in the dimmed colour; only turning the streaming
        // toggle on enables it.
        testSoundBtn.setClickable(false);
        testSoundBtn.setEnabled(false);
        testSoundBtn.setBackgroundColor(getResources().getColor(R.color.testSoundColor_50));
    }

    /**
     * Streaming toggle. Turning it on needs a connected headset, otherwise it forces itself off and
     * shows an alert. Turning on starts the silent sound, then the service, then enables testing.
     * Turning off runs these steps in reverse, with or without a headset.
     */
    private CompoundButton.OnCheckedChangeListener switchBlockA2DPClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Headset state is read fresh on every change rather than from IS_BLUETOOTH_CONNECTED.
            boolean isBluetoothConnected = Utils.isBluetoothHeadsetConnected();
            Log.v(TAG,
                    "isBluetoothDeviceConnected " + isBluetoothConnected);
            // Three cases. On with a headset starts streaming. Off always stops it, even without a
            // headset. On without a headset falls to the alert branch.
            if (isBluetoothConnected || !checked) {
                if (checked) {
                    Log.d(TAG, "onCheckedChanged: ....isChecked.." + checked);
                    // Start order is silent clip, then BTservice, then the test button; the off
                    // branch undoes these in reverse.
                    playSilentSound();
                    On();
                    enableTestButton(true);
                } else {
                    Log.d(TAG, "onCheckedChanged: ....isNotChecked.." + checked);
                    stopSilentSound();
                    Off();
                    enableTestButton(false);
                }
            } else {
                enableTestButton(false);
                // Unchecking re-enters this listener with checked false, which takes the off
                // branch (stopSilentSound, Off, disable the button) before the alert appears.
                switchBlockA2DP.setChecked(false);
                Utils.showAlertWithOkButton(MainActivity.this, getString(R.string.error_no_ble_device), getString(R.string.no_ble_device_found));
            }
        }
    };

    private View.OnClickListener testSoundBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playTestSound();
        }
    };

    private View.OnClickListener settingBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSettingDialog();
        }
    };

    private View.OnClickListener selectOutputBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Log.d(TAG, "onClick: ....switchBlockA2DP " + switchBlockA2DP.isChecked());
            // While streaming is on, output selection is blocked by an alert, so the toggle has to
            // be turned off before the sheet can open.
            if (switchBlockA2DP.isChecked()) {
                Utils.showAlertWithOkButton(MainActivity.this, getString(R.string.streaming_on), getString(R.string.streaming_text));
            } else {
                selectAudioOutputDialog();
            }
        }
    };

    private View.OnClickListener bluetoothLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnClickListener speakerLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnClickListener tutorialLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnClickListener logOutLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * On an adapter STATE_ON broadcast, requests a HEADSET profile proxy whose result is delivered
     * to mProfileListener. STATE_OFF only logs, and other actions are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which matches neither case.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.v(TAG,
                                "Bluetooth Off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.v(TAG,
                                "Bluetooth On...");
                        BluetoothAdapter.getDefaultAdapter().getProfileProxy(MainActivity.this, mProfileListener, BluetoothProfile.HEADSET);
                        break;
                }
            }
        }
    };

    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                List<BluetoothDevice> connectedDevices = mBluetoothHeadset.getConnectedDevices();
                // An empty device list leaves IS_BLUETOOTH_CONNECTED unchanged; only
                // onServiceDisconnected sets it back to false.
                if (connectedDevices.size() > 0) {
                    IS_BLUETOOTH_CONNECTED = true;
                    Log.d(TAG, "Bluetooth device is connected");
                }
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
                IS_BLUETOOTH_CONNECTED = false;
                Log.d(TAG, "Bluetooth device is disconnected");
            }
        }
    };

    /**
     * Shows the dialog_select_output layout in a plain BottomSheetDialog with no click handling
     * attached.
     */
    public void showBottomSheetDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_select_output, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.SheetDialog);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Creates a new fragment on every call and overwrites the field, so the callbacks always act
     * on the most recently shown sheet.
     */
    public void showSettingDialog() {
        settingDialog = new SettingDialog();
        settingDialog.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SheetDialog);
        settingDialog.show(getSupportFragmentManager(), "settingDialog");
    }

    public void selectAudioOutputDialog() {
        audioSelectionDialog = new AudioSelectionDialog();
        audioSelectionDialog.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SheetDialog);
        audioSelectionDialog.show(getSupportFragmentManager(), "audioSelectionDialog");
    }

    /**
     * Clickable, enabled and colour always change together. testSoundColor_50 is the dimmed look
     * that initUIElement also applies at startup.
     */
    private void enableTestButton(boolean enable) {
        if (enable) {
            testSoundBtn.setClickable(true);
            testSoundBtn.setEnabled(true);
            testSoundBtn.setBackgroundColor(getResources().getColor(R.color.testSoundColor));
        } else {
            testSoundBtn.setClickable(false);
            testSoundBtn.setEnabled(false);
            testSoundBtn.setBackgroundColor(getResources().getColor(R.color.testSoundColor_50));
        }
    }

    /**
     * Writes state 1 to BTmonoVars before startService is called.
     */
    public void On() {
        BTmonoVars.setState(1);
        startService(new Intent(this, BTservice.class));
    }

    /**
     * Writes state 0 to BTmonoVars before stopping BTservice. The toggle's off branch and
     * logoutClickListener both call this.
     */
    public void Off() {
        BTmonoVars.setState(0);
        stopService(new Intent(this, BTservice.class));
    }

    /**
     * While streaming is on, the silent clip is stopped so the radar clip plays alone;
     * stopTestSound resumes it.
     */
    private void playTestSound() {

        if (switchBlockA2DP.isChecked()) {
            stopSilentSound();
        }

        testPlayingTxt.setVisibility(View.GONE);
        showDialog();

        if (audioPlayer == null) {
            audioPlayer = audioPlayer;
        }
        audioPlayer.play(this, R.raw.radar);
    }

    /**
     * Reverses playTestSound and resumes the silent clip only if the toggle is still on. Both the
     * dialog's Stop button and onDestroy call it.
     */
    private void stopTestSound() {
        testPlayingTxt.setVisibility(View.GONE);
        audioPlayer.stop();

        if (switchBlockA2DP.isChecked()) {
            playSilentSound();
        }
    }

    /**
     * Plays only on API 30 and later. On older versions the toggle still starts BTservice, but no
     * silent clip plays.
     */
    private void playSilentSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (audioPlayerForSilent == null) {
                audioPlayerForSilent = new AudioPlayer();
            }
            audioPlayerForSilent.play(this, R.raw.silent);
        }
    }

    private void stopSilentSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Errors from stop are printed and swallowed, so turning streaming off always goes on
            // to Off().
            try {
                audioPlayerForSilent.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * AudioSelectionDialog callback. If a headset is connected, audio is routed through
     * AudioSourceUtil.connectBluetooth. If more than one Bluetooth device is connected, system
     * Bluetooth settings also open so the user can choose: two devices open settings, one does
     * not.
     */
    @Override
    public void bluetoothClickListener() {
        Log.d(TAG, "bluetoothClickListener: ...Clicked");
        audioSelectionDialog.dismiss();
        hideNotificationBar();
        if (AudioSourceUtil.isBluetoothHeadsetConnected()) {
            AudioSourceUtil.connectBluetooth(audioManager);
            if (AudioSourceUtil.getNoOfConnectedBluetoothDevices() > 1) {
                Log.v(TAG,
                        "No of connected bluetooth devices is more than one so need to open bluetooth settings...");
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentOpenBluetoothSettings);
            }
        } else {
            Utils.showAlertWithOkButton(MainActivity.this, getString(R.string.alert), "No Device Connected");
            // The bars are hidden again after the alert is shown.
            hideNotificationBar();
        }


    }

    /**
     * AudioSelectionDialog callback. It dismisses the sheet, re-hides the bars and routes output
     * to the speaker through the cached AudioManager.
     */
    @Override
    public void speakerClickListener() {
        Log.d(TAG, "speakerClickListener: ....Clicked");
        audioSelectionDialog.dismiss();
        hideNotificationBar();
        AudioSourceUtil.connectSpeaker(audioManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopTestSound can restart the silent clip when the toggle is still checked, so
        // stopSilentSound has to follow it. Wrapping the first call means a failure there does not
        // skip the second.
        try {
            stopTestSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSilentSound();
    }

    /**
     * SettingDialog callback. It stops streaming, then leaves for SplashScreen.
     */
    @Override
    public void logoutClickListener() {
        Off();
        logout();
    }

    /**
     * Stops streaming, stores IS_LOG_IN as false and replaces this screen with LoginScreen.
     */
    private void logOut() {
        Off();
        PreferenceUtils.SavePreferencesBooleanValue("IS_LOG_IN", false, getApplicationContext());
        Intent logInScreenIntent = new Intent(MainActivity.this, LoginScreen.class);
        startActivity(logInScreenIntent);
        finish();
    }

    /**
     * Opens SplashScreen with EXTRA_CLEAR_CREDENTIALS true and no transition animation; finish
     * removes this screen from the back stack.
     */
    private void logout() {
        Intent intent = new Intent(MainActivity.this, SplashScreen.class);
        intent.putExtra("EXTRA_CLEAR_CREDENTIALS", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * This activity is not finished, so leaving the tutorial returns here.
     */
    private void startTutorial() {
        Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
        startActivity(intent);
    }

    /**
     * SettingDialog callback. It closes the settings sheet before opening the tutorial.
     */
    @Override
    public void watchTutorialClickListener() {
        settingDialog.dismiss();
        startTutorial();
    }

    /**
     * Shows a modal, non-cancelable overlay while the test clip plays; Stop is the only way out,
     * and it undoes the dimming and stops the sound.
     */
    public void showDialog() {
        // on below line we are creating a dialog
        final Dialog dialog = new Dialog(this, R.style.PauseDialog);

        // on below line we are adding a feature
        // to make dialog as no title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // on below line we are setting
        // cancelable false for dialog.
        dialog.setCancelable(false);

        // on below line we are setting a layout file for dialog.
        dialog.setContentView(R.layout.dialog_test_playing);

        // The window's own dimming is turned off. The line below fades the main layout instead,
        // and Stop restores it to 1.0.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        bg_main.setAlpha(0.1f);

        // on below line we are initializing our stop button.
        Button btnStop = dialog.findViewById(R.id.btnStop);

        // on below line we are adding click listener for our stop button.
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on Stop: close the dialog, restore the background, stop the clip (which
                // may resume the silent clip), then reapply the immersive flags.
                dialog.dismiss();
                bg_main.setAlpha(1.0f);
                stopTestSound();
                hideNotificationBar();
            }
        });
        // on below line we are calling a method to
        // display our dialog while the test sound plays.
        dialog.show();
    }
}
