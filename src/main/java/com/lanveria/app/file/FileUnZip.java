/*
 * Downloads a zip archive and unpacks it into a directory on a new thread, reusing FileDownload
 * for both the transfer and the answer to Lua. The archive is stored beside the target directory
 * as <name>.zip.tmp, unpacked, and then deleted, whether or not either step worked.
 */
package com.lanveria.app.file;

import com.lanveria.util.ImageTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches a zip over HTTP and unpacks it into savePath on a worker thread; Lua hears the outcome
 * on CALLBACK_EVENT the way FileDownload answers.
 */
public class FileUnZip {
    public static final String CALLBACK_EVENT = "fileUnZipCallBack";

    public void doDownLoad(final String httpUrl, final String savePath, final int timeout) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                if (savePath != null) {
                    File dir = new File(savePath);
                    File zip = new File(dir.getParentFile(), dir.getName() + ".zip.tmp");
                    // Unpacking is skipped when the download fails, because && stops at the first
                    // false.
                    ok = FileDownload.download(httpUrl, zip, timeout) && unzip(zip, dir);
                    zip.delete();
                }
                FileDownload.answerLua(CALLBACK_EVENT, ok, httpUrl, savePath);
            }
        }).start();
    }

    /**
     * Returns false for an archive with no entries, on an I/O error, or as soon as an entry would
     * resolve to a path outside dir.
     */
    static boolean unzip(File zip, File dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The trailing separator stops a sibling directory, such as dir2, from passing the
            // prefix test meant for dir.
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            boolean any = false;
            while ((entry = in.getNextEntry()) != null) {
                any = true;
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    ImageTools.copy(in, file);
                }
            }
            return any;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
