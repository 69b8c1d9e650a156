/*
 * Drives one plug-in call end to end under Robolectric, playing the H5+ runtime, the system and
 * the user. run() first shapes the simulated device from system properties, builds Host as the
 * runtime's web view, frame and app, and loads the class named for PGPlugintest in the bundled
 * dcloud_properties.xml. It then invokes each action, confirms any dialog, answers each activity
 * started for a result through Host.onActivityResult, runs started services to their end, replays
 * scan broadcasts, and logs what else was started or asked. The static beep field links the
 * MediaPlayer create listener to the scan replay.
 */
package com.example.H5PlusPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start: does the H5+ runtime's part under Robolectric. It finds the feature in dcloud_properties.xml, calls the
 * method -Daction (or each of -Daction=a,b in turn) with the JSON array -Dargs on a host Activity, and prints each
 * callback. It answers as the system and the user would: -Dgrant=CAMERA,... permissions granted first; -Dinstall=true
 * leave to install packages; -Dsettings=ok|cancel the settings screen's answer; -Dback=true the user leaves each
 * screen it opens with Back, with no result; -Dwechat=true WeChat's package installed; -Dscans='["ABC\n"]'
 * the scan gun's broadcasts; -Dframe=image.png and -Dcard='{json}' for the scanner and ID-card stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class H5Example {
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener in run() and
     * read after each scan broadcast.
     */
    private static ShadowMediaPlayer beep;

    @Test
    public void start() throws Exception {
        run();
    }

    static void run() throws Exception {
        ShadowLog.stream = System.out;
        // Every media source is reported as 100 ms long with no preparation delay, so a player can
        // be prepared and started without a real audio file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = shadow);
        Application app = RuntimeEnvironment.getApplication();
        // With no -Dgrant the split yields one empty string, which the isEmpty check skips; CAMERA
        // becomes android.permission.CAMERA.
        for (String permission : System.getProperty("grant", "").split(",")) {
            if (!permission.isEmpty()) shadowOf(app).grantPermissions("android.permission." + permission);
        }
        // Boolean.getBoolean is true only when the property equals "true" ignoring case, so a
        // missing -Dinstall leaves installs disallowed.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(Boolean.getBoolean("install"));
        if (Boolean.getBoolean("wechat")) {
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            // One signature is enough for the package manager to list WeChat as installed; the
            // tests expect the WeChat SDK's later signature check on it to fail.
            wechat.signatures = new Signature[]{new Signature("00")};
            shadowOf(app.getPackageManager()).installPackage(wechat);
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        String feature = null;
        NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(host.getAssets().open("data/dcloud_properties.xml")).getElementsByTagName("feature");
        // If several entries are named PGPlugintest, the last one wins; if none is, feature stays
        // null.
        for (int i = 0; i < features.getLength(); i++) {
            Element element = (Element) features.item(i);
            if (element.getAttribute("name").equals("PGPlugintest")) feature = element.getAttribute("value");
        }
        Object plugin = Class.forName(feature).getDeclaredConstructor().newInstance();
        // -Daction is required; each name must be a public method taking (IWebview, JSONArray),
        // and each call gets its own freshly parsed -Dargs, so "listenScan,listenScan" calls it
        // twice with equal arguments.
        for (String action : System.getProperty("action").split(",")) {
            plugin.getClass().getMethod(action, IWebview.class, JSONArray.class)
                    .invoke(plugin, host, new JSONArray(System.getProperty("args", "[]")));
        }
        // Runs the work the actions posted to the main looper, such as showing a dialog, before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the latest dialog is answered, always with its positive button, after its message
        // and button text are logged.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            log("dialog: " + shadowOf(dialog).getMessage() + ", pressed: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Drains the queue of activities started for a result; any that onActivityResult starts in
        // turn are answered in later rounds. For the settings screen, settings=ok with back=true
        // allows installs yet answers RESULT_CANCELED. An explicit component is built and its own
        // result read; other implicit intents get no answer.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            int resultCode;
            Intent data = null;
            if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(started.intent.getAction())) {
                boolean ok = "ok".equals(System.getProperty("settings"));
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(ok);
                resultCode = ok && !Boolean.getBoolean("back") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            } else if (Boolean.getBoolean("back")) {
                resultCode = Activity.RESULT_CANCELED;
            } else if (started.intent.getComponent() != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get();
                resultCode = shadowOf(activity).getResultCode();
                data = shadowOf(activity).getResultIntent();
            } else {
                continue;
            }
            log("result of " + started.intent + ": " + resultCode);
            // Host copies the result to every registered listener, as the runtime would.
            host.onActivityResult(started.requestCode, resultCode, data);
        }
        // Each service is created and started once (flags 0, start id 1); an IntentService works
        // on its own thread, so the loop polls every 100 ms, up to about 10 seconds, until it
        // stops itself.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            log("service: " + intent + " " + intent.getExtras());
            Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(100);
        }
        JSONArray scans = new JSONArray(System.getProperty("scans", "[]"));
        for (int i = 0; i < scans.length(); i++) {
            // Each scan is one broadcast with its text under "scannerdata"; idling then lets
            // registered receivers run before beep and vibration are logged.
            host.sendBroadcast(new Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", scans.getString(i)));
            shadowOf(Looper.getMainLooper()).idle();
            log("beep: " + beep.getState() + ", vibration: "
                    + shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
            // Advancing the clock one second lets main-looper work delayed by up to that long run
            // before the next scan.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) log("activity started: " + intent);
        // Only the last permission request is reported, with its request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        if (asked != null) log("permissions asked (" + asked.requestCode + "): " + Arrays.toString(asked.requestedPermissions));
    }

    private static void log(String message) {
        Log.i("H5Example", message);
    }

    /** The runtime's web view, frame and app, on one Activity that hands its results to the registered listeners. */
    public static class Host extends Activity implements IWebview, IFrameView, IApp {
        /**
         * Filled and emptied by the register calls; the event type is ignored, so each listener
         * receives every event.
         */
        private final List<ISysEventListener> listeners = new ArrayList<>();

        public Activity getActivity() {
            return this;
        }

        public Context getContext() {
            return this;
        }

        public IFrameView obtainFrameView() {
            return this;
        }

        public IApp obtainApp() {
            return this;
        }

        public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
            listeners.add(listener);
        }

        public void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
            listeners.remove(listener);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Iterates over a copy so a listener may unregister itself during dispatch without a
            // ConcurrentModificationException; onExecute's return value is ignored.
            for (ISysEventListener listener : new ArrayList<>(listeners)) {
                listener.onExecute(ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
            }
        }
    }
}
