/*
 * Exposes native features to a web page running in the hybrid host runtime. These are permission
 * prompts, an APK update with the unknown-sources check, a mini-program launch through the IWXAPI
 * SDK, reading a file through FileToBase64, camera code scanning, ID card OCR and a hardware
 * scanner broadcast listener. Each public method takes the calling webview and a JSONArray: index
 * 0 is the JS callback id and later slots carry the arguments. Results go back through
 * JSUtil.execCallback, and failures go through errorCallback as an object with an errMsg key.
 * Activities started for a result report back through a one-shot ISysEventListener, registered on
 * the host app just before startActivityForResult. The scanner part keeps state across calls in
 * one receiver, one MediaPlayer and the playBeep flag.
 */
package com.example.H5PlusPlugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.aiqy.demo_public.R;
import cn.aiqy.service.UpdateService;
import cn.aiqy.util.FileToBase64;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A method that returns early on a missing permission sends no callback, so the page has to call
 * it again after the user grants access.
 */
public class PGPlugintest extends StandardFeature {

    private static final int PERMISSION_REQUESTCODE = 99;           // 授权请求码
    private static final int PERMISSION_REQUESTCODE_CAMERA = 100;           // 授权请求码
    private static final int PERMISSION_REQUESTCODE_ALL = 101;           // 授权请求码
    /**
     * Request code for activities started by activityCallBack; its listener ignores results with
     * any other code. It is distinct from the 111 used for the unknown-sources settings screen.
     */
    private static final int REQUESTCODE = 10000;
    /**
     * checkPermission requests these in one batch, asking only for the entries not yet granted.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_SETTINGS,
    };

    /**
     * Applied to both the left and right channels as a fraction of the music stream volume, so
     * 0.10f plays the beep at one tenth of it.
     */
    private static final float BEEP_VOLUME  = 0.10f;     //音量
    /**
     * Milliseconds passed to Vibrator.vibrate, so each scan vibrates for 200 ms.
     */
    private static final long VIBRATE_DURATION  = 200L;     //震动时长
    /**
     * listenScan clears this when the ringer is silent or vibrate-only, and nothing in this class
     * sets it back to true. While it is false, no player is created and no beep plays, but
     * vibration still happens.
     */
    private boolean playBeep = true;

    /**
     * initBeepSound creates this once and every scan reuses it; it stays null if preparing the
     * beep resource failed.
     */
    private MediaPlayer mediaPlayer;

    /**
     * 监听播放，当播放完成之后，回到开头
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener(){

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each play lets the next start() call replay the beep from the
            // beginning on the same prepared player.
            mediaPlayer.seekTo(0);
        }
    };


    /**
     * Acts only on Android 6.0 (API 23) and above, where runtime permissions exist; below that
     * nothing happens. No JS callback is sent, so the system prompt is the only visible effect.
     */
    public void checkPermission(IWebview pWebview,JSONArray array) {
        final Activity activity = pWebview.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            // An empty list means every permission is already granted, and no prompt is shown.
            if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
                startRequestPermission(activity,mPermissionList.toArray(new String[mPermissionList.size()]));
            }
        }
    }

    /**
     *  6.0 系统权限申请
     * @param permissions
     */
    private void startRequestPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUESTCODE);
    }

    /**
     * 应用更新  android 8.0 应用安装需要手动开启安装权限
     * @param pWebview
     * @param array
     */
    public void  updateApp(final IWebview pWebview, final JSONArray array) {
        // The two top branches split at API 23 and differ only in the storage check of the first.
        // Both then require the install-unknown-apps permission on API 26 and above before
        // startUpdateService runs. array[1] must hold downloadUrl.
        final Activity activity = pWebview.getActivity();
        final Context context = pWebview.getContext();
        // On API 23 and below, a missing storage permission triggers a request and ends the call.
        // The update does not start and no callback is sent.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The rationale toast appears only after the user has denied once; the request
                // itself is made either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(activity, "请允许访问您的存储卡，否则无法正常升级！", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUESTCODE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0安装app权限
                    // canRequestPackageInstalls reflects the per-app "install unknown apps"
                    // toggle; when it is already on, the update starts directly.
                    if (activity.getPackageManager().canRequestPackageInstalls()) {
                        startUpdateService(pWebview, array);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setIcon(R.drawable.icon);
                        builder.setTitle("提醒");
                        builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The package: URI opens the settings page for this app only, not
                                // the list of all apps.
                                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                final IApp app = pWebview.obtainFrameView().obtainApp();
                                // Registered before startActivityForResult, so the settings
                                // screen's result cannot arrive before the listener exists.
                                app.registerSysEventListener(new ISysEventListener() {
                                    @Override
                                    public boolean onExecute(SysEventType type, Object args) {
                                        Object[] result = (Object[]) args;
                                        int requestCode = (int) result[0];
                                        int resultCode = (int) result[1];
                                        if (type == SysEventType.onActivityResult) {
                                            // Unregistered on the first activity result, before
                                            // the request code is compared, so the listener runs
                                            // at most once.
                                            app.unregisterSysEventListener(this, SysEventType.onActivityResult);
                                            if (requestCode == 111) {
                                                JSONArray res = new JSONArray();
                                                // Checking canRequestPackageInstalls again covers a
                                                // return from settings without RESULT_OK while the
                                                // toggle is now on.
                                                if (resultCode == Activity.RESULT_OK || activity.getPackageManager().canRequestPackageInstalls()) {//授权成功
                                                    startUpdateService(pWebview, array);
                                                } else {
                                                    // Cancellation is reported as a one-element array
                                                    // holding the text, not as the errMsg object that
                                                    // errorCallback builds.
                                                    res.put("用户取消");
                                                    JSUtil.execCallback(pWebview, array.optString(0), res, JSUtil.OK, false);
                                                }
                                            }
                                        }
                                        return false;
                                    }
                                }, SysEventType.onActivityResult);
                                pWebview.getActivity().startActivityForResult(intent, 111);

                            }
                        });
                        builder.create().show();
                    }
                } else {
                    startUpdateService(pWebview, array);
                }
            }
        }else{
            // Same flow as the API 23-and-below branch, without the storage check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0安装app权限
                if (activity.getPackageManager().canRequestPackageInstalls()) {
                    startUpdateService(pWebview, array);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setIcon(R.drawable.icon);
                    builder.setTitle("提醒");
                    builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:"+context.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
                            final IApp app=pWebview.obtainFrameView().obtainApp();
                            app.registerSysEventListener(new ISysEventListener(){
                                @Override
                                public boolean onExecute(SysEventType type, Object args){
                                    Object[] result=(Object[])args;
                                    int requestCode=(int)result[0];
                                    int resultCode=(int)result[1];
                                    if(type==SysEventType.onActivityResult){
                                        app.unregisterSysEventListener(this, SysEventType.onActivityResult);
                                        if(requestCode==111){
                                            JSONArray res = new JSONArray();
                                            // Either an OK result code or the toggle now being on
                                            // counts as granted.
                                            if(resultCode == Activity.RESULT_OK || activity.getPackageManager().canRequestPackageInstalls()){//授权成功
                                                startUpdateService(pWebview, array);
                                            }else{
                                                res.put( "用户取消");
                                                JSUtil.execCallback(pWebview, array.optString(0), res, JSUtil.OK, false);
                                            }
                                        }
                                    }
                                    return false;
                                }
                            },SysEventType.onActivityResult);
                            pWebview.getActivity().startActivityForResult(intent,111);

                        }
                    });
                    builder.create().show();
                }
            }else {
                startUpdateService(pWebview, array);
            }
        }
    }

    /**
     * 启动更新服务
     * @param array
     */
    public void startUpdateService(final IWebview pWebview, final JSONArray array){
        Intent intent = new Intent();
        intent.setClass(pWebview.getActivity(), UpdateService.class);
        String CallBackID = array.optString(0);
        try {
            // A missing object at index 1 or a missing downloadUrl key throws JSONException. That
            // ends in errorCallback, and no service is started.
            JSONObject pJson = array.getJSONObject(1);
            String downloadUrl = pJson.getString("downloadUrl");

            intent.putExtra("downloadUrl", downloadUrl);
            pWebview.getActivity().startService(intent);
        } catch (JSONException e) {
            errorCallback(pWebview, CallBackID, e.getMessage());
        }
    }

    /**
     * 根据小程序原始ID跳转小程序
     * @param pWebview
     * @param array
     */
    public void  launchMiniProgram(final IWebview pWebview, JSONArray array){
        final Activity activity = pWebview.getActivity();
        final Context context = pWebview.getContext();

        // array[1] must contain both wxid and path, since getString throws if either is missing;
        // wxid becomes the request's userName.
        String callbackId = array.optString(0);
        try {
            JSONObject jsonObject = array.getJSONObject(1);
            String wxid= jsonObject.getString("wxid");
            String path = jsonObject.getString("path");
            final String WX_appId = "YOUR_WX_APP_ID";
            // Nothing is sent back on success; the page hears only about failures.
            if(isWxAppInstalledAndSupported(context,WX_appId)){
                IWXAPI api = WXAPIFactory.createWXAPI(activity,WX_appId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = wxid;
                req.path = path;
                // Always targets the release build of the mini-program.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
            }else{
                errorCallback(pWebview, callbackId, "请先安装微信");
            }
        } catch (JSONException e) {
            errorCallback(pWebview, callbackId, e.getMessage());
        }
    }
    /**
     * 判断是否安装微信 微信支持的情况
     * @param context
     * @param mAppId
     */
    public static boolean isWxAppInstalledAndSupported(Context context,String mAppId){
        // Asks the SDK first, then falls back to scanning the installed packages for an exact
        // package-name match.
        IWXAPI api = WXAPIFactory.createWXAPI(context, mAppId);
        if(api.isWXAppInstalled()){//判断是否安装微信
            return true;
        }else{
            boolean isApp = false;
            PackageManager packageManager = context.getPackageManager();
            // Flag 0 asks only for basic PackageInfo, which is enough to read packageName; a null
            // or empty list yields false.
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        isApp = true;
                        break;
                    }
                }
            }
            return isApp;
        }
    }
    /**
     * 根据文件路径获取base64的String文本
     * @param pWebview
     * @param array
     */
    public void getFileBase64(IWebview pWebview, JSONArray array){
        // optString returns an empty string when index 1 is absent, so a missing path reaches
        // getBase64 as "".
        String callBackId = array.optString(0);
        String filePath = array.optString(1);
        try {
            // Whatever getBase64 returns for the path is passed straight to the callback; a
            // JSONException becomes an errMsg callback.
            JSUtil.execCallback(pWebview, callBackId, FileToBase64.getBase64(filePath), JSUtil.OK, false);
        } catch (JSONException e) {
            errorCallback(pWebview, callBackId,e.getMessage());
        }

    }

    /**
     * 扫一扫
     * @param pWebview
     * @param array
     */
    public void scanCode(IWebview pWebview, JSONArray array) {
        Activity activity = pWebview.getActivity();
        Context context = pWebview.getContext();
        // array[2] becomes the actionMode extra and array[3] the noticeText extra of
        // CaptureActivity; missing entries become empty strings.
        String callBackId = array.optString(0);
        Intent intent = new Intent();
        String codeType = array.optString(1);
        // Without camera permission, the call only prompts (request code 100) and returns with no
        // callback, so the page must call scanCode again.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.CAMERA)){
                Toast.makeText(activity,"请允许访问您的相机，否则无法扫描二维码！",Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},PERMISSION_REQUESTCODE_CAMERA);
        }else{
            intent.setClass(activity, CaptureActivity.class);
            intent.putExtra("actionMode",array.optString(2));
            intent.putExtra("noticeText",array.optString(3));
            // activityCallBack reads CaptureActivity's result as a JSON string extra under "Code".
            activityCallBack(pWebview,callBackId,"Code",intent);
        }
    }

    /**
     * 识别身份证
     * @param pWebview
     * @param array
     */
    public void scanCard(IWebview pWebview, JSONArray array){
        Activity activity = pWebview.getActivity();
        Context context = pWebview.getContext();
        String callBackId = array.optString(0);
        Intent intent = new Intent();

        try {
            // ocrEngine, side, needImg and cardType are all read with throwing getters, so any
            // missing key ends in errorCallback. ocrEngine is read before the permission check, so
            // it is required even on the prompt path.
            JSONObject pJson= array.getJSONObject(1);
            String ocrEngine  = pJson.getString("ocrEngine");
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.CAMERA)){
                    Toast.makeText(activity,"请允许访问您的相机，否则无法识别证件信息！",Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},PERMISSION_REQUESTCODE_CAMERA);
            }else{
                String activityMode="CameraActivity";
                // For example, ocrEngine "" or "Video" picks VideoActivity, while any other value
                // such as "Camera" keeps CameraActivity. The chosen name is appended to a fixed
                // package to form the class name.
                if(ocrEngine.equals("")||ocrEngine.equals("Video")) activityMode="VideoActivity";
                intent.putExtra("side", pJson.getString("side"));
                intent.putExtra("needImg", pJson.getBoolean("needImg"));
                String cardType = pJson.getString("cardType");
                // Only the 身份证 type maps to an activity; any other cardType returns through
                // errorCallback without starting anything.
                switch (cardType){
                    case "身份证":
                        intent.setClassName(pWebview.getActivity(),"com.yunmai.cc.idcard.activity."+activityMode);
                        break;
                    default:
                        errorCallback(pWebview, callBackId, "不支持的证件类型");
                        return;
                }
                // The OCR activity's JSON result is read from the "OCRResult" extra.
                activityCallBack(pWebview,callBackId,"OCRResult",intent);
            }
        } catch (JSONException e) {
            errorCallback(pWebview, callBackId, e.getMessage());
        }
    }
    //打开页面通知回调
    public void activityCallBack(final IWebview pWebview, final String CallBackID, final String key, Intent intent){
        // RESULT_OK parses the string extra under key as a JSON object and sends it. Any other
        // result with no Intent is reported as "用户取消". Any other result with an Intent reads
        // errMsg from that extra's JSON and sends it through errorCallback. A missing or
        // unparsable extra becomes an errMsg carrying the JSON error text.
        final IApp app=pWebview.obtainFrameView().obtainApp();
        // Registered before the activity starts, so its result cannot be missed.
        app.registerSysEventListener(new ISysEventListener(){
            @Override
            public boolean onExecute(SysEventType type, Object args){
                Object[] result=(Object[]) args;
                int requestCode=(int) result[0];
                int resultCode=(int) result[1];
                Intent resultIntent=(Intent) result[2];
                if(type==SysEventType.onActivityResult){
                    // Removed on the first activity result, before the request code is compared,
                    // so each call handles at most one result.
                    app.unregisterSysEventListener(this, SysEventType.onActivityResult);
                    if(requestCode == REQUESTCODE){
                        JSONObject res=new JSONObject();
                        if(resultCode==Activity.RESULT_OK){
                            String CallbackResult=resultIntent.getStringExtra(key);
                            try {
                                res = new JSONObject(CallbackResult);
                                JSUtil.execCallback(pWebview, CallBackID, res, JSUtil.OK, false);
                            } catch (JSONException e) {
                                errorCallback(pWebview, CallBackID,e.getMessage());
                            }

                        }else if(resultIntent == null){
                            errorCallback(pWebview, CallBackID, "用户取消");
                        }else{
                            try {
                                String CallbackResult = resultIntent.getStringExtra(key);
                                res = new JSONObject(CallbackResult);
                                errorCallback(pWebview, CallBackID,res.getString("errMsg"));
                            } catch (JSONException e) {
                                errorCallback(pWebview, CallBackID,e.getMessage());
                            }
                        }
                    }
                }
                return false;
            }
        },SysEventType.onActivityResult);
        pWebview.getActivity().startActivityForResult(intent,REQUESTCODE);
    }

    /**
     * Wraps the message as {"errMsg": errMsg} and sends it with the OK status, so the page tells
     * failure from success by the errMsg key rather than by status. If building the object fails,
     * the bare exception message is sent instead.
     */
    private void errorCallback(IWebview pWebview, String CallBackID, String errMsg){
        JSONObject res =new JSONObject();
        try {
            res.put("errMsg",errMsg);
            JSUtil.execCallback(pWebview,CallBackID, res, JSUtil.OK, false);
        } catch (JSONException e1) {
            System.out.println(e1);
            JSUtil.execCallback(pWebview,CallBackID, e1.getMessage(), JSUtil.OK, false);
        }
    }

////////////////////////////////////扫描枪相关//////////////////////////////////////////////////

    private static final String RECEIVE_SCAN_ACTION = "com.android.server.scannerservice.broadcast";
    /**
     * The one receiver that listenScan currently has registered; each call replaces it.
     */
    private BroadcastReceiver receiverScan;
    /**
     * Set to the receiver's context on every broadcast.
     */
    private static Context mContext;

    /**
     * 监听扫描枪数据广播
     */
    public void listenScan(final IWebview pWebview, JSONArray array){
        Log.i("listenScan","00000");
        final Activity activity = pWebview.getActivity();

        // This single callback id receives every later scan.
        final String CallBackID = array.optString(0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVE_SCAN_ACTION);

        AudioManager audioService = (AudioManager) pWebview.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal turns the beep off before setup, so no player is
        // created in that case.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound(pWebview.getActivity());
        // Unregistering the previous receiver keeps a single listener when listenScan is called
        // again; the earlier callback id then stops receiving scans.
        if (receiverScan != null) activity.unregisterReceiver(receiverScan);
        receiverScan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter already limits delivery to this action, and this check repeats it.
                if(!action.equals("com.android.server.scannerservice.broadcast"))
                    return;
                String scanResult =intent.getStringExtra("scannerdata");
                // Newlines are removed and the ends trimmed, so "ABC123\n " becomes "ABC123"; the
                // text is sent as a one-element array.
                String result = scanResult.replaceAll("\n","");
                result = result.trim();
                JSONArray res = new JSONArray();
                res.put(result);
                // The last argument is true, unlike the false used elsewhere, so the callback
                // stays usable and every scan reaches the same JS function.
                JSUtil.execCallback(pWebview,CallBackID, res, JSUtil.OK, true);
                playBeepSoundAndVibrate(pWebview.getActivity());
                mContext =context;
            }

        };
        activity.registerReceiver(receiverScan,intentFilter);
    }

    /**
     * 声音初始化
     */
    private void initBeepSound(Activity activity) {
        // Runs once per instance: later calls find the player already built and skip setup.
        if (playBeep && mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream, which is the stream the beep
            // plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // The raw resource sits inside the APK, so it is opened as a descriptor with a start
            // offset and length rather than as a path.
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is dropped; playBeepSoundAndVibrate then skips the sound
                // but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    /**
     * 声音+震动
     */
    private void playBeepSoundAndVibrate(Activity activity) {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Vibration is not gated by playBeep, so scans still vibrate in silent mode.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }



    /**
     * Nothing is set up at start; listenScan creates the receiver and player lazily.
     */
    @Override
    public void onStart(Context arg0, Bundle arg1, String[] arg2) {
    }

}
