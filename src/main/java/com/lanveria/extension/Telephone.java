/*
 * Starts phone intents with a tel: URI from Uri.fromParts, which encodes the number, so "*100#"
 * becomes tel:*100%23.
 */
package com.lanveria.extension;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Telephone {
    /** Calls the number straight away. */
    public static void autoDial(Context context, String number) {
        // ACTION_CALL places the call without asking the user and needs the CALL_PHONE permission;
        // without it startActivity throws a SecurityException.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    /** Opens the dialer with the number, for the user to call. */
    public static void autoSelectDial(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }
}
