package com.tormeno.audio2ear;

/**
 * Implemented by AudioSelectionDialog's host activity, which the dialog casts to this type.
 */
public interface AudioOutputClickListeners {
    void bluetoothClickListener();
    void speakerClickListener();
}
