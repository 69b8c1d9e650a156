// Stand-in for the ID-card OCR SDK's photo reader and its camera: the card it is shown is the JSON object
// that the setting (system property) "card" gives; it answers that card with the side asked for.
package com.yunmai.cc.idcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String card = System.getProperty("card");
        try {
            JSONObject res = card == null ? new JSONObject().put("errMsg", "no card shown")
                    : new JSONObject(card).put("side", getIntent().getStringExtra("side"));
            setResult(card == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("OCRResult", res.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        finish();
    }
}
