/*
 * Restricts typed input to digits and dots through NumberKeyListener, shared as one lazily made
 * instance.
 */
package com.solderia.kds;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets only digits and dots be typed, for IP addresses.
 */
public class IPAddressKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'};
    private static IPAddressKeyListener instance;

    public static IPAddressKeyListener getInstance() {
        if (instance == null) {
            instance = new IPAddressKeyListener();
        }
        return instance;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        // Asks for the numeric soft keyboard with a decimal key, so a dot can be typed.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
