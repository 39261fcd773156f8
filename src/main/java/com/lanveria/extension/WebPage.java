/*
 * Opens a URL in whatever app handles ACTION_VIEW for it. Uri.parse does not check the text, and
 * with no handler startActivity throws ActivityNotFoundException.
 */
package com.lanveria.extension;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebPage {
    /** Opens the page in the browser. */
    public static void load(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
