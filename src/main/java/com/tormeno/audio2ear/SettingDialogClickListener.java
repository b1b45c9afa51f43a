/*
 * Callbacks the settings sheet sends to its host activity for the logout and tutorial rows.
 */
package com.tormeno.audio2ear;

public interface SettingDialogClickListener {
    void logoutClickListener();
    void watchTutorialClickListener();
}
