// Stand-in for the ID-card OCR SDK's video reader: it reads the card as CameraActivity does.
package com.yunmai.cc.idcard.activity;

public class VideoActivity extends CameraActivity {
}
