/*
 * Opens the messaging app through ACTION_SENDTO with an smsto: URI, either with prefilled text or
 * with a recipient.
 */
package com.lanveria.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsUtil {
    /** Opens the SMS app with the text ready to send. */
    public static void OpenSms(Context context, String text) {
        // smsto: with no number leaves the recipient empty; the sms_body extra fills in the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        context.startActivity(intent);
    }

    /** Opens a new SMS to the given number. */
    public static void openSmsEdit(Context context, String number) {
        // The number is added to the URI as given, without encoding.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }
}
