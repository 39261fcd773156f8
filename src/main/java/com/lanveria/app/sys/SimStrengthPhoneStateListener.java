package com.lanveria.app.sys;

import android.telephony.PhoneStateListener;

/**
 * Listens to the phone state for the game's signal strength.
 */
public class SimStrengthPhoneStateListener extends PhoneStateListener {
}
