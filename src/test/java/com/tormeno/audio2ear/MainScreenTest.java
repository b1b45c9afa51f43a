/*
 * Drives the main screen under Robolectric, clicking its views and checking the shadowed audio,
 * Bluetooth, dialogs and services. Before each test, setUp stores a login and a seen tutorial.
 * connectHeadsets shapes the Bluetooth state a test needs and is always called before the screen
 * opens. streaming builds on it to open the screen with the switch already on. playing searches
 * every MediaPlayer created since setUp, so sound checks also see players the screen creates
 * during a test. tapSheet and alert read the bottom sheets and alert dialogs the screen shows in
 * reply to clicks.
 */
package com.tormeno.audio2ear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen's tutorial, streaming switch, test sound, output selection and log out, opened
 * after a stored login, with Robolectric's Bluetooth and media shadows standing in for the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Application context, used for stored preferences and for string resources compared against
     * alert text.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Filled in creation order by the create listener set in setUp, and read only by playing.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Bluetooth is on in every test, so tests differ only in which headsets connectHeadsets
        // reports.
        shadowOf(bluetoothAdapter).setEnabled(true);
        // Every data source resolves to an empty media info, so players built from raw resources
        // can prepare and start under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // With both flags stored, a start through Screens.start is expected to reach MainActivity
        // without the tutorial; the tutorial test clears the second flag itself.
        PreferenceUtils.SavePreferencesBooleanValue("IS_LOG_IN", true, app);
        PreferenceUtils.SavePreferencesBooleanValue("IS_TUTORIAL_SEEN", true, app);
    }

    private MainActivity mainActivity() {
        return Screens.open(Screens.start(), MainActivity.class);
    }

    /** The main screen with one headset connected and the streaming switch turned on. */
    private MainActivity streaming() {
        connectHeadsets(1);
        MainActivity main = mainActivity();
        main.findViewById(R.id.switchBlockA2DP).performClick();
        return main;
    }

    private void connectHeadsets(int count) {
        // Both the headset profile and each device are marked connected, and the devices are
        // listed as bonded. For count 2 the addresses are 00:11:22:33:44:50 and 00:11:22:33:44:51,
        // so count must stay within 0 to 9 to keep a valid address.
        shadowOf(bluetoothAdapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (int i = 0; i < count; i++) {
            BluetoothDevice headset = bluetoothAdapter.getRemoteDevice("00:11:22:33:44:5" + i);
            shadowOf(headset).setConnected(true);
            bonded.add(headset);
        }
        shadowOf(bluetoothAdapter).setBondedDevices(bonded);
    }

    private boolean playing(int sound) {
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // A player counts only if it was created from the given raw resource, is in STARTED
            // state and loops, so paused, stopped or non-looping players of that sound give false.
            if (shadow.getSourceResId() == sound && shadow.getState() == ShadowMediaPlayer.State.STARTED && player.isLooping()) {
                return true;
            }
        }
        return false;
    }

    /** Taps an item of the bottom sheet that the main screen shows under the given tag. */
    private static void tapSheet(MainActivity main, String tag, int item) {
        // Idling runs the pending fragment transaction, so the sheet's view exists before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(item).performClick();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void tutorialShowsUntilClosedAndAgainFromSettings() {
        // Cleared so that the main screen starts the tutorial.
        PreferenceUtils.SavePreferencesBooleanValue("IS_TUTORIAL_SEEN", false, app);
        TutorialActivity tutorial = Screens.open(mainActivity(), TutorialActivity.class);
        tutorial.findViewById(R.id.closeBtn).performClick();
        assertTrue(tutorial.isFinishing());

        MainActivity main = mainActivity();
        // A second start of the main screen starts no activity, so closing the tutorial was
        // remembered.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.settingBtn).performClick();
        // The settings sheet's tutorial item opens the tutorial again, regardless of the stored
        // flag.
        tapSheet(main, "settingDialog", R.id.tutorialLayout);
        Screens.open(main, TutorialActivity.class);
    }

    @Test
    public void streamingSwitchRunsTheServiceAndTheSilentTrack() {
        MainActivity main = streaming();
        assertTrue(playing(R.raw.silent));
        assertTrue(main.findViewById(R.id.testSoundBtn).isEnabled());
        // Robolectric records the start intent without running the service, so the test builds
        // BTservice from that same intent, with flags 0 and start id 1.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(BTservice.class.getName(), start.getComponent().getClassName());
        ServiceController<BTservice> service = Robolectric.buildService(BTservice.class, start).create().startCommand(0, 1);
        // Running the service turns on Bluetooth SCO, switches to in-communication mode, goes
        // foreground and sets the state to 1.
        assertTrue(audioManager.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Audio2Ear is running", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, BTmonoVars.state);

        // Turning off stops streaming even when the headset has already gone.
        shadowOf(bluetoothAdapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        main.findViewById(R.id.switchBlockA2DP).performClick();
        assertFalse(playing(R.raw.silent));
        assertFalse(main.findViewById(R.id.testSoundBtn).isEnabled());
        // The stop names the same component that was started.
        assertEquals(start.getComponent(), shadowOf(main).getNextStoppedService().getComponent());
        // The service is destroyed by hand because the recorded stop does not run it; destroy then
        // turns SCO off, restores normal mode and sets the state to 0.
        service.destroy();
        assertFalse(audioManager.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertEquals(0, BTmonoVars.state);
    }

    @Test
    public void streamingWithNoHeadsetFallsBackOffWithTheAlert() {
        // No headset is connected here, so the switch reverts to unchecked and no service starts.
        MainActivity main = mainActivity();
        main.findViewById(R.id.switchBlockA2DP).performClick();
        assertFalse(((ToggleButton) main.findViewById(R.id.switchBlockA2DP)).isChecked());
        assertEquals(app.getString(R.string.no_ble_device_found), alert());
        assertNull(shadowOf(main).getNextStartedService());
        assertFalse(main.findViewById(R.id.testSoundBtn).isEnabled());
    }

    @Test
    public void testSoundPlaysWithItsDialogAndStopRestartsTheSilentTrack() {
        MainActivity main = streaming();
        // The test sound replaces the silent track with the looping radar sound, dims the
        // background to alpha 0.1 and shows a dialog; the delta of 0 demands exact values.
        main.findViewById(R.id.testSoundBtn).performClick();
        assertTrue(playing(R.raw.radar));
        assertFalse(playing(R.raw.silent));
        assertEquals(0.1f, main.findViewById(R.id.bg_main).getAlpha(), 0);
        Dialog testPlaying = ShadowDialog.getLatestDialog();
        assertTrue(testPlaying.isShowing());

        // Stop reverses each step: the dialog closes, radar stops, the silent track loops again
        // and the alpha returns to 1.
        testPlaying.findViewById(R.id.btnStop).performClick();
        assertFalse(testPlaying.isShowing());
        assertFalse(playing(R.raw.radar));
        assertTrue(playing(R.raw.silent));
        assertEquals(1f, main.findViewById(R.id.bg_main).getAlpha(), 0);
    }

    @Test
    public void selectOutputRoutesToTheSpeakerOrTheHeadsets() {
        // Two headsets are connected, so choosing Bluetooth output can succeed.
        connectHeadsets(2);
        MainActivity main = mainActivity();
        main.findViewById(R.id.selectOutputBtn).performClick();
        tapSheet(main, "audioSelectionDialog", R.id.speakerLayout);
        assertTrue(audioManager.isSpeakerphoneOn());
        assertFalse(audioManager.isBluetoothScoOn());

        main.findViewById(R.id.selectOutputBtn).performClick();
        tapSheet(main, "audioSelectionDialog", R.id.bluetoothLayout);
        // The Bluetooth item turns the speaker off, turns SCO on and also opens the system
        // Bluetooth settings.
        assertFalse(audioManager.isSpeakerphoneOn());
        assertTrue(audioManager.isBluetoothScoOn());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothOutputWithNoHeadsetShowsTheAlert() {
        MainActivity main = mainActivity();
        main.findViewById(R.id.selectOutputBtn).performClick();
        tapSheet(main, "audioSelectionDialog", R.id.bluetoothLayout);
        // With no headset the Bluetooth item shows this literal message and leaves SCO off.
        assertEquals("No Device Connected", alert());
        assertFalse(audioManager.isBluetoothScoOn());
    }

    @Test
    public void selectOutputWhileStreamingShowsTheStreamingAlert() {
        MainActivity main = streaming();
        main.findViewById(R.id.selectOutputBtn).performClick();
        assertEquals(app.getString(R.string.streaming_text), alert());
        // Idling first ensures the lookup below would find the sheet if one had been committed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("audioSelectionDialog"));
    }

    @Test
    public void logOutStopsStreamingAndShowsTheLoginScreen() {
        MainActivity main = streaming();
        main.findViewById(R.id.settingBtn).performClick();
        tapSheet(main, "settingDialog", R.id.logOutLayout);
        // Logging out stops BTservice, resets the state to 0 and finishes the main screen.
        assertEquals(BTservice.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, BTmonoVars.state);
        assertTrue(main.isFinishing());

        // The main screen opens the splash screen, which opens LoginScreen, and a fresh start also
        // opens LoginScreen, so the stored login is gone.
        Screens.open(Screens.open(main, SplashScreen.class), LoginScreen.class);
        Screens.open(Screens.start(), LoginScreen.class);
    }
}
