/*
 * Runs the invite screen, where three buttons share an invite link, two through the app's WeChat
 * share helper and one as a QR code dialog, and shows a count of registrations once it arrives.
 * onCreate binds the views first, then wires the buttons, then starts two background fetches, one
 * for the share tag and one for the count. Worker threads write shareData and inviteNum and post
 * messages to a handler, which makes every view change on the main thread. Until shareData is set,
 * each button shows a progress dialog and repeats the share-tag fetch instead of sharing.
 */
package com.telterio.ccd.module.self;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_LibBase_White;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;
import com.telterio.share.QRCode;
import com.elbefen.mynciclib.lib.BaseDialog;

import org.json.JSONObject;

public class Activity_Invite extends Activity_LibBase_White {
    public Context context;

    /**
     * Stays null until a fetch returns a body that passes CheckData; each button checks it before
     * sharing, so after a failed fetch the buttons keep retrying.
     */
    JSONObject shareData;
    /**
     * Message codes that tell the handler which view change to make.
     */
    private final int UPLOAD_SHOW_TOAST = 1;
    private final int UPLOAD_LOADING_DISMISS = 2;
    private final int UPLOAD_INVITE_NUM = 3;
    String toastStr;
    LinearLayout item1Ll,item2Ll,item3Ll;
    TextView inviteNumTv;
    LinearLayout inviteNumLl;
    CCDProgressDialog loadDialog;
    /**
     * Written by the count thread before UPLOAD_INVITE_NUM is posted, then read by the handler.
     */
    int inviteNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        context = this;
        // Views must be looked up before init attaches listeners to them.
        findViewId();
        init();
        getShareUrl();
        getInviteNum();
    }

    public void findViewId() {
        item1Ll = (LinearLayout) findViewById(R.id.item1_ll);
        item2Ll = (LinearLayout) findViewById(R.id.item2_ll);
        item3Ll = (LinearLayout) findViewById(R.id.item3_ll);
        inviteNumTv = (TextView) findViewById(R.id.invite_num_tv);
        inviteNumLl = (LinearLayout) findViewById(R.id.invite_num_ll);
        // The count row stays hidden until a count has been fetched.
        inviteNumLl.setVisibility(View.GONE);
    }

    public void init() {
        setTitleText("邀请注册");
        item1Ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When share data has not arrived yet, shows a progress dialog and fetches again
                // instead of sharing empty fields; the fetch dismisses the dialog when it ends.
                if(shareData == null){
                    loadDialog = new CCDProgressDialog(context);
                    loadDialog.setProgressText("数据获取中...请稍后");
                    loadDialog.show();
                    getShareUrl();
                    return;
                }
                // The title is passed twice, and the image URL is the image host plus the tag's
                // imgUrl; optString returns a default instead of throwing when a key is missing.
                ApplicationApp.shareSDK.setShareContent(shareData.optString("title"),shareData.optString("description"),shareData.optString("title"),shareData.optString("link"),ApplicationApp.imgIpAdd+"/"+shareData.optString("imgUrl"),null,R.mipmap.ic_launcher);
                // The first argument to wechatShare is the only thing that differs between the
                // first two buttons.
                ApplicationApp.shareSDK.wechatShare(0, context);
            }
        });

        item2Ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same fallback as the first button.
                if(shareData == null){
                    loadDialog = new CCDProgressDialog(context);
                    loadDialog.setProgressText("数据获取中...请稍后");
                    loadDialog.show();
                    getShareUrl();
                    return;
                }
                ApplicationApp.shareSDK.setShareContent(shareData.optString("title"),shareData.optString("description"),shareData.optString("title"),shareData.optString("link"),ApplicationApp.imgIpAdd+"/"+shareData.optString("imgUrl"),null,R.mipmap.ic_launcher);
                ApplicationApp.shareSDK.wechatShare(1, context);
            }
        });

        item3Ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareData == null){
                    loadDialog = new CCDProgressDialog(context);
                    loadDialog.setProgressText("数据获取中...请稍后");
                    loadDialog.show();
                    getShareUrl();
                    return;
                }
                // The QR option builds a self-defined dialog instead of going through shareSDK.
                BaseDialog mBaseDialog = new BaseDialog(
                        context, "self_define",
                        BaseDialog.STYLE_WHITE_COLOR_11ABE9, null);
                View dialogview = ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.share_showqrcode, null);
                ImageView mImageView_qrimg = (ImageView) dialogview.findViewById(R.id.qrimg);
                TextView mTextView_hint = (TextView) dialogview.findViewById(R.id.txt_hint);

                mTextView_hint.setText("请使用微信扫码");

                // The QR code encodes only the share link.
                Bitmap bmp = QRCode.AndroidQREncode(shareData.optString("link"));
                mImageView_qrimg.setImageBitmap(bmp);

                mBaseDialog.setSelfDefineView(dialogview);
                // The title is hidden, and a back press or a tap outside closes the dialog.
                mBaseDialog.dialogtitle.setVisibility(View.GONE);
                mBaseDialog.setCancelable(true);
                mBaseDialog.setCanceledOnTouchOutside(true);
                mBaseDialog.show();
            }
        });
    }

    /**
     * 获取分享Url信息
     */
    public void getShareUrl() {
        // Network work runs off the main thread; the result is stored in a field, and the
        // loading dialog (if a button opened one) is dismissed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urldata;
                try {
                    urldata = NetDataLayer
                            .http_getShareTag();

                    JSONObject data = new JSONObject(
                            urldata);
                    // shareData is set only when CheckData returns 0; any other result leaves it
                    // null.
                    if ((CheckData.checkData(context,
                            data) == 0)) {
                        shareData =  data.optJSONObject("shareTag");
                    }
                    Log.e("tag", "urldata=" + urldata);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after both success and a caught exception, so a dialog opened by a button
                // is closed either way.
                handler.sendEmptyMessage(UPLOAD_LOADING_DISMISS);
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SHOW_TOAST:
                    try {
                        Toast toast = Toast.makeText(context, toastStr,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case UPLOAD_LOADING_DISMISS:
                    try {
                        // A fetch started from onCreate finds no dialog here, so this step then
                        // does nothing.
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case UPLOAD_INVITE_NUM:
                    // The row appears only after a count has been parsed.
                    inviteNumTv.setText(""+inviteNum);
                    inviteNumLl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 获取注册邀请数量
     */
    public void getInviteNum() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urldata;
                try {
                    urldata = NetDataLayer
                            .http_getCountRegister();

                    JSONObject data = new JSONObject(
                            urldata);
                    // The message is posted only on a good result; a failed check, or a missing
                    // count that makes getInt throw, leaves the row hidden.
                    if ((CheckData.checkData(context,
                            data) == 0)) {
                        inviteNum = data.getInt("count");
                        handler.sendEmptyMessage(UPLOAD_INVITE_NUM);
                    }
                    Log.e("tag", "urldata=" + urldata);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onUserLogin() {
        // 用户登录
    }

    @Override
    public void onUserLogout(String showStr) {
        // 用户掉线
    }
}
