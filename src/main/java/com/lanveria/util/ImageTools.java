/*
 * Copies image bytes from a content URI or an open stream into a file, creating the parent
 * directories first.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageTools {
    /** Copies the picture behind the uri to the file at path; false when that fails. */
    public static boolean SavePictureFileToImagePath(Context context, Uri uri, String path) {
        // openInputStream may give null, which returns false. Any exception, such as a missing URI
        // or an I/O or permission error, is printed and also returns false.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && copy(in, new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copy(InputStream in, File file) throws java.io.IOException {
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file before the copy writes it.
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        // Reaching here means the copy finished; failures come out as exceptions, never as false.
        return true;
    }

    public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until end of stream; neither stream is closed here, so each caller
        // owns its own.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
