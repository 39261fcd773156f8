/*
 * Robolectric tests that drive Game through Lua calls, permission results and activity results.
 * Each test starts a fresh Game, sends calls with luaCalls(game, id, data), and checks the intents
 * started, the files written, and the strings recorded for Lua functions through lua(fn). Jobs on
 * worker threads, downloads and uploads, are waited for with await, which polls that recorded
 * string. Network jobs talk to a loopback HttpServer that serve builds for each test and
 * stopServer stops after it.
 */
package com.lanveria;

import static com.lanveria.GameSetup.lua;
import static com.lanveria.GameSetup.luaCalls;
import static com.lanveria.GameSetup.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lanveria.customerservice.ImageGallery;
import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.entity.QRUtil.QRUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Phone, SMS, pages, settings, QR, APK install, downloads, photos, feedback, customer-service images. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * One server per test, stopped in stopServer so it does not outlive its test.
     */
    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread, hence volatile. ISO-8859-1 maps
     * each byte to one char, so multipart bodies can be searched with contains.
     */
    private volatile String posted = "";

    /** A loopback server: GET /f answers body, POST /up keeps the request and answers {"ok":1}, else 404. */
    private String serve(byte[] body) throws Exception {
        // Port 0 lets the system choose a free port; the returned base URL carries the chosen port
        // and ends in "/".
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths other than /f and /up get the server's 404, which the failure cases reach through
        // /missing.
        server.createContext("/f", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/up", ex -> {
            posted = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
            byte[] ok = "{\"ok\":1}".getBytes();
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The answer a worker thread sends Lua function fn, waited for at most 5 s. */
    private static String await(String fn) throws InterruptedException {
        // 100 tries at 50 ms make the 5 s limit. A null after that is returned and fails the
        // caller's assertEquals instead of throwing here.
        for (int i = 0; i < 100 && lua(fn) == null; i++) {
            Thread.sleep(50);
        }
        return lua(fn);
    }

    /**
     * Arguments alternate key and value, so json("a", 1, "b", "x") gives {"a":1,"b":"x"}. Callers
     * compare these strings as a whole, so both sides must put keys in the same order.
     */
    private static String json(Object... keyValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json.toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    private static void assertStarted(Game game, String action, String data) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next one
        // in start order.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private static IntentForResult nextForResult(Game game, int requestCode, String action) {
        // Also removes the request, so consecutive calls walk through pick, capture and crop in
        // order.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(action, started.intent.getAction());
        return started;
    }

    @Test
    public void phoneSmsPagesAndSettingsStartTheirIntents() throws Exception {
        Game game = startGame();
        // 1226 dials at once with ACTION_CALL. 1272 below opens the dialer, where Uri.fromParts
        // turns the # into %23.
        luaCalls(game, 1226, "10086");
        assertStarted(game, Intent.ACTION_CALL, "tel:10086");
        luaCalls(game, 1272, "*100#");
        assertStarted(game, Intent.ACTION_DIAL, "tel:*100%23");
        luaCalls(game, 1265, json("text", "join me"));
        // Peek first: assertStarted removes the intent, and its sms_body extra is still needed.
        Intent sms = shadowOf(game).peekNextStartedActivity();
        assertStarted(game, Intent.ACTION_SENDTO, "smsto:");
        assertEquals("join me", sms.getStringExtra("sms_body"));
        luaCalls(game, 1273, "10086");
        assertStarted(game, Intent.ACTION_SENDTO, "smsto:10086");
        luaCalls(game, 1228, "https://example.com/news");
        assertStarted(game, Intent.ACTION_VIEW, "https://example.com/news");
        // An empty argument still opens a fixed terms page.
        luaCalls(game, 1212, "");
        assertStarted(game, Intent.ACTION_VIEW, "http://www.company.example/mobile/termsofservice1.html");
        luaCalls(game, 1274, "");
        assertStarted(game, Settings.ACTION_SETTINGS, null);
        // Expects the same app-details intent PermissionUtil builds.
        luaCalls(game, 1308, "{}");
        assertStarted(game, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:" + game.getPackageName());
    }

    @Test
    public void apkInstallStartsThePackageInstaller() throws Exception {
        Game game = startGame();
        // Install uses a file: URI plus the package-archive MIME type, both checked below.
        luaCalls(game, 1240, json("newApkPath", "/sdcard/update/new.apk"));
        Intent install = shadowOf(game).peekNextStartedActivity();
        assertStarted(game, Intent.ACTION_VIEW, "file:///sdcard/update/new.apk");
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadFetchesIntoSavePathAndAnswersOnCallLuaEvent() throws Exception {
        Game game = startGame();
        String url = serve("payload".getBytes()) + "f";
        File save = new File(game.getFilesDir(), "dl/a.bin");
        // The download runs on another thread, so its answer is awaited under the callLuaEvent
        // name sent with the call.
        luaCalls(game, 1219, json("httpUrl", url, "savePath", save.getPath(), "timeout", 5, "callLuaEvent", "onDl"));
        // Success gives result 1 and echoes httpUrl and savePath.
        assertEquals(json("result", 1, "httpUrl", url, "savePath", save.getPath()), await("onDl"));
        assertEquals("payload", read(save));

        // /missing gets a 404, so the answer is result 0 for the same savePath.
        String bad = url.replace("/f", "/missing");
        luaCalls(game, 1219, json("httpUrl", bad, "savePath", save.getPath(), "timeout", 5, "callLuaEvent", "onDlBad"));
        assertEquals(json("result", 0, "httpUrl", bad, "savePath", save.getPath()), await("onDlBad"));
        // Without savePath the answer is 0 and has no savePath key either.
        luaCalls(game, 1219, json("httpUrl", url, "timeout", 5, "callLuaEvent", "onDlNoPath"));
        assertEquals(json("result", 0, "httpUrl", url), await("onDlNoPath"));
    }

    @Test
    public void downloadAndUnzipUnpacksIntoSavePath() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A one-entry zip built in memory; the entry's subdirectory checks that paths inside the
        // archive are kept on unpacking.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("res/level.txt"));
            out.write("level 1".getBytes());
        }
        Game game = startGame();
        String url = serve(zip.toByteArray()) + "f";
        File dir = new File(game.getFilesDir(), "patch");
        luaCalls(game, 1220, json("httpUrl", url, "savePath", dir.getPath(), "timeout", 5));
        // Unzip always answers on fileUnZipCallBack; no event name is sent with the call.
        assertEquals(json("result", 1, "httpUrl", url, "savePath", dir.getPath()), await("fileUnZipCallBack"));
        assertEquals("level 1", read(new File(dir, "res/level.txt")));

        // A 200 answer that is no zip, and a call without savePath, both answer 0.
        ShadowLog.clear();
        // /up answers 200 with a JSON body, so the download succeeds but unpacking fails and the
        // result is 0.
        String page = url.replace("/f", "/up");
        luaCalls(game, 1220, json("httpUrl", page, "savePath", dir.getPath(), "timeout", 5));
        assertEquals(json("result", 0, "httpUrl", page, "savePath", dir.getPath()), await("fileUnZipCallBack"));
        ShadowLog.clear();
        luaCalls(game, 1220, json("httpUrl", url, "timeout", 5));
        assertEquals(json("result", 0, "httpUrl", url), await("fileUnZipCallBack"));
    }

    @Test
    public void scanQRResultReachesLua() {
        Game game = startGame();
        luaCalls(game, 1269, "");
        // The scan request goes out under 4102 with QRUtil.ACTION_SCAN.
        IntentForResult scan = nextForResult(game, 4102, QRUtil.ACTION_SCAN);
        shadowOf(game).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "QR-42"));
        // Read straight away with lua, not await: the answer is expected to be recorded by the
        // time receiveResult returns.
        assertEquals("{\"success\":1,\"result\":\"QR-42\"}", lua("onScanQRCallBack"));
    }

    @Test
    public void cameraPermissionTakesPhotoThenCropsOrToastsWhenDenied() {
        Game game = startGame();
        // Grant result 0 is PERMISSION_GRANTED for request 1300; the -1 below is
        // PERMISSION_DENIED.
        game.onRequestPermissionsResult(1300, new String[]{"android.permission.CAMERA"}, new int[]{0});
        IntentForResult photo = nextForResult(game, 4097, MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target must be a content: URI; the crop request then reuses it as its data.
        Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The camera returns no data intent, because the output URI is already known.
        shadowOf(game).receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertEquals(output, nextForResult(game, 4099, "com.android.camera.action.CROP").intent.getData());

        // Clears earlier starts, so the null check below sees only what the denial started.
        shadowOf(game).clearNextStartedActivities();
        game.onRequestPermissionsResult(1300, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        GameSetup.idle();
        assertEquals("拍照权限被禁用，请在权限管理修改", ShadowToast.getTextOfLatestToast());
        // A denial shows the toast and starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void headImagePickedCroppedSavedReportedAndUploaded() throws Exception {
        Game game = startGame();
        // Only the /up path is used here; its reply body is {"ok":1}.
        String url = serve(new byte[0]) + "up";
        // 813 sends the upload URL and starts a gallery pick under 4098; the picked URI then goes
        // to a crop under 4099.
        luaCalls(game, 813, json("url", url));
        IntentForResult pick = nextForResult(game, 4098, Intent.ACTION_PICK);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = nextForResult(game, 4099, "com.android.camera.action.CROP");
        assertEquals(picked, crop.intent.getData());

        // The crop result carries an 8x8 bitmap in its "data" extra, not a file.
        Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        JSONObject saved = new JSONObject(lua("saveImageToPhotoAlbumCallBack"));
        assertEquals(1, saved.getInt("isSuccess"));
        File image = new File(saved.getString("imagePath"));
        // The saved file is photoName + ".png" under game.getImagePath().
        assertEquals(new File(game.getImagePath(), saved.getString("photoName") + ".png"), image);
        // The upload runs on another thread; the server's reply reaches Lua as sendFeedback.
        assertEquals("{\"ok\":1}", await("sendFeedback"));
        // The multipart body names its part "file" and holds the saved image's bytes, compared
        // through the same one-char-per-byte reading.
        assertTrue(posted.contains("name=\"file\"") && posted.contains(read(image)));
    }

    @Test
    public void feedbackImagePickedThenUploadedOrOfferedForResend() throws Exception {
        Game game = startGame();
        // 1246 only starts the pick. The test skips that result and uploads, with 1247, a file it
        // wrote itself.
        luaCalls(game, 1246, "{}");
        nextForResult(game, 4098, Intent.ACTION_PICK);

        File photo = new File(game.getImagePath(), "feedback.png");
        Files.write(photo.toPath(), "photo-bytes".getBytes());
        String url = serve(new byte[0]) + "up";
        luaCalls(game, 1247, json("url", url, "path", photo.getPath()));
        assertEquals("{\"ok\":1}", await("sendFeedback"));
        // The part's filename is the file's own name.
        assertTrue(posted.contains("filename=\"feedback.png\"") && posted.contains("photo-bytes"));

        // A failed upload calls reSendFeedback with an empty string instead of sendFeedback.
        luaCalls(game, 1247, json("url", url.replace("/up", "/missing"), "path", photo.getPath()));
        assertEquals("", await("reSendFeedback"));
    }

    @Test
    public void customerServiceGalleryAndCameraImagesReachLua() throws Exception {
        Game game = startGame();
        File chat = new File(game.getFilesDir(), "cs/pick.png");
        // savePath is static and shared, so it is set before the result arrives; request 100's
        // result copies to it.
        ImageGallery.savePath = chat.getPath();
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // Registers the bytes the content resolver returns for the picked URI.
        shadowOf(game.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream("gallery".getBytes()));
        Intent pick = new Intent(Intent.ACTION_PICK);
        game.startActivityForResult(pick, 100);
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Result 1 with the savePath the picked bytes were copied to.
        assertEquals(json("result", 1, "path", chat.getPath()), lua(ImageGallery.CALLBACK_EVENT));
        assertEquals("gallery", read(chat));
        // Without a savePath the picked image stays where it was saved.
        ImageGallery.savePath = "";
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // With savePath empty, the path is wherever the picked image was written, so only its
        // content is checked.
        JSONObject kept = new JSONObject(lua(ImageGallery.CALLBACK_EVENT));
        assertEquals(1, kept.getInt("result"));
        assertEquals("gallery", read(new File(kept.getString("path"))));

        File shot = new File(game.getFilesDir(), "cs/shot.png");
        // The file is written beforehand because the camera writes straight to savePath;
        // sendFileToLua then skips the copy, since source and target are the same path.
        Files.write(shot.toPath(), "camera".getBytes());
        ImageGallery.savePath = shot.getPath();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request 101 returns no data intent; the image is expected at savePath already.
        game.startActivityForResult(camera, 101);
        shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(json("result", 1, "path", shot.getPath()), lua(ImageGallery.CALLBACK_EVENT));
    }
}
