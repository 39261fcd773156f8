/*
 * Posts a saved image file to a server as a multipart/form-data request on a new thread and passes
 * the outcome to the game handler. doUploadPhotoAction reads "url" and "path" from the Bundle,
 * calls upload, and turns any exception into a failure message. upload writes the whole body
 * first, then reads the response only when the status is 200.
 */
package com.lanveria.app.image;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.lanveria.app.debug.Log;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.util.ImageTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads the photo at the Bundle's "path" to its "url" as the multipart field "file" on a worker
 * thread. The server's answer goes to Lua as message 1118 (sendFeedback); a failure as message
 * 1119 (reSendFeedback), so that the game can offer to send again.
 */
public class UploadFeedbackImage {
    private static final String TAG = "UploadFeedbackImage";
    private final Activity activity;
    private final Bundle data;

    public UploadFeedbackImage(Activity activity, Bundle data) {
        this.activity = activity;
        this.data = data;
    }

    public void doUploadPhotoAction() {
        final String url = data.getString("url");
        final String path = data.getString("path");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on any error or on a status other than 200, which selects message
                // 1119 with an empty string as its object. Otherwise message 1118 carries the
                // server's text.
                String answer = null;
                try {
                    answer = upload(url, new File(path));
                } catch (IOException | RuntimeException e) {
                    Log.d(TAG, "upload failed " + url + " " + e);
                }
                Message.obtain(Game.getGameHandler(), answer == null ? 1119 : 1118,
                        answer == null ? "" : answer).sendToTarget();
            }
        }).start();
    }

    private static String upload(String url, File file) throws IOException {
        // Using a random UUID as the boundary makes it very unlikely to appear inside the image
        // bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                // The body is a single part: an opening boundary line, headers naming the field
                // "file" and the file name, a blank line, the raw bytes, and then the closing
                // boundary ending in "--".
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                ImageTools.copy(in, out);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                ImageTools.copy(in, answer);
            }
            // The whole response is read into memory and decoded as UTF-8.
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
