package com.tormeno.audio2ear;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;

/**
 * Finds connected Bluetooth headsets and routes the audio output to them or to the speaker.
 */
public class AudioSourceUtil {

    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Counts the paired devices that are connected now.
     */
    public static int getNoOfConnectedBluetoothDevices() {
        int connected = 0;
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (device.isConnected()) {
                connected++;
            }
        }
        return connected;
    }

    /**
     * As in BTservice, SCO is requested before the mode is set to in-communication.
     */
    public static void connectBluetooth(AudioManager audioManager) {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void connectSpeaker(AudioManager audioManager) {
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
    }
}
