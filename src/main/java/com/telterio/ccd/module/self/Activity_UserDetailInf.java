/*
 * Shows the signed-in user's profile, read from static fields on ApplicationApp, and lets the user
 * edit the name, ID card number or address, or replace the avatar. Each editable row reuses one
 * inline panel (updateRl with updateInfoEt), and its confirm button is rebound to write one of the
 * fields name, idcard or address before calling set_user_info. Network calls run on plain
 * background threads that never touch views; they write shared fields such as toastStr and
 * upLoadProgress and post a message code to handler, which does all UI work on the main thread.
 * The avatar path is select, size check, crop, upload, then register the uploaded path, and the
 * cached profile changes only after the server accepts it.
 */
package com.telterio.ccd.module.self;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.activity.Activity_ModifyPassWord;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.Glide.GlideUtil;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.helper.KeyBoardOper;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.yongchun.library.view.ImageCropActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能: 个人信息界面
 */

public class Activity_UserDetailInf extends Activity_Base implements View.OnClickListener {
    private Context context;
    @BindView(R.id.self_img)
    ImageView selfImg;
    @BindView(R.id.self_img_ll)
    LinearLayout selfImgLl;
    @BindView(R.id.self_name_tv)
    TextView selfNameTv;
    @BindView(R.id.self_name_ll)
    LinearLayout selfNameLl;
    @BindView(R.id.self_phone_tv)
    TextView selfPhoneTv;
    @BindView(R.id.self_phone_ll)
    LinearLayout selfPhoneLl;
    @BindView(R.id.self_idcard_tv)
    TextView selfIdcardTv;
    @BindView(R.id.self_idcard_ll)
    LinearLayout selfIdcardLl;
    @BindView(R.id.wx_bind_tv)
    TextView wxBindTv;
    @BindView(R.id.wx_bind_ll)
    LinearLayout wxBindLl;
    @BindView(R.id.modify_pwd_tv)
    TextView modifyPwdTv;
    @BindView(R.id.modify_pwd_ll)
    LinearLayout modifyPwdLl;
    @BindView(R.id.address_tv)
    TextView addressTv;
    @BindView(R.id.address_ll)
    LinearLayout addressLl;


    @BindView(R.id.user_info_lin)
    LinearLayout userInfoLin;

    @BindView(R.id.update_info_cancel)
    TextView updateInfoCancel;
    @BindView(R.id.update_info_title_tv)
    TextView updateInfoTitleTv;
    @BindView(R.id.update_info_sure)
    TextView updateInfoSure;
    @BindView(R.id.update_info_et)
    EditText updateInfoEt;
    @BindView(R.id.ed_ll)
    LinearLayout edLl;
    @BindView(R.id.update_rl)
    LinearLayout updateRl;

    JSONObject userJSON;

    /**
     * Message codes handled by handler; each value is distinct so the switch in handleMessage can
     * tell them apart, and any new code needs its own value and case.
     */
    public final int UPLOAD_SHOW_TOAST = 8;//显示上传的结果提示
    public final int UPLOAD_DIALOG_DISMISS = 9;
    public final int UPLOAD_SET_USERINF = 10;
    public final int UPLOAD_MODIFY_SUCCESS = 11;
    public final int HANDLER_UPLOAD_PRESGRES = 12; //上传进度
    public final int HANDLER_SET_USERFACE = 13; //设置显示用户头像
    public final int HANDLER_UPLOAD_OVER = 14; //上传结束
    /**
     * Written by the thread or listener that posts UPLOAD_SHOW_TOAST; the handler shows whatever
     * text the field holds when the message is processed.
     */
    String toastStr = "";
    /**
     * name, idcard and address are the three values set_user_info sends together; an empty string
     * means "leave the cached value unchanged" when the reply is applied, and setUserInf resets
     * them, leaving idcard empty because it never refills it.
     */
    String name = "";
    String idcard = "";
    String address = "";
    String imgUrl = "";
    /**
     * Set true by the upload dialog's cancel button and reset to false before each new upload; the
     * upload thread checks it to stop progress updates and to skip registering the new avatar.
     */
    boolean isStop = false; //是否停止上传用
    /**
     * Written by the upload thread's progress callback and read by the handler when
     * HANDLER_UPLOAD_PRESGRES arrives.
     */
    int upLoadProgress = 0;
    CCDProgressDialog loadingDialog;
    BaseDialog upfileDialog;

    /**
     * setContentView must come before ButterKnife.bind so the annotated view fields can be found,
     * and both must come before init and setUserInf, which use those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_userdetailinf);
        ButterKnife.bind(this);
        init();
        setUserInf();
    }

    private void init() {
        setTitleText("个人中心");
        selfImgLl.setOnClickListener(this);
        selfNameLl.setOnClickListener(this);
        selfPhoneLl.setOnClickListener(this);
        selfIdcardLl.setOnClickListener(this);
        wxBindLl.setOnClickListener(this);
        modifyPwdLl.setOnClickListener(this);
        addressLl.setOnClickListener(this);
        updateInfoCancel.setOnClickListener(this);
        // Registering the panel itself lets a tap on its background close it, through the same
        // case as the cancel button in onClick.
        updateRl.setOnClickListener(this);
    }

    /**
     * Copies the cached profile into the rows and refreshes the name and address fields that
     * set_user_info sends; a null value or the literal text "null" counts as absent and shows an
     * empty row.
     */
    public void setUserInf() {
        name = "";
        idcard = "";
        address = "";
        if (!ApplicationApp.userFace.isEmpty()) {
            // The avatar URL is the image host plus "/" plus the stored relative path; with an
            // empty path no image is loaded and the previous one stays.
            GlideUtil.loadRoundImg(context, ApplicationApp.imgIpAdd + "/" + ApplicationApp.userFace, selfImg);
        }
        if (ApplicationApp.nickName != null && !ApplicationApp.nickName.equals("null")) {
            selfNameTv.setText(ApplicationApp.nickName);
            name = ApplicationApp.nickName;
        } else {
            selfNameTv.setText("");
        }
        if (ApplicationApp.phone != null && !ApplicationApp.phone.equals("null")) {
            selfPhoneTv.setText(ApplicationApp.phone);
        } else {
            selfPhoneTv.setText("");
        }
        // Masks the last four characters, e.g. "ABCD5678" (length 8) shows as "ABCD****"; for four
        // characters or fewer the row is not updated at all.
        if (!ApplicationApp.id_card.isEmpty() && ApplicationApp.id_card.length() > 4) {
            selfIdcardTv.setText(ApplicationApp.id_card.substring(0, ApplicationApp.id_card.length() - 4) + "****");
        }
        if (ApplicationApp.userAddress != null && !ApplicationApp.userAddress.equals("null")) {
            addressTv.setText(ApplicationApp.userAddress);
            address = ApplicationApp.userAddress;
        } else {
            addressTv.setText("");
        }
    }

    /**
     * The three edit cases share one panel and one EditText; each sets its own length cap, title,
     * start text and confirm listener, so confirm always acts on the row opened last.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.self_img_ll:
                try {
                    // The selector starts in multiple-select mode. The result is handled
                    // in onActivityResult under the codes it returns.
                    ImageSelectorActivity.start(this, ImageSelectorActivity.MODE_MULTIPLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.self_name_ll:
                updateRl.setVisibility(View.VISIBLE);
                updateInfoEt.setFocusable(true);
                // Focus is requested before toggling the soft keyboard so the keyboard opens for
                // this EditText.
                updateInfoEt.requestFocus();
                // setFilters replaces the whole filter array, so the 18- or 64-character cap from
                // a row opened earlier does not carry over.
                updateInfoEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                InputMethodManager imm = (InputMethodManager) edLl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (ApplicationApp.nickName != null && !ApplicationApp.nickName.equals("null")) {
                    updateInfoEt.setText(ApplicationApp.nickName);
                } else {
                    updateInfoEt.setText("");
                }
                updateInfoTitleTv.setText("修改姓名");
                // Puts the cursor after any prefilled text; this must follow setText because the
                // length is read from the new content.
                updateInfoEt.setSelection(updateInfoEt.getText().length());
                updateInfoEt.setInputType(InputType.TYPE_CLASS_TEXT);

                updateInfoSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only name is taken from the input; idcard and address keep whatever the
                        // fields currently hold and are sent along unchanged.
                        name = updateInfoEt.getText().toString();
                        set_user_info();
                    }
                });
                break;
            case R.id.self_idcard_ll:
                updateRl.setVisibility(View.VISIBLE);
                updateInfoEt.setFocusable(true);
                updateInfoEt.requestFocus();
                updateInfoEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                InputMethodManager imm2 = (InputMethodManager) edLl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                updateInfoTitleTv.setText("修改身份证号");
                // Unlike name and address, the ID field starts empty rather than prefilled with
                // the cached value.
                updateInfoEt.setText("");
                updateInfoEt.setSelection(updateInfoEt.getText().length());
                updateInfoEt.setInputType(InputType.TYPE_CLASS_TEXT);

                updateInfoSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idcard = updateInfoEt.getText().toString();
                        // Only the length is checked: 15 or 18 characters pass, e.g. a
                        // 17-character entry shows the toast and sends nothing; the input filter
                        // already stops anything past 18.
                        if (idcard.length() != 15 && idcard.length() != 18) {
                            toastStr = "请输入正确的身份证号！";
                            handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                        } else {
                            set_user_info();
                        }
                    }
                });
                break;
            case R.id.address_ll:
                updateRl.setVisibility(View.VISIBLE);
                updateInfoEt.setFocusable(true);
                updateInfoEt.requestFocus();
                updateInfoEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                InputMethodManager imm1 = (InputMethodManager) edLl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                updateInfoTitleTv.setText("修改家庭住址");
                if (ApplicationApp.userAddress != null && !ApplicationApp.userAddress.equals("null")) {
                    updateInfoEt.setText(ApplicationApp.userAddress);
                } else {
                    updateInfoEt.setText("");
                }
                updateInfoEt.setSelection(updateInfoEt.getText().length());
                updateInfoEt.setInputType(InputType.TYPE_CLASS_TEXT);
                updateInfoSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        address = updateInfoEt.getText().toString();
                        set_user_info();
                    }
                });
                break;
            case R.id.modify_pwd_ll:
                IntentDispose.startActivity(context, Activity_ModifyPassWord.class);
                break;
            // Both the panel background and the cancel button close the panel without sending
            // anything, and the keyboard is hidden as well.
            case R.id.update_rl:
            case R.id.update_info_cancel:
                updateRl.setVisibility(View.GONE);
                KeyBoardOper.hideKeyBoard(context, leftView);
                break;
        }
    }


    /**
     * A Handler built without a Looper attaches to the looper of the thread that creates it; this
     * field is initialised while the activity is constructed on the main thread, so every case
     * below runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_DIALOG_DISMISS:
                    // A failure while dismissing is caught and printed, so a dismiss after the
                    // window has gone does not crash the handler.
                    try {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_SET_USERINF:
                    setUserInf();
                    break;
                // Closes the editor, writes the cached name, address and ID card into sp under the
                // keys "name", "address" and "idcard", then redraws the rows from the cache.
                case UPLOAD_MODIFY_SUCCESS:
                    updateRl.setVisibility(View.GONE);
                    updateInfoEt.setText("");
                    //更新缓存
                    ApplicationApp.sp.putString("name", ApplicationApp.nickName);
                    ApplicationApp.sp.putString("address", ApplicationApp.userAddress);
                    ApplicationApp.sp.putString("idcard", ApplicationApp.id_card);
                    setUserInf();
                    break;
                case HANDLER_UPLOAD_PRESGRES:
                    // Progress is applied only while the dialog is showing, so updates that arrive
                    // after a cancel or after HANDLER_UPLOAD_OVER are dropped.
                    if (upfileDialog != null && upfileDialog.isShowing()) {
                        upfileDialog.setProgressValue(upLoadProgress);
                    }
                    break;
                case HANDLER_SET_USERFACE:
                    setUserInf();
                    break;
                case HANDLER_UPLOAD_OVER:
                    try {
                        if (upfileDialog != null) upfileDialog.dismiss();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a loading dialog, then on a new thread sends the current name, idcard and address for
     * the user; CheckData.checkData returning 0 is taken as success, and each path, including
     * exceptions, posts UPLOAD_DIALOG_DISMISS so the dialog closes.
     */
    private void set_user_info() {
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.setProgressText("数据修改中，请稍后...");
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_studentRegisterPerfect(ApplicationApp.userId, name, 1, 1, idcard, address);
                    JSONObject back_info = new JSONObject(result);
                    if (CheckData.checkData(context, back_info) == 0) {
                        // Empty values are skipped, so e.g. saving only an address leaves the
                        // cached name and ID card as they were.
                        if (!name.isEmpty()) {
                            ApplicationApp.nickName = name;
                        }
                        if (!idcard.isEmpty()) {
                            ApplicationApp.id_card = idcard;
                        }
                        if (!address.isEmpty()) {
                            ApplicationApp.userAddress = address;
                        }
                        // MODIFY_SUCCESS is queued before the dismiss, and the handler processes
                        // them in that order.
                        handler.sendEmptyMessage(UPLOAD_MODIFY_SUCCESS);
                        handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                    } else {
                        // getString throws if the reply has no "message" key, which lands in the
                        // catch below and shows the generic failure text instead.
                        toastStr = back_info.getString("message");
                        handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                        handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "数据更新失败,请重试!";
                    handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                    handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                }
            }
        }).start();
    }

    /**
     * Handles two stages of the avatar flow: a selector result starts cropping, and a crop result
     * starts the upload; any other result falls through to the base class only.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        try {
            // 66: image selected, 69: image cropped
            if (resultCode == Activity.RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                // Only the first selected path is used even though the selector allows several.
                ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                final String path = images.get(0);
                try {
                    File f = new File(path);
                    if (f.exists()) {
                        // inJustDecodeBounds reads only the width and height without decoding
                        // pixels; both must be at least 200, e.g. a 300x150 image is rejected, and
                        // a path that no longer exists is ignored without a message.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        if (options.outWidth >= 200 && options.outHeight >= 200) {
                            ImageCropActivity.startCrop(this, path);
                        } else {
                            Toast.makeText(context, "请选择较大图片!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "文件路径错误,请重新选择", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == ImageCropActivity.REQUEST_CROP) {
                final String cutPath = data.getExtras().getString("outputPath");
                // The dialog's single button cancels: it closes the dialog and sets isStop, which
                // the upload thread checks.
                upfileDialog = new BaseDialog(context, "progressbar", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View view, String editTextStr) {
                        try {
                            upfileDialog.dismiss();
                            isStop = true;
                        } catch (Exception e) {
                        }
                    }
                });
                upfileDialog.setTitleText("图片上传中..");
                upfileDialog.setButtonText("取消", "");
                upfileDialog.show();
                // Reset before the thread starts so a cancel from an earlier upload does not
                // suppress this one.
                isStop = false;
                upLoadProgress = 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String result = NetDataLayer.upload_file_img(Activity_UserDetailInf.this, cutPath, new NetDataLayer.Upload_Progress() {
                                @Override
                                public void Progress(int progress) {
                                    if (isStop) return;
                                    upLoadProgress = progress;
                                    handler.sendEmptyMessage(HANDLER_UPLOAD_PRESGRES);
                                }
                            });
                            // Posted as soon as the upload call returns and before the cancel
                            // check, so the progress dialog closes whether the upload finished or
                            // was cancelled.
                            handler.sendEmptyMessage(HANDLER_UPLOAD_OVER);
                            // A cancel does not stop the transfer itself; it only discards the
                            // result so the avatar is not registered.
                            if (isStop) return;
                            JSONObject back_info = new JSONObject(result);
                            if (CheckData.checkData(context, back_info) == 0) {
                                // optString yields an empty string if "filePath" is missing; the
                                // path is then registered with http_studentLogo, and only when
                                // that also succeeds is the cached avatar replaced, saved under
                                // "avator" and redrawn.
                                imgUrl = back_info.optString("filePath");
                                String imgU = NetDataLayer.http_studentLogo(ApplicationApp.userId, imgUrl);
                                JSONObject imgJ = new JSONObject(imgU);
                                if (CheckData.checkData(context, imgJ) == 0) {
                                    ApplicationApp.userFace = imgUrl;
                                    ApplicationApp.sp.putString("avator", ApplicationApp.userFace);
                                    handler.sendEmptyMessage(HANDLER_SET_USERFACE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(HANDLER_UPLOAD_OVER);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because every failure above is caught, the base class still receives each result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the event; all other keys go to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
