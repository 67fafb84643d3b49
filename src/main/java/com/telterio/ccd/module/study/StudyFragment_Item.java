/*
 * Shows a web page in a pull-to-refresh web view and, when the page asks to pay for a card,
 * fetches payment parameters on a worker thread and offers WeChat Pay in a bottom dialog. onCreate
 * builds the base URL, and onCreateView binds the views, wires refresh and the page's pay
 * callback, registers the WeChat API and loads the page. The worker thread talks to the UI only by
 * posting messages to the handler. weixinJSON is the state they share: the worker writes it before
 * posting HANDLER_WXPAY, and the dialog's confirm button reads it. Every exit path of the worker
 * posts HANDLER_DISMISS_LOADING to close the loading dialog opened before the request.
 */
package com.telterio.ccd.module.study;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.DESOperator;
import com.telterio.ccd.helper.InnerWebViewEx_IncludeCCD;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;
import com.telterio.ccd.view.CustomSwipeRefreshLayout;
import com.telterio.ccd.wxapi.WXPayEntryActivity;
import com.telterio.ccd.wxapi.WXUtil;
import com.telterio.share.ALLKEY;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.view.WebViewEx;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 学习里面的fragment
 */
public class StudyFragment_Item extends Fragment {

    /**
     * Set when the views are bound in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    Activity context;
    CCDProgressDialog loadDialog;
    BaseDialog payDialog;
    @BindView(R.id.swiperefresh)
    CustomSwipeRefreshLayout swiperefresh;
    @BindView(R.id.webview)
    WebViewEx webview;
    InnerWebViewEx_IncludeCCD innerWebView;
    /**
     * Base address ending in "userId=", so reload only has to append the encrypted user id.
     */
    String url = "";
    /**
     * Created and registered at most once per fragment instance, guarded by the null check in
     * onCreateView.
     */
    public IWXAPI wxapi;
    /**
     * Decrypted payment parameters, written on the worker thread and read later by the pay
     * dialog's confirm button.
     */
    JSONObject weixinJSON;

    /**
     * Message codes handled by the handler below; the worker thread posts these instead of
     * touching views itself.
     */
    public final int HANDLER_SHOW_TOAST = 1;
    public final int HANDLER_SHOW_LOADING = 12;
    public final int HANDLER_DISMISS_LOADING = 13;
    public final int HANDLER_WXPAY = 14;
    String toastStr = "";
    /**
     * Static, so the last prepay id stays reachable after this fragment is gone.
     */
    public static String payId = "";

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, so messages posted
     * from the worker thread run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    if (!toastStr.trim().isEmpty()) {
                        Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    break;
                case HANDLER_SHOW_LOADING:
                    // A new dialog replaces the reference each time, so a later dismiss message
                    // only closes the most recent one.
                    loadDialog = new CCDProgressDialog(context);
                    loadDialog.show();
                    break;
                case HANDLER_DISMISS_LOADING:
                    try {
                        // Dismiss may arrive when no dialog was created or it is already closed;
                        // the guard and the catch keep that from failing.
                        if (loadDialog != null && loadDialog.isShowing())
                            loadDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case HANDLER_WXPAY: {
                    try {

                        // A fresh dialog is built for each pay message, so its listeners always
                        // see the current weixinJSON.
                        payDialog = new BaseDialog(context, "self_define", BaseDialog.STYLE_BOTTOM_WHITE, null);
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_study_pay, null);
                        payDialog.setSelfDefineView(dialogView);

                        final View close_img = dialogView.findViewById(R.id.close_img);
                        final View sure_btn = dialogView.findViewById(R.id.sure_btn);
                        TextView tip_tv = (TextView) dialogView.findViewById(R.id.tip_tv);

                        close_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (payDialog != null && payDialog.isShowing())
                                        payDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        sure_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // getString throws if "prepayid" is missing; the catch then
                                    // leaves the dialog open and sends no request.
                                    WXPayEntryActivity.payid = weixinJSON.getString("prepayid");
                                    payId = weixinJSON.getString("prepayid");
                                    PayReq req = WXUtil.genPayReq(weixinJSON);
                                    wxapi.sendReq(req);
                                    // Reached only if building and sending the request threw
                                    // nothing.
                                    payDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        tip_tv.setText("此阶段学习需缴费,是否进入微信支付？");

                        payDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                }
            }
        }
    };

    /**
     * Stores the type under the key "type" in the arguments bundle, which the framework keeps when
     * it recreates the fragment.
     */
    public static final StudyFragment_Item newInstance(String type) {
        StudyFragment_Item fragment = new StudyFragment_Item();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ApplicationApp.ipAdd is read once here, when the fragment is created.
        url = ApplicationApp.ipAdd + "/front/subject?userId=";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_study_item, null);
        unbinder = ButterKnife.bind(this, mainView);
        context = getActivity();

        swiperefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swiperefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_background_color);
        // Pushes the refresh spinner 24dp down, converted to pixels for this screen's density.
        swiperefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The spinner is cleared as soon as reload returns; it is not tied to when the
                // page finishes loading.
                swiperefresh.setRefreshing(false);
            }
        });

        // The page calls startPay with a card id; the loading dialog is queued before the network
        // request starts.
        innerWebView = new InnerWebViewEx_IncludeCCD(context, webview, new InnerWebViewEx_IncludeCCD.JSInterface() {
            @Override
            public void startPay(final String cardId) {
                handler.sendEmptyMessage(HANDLER_SHOW_LOADING);
                startLocPay(cardId);
            }
        });

        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(context, ALLKEY.WX_APP_ID, false);
            wxapi.registerApp(ALLKEY.WX_APP_ID);
        }

        // Must run after innerWebView is created, because reload loads through it.
        reload();


        return mainView;
    }

    /**
     * Runs the charge request on a new thread so the network call stays off the handler's thread.
     */
    public void startLocPay(final String cardId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_postCarCharge(cardId, Activity_Main.ipAddress);
                    JSONObject dataJO = new JSONObject(result);
                    // Payment goes ahead only when checkData returns 0; any other result falls
                    // through to the dismiss at the end.
                    if (CheckData.checkData(context, dataJO) == 0) {
                        String wxStr = dataJO.optString("wxPayParams");
                        DESOperator des = new DESOperator();
                        // Assigned before HANDLER_WXPAY is posted, and the handler runs messages
                        // in order, so the dialog always reads these parameters.
                        weixinJSON = new JSONObject(des.decrypt(wxStr));
                        // The pay dialog is queued before the loading dialog is dismissed, and the
                        // return skips the second dismiss below.
                        handler.sendEmptyMessage(HANDLER_WXPAY);
                        handler.sendEmptyMessage(HANDLER_DISMISS_LOADING);
                        return;
                    }

                } catch (Exception e) {
                    // Network, JSON or decryption failures all end here and still reach the
                    // dismiss below.
                    e.printStackTrace();
                }
                // Reached on a non-zero check result or any exception, so the loading dialog never
                // stays open.
                handler.sendEmptyMessage(HANDLER_DISMISS_LOADING);
            }
        }).start();
    }

    //重新加载
    public void reload() {
        // If encryption or loading throws, the exception is printed and the web view keeps
        // whatever it showed before.
        try {
            DESOperator des = new DESOperator();
            String uid = des.encrypt(ApplicationApp.userId);
            innerWebView.loadUrl(url + uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, since the fragment can outlive its view.
        unbinder.unbind();
    }

}
