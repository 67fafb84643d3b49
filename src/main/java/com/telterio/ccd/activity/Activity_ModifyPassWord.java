/*
 * Lets the signed-in user change their password by confirming an SMS code sent to the phone number
 * stored in ApplicationApp. Tapping the get-code label first runs an SMSAuthHelper check, whose
 * success callback calls sendSMSAuthCode; that request runs on a worker thread and, on success,
 * starts a once-a-second countdown through the handler. The confirm button validates both fields
 * and then calls modifyPassWord, also on a worker thread. Both worker threads never touch views
 * directly: they store text in toastStr, or change timeDelete, and post message codes that the
 * main-thread handler turns into toasts, label updates, animations and dialog dismissal.
 */
package com.telterio.ccd.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;
import com.telterio.ccd.view.keynumber.CustomKeyboard_Num;
import com.telterio.ccd.view.keynumber.MyKeyboardView_Num;
import com.elbefen.mynciclib.helper.KeyBoardOper;
import com.elbefen.mynciclib.helper.SMSAuthHelper;
import com.elbefen.mynciclib.helper.ScreenUtils;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class Activity_ModifyPassWord extends Activity {

    @BindView(R.id.login_close_img)
    ImageView loginCloseImg;
    @BindView(R.id.login_title_tv)
    TextView loginTitleTv;
    @BindView(R.id.title_ll)
    LinearLayout titleLl;
    @BindView(R.id.user_phone_tv)
    TextView userPhoneTv;
    @BindView(R.id.login_pwd_img)
    ImageView loginPwdImg;
    @BindView(R.id.smscode_et)
    EditText smscodeEt;
    @BindView(R.id.get_sms_tv)
    TextView getSmsTv;
    @BindView(R.id.data_input_inner_ll)
    LinearLayout dataInputInnerLl;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.sure_btn)
    Button sureBtn;
    @BindView(R.id.data_input_ll)
    LinearLayout dataInputLl;
    @BindView(R.id.customKeyboard)
    MyKeyboardView_Num customKeyboard;
    @BindView(R.id.main_view)
    RelativeLayout mainView;



    private Context context;
    SMSAuthHelper smsAuthHelper;


    /**
     * Message codes read by handler; worker threads post these instead of updating views
     * themselves.
     */
    private final int HANDLER_SHOW_TOAST = 1,
            HANDLER_TIME_DELETE = 2,
            HANDLER_AUTH_SUCCESS = 3,
            HANDLER_AUTH_FAIL = 4,
            HANDLER_DIALOG_DISMISS = 5,
            HANDLER_PASSWORD_LOGIN_ENTER_ANIM = 9,
            HANDLER_PASSWORD_LOGIN_OUT_ANIM = 10;

    CCDProgressDialog loadingDialog = null;
    /**
     * Written by worker threads just before they post HANDLER_SHOW_TOAST, so the handler shows the
     * latest text set.
     */
    String toastStr = "";
    int chooseLoginType = 0;

    CustomKeyboard_Num mCustomKeyboard = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        //改變狀態欄顏色
        SystemBarTintManager.setSystemTitleColorResource(this,R.color.white, true);
        //加载视图
        setContentView(R.layout.activity_modifypassword);
        //绑定控件
        ButterKnife.bind(this);

        init();
        addListener();
    }

    public void addListener(){

        // Any touch-down on the root layout hides both the custom number keyboard and the system
        // keyboard. Returning false leaves the event unconsumed, so child views still get it.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(mCustomKeyboard != null){
                        mCustomKeyboard.hideKeyboard();
                    }
                    //如果键盘已打开，就关闭
                    if(KeyBoardOper.isKeyBoardOpen(context)) {
                        //关闭键盘
                        KeyBoardOper.hideKeyBoard(context,sureBtn);
                    }
                }

                return false;
            }
        });


        // Only a successful check leads to the real SMS request; a failed check does nothing here.
        smsAuthHelper = new SMSAuthHelper(context, ApplicationApp.DIALOG_STYLE, new SMSAuthHelper.AuthSMSInterface() {
            @Override
            public void authResult(int type, boolean isSuccess) {
                if(isSuccess){
                    sendSMSAuthCode();
                }
            }
        });
        findViewById(R.id.login_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSmsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes ahead only when AppHelper.clickIntervalDaYu(1000) returns true,
                // and only while no countdown is running.
                if(!AppHelper.clickIntervalDaYu(1000)){
                    return;
                }
                if(timeDelete > 0){
                    return;
                }
                smsAuthHelper.auth(0, 1000);
                // smsdialog can be null after auth, so the system keyboard is hidden on dismiss
                // only when a dialog was actually created.
                if(smsAuthHelper.smsdialog != null){
                    smsAuthHelper.smsdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                //隐藏软键盘
                                KeyBoardOper.hideKeyBoard(context,sureBtn);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });


        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepted input is a code of at least 4 characters and a password of 6 to 16
                // characters inclusive. For example, "12345" stops at the length-6 check, "123456"
                // passes, and a 17-character password stops at the 16 check.
                String smscode = smscodeEt.getText().toString();
                if(smscode.length() < 4){
                    Toast.makeText(context, "请输入正确的短信验证码!", Toast.LENGTH_SHORT).show();
                    return;
                }

                String passwordStr = passwordEt.getText().toString();
                if(passwordStr.isEmpty()){
                    Toast.makeText(context, "密码不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(passwordStr.length() < 6){
                    Toast.makeText(context, "密码长度须大于6位!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(passwordStr.length() > 16){
                    Toast.makeText(context, "密码长度须小于16位!", Toast.LENGTH_SHORT).show();
                    return;
                }
                modifyPassWord(smscode,passwordStr);
            }
        });

    }

    public void init(){
        userPhoneTv.setText(ApplicationApp.phone);
    }

    /**
     * Swaps the system keyboard for the custom number keyboard on editText. On API 10 and below it
     * clears the input type. On later levels it hides the soft input and calls
     * setShowSoftInputOnFocus(false) by reflection; any reflection error is printed and the
     * keyboard setup continues. The click and focus listeners keep the custom keyboard shown while
     * the field has focus and hide it when focus leaves.
     */
    public void initKeyBoard(EditText editText,int keyBoardType) {

        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // 获取焦点时不弹出系统软键盘
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyKeyboardView_Num keyboardView = (MyKeyboardView_Num) findViewById(R.id.customKeyboard);
        // Replaces any earlier instance, so the touch listener and HANDLER_AUTH_SUCCESS always
        // hide the keyboard built last.
        mCustomKeyboard = new CustomKeyboard_Num(context, keyboardView, editText,keyBoardType);
        if(!mCustomKeyboard.isShowKeyboard()){ mCustomKeyboard.showKeyboard();}
        mCustomKeyboard.setOnkeyDelListener(new CustomKeyboard_Num.KeyListener() {
            @Override
            public void onkeydel() {

            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭键盘
                KeyBoardOper.hideKeyBoard(context,sureBtn);
                if(!mCustomKeyboard.isShowKeyboard()){
                    mCustomKeyboard.showKeyboard();// 开启自定义键盘
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 关闭键盘
                    KeyBoardOper.hideKeyBoard(context,sureBtn);
                    if(!mCustomKeyboard.isShowKeyboard()){
                        mCustomKeyboard.showKeyboard();// 开启自定义键盘
                    }
                } else {
                    // 关闭键盘
                    mCustomKeyboard.hideKeyboard();
                }
            }
        });
    }

    /**
     * Slides the inner input layout in from the right edge, from translationX equal to the screen
     * width down to 0, over 500 ms. It then posts HANDLER_PASSWORD_LOGIN_ENTER_ANIM so the confirm
     * button starts its own slide 100 ms later.
     */
    public void showDataInputView(){
        //显示密码输入视图
        chooseLoginType = 1;
        dataInputLl.setVisibility(View.VISIBLE);
        int distance = ScreenUtils.getScreenWidth(context);
        final ValueAnimator animator = ValueAnimator.ofFloat(distance, 0);
        animator.setTarget(dataInputInnerLl);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                dataInputInnerLl.setTranslationX(currentValue);
            }
        });
        //延时100毫秒做一个动画
        handler.sendEmptyMessageDelayed(HANDLER_PASSWORD_LOGIN_ENTER_ANIM,100);
    }


    /**
     * Slides the confirm button out, from translationX 0 to the screen width, over 500 ms.
     */
    public void hideDataInputView(){
        int distance = ScreenUtils.getScreenWidth(context);
        final ValueAnimator animator = ValueAnimator.ofFloat(0,distance);
        animator.setTarget(sureBtn);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                sureBtn.setTranslationX(currentValue);
            }
        });
        //延时100毫秒做一个动画
        handler.sendEmptyMessageDelayed(HANDLER_PASSWORD_LOGIN_OUT_ANIM, 100);
    }

    /**
     * Seconds left before another code may be requested; while it is above 0 the get-code click
     * returns early.
     */
    int timeDelete = 0;

    public void sendSMSAuthCode() {
        // Set to 30 before the request so repeat taps are blocked at once. A failed request sets
        // it back to 0, as the login screen does, so the code can be asked for again.
        timeDelete = 30;
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success is taken to mean CheckData.checkData returning 0. Any other result
                    // puts the server's "message" text in the toast.
                    String result = NetDataLayer.http_sendCode(ApplicationApp.phone);
                    JSONObject resultJO = new JSONObject(result);

                    if (CheckData.checkData(context, resultJO) == 0) {
                        smsAuthHelper.sendSuccess();
                        handler.sendEmptyMessage(HANDLER_TIME_DELETE);
                        toastStr = "短信发送成功，请注意查收！";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    } else {
                        timeDelete = 0;
                        toastStr = resultJO.optString("message");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    timeDelete = 0;
                }

                handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
            }
        }).start();
    }

    /**
     * Created as a field, so it is tied to the looper of the thread that builds the activity, and
     * handleMessage runs there. Posts from the worker threads land on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                // Each pass shows the current value, decrements it, and reposts itself after 1 s.
                // Starting from 30, the label reads "30秒后重新获取" down to "1秒后重新获取", then shows
                // "重新获取" once the value reaches 0, about 30 s later.
                case HANDLER_TIME_DELETE:
                    if (timeDelete <= 0) {
                        getSmsTv.setText("重新获取");
                    } else {
                        getSmsTv.setText(timeDelete + "秒后重新获取");
                        timeDelete--;
                        handler.sendEmptyMessageDelayed(HANDLER_TIME_DELETE, 1000);
                    }
                    break;
                case HANDLER_AUTH_FAIL:
                    break;
                case HANDLER_AUTH_SUCCESS:
                    AppHelper.showToast(context, "验证成功！");
                    showDataInputView();

                    if(mCustomKeyboard != null){
                        mCustomKeyboard.hideKeyboard();
                    }

                    break;
                // Second half of showDataInputView: the confirm button is made visible and slides
                // in from the right, 100 ms after the input layout.
                case HANDLER_PASSWORD_LOGIN_ENTER_ANIM:
                    sureBtn.setVisibility(View.VISIBLE);
                    int distance = ScreenUtils.getScreenWidth(context);
                    final ValueAnimator animator = ValueAnimator.ofFloat(distance, 0);
                    animator.setTarget(sureBtn);
                    animator.setDuration(500).start();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float currentValue = (float) animation.getAnimatedValue();
                            sureBtn.setTranslationX(currentValue);
                        }
                    });
                    break;
                case HANDLER_PASSWORD_LOGIN_OUT_ANIM:


                    break;
                case HANDLER_DIALOG_DISMISS:
                    // Checks both for null and for isShowing, and catches any exception, so
                    // dismissing a dialog that is already closed, or one whose window is gone,
                    // only prints the error.
                    try {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Sends the user id, phone, SMS code and new password, then closes the activity only on
     * success. If the error reply has no "message" field, getString throws, and the catch block
     * shows "修改失败" in its place.
     */
    public void modifyPassWord(final String smscode,final String passwordStr){
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_studentPwd(ApplicationApp.userId,ApplicationApp.phone,smscode,passwordStr);
                    JSONObject back_info = new JSONObject(result);
                    if (CheckData.checkData(context,back_info) == 0) {
                        toastStr = "修改密码成功!";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                        finish();
                    }
                    else{
                        toastStr = back_info.getString("message");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    toastStr = "修改失败";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                }
            }
        }).start();
    }
}
