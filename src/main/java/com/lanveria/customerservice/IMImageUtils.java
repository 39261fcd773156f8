/*
 * Turns an image uri into a file path. A file uri gives its path directly; any other uri is looked
 * up through the content resolver's image data column.
 */
package com.lanveria.customerservice;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class IMImageUtils {
    /** The file path behind a picked image's uri, or null when it has none. */
    public static String getPath(Context context, Uri uri, int requestCode) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The cursor is closed by try-with-resources. A query that returns null or finds no row
        // gives null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
