/*
 * Shows the signed-in phone number, sends an SMS code to it, checks the six-digit code the user
 * types, and only after a passing check slides in a password field and confirm button that submit
 * a new password for that number. Each network call runs on its own worker thread and reports back
 * by posting message codes to handler, which makes every view change on the main thread. The
 * threads and the handler share toastStr, authCode, timeDelete and loadingDialog through fields.
 * The order matters: the code check stores authCode, and modifyPassWord sends that stored value,
 * which it can only do once the confirm button has been made visible.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class Activity_ModifyPhone extends Activity {
    /**
     * ButterKnife.bind in onCreate fills these fields from the matching layout ids, so they are
     * null before that call.
     */
    @BindView(R.id.login_close_img)
    ImageView loginCloseImg;
    @BindView(R.id.login_title_tv)
    TextView loginTitleTv;
    @BindView(R.id.title_ll)
    LinearLayout titleLl;
    @BindView(R.id.user_phone_tv)
    EditText userPhoneTv;
    @BindView(R.id.login_pwd_img)
    ImageView loginPwdImg;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.get_sms_tv)
    TextView getSmsTv;
    @BindView(R.id.data_input_inner_ll)
    LinearLayout dataInputInnerLl;
    @BindView(R.id.sure_btn)
    Button sureBtn;
    @BindView(R.id.data_input_ll)
    LinearLayout dataInputLl;
    @BindView(R.id.customKeyboard)
    MyKeyboardView_Num customKeyboard;
    @BindView(R.id.main_view)
    RelativeLayout mainView;

    /**
     * Holds the activity itself so the anonymous listeners and worker threads can reach it for
     * toasts, dialogs and helper calls.
     */
    private Context context;
    /**
     * Message codes that handler switches on; worker threads post these instead of touching views
     * directly.
     */
    private final int HANDLER_SHOW_TOAST = 0x1;
    private final int HANDLER_TIME_DELETE = 0x2;
    private final int HANDLER_AUTH_SUCCESS = 0x3;
    private final int HANDLER_AUTH_FAIL = 0x4;
    private final int HANDLER_DIALOG_DISMISS = 0x5;
    private final int HANDLER_SEND_SMS_SUCCESS = 0x6;
    private final int HANDLER_PASSWORD_LOGIN_ENTER_ANIM = 0x9;
    private final int HANDLER_PASSWORD_LOGIN_OUT_ANIM = 0xa;
    /**
     * The most recent progress dialog. Each network method replaces it before starting, and
     * HANDLER_DIALOG_DISMISS closes whichever one it holds at that moment.
     */
    CCDProgressDialog loadingDialog = null;
    SMSAuthHelper smsAuthHelper;
    /**
     * Set only when the server confirms a typed code, and then sent with the new password. It
     * stays empty until then.
     */
    String authCode = "";
    /**
     * Worker threads write this just before posting HANDLER_SHOW_TOAST, and the handler reads it
     * when that message runs. A later write that lands before the message is handled changes the
     * text shown.
     */
    String toastStr = "";
    int chooseLoginType = 0;
    /**
     * Created only by initKeyBoard, so it is null-checked wherever it is hidden outside that
     * method.
     */
    CustomKeyboard_Num mCustomKeyboard = null;
    /**
     * Seconds left before another SMS may be requested. Any value above zero blocks the send
     * button.
     */
    int timeDelete = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        // This must run before setContentView adds content, because the window rejects feature
        // requests after that.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.white, true);
        setContentView(R.layout.activity_modifyphone);
        // init and addListener both use the bound fields, so they must come after this call.
        ButterKnife.bind(this);

        init();
        addListener();
    }

    public void addListener() {
        // A touch-down anywhere on the background hides both the custom number pad and the system
        // keyboard. Returning false lets the view go on handling the touch.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                        if (mCustomKeyboard != null) {
                            mCustomKeyboard.hideKeyboard();
                        }
                        if (KeyBoardOper.isKeyBoardOpen(context)) {
                            KeyBoardOper.hideKeyBoard(context, sureBtn);
                        }
                }
                return false;
            }
        });
        // The send button starts the helper's verification step, which calls back here. Only a
        // passing result triggers the real SMS request; requestType is ignored.
        smsAuthHelper = new SMSAuthHelper(context, ApplicationApp.DIALOG_STYLE, new SMSAuthHelper.AuthSMSInterface() {
            @Override
            public void authResult(int requestType, boolean isSuccess) {
                if (isSuccess) {
                    sendSMSAuthCode();
                }
            }
        });
        findViewById(R.id.login_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSmsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored unless AppHelper.clickIntervalDaYu(1000) passes and no
                // countdown is running. Because timeDelete is set at once, a send in progress is
                // blocked as well as a running countdown.
                if (!AppHelper.clickIntervalDaYu(1000) || timeDelete > 0) {
                    return;
                }

                smsAuthHelper.auth(0, 30);
                // smsdialog may be absent after auth, so the dismiss hook is added only when it
                // exists. Closing that dialog hides the system keyboard.
                if (smsAuthHelper.smsdialog != null) {
                    smsAuthHelper.smsdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            try {
                                KeyBoardOper.hideKeyBoard(context, sureBtn);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        // The code typed is checked (check_verify_code) once all six digits are in.
        ((EditText) findViewById(R.id.smscode_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires each time the text becomes exactly six characters long, so deleting
                // one digit and retyping it sends a new check.
                if (s.length() == 6) authAuthCode(s.toString());
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lengths 6 to 16 inclusive are accepted. For example, "12345" is rejected as too
                // short, "123456" goes on, and 17 characters are rejected as too long.
                String passwordStr = passwordEt.getText().toString();
                if (passwordStr.isEmpty()) {
                    Toast.makeText(context, "密码不能为空!", Toast.LENGTH_SHORT).show();
                } else if (passwordStr.length() < 6) {
                    Toast.makeText(context, "密码长度须大于6位!", Toast.LENGTH_SHORT).show();
                } else if (passwordStr.length() > 16) {
                    Toast.makeText(context, "密码长度须小于16位!", Toast.LENGTH_SHORT).show();
                } else {
                    modifyPassWord(passwordStr);
                }
            }
        });
    }

    public void init() {
        // The panel and button are INVISIBLE rather than GONE, so they keep their layout space and
        // the later slide-in does not shift other views.
        userPhoneTv.setText(ApplicationApp.phone);
        dataInputLl.setVisibility(View.INVISIBLE);
        sureBtn.setVisibility(View.INVISIBLE);
    }

    public void initKeyBoard(EditText editText, int inputType) {
        // On API 10 and below, TYPE_NULL stops the system keyboard from opening for this field.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Suppress the system soft keyboard so only the custom keyboard appears
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The number pad is attached to the given field and shown at once. The click and focus
        // handlers below reopen it and close the system keyboard whenever the field is used, and
        // losing focus closes the pad.
        MyKeyboardView_Num keyboardView = (MyKeyboardView_Num) findViewById(R.id.customKeyboard);
        mCustomKeyboard = new CustomKeyboard_Num(context, keyboardView, editText, inputType);
        if (!mCustomKeyboard.isShowKeyboard()) {
            mCustomKeyboard.showKeyboard();
        }
        mCustomKeyboard.setOnkeyDelListener(new CustomKeyboard_Num.KeyListener() {
            @Override
            public void onkeydel() {
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardOper.hideKeyBoard(context, sureBtn);
                if (!mCustomKeyboard.isShowKeyboard()) {
                    mCustomKeyboard.showKeyboard();
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyBoardOper.hideKeyBoard(context, sureBtn);
                    if (!mCustomKeyboard.isShowKeyboard()) {
                        mCustomKeyboard.showKeyboard();
                    }
                } else {
                    mCustomKeyboard.hideKeyboard();
                }
            }
        });
    }

    public void showDataInputView() {
        chooseLoginType = 1;
        dataInputLl.setVisibility(View.VISIBLE);
        int screenW = ScreenUtils.getScreenWidth(context);
        // Slides the panel in from one screen width to the right back to 0 over 500 ms. For
        // example, on a 1080 px wide screen translationX runs from 1080 down to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(screenW, 0);
        animator.setTarget(dataInputInnerLl);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dataInputInnerLl.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        // 100 ms later the handler makes the confirm button visible and slides it in the same way,
        // so it follows just behind the panel.
        handler.sendEmptyMessageDelayed(HANDLER_PASSWORD_LOGIN_ENTER_ANIM, 100);
    }

    public void hideDataInputView() {
        int screenW = ScreenUtils.getScreenWidth(context);
        // This reverses the button's entry: translationX runs from 0 to the screen width over 500
        // ms, moving the confirm button off to the right. The panel is left where it is.
        ValueAnimator animator = ValueAnimator.ofFloat(0, screenW);
        animator.setTarget(sureBtn);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sureBtn.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        handler.sendEmptyMessageDelayed(HANDLER_PASSWORD_LOGIN_OUT_ANIM, 100);
    }

    /**
     * Sends the code request on a worker thread, and CheckData.checkData returning 0 counts as
     * success. Success tells the helper and starts the countdown. Every path, including an
     * exception, ends by posting HANDLER_DIALOG_DISMISS.
     */
    public void sendSMSAuthCode() {
        // Set before the network call so the click guard blocks repeat sends at once; a failed
        // send sets it back to 0, as the login screen does, so the code can be asked for again.
        timeDelete = 30;
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_sendCode(ApplicationApp.phone);
                    JSONObject resultJO = new JSONObject(result);
                    int checkResult = CheckData.checkData(context, resultJO);
                    if (checkResult == 0) {
                        smsAuthHelper.sendSuccess();
                        // Starts the once-a-second countdown ticks from the 30 set above.
                        handler.sendEmptyMessage(HANDLER_TIME_DELETE);
                        handler.sendEmptyMessage(HANDLER_SEND_SMS_SUCCESS);
                        toastStr = "短信发送成功，请注意查收！";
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
     * Checks the typed code against the server off the main thread. Only a reply with code "200"
     * and data.is_match "1" stores the code in authCode and reveals the password panel. Any other
     * reply, or an exception such as a missing data object, shows a toast instead. The dialog is
     * dismissed on every path.
     */
    public void authAuthCode(final String code) {
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_checksmscode(ApplicationApp.phone, code);
                    JSONObject back_info = new JSONObject(result);
                    // optString turns a numeric JSON value into text, so this matches whether the
                    // server sends 200 as a number or as a string.
                    if (back_info.optString("code").equals("200")) {
                        JSONObject data = back_info.optJSONObject("data");
                        if (data.optString("is_match").equals("1")) {
                            authCode = code;
                            handler.sendEmptyMessage(HANDLER_AUTH_SUCCESS);
                        } else {
                            toastStr = "验证码错误！";
                            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                            handler.sendEmptyMessage(HANDLER_AUTH_FAIL);
                        }
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                    } else {
                        toastStr = back_info.optString("data");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_AUTH_FAIL);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "验证失败，请重试!";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    handler.sendEmptyMessage(HANDLER_AUTH_FAIL);
                    handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                }
            }
        }).start();
    }

    /**
     * Submits the phone number, the authCode saved by a successful check and the new password. A
     * "200" reply shows a success toast and closes the screen, "400" shows the server's message,
     * and any other code shows a generic failure. An exception is only printed, with no toast, but
     * the dialog is still dismissed.
     */
    public void modifyPassWord(final String passwordStr) {
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_findpwd(ApplicationApp.phone, authCode, passwordStr);
                    JSONObject back_info = new JSONObject(result);
                    if (back_info.optString("code").equals("200")) {
                        toastStr = "修改密码成功!";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        finish();
                    } else {
                        if (back_info.optString("code").equals("400")) {
                            toastStr = back_info.optString("message");
                            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        } else {
                            toastStr = "修改失败";
                            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
            }
        }).start();
    }


    /**
     * This handler is created with no Looper argument while the activity is built on the main
     * thread, so every message is handled there. All view changes that the worker threads ask for
     * happen here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_PASSWORD_LOGIN_ENTER_ANIM:
                    sureBtn.setVisibility(View.VISIBLE);
                    int screenW = ScreenUtils.getScreenWidth(context);
                    ValueAnimator animator = ValueAnimator.ofFloat(screenW, 0);
                    animator.setTarget(sureBtn);
                    animator.setDuration(500).start();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            sureBtn.setTranslationX((Float) animation.getAnimatedValue());
                        }
                    });
                    break;
                case HANDLER_SEND_SMS_SUCCESS:

                    break;
                // One countdown tick works like this. With timeDelete at 30, the label shows 30
                // seconds and the next tick is queued 1 s later. After the tick that shows 1, the
                // value is 0, so the following tick shows the retry label and queues nothing,
                // about 30 s in all.
                case HANDLER_TIME_DELETE:
                    if (timeDelete <= 0) {
                        getSmsTv.setText("重新获取");
                    } else {
                        getSmsTv.setText(timeDelete + "秒后重新获取");
                        timeDelete--;
                        handler.sendEmptyMessageDelayed(HANDLER_TIME_DELETE, 1000);
                    }
                    break;
                case HANDLER_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                // Reveals the password panel and button, and closes the number pad if it was ever
                // created.
                case HANDLER_AUTH_SUCCESS:
                    AppHelper.showToast(context, "验证成功！");
                    showDataInputView();
                    if (mCustomKeyboard != null) {
                        mCustomKeyboard.hideKeyboard();
                    }
                    break;
                // Closes whichever dialog loadingDialog holds now. If dismissing throws, for
                // example after the window is gone, the exception is only printed.
                case HANDLER_DIALOG_DISMISS:
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


}
