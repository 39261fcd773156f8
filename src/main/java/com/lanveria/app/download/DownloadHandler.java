/*
 * Queues a download of a URL with the system DownloadManager and returns the download's id.
 */
package com.lanveria.app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Downloads a file for a web page through the system DownloadManager.
 */
public class DownloadHandler {
    private final Context context;

    public DownloadHandler(Context context) {
        this.context = context;
    }

    /**
     * The notification stays visible during the download and after it completes.
     * DownloadManager.Request accepts only http and https URIs and throws for any other scheme.
     */
    public long startDownload(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
