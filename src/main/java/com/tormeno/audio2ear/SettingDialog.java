/*
 * Settings bottom sheet with a logout row and a watch-tutorial row, each forwarding its click to
 * the host activity through SettingDialogClickListener. onAttach stores the host as that listener
 * before onCreateView wires the rows. This means the sheet only works inside an activity that
 * implements the interface.
 */
package com.tormeno.audio2ear;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SettingDialog extends
        BottomSheetDialogFragment {

    private RelativeLayout logoutLayout;
    private RelativeLayout tutorialLayout;
    private AudioManager audioManager;
    private SettingDialogClickListener settingDialogClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_setting, container, false);

        logoutLayout = view.findViewById(R.id.logOutLayout);
        tutorialLayout = view.findViewById(R.id.tutorialLayout);

        logoutLayout.setOnClickListener(logoutLayoutClickListener);
        tutorialLayout.setOnClickListener(tutorialLayoutClickListener);

        return view;
    }

    /**
     * Goes through logOut, which delegates to the host's logoutClickListener.
     */
    private View.OnClickListener logoutLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            logOut();
        }
    };

    private View.OnClickListener tutorialLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The host is responsible for dismissing this sheet before it starts the tutorial.
            settingDialogClickListener.watchTutorialClickListener();
        }
    };

    private void logOut() {
        settingDialogClickListener.logoutClickListener();
    }

    /**
     * Casts the host when the fragment attaches, so a host that does not implement the interface
     * fails at once with a ClassCastException naming the activity, instead of failing later on a
     * click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            settingDialogClickListener = (SettingDialogClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SettingDialogClickListener");
        }
    }
}
