/*
 * Callback told when the keyboard appears, with its height, or hides.
 */
package com.solrerio.siaranku.com.interfaces;

public interface KeyboardListener {
    void onKeyboardShown(int keyboardHeight);

    void onKeyboardHidden();
}
