/*
 * Stand-in for the engine's Device module. It keeps the two request codes that it was given and
 * takes only the activity results that carry one of them.
 */
package com.lanveria.engine.device;

import android.app.Activity;
import android.content.Intent;

public class Device {
    private static final Device instance = new Device();
    private int firstRequestCode = -1;
    private int secondRequestCode = -1;

    public static Device getInstance() {
        return instance;
    }

    public void init(Activity activity, int firstRequestCode, int secondRequestCode) {
        this.firstRequestCode = firstRequestCode;
        this.secondRequestCode = secondRequestCode;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == firstRequestCode || requestCode == secondRequestCode;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
