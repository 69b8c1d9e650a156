// Stand-in for the barcode-scanner library and its camera: the camera's frame is the image file that the
// setting (system property) "frame" names; zxing decodes the code in it.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes one image file, named by the "frame" system property, and finishes at once, returning
 * RESULT_CANCELED with an errMsg when there is no file or no code, instead of scanning a live
 * camera preview as the library's activity does.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject res = new JSONObject();
        int resultCode = RESULT_CANCELED;
        try {
            String path = System.getProperty("frame");
            Bitmap frame = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
            if (frame == null) {
                res.put("errMsg", "no camera image");
            } else {
                int w = frame.getWidth(), h = frame.getHeight();
                int[] pixels = new int[w * h];
                frame.getPixels(pixels, 0, w, 0, 0, w, h);
                try {
                    Result code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
                    res.put("result", code.getText()).put("format", code.getBarcodeFormat().toString());
                    resultCode = RESULT_OK;
                } catch (NotFoundException e) {
                    res.put("errMsg", "no code found");
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(resultCode, new Intent().putExtra("Code", res.toString()));
        finish();
    }
}
