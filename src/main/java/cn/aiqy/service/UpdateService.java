/*
 * Downloads the file named by the intent's "downloadUrl" extra into update.apk in the app's
 * private files directory, then opens the system package installer on it through a FileProvider
 * content URI. A failed download is only logged, and no installer is opened.
 */
package cn.aiqy.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本APK到应用自己的存储，然后打开系统安装界面
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The name is fixed, so each run overwrites the previous download.
        File apk = new File(getFilesDir(), "update.apk");
        try (InputStream in = new URL(intent.getStringExtra("downloadUrl")).openStream();
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("UpdateService", "下载失败", e);
            return;
        }
        // The authority must match a FileProvider declared for this package whose paths cover the
        // files directory, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // A service has no task of its own, so NEW_TASK is needed to start an activity from it;
        // the grant lets the installer read the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
