/*
 * Runs a camera screen that reads one-dimensional barcodes or QR codes and returns the decoded
 * text to the screen that started it. init sets up the ZXingView from the launch extras isQrCode,
 * title, type and tip. It runs again after each unconfirmed camera read and again once camera
 * permission is granted. A camera read is accepted only when two reads in a row match, a picture
 * picked from the album on its one read. Camera reads, pictures and manually entered codes all
 * end in scanSuccess, which sets RESULT_OK with the text under the key data and finishes. onStop
 * and onDestroy release the camera; onStart starts it again.
 */
package com.telterio.ccd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.AppHelper;
import com.elbefen.mynciclib.helper.AndroidPermission;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.DLog;
import com.elbefen.mynciclib.lib.SystemBarTintManager;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 二维码识别界面
 */

public class Activity_Scan extends Activity implements QRCodeView.Delegate {

    @BindView(R.id.zxingview)
    ZXingView mZXingView;
    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.left_img)
    ImageView leftImg;
    @BindView(R.id.left_text)
    TextView leftText;
    @BindView(R.id.leftView)
    RelativeLayout leftView;
    @BindView(R.id.titletext)
    TextView titletext;
    @BindView(R.id.chosePhto)
    TextView chosePhto;
    @BindView(R.id.rightView)
    RelativeLayout rightView;
    @BindView(R.id.app_title_main)
    RelativeLayout appTitleMain;
    @BindView(R.id.inputbarcode_tv)
    TextView inputbarcode_tv;
    @BindView(R.id.light_btn)
    ImageView lightBtn;

    /**
     * Set to this at the top of onCreate and used for toasts, the permission dialog and starting
     * the browser intent.
     */
    Context context = null;
    /**
     * Read from the type extra only when a non-empty title is also passed; otherwise it stays the
     * empty string.
     */
    String opertype = "";
    /**
     * Mirrors the flashlight state so light_btn can toggle it; it starts false, matching a closed
     * flashlight on launch.
     */
    Boolean isopen = false;// 闪光灯是否已开启
    Boolean isQrCode = false;// 是否识别二维码
    /**
     * Holds the first of two camera reads that is waiting for confirmation; the empty string means
     * no candidate is pending.
     */
    String pendingRead = "";
    /**
     * Set while a picture picked from the album is decoded: its one read is returned as it is.
     */
    boolean albumRead = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so context is non-null in every later callback.
        context = this;
        super.onCreate(savedInstanceState);

        // The permission request starts before the layout is built, and init still runs below
        // straight away; if the user grants it, the REQUEST_CAMERA branch of
        // onRequestPermissionsResult builds the layout again and reruns init.
        AndroidPermission.getCameraPermissions(Activity_Scan.this);//获取调用相机权限

        setContentView(R.layout.activity_scan);
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.app_color, false);
        // Must follow setContentView, because binding looks the views up in the inflated layout,
        // and init needs mZXingView bound.
        ButterKnife.bind(this);
        init();
    }

    public void init() {
        mZXingView.setDelegate(this);
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别

        // 是否识别二维码
        try {
            // When the activity has no extras, getExtras() returns null and the catch skips both
            // branches, so the view keeps its current style and type. Because init runs again
            // after each mismatched read, the chosen style is applied again each time.
            isQrCode = getIntent().getExtras().getBoolean("isQrCode");
            if (isQrCode) {
                mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
                mZXingView.setType(BarcodeType.TWO_DIMENSION, null); // 只识别二维码，默认是全部条码都识别
                mZXingView.startSpotAndShowRect();
            } else {
                mZXingView.changeToScanBarcodeStyle(); // 切换成扫描条码样式
                mZXingView.setType(BarcodeType.ONE_DIMENSION, null); // 只识别一维条形码
                mZXingView.startSpotAndShowRect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // 设置标题
            String titleStr = getIntent().getExtras().getString("title");
            // The type check is nested under the title check, so a type passed without a title
            // never changes what is visible.
            if (titleStr != null && titleStr.length() > 0) {
                titletext.setText(titleStr);

                opertype = getIntent().getExtras().getString("type");
                // shop_login hides both the album entry and manual input, leaving only camera
                // scanning; batch_qrcode hides manual input but keeps the album entry.
                if (opertype != null && opertype.equals("shop_login")) {
                    rightView.setVisibility(View.GONE);
                    inputbarcode_tv.setVisibility(View.GONE);
                } else if (opertype != null && opertype.equals("batch_qrcode")) {
                    inputbarcode_tv.setVisibility(View.GONE);
                }
            }

            String tip = getIntent().getExtras().getString("tip");
            if (tip != null && tip.length() > 0) {
                // The tip replaces the scan box text; onCameraAmbientBrightnessChanged later
                // appends its own suffix to this text or strips it off.
                mZXingView.getScanBoxView().setTipText(tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.leftView, R.id.rightView, R.id.inputbarcode_tv, R.id.light_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.inputbarcode_tv://输入二维码
                // Manual entry opens only when AppHelper.clickIntervalDaYu(1000) returns true; the
                // entered code comes back under SCAN_CODE.
                if (AppHelper.clickIntervalDaYu(1000)) {
                    IntentDispose.startActivityForResult(Activity_Scan.this, Activity_InputBarcode.class, SCAN_CODE);
                }
                break;
            case R.id.rightView://调用相册
                // onActivityResult reads the picked image only under REQUEST_IMAGE, from the
                // list extra outputList, and uses the first entry.
                ImageSelectorActivity.start(Activity_Scan.this, 1);
                break;
            case R.id.leftView:
                finish();
                break;
            case R.id.light_btn://打开或关闭手电筒(有闪光灯的camera)
                // Flips isopen first, then the flashlight, then the icon, so the next tap always
                // takes the other branch.
                if (isopen) {
                    isopen = false;
                    mZXingView.closeFlashlight();
                    lightBtn.setImageResource(R.mipmap.light_off);
                } else {
                    isopen = true;
                    mZXingView.openFlashlight();
                    lightBtn.setImageResource(R.mipmap.light_on);
                }
                break;
        }
    }

    /**
     * Request code for a code coming back in the data extra: Activity_LibBase starts this screen
     * with it, and this screen starts Activity_InputBarcode with it; onActivityResult matches it
     * and passes the returned data extra to scanSuccess.
     */
    public static final int SCAN_CODE = 789;

    // 扫描后数据操作
    public void scanSuccess(String result) {
        try {
            // 扫描为空，重新扫描
            if (result == null || result.isEmpty()) {
                Toast.makeText(Activity_Scan.this, "无法识别图片，请重试！", Toast.LENGTH_SHORT).show();
                return;
            }
            DLog.e("Tag", "code=" + result);
            // Reuses the launching intent, so the caller gets back its own extras (title, type,
            // tip, isQrCode) together with data.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("data", result);

            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            // If building or returning the result throws, a result that starts with http is opened
            // with ACTION_VIEW; any other result just finishes the screen.
            if (result != null && result.startsWith("http")) {
                Uri uri = Uri.parse(result);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } else {
                finish();
            }
        }
    }

    // 震动效果
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as feedback that a read was confirmed.
        vibrator.vibrate(200);
    }

    /**
     * 扫描二维码成功
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i("扫描结果为：", "result:" + result);
        boolean picked = albumRead;
        albumRead = false;
        if (result == null) {
            AppHelper.showToast(context, "未能识别图中二维码");
        } else if (picked) {
            scanSuccess(result);
        } else {
            // Two-read confirmation: the first read is stored in pendingRead and init restarts
            // spotting. A second equal read vibrates and is returned; a different one clears
            // pendingRead, so the next read becomes a new candidate. Example: reads A then A return
            // A; reads A then B discard both, and B then B afterwards return B.
            if (pendingRead == null || !pendingRead.isEmpty()) {
                if (pendingRead.equals(result)) {
                    vibrate();
                    // 获取码内容
                    scanSuccess(result);
                } else {
                    pendingRead = "";
                    init();
                }
            } else {
                pendingRead = result;
                init();
            }
        }
    }

    /**
     * 摄像头环境亮度发生变化时触发
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            // The suffix is appended only once. Example: tip T becomes T followed by the newline
            // and the brightness warning, and repeated dark callbacks leave it unchanged.
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts at the first occurrence of the suffix, which drops the suffix and anything
                // after it, so the tip goes back to T.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    /**
     * 打开摄像头失败时的处理
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logs the error; the user sees no message and the screen stays open.
        Log.e("错误提示", "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes spotting on every return, before checking which request finished or whether it
        // succeeded.
        mZXingView.startSpotAndShowRect();
        // 返回图片
        if ((resultCode == RESULT_OK) && (requestCode == ImageSelectorActivity.REQUEST_IMAGE)) {
            //获取选择器返回的数据
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            String path = images.get(0);//图片路径
            // Case-insensitive extension check: IMG_1.PNG passes, while a.webp is rejected with a
            // toast.
            if (!path.toLowerCase().endsWith(".jpg") && !path.toLowerCase().endsWith(".gif") && !path.toLowerCase().endsWith(".png") && !path.toLowerCase().endsWith(".bmp") && !path.toLowerCase().endsWith(".jpeg")) {
                AppHelper.showToast(context, "请选择正确的图片文件!");
                return;
            }
            File file = new File(path);
            // A path that does not exist on disk is ignored without any message.
            if (file.exists()) {
                albumRead = true;
                mZXingView.decodeQRCode(path);// 解析二维码图片
            }
        } else if (resultCode == RESULT_OK && requestCode == SCAN_CODE) {
            try {
                // A null data intent or missing extras throws here and is only logged, leaving the
                // screen open.
                scanSuccess(data.getExtras().getString("data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        // The camera is first started in init; this starts it again when the screen comes back
        // into view after onStop stopped it.
        super.onStart();
        if (mZXingView != null) {
            mZXingView.startCamera();
            mZXingView.startSpotAndShowRect();
        }
    }

    @Override
    protected void onStop() {
        if (mZXingView != null) {
            // Stops the preview when the screen leaves view; onStart restarts it.
            mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mZXingView != null) {
            mZXingView.onDestroy(); // 销毁二维码扫描控件
        }
        super.onDestroy();
    }

    /**
     * 相机权限获取回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_CAMERA is handled; any other code reaches only super.
        if (requestCode == AndroidPermission.REQUEST_CAMERA) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the layout is inflated and bound again so that init starts the
                    // camera now that permission is in place.
                    setContentView(R.layout.activity_scan);
                    SystemBarTintManager.setSystemTitleColorResource(this, R.color.app_color, false);
                    ButterKnife.bind(this);
                    init();
                } else {
                    // On denial, dialogcancel opens this app's system settings page and dialogsure
                    // finishes the screen; either way the dialog is then dismissed.
                    final BaseDialog baseDialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog dialog, View v, String editTextStr) {
                            if (v.getId() == R.id.dialogcancel) {
                                Intent intent = new Intent().setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", context.getPackageName(), null));
                                startActivity(intent);
                            } else if (v.getId() == R.id.dialogsure) {
                                finish();
                            }
                            dialog.dismiss();
                        }
                    });
                    baseDialog.setContentText("扫一扫需要相机权限才能正常运行\n是否去设置？");
                    baseDialog.setButtonText("取消", "确定");
                    // The title is hidden, so the color set on the next line does not show while
                    // it stays hidden.
                    baseDialog.dialogtitle.setVisibility(View.GONE);
                    baseDialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                    // Not cancelable, so the back key cannot close the dialog without a choice
                    // being made.
                    baseDialog.setCancelable(false);
                    baseDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
