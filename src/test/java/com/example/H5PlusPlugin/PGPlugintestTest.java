/*
 * Checks each plug-in action by running H5Example.run with per-call system properties and
 * searching the collected log text, where each callback appears as "callback <id> status=<n>
 * keep=<bool> <message>". Properties are set before and cleared after each run, so runs within one
 * test do not leak settings into each other.
 */
package com.example.H5PlusPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Each job called through the start (H5Example), as the runtime calls it; the checks read what it logged. */
@RunWith(RobolectricTestRunner.class)
public class PGPlugintestTest {

    /** Runs the start with the given settings (name, value, ...) and returns all that was logged. */
    private static String run(String... settings) throws Exception {
        // Clears earlier runs' output so the returned text holds only this run's messages.
        ShadowLog.clear();
        // Settings come in name, value pairs; an odd count would index past the array's end.
        for (int i = 0; i < settings.length; i += 2) System.setProperty(settings[i], settings[i + 1]);
        try {
            H5Example.run();
        } finally {
            for (int i = 0; i < settings.length; i += 2) System.clearProperty(settings[i]);
        }
        StringBuilder log = new StringBuilder();
        // Only messages are joined, one per line and without tags, so checks can span consecutive
        // lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) log.append(item.msg).append('\n');
        return log.toString();
    }

    @Test
    public void getFileBase64AnswersTheFilesBase64() throws Exception {
        File file = File.createTempFile("data", ".bin");
        // Includes a zero byte, 255 and a newline, so the check covers bytes that are not
        // printable text.
        byte[] data = {0, 1, 2, (byte) 255, 'a', '\n'};
        Files.write(file.toPath(), data);
        assertTrue(run("action", "getFileBase64", "args", "[\"cb\",\"" + file + "\"]")
                .contains("callback cb status=1 keep=false " + Base64.encodeToString(data, Base64.NO_WRAP)));
        // The errMsg is JSON with each slash escaped as \/, as org.json writes strings.
        assertTrue(run("action", "getFileBase64", "args", "[\"cb\",\"/no/such/file\"]")
                .contains("{\"errMsg\":\"\\/no\\/such\\/file (No such file or directory)\"}"));
    }

    @Test
    public void updateAppDownloadsAndOpensTheInstaller() throws Exception {
        byte[] apk = "not really an apk".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String args = "[\"up\",{\"downloadUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk\"}]";
            File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
            // Cancelling the settings screen must answer "用户取消" and leave no downloaded file.
            assertTrue(run("action", "updateApp", "args", args, "settings", "cancel").contains("callback up status=1 keep=false [\"用户取消\"]"));
            assertFalse(saved.exists());
            // With settings ok and Back, installs are allowed while the screen answers
            // RESULT_CANCELED; the run must still show the dialog, open the installer and save the
            // served bytes unchanged.
            String log = run("action", "updateApp", "args", args, "settings", "ok", "back", "true");
            assertTrue(log.contains("dialog: 安装应用需要打开未知来源权限"));
            assertTrue(log.contains("typ=application/vnd.android.package-archive"));
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        } finally {
            server.stop(0);
        }
        // Runs after the server has stopped: with installs allowed and no downloadUrl, the
        // callback carries the JSON error text.
        assertTrue(run("action", "updateApp", "args", "[\"up\",{}]", "install", "true").contains("{\"errMsg\":\"No value for downloadUrl\"}"));
    }

    @Test
    public void scanCodeAnswersTheCodeInTheCameraImage() throws Exception {
        String frame = new File(getClass().getResource("/qr.png").toURI()).getPath();
        // Without -Dgrant=CAMERA the run must request CAMERA with code 100 and give no callback.
        String log = run("action", "scanCode", "args", "[\"sc\",\"QR\",\"\",\"\"]", "frame", frame);
        assertTrue(log.contains("permissions asked (100): [android.permission.CAMERA]"));
        assertFalse(log.contains("callback"));
        assertTrue(run("action", "scanCode", "args", "[\"sc\",\"QR\",\"\",\"\"]", "grant", "CAMERA", "frame", frame)
                .contains("callback sc status=1 keep=false {\"result\":\"hello 你好 123\",\"format\":\"QR_CODE\"}"));
    }

    @Test
    public void scanCardAnswersTheCardShown() throws Exception {
        // (?s) lets . cross newlines, so the VideoActivity intent must be logged before a callback
        // carrying the card plus the requested side.
        assertTrue(run("action", "scanCard", "args", "[\"id\",{\"ocrEngine\":\"\",\"side\":\"front\",\"needImg\":false,\"cardType\":\"身份证\"}]",
                "grant", "CAMERA", "card", "{\"name\":\"张三\"}")
                .matches("(?s).*idcard.activity.VideoActivity.*callback id status=1 keep=false \\{\"name\":\"张三\",\"side\":\"front\"}.*"));
        // Without "side" the JSON error comes back as the errMsg.
        assertTrue(run("action", "scanCard", "args", "[\"id\",{\"ocrEngine\":\"\",\"needImg\":false,\"cardType\":\"身份证\"}]",
                "grant", "CAMERA", "card", "{\"name\":\"张三\"}").contains("callback id status=1 keep=false {\"errMsg\":\"No value for side\"}"));
        // A card type other than 身份证 is answered with an errMsg even though no card is set.
        assertTrue(run("action", "scanCard", "args", "[\"id\",{\"ocrEngine\":\"\",\"side\":\"front\",\"needImg\":false,\"cardType\":\"驾驶证\"}]",
                "grant", "CAMERA").contains("callback id status=1 keep=false {\"errMsg\":\"不支持的证件类型\"}"));
    }

    @Test
    public void aCancelledScanAnswersItsErrMsg() throws Exception {
        // With no -Dframe, CaptureActivity answers "no camera image"; adding -Dback gives "用户取消"
        // instead.
        assertTrue(run("action", "scanCode", "args", "[\"sc\",\"QR\",\"\",\"\"]", "grant", "CAMERA")
                .contains("callback sc status=1 keep=false {\"errMsg\":\"no camera image\"}"));
        assertTrue(run("action", "scanCode", "args", "[\"sc\",\"QR\",\"\",\"\"]", "grant", "CAMERA", "back", "true")
                .contains("callback sc status=1 keep=false {\"errMsg\":\"用户取消\"}"));
    }

    @Test
    public void listenScanAnswersEachScanWithBeepAndVibration() throws Exception {
        // Each scan's text is trimmed ("ABC\n" to "ABC", "  123 " to "123"), answered with
        // keep=true, and followed by a started beep and a 200 ms vibration.
        assertTrue(run("action", "listenScan", "args", "[\"ls\"]", "scans", "[\"ABC\\n\",\"  123 \"]").contains(
                "callback ls status=1 keep=true [\"ABC\"]\nbeep: STARTED, vibration: 200 ms\n"
                        + "callback ls status=1 keep=true [\"123\"]\nbeep: STARTED, vibration: 200 ms\n"));
    }

    @Test
    public void listenScanCalledAgainAnswersEachScanOnce() throws Exception {
        String log = run("action", "listenScan,listenScan", "args", "[\"ls\"]", "scans", "[\"ABC\"]");
        // Splitting on "callback ls" gives one part more than its occurrences, so a single
        // callback yields 2 - 1 = 1.
        assertEquals(1, log.split("callback ls").length - 1);
    }

    @Test
    public void launchMiniProgramSendsTheRequestToWeChat() throws Exception {
        // Without -Dwechat no WeChat package is installed, so the call is answered with an errMsg.
        assertTrue(run("action", "launchMiniProgram", "args", "[\"wx\",{\"wxid\":\"gh_1\",\"path\":\"p\"}]")
                .contains("callback wx status=1 keep=false {\"errMsg\":\"请先安装微信\"}"));
        String log = run("action", "launchMiniProgram", "args", "[\"wx\",{\"wxid\":\"gh_1\",\"path\":\"p\"}]", "wechat", "true");
        // With WeChat present the request reaches the WeChat SDK, whose signature check fails, and
        // no callback follows.
        assertTrue(log.contains("sendReq failed for wechat app signature check failed"));
        assertFalse(log.contains("callback"));
    }

    @Test
    public void checkPermissionAsksForThoseNotGranted() throws Exception {
        // CAMERA is granted, so it is left out; the rest are asked for with code 99 in this order.
        assertTrue(run("action", "checkPermission", "args", "[\"cp\"]", "grant", "CAMERA").contains("permissions asked (99): [android.permission.WRITE_EXTERNAL_STORAGE, "
                + "android.permission.ACCESS_FINE_LOCATION, android.permission.READ_PHONE_STATE, android.permission.WRITE_SETTINGS]"));
    }
}
