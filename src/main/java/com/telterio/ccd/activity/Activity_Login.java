/*
 * Runs the login screen, which offers three ways in: phone plus password, phone plus SMS code, or
 * WeChat authorization. Each way ends in a background login request, and success stores the user
 * id, opens a per-user database and closes the screen. UI events start work on plain threads or
 * Volley requests, and these report back only through the handler, which updates views, shows the
 * toast held in toastStr, dismisses the loading dialog and drives the SMS countdown. The WeChat
 * path runs in steps: an auth request to the WeChat app, a broadcast carrying a URL, two Volley
 * requests that yield openid and profile, then a login runnable of type 3. Listeners are wired in
 * onCreate after view binding, so context and mCustomKeyboard exist before any callback fires.
 */
package com.telterio.ccd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.AppNotification;
import com.telterio.ccd.helper.CCD_SQLHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.HttpUpdateManager_CCD;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.AppObserverManager;
import com.telterio.ccd.view.CCDProgressDialog;
import com.telterio.ccd.view.keynumber.CustomKeyboard_Num;
import com.telterio.ccd.view.keynumber.MyKeyboardView_Num;
import com.telterio.share.ElbefenShareSDK;
import com.telterio.share.qqsharesdk.QQLogin;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.helper.KeyBoardOper;
import com.elbefen.mynciclib.helper.SMSAuthHelper;
import com.elbefen.mynciclib.helper.UpdateInterface;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.DLog;
import com.elbefen.mynciclib.lib.SystemBarTintManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Several fields are written on one thread and read on another: usernameStr, passwordStr,
 * toastStr, openid, responseURL and responseJSONObject. Each write is followed by posting a
 * handler message or starting a thread, which orders the read after it.
 */
public class Activity_Login extends Activity {

    public Activity_Login() {
    }

    private RelativeLayout linelayout;

    @BindView(R.id.customKeyboard)
    MyKeyboardView_Num customKeyboard;
    @BindView(R.id.qqlogin)
    ImageView qqlogin;
    @BindView(R.id.weixinlogin)
    ImageView weixinlogin;
    @BindView(R.id.wblogin)
    ImageView wblogin;
    @BindView(R.id.jiaolian_login_img)
    ImageView jiaolianLoginImg;
    @BindView(R.id.jiaolian_login_tv)
    TextView jiaolianLoginTv;
    @BindView(R.id.login_switch_tv)
    TextView loginSwitchTv;
    @BindView(R.id.user_phone_et)
    EditText userPhoneEt;
    @BindView(R.id.user_password_et)
    EditText userPasswordEt;
    @BindView(R.id.get_sms_tv)
    TextView getSmsTv;
    @BindView(R.id.sure_btn)
    Button sureBtn;
    @BindView(R.id.data_input_ll)
    LinearLayout dataInputLl;
    @BindView(R.id.user_ysxy_img)
    ImageView userYsxyImg;
    @BindView(R.id.user_ysxy_tv)
    TextView userYsxyTv;
    @BindView(R.id.user_ysxy_ll)
    LinearLayout userYsxyLl;
    @BindView(R.id.main_view)
    RelativeLayout mainView;
    @BindView(R.id.login_pwd_img)
    ImageView loginPwdImg;
    @BindView(R.id.login_close_img)
    ImageView loginCloseImg;
    @BindView(R.id.login_title_tv)
    TextView loginTitleTv;
    @BindView(R.id.title_ll)
    LinearLayout titleLl;
    @BindView(R.id.login_top_view)
    View loginTopView;

    /**
     * Message codes for the handler. HANDLER_FORCE_UPDATE is posted from onResume; the others are
     * posted from listeners, worker threads and Volley callbacks.
     */
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_TIME_DELETE = 2;
    private final int HANDLER_DIALOG_DISMISS = 5;
    private final int HANDLER_SEND_SMS_SUCCESS = 6;
    private final int HANDLER_LOGIN_SUCCESS = 7;
    private final int HANDLER_SMS_LOGIN_FAIL = 8;
    private final int HANDLER_WX_LOGIN = 12;
    private final int HANDLER_WX_RETURN = 13;
    private final int HANDLER_OPEN_KEYBOARD = 14;
    public final int HANDLER_FORCE_UPDATE = 4;

    CCDProgressDialog loadingDialog = null;

    SMSAuthHelper smsAuthHelper;

    String toastStr = "";
    String openid = "";

    int chooseLoginType = 0;

    CustomKeyboard_Num mCustomKeyboard = null;
    View fView;

    RequestQueue mQueue;

    /**
     * Passed to the custom numeric keyboard as its input mode; the phone field's touch listener
     * resets it to 0 on every touch.
     */
    int numInputType = 0;
    /**
     * Selects the credential mode: 1, the starting value, treats the second field as an SMS code
     * and 0 treats it as a password. MyLoginRunnable also accepts 3 for the WeChat path.
     */
    int loginType = 1;
    /**
     * Toggled by the checkbox image and its label, and copied into each MyLoginRunnable when it is
     * built, so a later toggle does not change a login already running.
     */
    boolean workLogin = false;
    /**
     * Login is gated on this flag. It becomes true from the agreement checkbox row or from
     * confirming the agreement dialog.
     */
    boolean agreeYSXY = false;
    MyReceiver receiver;
    JSONObject logindata;
    private JSONObject responseJSONObject;
    private String responseURL;

    /**
     * Seconds left in the SMS resend countdown; while it is above zero, taps on the get-code text
     * start nothing.
     */
    int timeDelete = 0;

    private Context context;
    HttpUpdateManager_CCD updateManager;

    QQLogin qqloginapi;

    /**
     * Built with the no-argument constructor on the thread that creates the activity, the main
     * thread, so every case may touch views; worker threads and Volley callbacks post here rather
     * than changing the UI themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    // A message that is empty or only whitespace shows no toast.
                    if (!toastStr.trim().isEmpty())
                        Toast.makeText(context, toastStr, Toast.LENGTH_SHORT)
                                .show();
                    break;
                case HANDLER_TIME_DELETE:
                    // Each tick shows the current value, decrements it and reschedules itself one
                    // second later. Starting from 30, the text counts 30 down to 1 over about 30
                    // seconds, and the tick that finds 0 shows the retry text and stops
                    // rescheduling.
                    if (timeDelete <= 0) {
                        getSmsTv.setText("重新获取");
                    } else {
                        getSmsTv.setText(timeDelete + "秒后重新获取");
                        timeDelete--;
                        handler.sendEmptyMessageDelayed(HANDLER_TIME_DELETE,
                                1000);
                    }
                    break;
                case HANDLER_FORCE_UPDATE:
                    try {
                        // Update checks run only when AppHelper.appIsSign reports true. The
                        // manager is built once, then rebuilt only when it has not found a new
                        // version and neither of its dialogs is showing, so a visible prompt is
                        // not replaced on each resume.
                        if (AppHelper.appIsSign(context)) {
                            if (updateManager == null) {
                                updateManager = new HttpUpdateManager_CCD(Activity_Login.this, true, ApplicationApp.DIALOG_STYLE, 15, true, new UpdateInterface() {
                                    @Override
                                    public void getUpdateContent(String data) {
                                        DLog.i("tag", "data=" + data);
                                    }
                                });
                            } else {
                                if (!updateManager.isNewVersion) {
                                    if (updateManager.dialog != null && updateManager.dialog.isShowing()) {
                                        break;
                                    }
                                    if (updateManager.downloadDialog != null && updateManager.downloadDialog.isShowing()) {
                                        break;
                                    }
                                    updateManager = new HttpUpdateManager_CCD(Activity_Login.this, true, ApplicationApp.DIALOG_STYLE, 15, true, new UpdateInterface() {
                                        @Override
                                        public void getUpdateContent(String data) {
                                            DLog.i("tag", "data=" + data);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_DIALOG_DISMISS:
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_SEND_SMS_SUCCESS:
                    // A successful send schedules HANDLER_OPEN_KEYBOARD 100 ms later.
                    handler.sendEmptyMessageDelayed(HANDLER_OPEN_KEYBOARD, 100);
                    break;
                case HANDLER_LOGIN_SUCCESS:
                    // Runs on the main thread after the worker has already stored the new session
                    // and called finish.
                    AppObserverManager.notifyUserLogin(context);
                    break;
                case HANDLER_WX_LOGIN:
                    // responseJSONObject is handed over as detaildata, but the type 3 request
                    // itself sends the openid field saved in return_wxLogin.
                    new Thread(
                            new MyLoginRunnable(3, null, responseJSONObject,
                                    workLogin)).start();
                    break;
                case HANDLER_WX_RETURN:
                    return_wxLogin();
                    break;
                case HANDLER_OPEN_KEYBOARD:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.white, true);
        setContentView(R.layout.activity_login);
        // Binding must come before init and addListener, which use the bound keyboard view, phone
        // field and buttons.
        ButterKnife.bind(this);
        init();
        addListener();
        // Runs after init because it needs the context field that init sets.
        showOtherLogin();
    }

    public void showOtherLogin() {
        try {
            // The notice appears only when the activity is launched with a type extra equal to
            // otherLogin. With no extras, getExtras returns null and the resulting exception is
            // caught, so a plain launch shows nothing.
            if (getIntent().getExtras().getString("type").equals("otherLogin")) {
                BaseDialog logoutdialog = new BaseDialog(context, "base",
                        ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View view,
                                        String editTextStr) {
                        dialog.dismiss();
                    }
                });
                logoutdialog
                        .setContentText("您的账号已在其他设备登录，若非本人操作，请注意账号安全");
                logoutdialog.dialogtitle.setTextColor(context.getResources()
                        .getColor(R.color.app_color));
                logoutdialog.setTitleText("提示");
                logoutdialog.setButtonText("确定", "");
                logoutdialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        context = this;
        // This one queue carries both WeChat requests made in return_wxLogin.
        mQueue = Volley.newRequestQueue(context);
        // The numeric keyboard starts attached to the phone field; the phone field's touch
        // listener reattaches it on each touch.
        mCustomKeyboard = new CustomKeyboard_Num(context, customKeyboard,
                userPhoneEt, numInputType);
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // The action is the package name plus .wxlogin, and MyReceiver compares against the same
        // string, so the two must change together.
        filter.addAction(context.getPackageName() + ".wxlogin");
        AppHelper.registerOwnReceiver(this, receiver, filter);
    }

    public void addListener() {
        // A touch down anywhere on the main view closes both the custom and the system keyboard;
        // returning false lets the touch continue to other handlers.
        mainView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mCustomKeyboard != null)
                        mCustomKeyboard.hideKeyboard();

                    if (KeyBoardOper.isKeyBoardOpen(context)) {
                        KeyBoardOper.hideKeyBoard(context, sureBtn);
                    }
                }
                return false;
            }
        });
        // SMSAuthHelper decides whether a code may be sent. Only a callback with sendSMS true
        // starts sendSMSAuthCode, which reads the usernameStr stored just before auth was called.
        smsAuthHelper = new SMSAuthHelper(context, ApplicationApp.DIALOG_STYLE,
                new SMSAuthHelper.AuthSMSInterface() {
                    @Override
                    public void authResult(int status, boolean sendSMS) {
                        if (sendSMS)
                            sendSMSAuthCode();
                    }
                });

        userPasswordEt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseLoginType == 1) {
                    if (KeyBoardOper.isKeyBoardOpen(context)) {
                        KeyBoardOper.hideKeyBoard(context, sureBtn);
                    }
                }
            }
        });


        OnClickListener getSmsClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps closer than one second apart are dropped. The number must also pass
                // AppHelper.isMobilePhone and the countdown must have reached zero, or no request
                // starts.
                if (AppHelper.clickIntervalDaYu(1000)) {
                    usernameStr = userPhoneEt.getText().toString();
                    if (AppHelper.isMobilePhone(usernameStr)) {
                        if (timeDelete <= 0)
                            smsAuthHelper.auth(0, 1000);
                    } else {
                        Toast.makeText(context, "请输入11位正确的手机号码!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        };
        getSmsTv.setOnClickListener(getSmsClick);
        sureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without prior consent the agreement dialog opens instead. Only a click on the
                // view with id dialogcancel records consent, checks the box and calls login
                // directly, without the one-second tap throttle of the else branch.
                if (!agreeYSXY) {
                    BaseDialog agreementDialog = new BaseDialog(context, "base",
                            ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog dialog, View view,
                                            String editTextStr) {
                            dialog.dismiss();
                            if (view.getId() == R.id.dialogcancel) {
                                agreeYSXY = true;
                                userYsxyImg.setImageResource(R.mipmap.ccd_select);
                                login();
                            }
                        }
                    });
                    agreementDialog.setContentText("是否车车灯用户隐私协议!?");
                    agreementDialog.setTitleText("提示");
                    agreementDialog.setButtonText("取消", "同意");
                    agreementDialog.dialogtitle.setTextColor(context.getResources()
                            .getColor(R.color.app_color));
                    agreementDialog.show();
                } else {
                    if (AppHelper.clickIntervalDaYu(1000)) {
                        login();
                    }
                }
            }
        });
        loginSwitchTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching mode changes only hints, labels, the icon and whether the get-code
                // text is visible. Typed text stays, so text entered in one mode is sent under the
                // other mode's request after a switch.
                if (loginType == 1) {
                    loginType = 0;
                    userPasswordEt.setHint("请输入密码");
                    getSmsTv.setVisibility(View.GONE);
                    loginSwitchTv.setText("短信验证码登录");
                    loginPwdImg.setImageResource(R.mipmap.login_pass_gray);
                    sureBtn.setText("登录");
                } else if (loginType == 0) {
                    loginType = 1;
                    userPasswordEt.setHint("请输入短信验证码");
                    loginSwitchTv.setText("使用密码登录");
                    getSmsTv.setVisibility(View.VISIBLE);
                    loginPwdImg.setImageResource(R.mipmap.login_scode_gray);
                    sureBtn.setText("登录/注册");
                }
            }
        });
        loginCloseImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each touch hides the system keyboard and points the custom keyboard at this field before
        // initKeyBoard suppresses soft input. Returning false keeps the normal cursor handling.
        userPhoneEt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numInputType = 0;
                KeyBoardOper.hideKeyBoard(context, sureBtn);
                mCustomKeyboard.setEditText(userPhoneEt);
                mCustomKeyboard.setType(numInputType);
                initKeyBoard(userPhoneEt);
                return false;
            }
        });


        OnClickListener loginTypeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image and the label share this listener, so tapping either flips workLogin
                // and the checkbox image.
                if (!workLogin) {
                    workLogin = true;
                    jiaolianLoginImg.setImageResource(R.mipmap.ccd_select);
                } else {
                    workLogin = false;
                    jiaolianLoginImg.setImageResource(R.mipmap.ccd_un_select);
                }

            }
        };
        jiaolianLoginImg.setOnClickListener(loginTypeListener);
        jiaolianLoginTv.setOnClickListener(loginTypeListener);

        weixinlogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 300 ms of the previous one are ignored.
                if (AppHelper.clickIntervalDaYu(300)) {
                    login_wexinLogin();
                }
            }
        });

        userPasswordEt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomKeyboard != null)
                    mCustomKeyboard.hideKeyboard();
            }
        });

        userYsxyLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeYSXY) {
                    agreeYSXY = true;
                    userYsxyImg.setImageResource(R.mipmap.ccd_select);
                } else {
                    agreeYSXY = false;
                    userYsxyImg.setImageResource(R.mipmap.ccd_un_select);
                }
            }
        });

        userYsxyTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "车车灯用户隐私协议");
                // The agreement page is the server base address ApplicationApp.ipAdd plus a fixed
                // path, shown in Activity_Web with the given title.
                bundle.putString("url", ApplicationApp.ipAdd + "/front/userAgreement");
                IntentDispose.startActivity(context, Activity_Web.class, bundle);
            }
        });
    }

    /**
     * Written on the main thread by login and by the get-code listener before a worker thread is
     * started that reads them.
     */
    String usernameStr = "";
    String passwordStr = "";

    /**
     * Reads both fields and, when both are non-empty, shows the loading dialog and starts
     * MyLoginRunnable with the current loginType and workLogin. The two branches differ only in
     * the toast for empty input: for example, an empty code in SMS mode shows the account-or-code
     * message and starts nothing.
     */
    public void login() {
        try {
            usernameStr = userPhoneEt.getText().toString();
            passwordStr = userPasswordEt.getText().toString();
            if (loginType == 0) {
                if (usernameStr.length() > 0 && passwordStr.length() > 0) {
                    loadingDialog = new CCDProgressDialog(context);
                    loadingDialog.show();
                    new Thread(new MyLoginRunnable(loginType, null, null, workLogin)).start();
                } else {
                    AppHelper.showToast(context, "请输入账号或密码!");
                }

            } else {
                if (usernameStr.length() > 0 && passwordStr.length() > 0) {
                    loadingDialog = new CCDProgressDialog(context);
                    loadingDialog.show();
                    new Thread(new MyLoginRunnable(loginType, null, null, workLogin)).start();
                } else {
                    AppHelper.showToast(context, "请输入账号或验证码!");
                }
            }

            /**隐藏软键盘*/
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null and the exception is caught
            // here, after any login thread has already started.
            inputMethodManager
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the field take input only from the custom keyboard. Very old platforms drop the input
     * type, while newer ones hide soft input for the window and turn off showing it on focus.
     */
    public void initKeyBoard(EditText et) {
        if (Build.VERSION.SDK_INT <= 10) {
            et.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                // The method is looked up by reflection; if the lookup or the call fails, the
                // error is printed and the custom keyboard is still shown below.
                setSoftInputShownOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(et, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!mCustomKeyboard.isShowKeyboard())
            mCustomKeyboard.showKeyboard();

        // Setting these listeners replaces any earlier ones on the field, and they are set again
        // each time the phone field is touched.
        et.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                KeyBoardOper.hideKeyBoard(context, sureBtn);
                if (!mCustomKeyboard.isShowKeyboard())
                    mCustomKeyboard.showKeyboard();

            }
        });
        et.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the system keyboard and opens the custom one; losing focus
                // hides the custom keyboard.
                if (hasFocus) {
                    KeyBoardOper.hideKeyBoard(context, sureBtn);
                    if (!mCustomKeyboard.isShowKeyboard())
                        mCustomKeyboard.showKeyboard();
                } else {
                    mCustomKeyboard.hideKeyboard();
                }
            }
        });
    }

    /**
     * The countdown value is set before the request, so further get-code taps are blocked while it
     * is in flight. On success the worker posts the countdown, the dialog dismissal and the server
     * message. On failure or an exception it resets timeDelete to 0 so the user can retry at once.
     */
    public void sendSMSAuthCode() {
        timeDelete = 30;
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_sendCode(usernameStr);
                    JSONObject resultJO = new JSONObject(result);
                    // A status of 0 from CheckData.checkData counts as success, here and in
                    // MyLoginRunnable.
                    int status = CheckData.checkData(context, resultJO);
                    if (status == 0) {
                        smsAuthHelper.sendSuccess();
                        handler.sendEmptyMessage(HANDLER_TIME_DELETE);
                        handler.sendEmptyMessage(HANDLER_SEND_SMS_SUCCESS);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                        toastStr = resultJO.optString("message");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        // Returning skips the reset below, which would otherwise zero the
                        // countdown that was just started.
                        return;
                    } else {
                        toastStr = resultJO.optString("message");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                timeDelete = 0;
                handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
            }
        }).start();
    }

    @Override
    protected void onPause() {
        try {
            // Dismissing on pause keeps the dialog from staying over a screen that is no longer in
            // front. A worker may still post HANDLER_DIALOG_DISMISS later, and that case checks
            // isShowing first.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from unregistering or from stopping the update dialog is swallowed, so
            // super.onDestroy still runs.
            if (receiver != null)
                unregisterReceiver(receiver);
            if (updateManager != null)
                updateManager.stopDialog();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void login_wexinLogin() {
        try {
            // Only sends the auth request; the result arrives later as the wxlogin broadcast
            // handled by MyReceiver. If the WeChat app is not installed, a toast is shown instead.
            if (ElbefenShareSDK.wxapi.isWXAppInstalled()) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                ElbefenShareSDK.wxapi.sendReq(req);
            } else {
                Toast.makeText(context, "微信客户端未安装，请确认!", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after MyReceiver stores responseURL. The first request fetches that
     * URL and reads access_token and openid; the second fetches the user info for them. Its JSON
     * is stored, and HANDLER_WX_LOGIN starts the login. If either request fails, a toast is shown
     * and the dialog is dismissed. The dialog is cancelable, so the user can back out while the
     * requests run.
     */
    public void return_wxLogin() {
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.setProgressText("加载中,请稍后...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        Listener<String> reListener = new Listener<String>() {
            @Override
            public void onResponse(String response) {
                DLog.e("TAG", "onResponse=" + response);
                try {
                    JSONObject jo = new JSONObject(response);
                    // Kept in a field because the type 3 login runnable reads it later on its
                    // worker thread.
                    openid = jo.optString("openid");
                    String detailurl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + jo.getString("access_token") + "&openid=" + jo.getString("openid");
                    Listener<JSONObject> deListener = new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DLog.e("TAG", "onResponse=" + response);
                            responseJSONObject = response;
                            handler.sendEmptyMessage(HANDLER_WX_LOGIN);
                        }
                    };
                    ErrorListener deerrListener = new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DLog.e("TAG", error.getMessage());
                            Toast.makeText(context, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);

                        }
                    };
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(detailurl, null, deListener, deerrListener) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(
                                NetworkResponse response) {
                            try {
                                // Decodes the body as UTF-8 before parsing it; a bad encoding or
                                // invalid JSON becomes a ParseError delivered to deerrListener.
                                String jsonString = new String(response.data, "UTF-8");
                                JSONObject jsonObject = new JSONObject(jsonString);
                                return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
                            } catch (UnsupportedEncodingException e) {
                                return Response.error(new ParseError(e));
                            } catch (Exception je) {
                                return Response.error(new ParseError(je));
                            }
                        }

                    };
                    mQueue.add(jsonObjectRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ErrorListener errListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DLog.e("TAG", error.getMessage());
                Toast.makeText(context, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);

            }
        };
        StringRequest stringRequest = new StringRequest(responseURL,
                reListener, errListener);
        mQueue.add(stringRequest);
    }


    /**
     * Performs one login request on a worker thread. Type 0 sends usernameStr and passwordStr as a
     * password login, 1 as an SMS code login, and 3 as a WeChat login with openid. Any other type
     * leaves the result empty and ends in the generic error path.
     */
    public class MyLoginRunnable implements Runnable {
        private int logintype = 0;
        /**
         * Copy of the activity's workLogin taken at construction; it shadows the outer field of
         * the same name.
         */
        private boolean workLogin = false;
        private JSONObject loginData;
        private JSONObject detaildata;

        public MyLoginRunnable(int logintype, JSONObject logindata, JSONObject detaildata, boolean workLogin) {
            this.logintype = logintype;
            this.loginData = logindata;
            this.detaildata = detaildata;
            this.workLogin = workLogin;
        }

        @Override
        public void run() {
            try {
                String result = "";
                String logintypeStr = "";
                if (logintype == 0) {
                    result = NetDataLayer.http_studentLogin(usernameStr, passwordStr);
                    logintypeStr = "password";
                } else if (logintype == 1) {
                    result = NetDataLayer.http_studentLogin_Code(usernameStr, passwordStr);
                    logintypeStr = "sms";
                } else if (logintype == 3) {
                    result = NetDataLayer.http_login(usernameStr, "3", "", "", openid);
                    logintypeStr = "wx";
                }
                // An empty result, a result that is not JSON, or any exception falls through to
                // the generic error toast at the end.
                if (result.length() > 0) {
                    JSONObject resultJS = new JSONObject(result);
                    if (CheckData.checkData(context, resultJS) == 0) {

                        // On success the session is installed in this order: the user id into
                        // ApplicationApp and preferences, the profile through DataDisposeLayer,
                        // the workLogin flag, then the database.
                        logindata = resultJS.optJSONObject("studentRegister");
                        ApplicationApp.userId = logindata.optString("sid");
                        ApplicationApp.sp.putString("sid", ApplicationApp.userId);
                        DataDisposeLayer.updataInf(true, logintypeStr, logindata);
                        ApplicationApp.sp.putBoolean("workLogin", workLogin);
                        ApplicationApp.workLogin = workLogin;
                        // The previous user's database helper is closed before a new one opens
                        // under appDBName plus the user id plus .db; for example, if appDBName
                        // were db_, user 42 would get db_42.db.
                        if (ApplicationApp.sqlHelp != null) {
                            ApplicationApp.sqlHelp.close();
                        }
                        ApplicationApp.sqlHelp = new CCD_SQLHelper(
                                getApplicationContext(), ApplicationApp.appDBName
                                + ApplicationApp.userId + ".db");
                        ApplicationApp.appnotification.nm
                                .cancel(AppNotification.kickOutId);
                        // The success message is posted before finish, so login observers are
                        // notified on the main thread while this worker returns.
                        handler.sendEmptyMessage(HANDLER_LOGIN_SUCCESS);
                        finish();
                        //登录成功
                        return;
                    } else {
                        // A server rejection shows the server's own message and returns before
                        // reaching the generic error below.
                        toastStr = resultJS.optString("message");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);

                        handler.sendEmptyMessage(HANDLER_SMS_LOGIN_FAIL);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            toastStr = "登录出错，请检查！";
            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
            handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
            handler.sendEmptyMessage(HANDLER_SMS_LOGIN_FAIL);
        }
    }

    /**
     * Receives the WeChat auth result. It acts only on the package-prefixed action when the action
     * extra is wxlogin; the url extra then becomes responseURL and return_wxLogin is scheduled.
     * Missing extras throw and are caught, so such broadcasts are ignored.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(
                        context.getPackageName() + ".wxlogin")) {
                    if (intent.getExtras().getString("action").equals("wxlogin")) {
                        responseURL = intent.getExtras().getString("url");
                        handler.sendEmptyMessage(HANDLER_WX_RETURN);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.e("tag", "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Cancelled results are dropped before any routing by request code.
        if (resultCode == RESULT_CANCELED)
            return;
        try {
            // Request code 10086 is forwarded to the update manager; 11101 and 10102 go to the
            // Tencent SDK together with the QQ login listener.
            if (requestCode == 10086) {
                if (updateManager != null)
                    updateManager.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 11101
                    || requestCode == 10102) {
                Tencent.onActivityResultData(requestCode, resultCode, data,
                        qqloginapi.loginListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts HANDLER_FORCE_UPDATE, so the update check repeats whenever the screen
        // comes back to the front.
        handler.sendEmptyMessage(HANDLER_FORCE_UPDATE);
    }

    @Override
    public Resources getResources() {
        // Every lookup resets the resource configuration to the values from setToDefaults, such as
        // a font scale of 1, so resources resolve with defaults rather than the system settings.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
