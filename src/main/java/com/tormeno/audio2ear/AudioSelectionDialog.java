/*
 * Bottom sheet whose two rows pass taps on to the host activity. onAttach stores the activity as
 * the listener, and onCreateView wires each row's click to one of the listener's two methods. In
 * the fragment lifecycle onAttach runs before onCreateView, so the field is already set by the
 * time a row can be tapped.
 */
package com.tormeno.audio2ear;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bottom sheet with the Bluetooth and speaker outputs, both of which forward to the host activity.
 */
public class AudioSelectionDialog extends BottomSheetDialogFragment {

    /**
     * Null until onAttach assigns it; neither click handler checks for null.
     */
    private AudioOutputClickListeners audioOutputClickListeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.dialog_select_output, container, false);

        view.findViewById(R.id.bluetoothLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioOutputClickListeners.bluetoothClickListener();
            }
        });
        view.findViewById(R.id.speakerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioOutputClickListeners.speakerClickListener();
            }
        });

        return view;
    }

    /**
     * The host activity must implement AudioOutputClickListeners, or attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        audioOutputClickListeners = (AudioOutputClickListeners) activity;
    }
}
