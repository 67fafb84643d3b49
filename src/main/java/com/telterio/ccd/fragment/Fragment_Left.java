/*
 * Runs the left drawer menu. onCreateView inflates the layout, binds views with ButterKnife and
 * fills the user name, phone and role labels from static fields on ApplicationApp. It also starts
 * a worker thread that posts SET_LAYOUTPARAMS to this fragment's Handler after one second, and
 * that handler sets the drawer width. onViewClicked handles the share, contact, settings and about
 * entries: sharing goes through ApplicationApp.shareSDK, contact opens the system dialler through
 * a confirmation dialog, and the other two start activities. Binding happens in onCreateView and
 * is released in onDestroyView.
 */
package com.telterio.ccd.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_AboutUs;
import com.telterio.ccd.activity.Activity_Setting;
import com.telterio.ccd.view.LineBreakLayout;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.helper.ScreenUtils;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogChooseListener;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Left extends Fragment {

    /**
     * Kept so getView can return the same inflated root; context is the host activity, set in
     * onCreateView.
     */
    public View leftview;
    public Context context;

    @BindView(R.id.user_face)
    ImageView userFace;
    @BindView(R.id.left_drawer)
    LinearLayout left_drawer;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_phone)
    TextView userPhone;
    @BindView(R.id.left_share_ll)
    LinearLayout leftShareLl;
    @BindView(R.id.left_call_ll)
    LinearLayout leftCallLl;
    @BindView(R.id.left_setting_ll)
    LinearLayout leftSettingLl;
    @BindView(R.id.left_about_ll)
    LinearLayout leftAboutLl;
    @BindView(R.id.become_yewuyuan_ll)
    LinearLayout become_yewuyuan_ll;
    @BindView(R.id.lineBreakLayout)
    LineBreakLayout lineBreakLayout;
    @BindView(R.id.role_ll)
    LinearLayout role_ll;
    Unbinder unbinder;
    /**
     * Values for Message.what; SET_LAYOUTPARAMS is the only one the handler acts on.
     */
    public final int UPDATA_DIALOG_DISMISS = 0x01;
    public final int SET_LAYOUTPARAMS = 0x02;
    /**
     * Builds a fragment with no arguments; all state is set up later in onCreateView.
     */
    public static final Fragment_Left newInstance() {

        return new Fragment_Left();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not applied against
        // a container.
        leftview = inflater.inflate(R.layout.activity_left_menu, null);
        context = this.getActivity();
        // Holds the single support number from resources; it is index 0 for both dial paths in
        // onViewClicked.
        phoneItems = new String[]{getString(R.string.service_phone)};
        // Binding must come before initUser, because initUser writes straight into the bound
        // views.
        unbinder = ButterKnife.bind(this, leftview);

        initUser();
        return leftview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View getView() {
        return leftview;
    }

    /**
     * Fills the header from the static ApplicationApp fields. Any exception, for example a role
     * entry that is not an object, makes optJSONObject return null so optString throws; it is
     * printed, and the remaining steps are skipped.
     */
    public void initUser() {
        try {
            // Called first so the delayed width change is scheduled even if the user fields below
            // throw.
            set_layoutparams();

            // An empty userId shows the placeholder text in both fields, and no role labels are
            // set.
            if (!ApplicationApp.userId.isEmpty()) {

                userName.setText("姓名：" + ApplicationApp.nickName);
                if (ApplicationApp.phone.isEmpty()) {
                    userPhone.setText("未绑定手机");
                } else {
                    userPhone.setText("手机号：" + ApplicationApp.phone);
                }
                // One label per role entry, read from its "name" key; optString gives an empty
                // label when the key is missing.
                List<String> lable = new ArrayList<String>();
                for (int i = 0; i < ApplicationApp.roles.length(); i++) {
                    lable.add(ApplicationApp.roles.optJSONObject(i).optString("name"));
                }
                lineBreakLayout.setLables(lable, true);
            } else {
                userName.setText("无");
                userPhone.setText("无");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps one second on a new thread, then posts SET_LAYOUTPARAMS; the width itself is set in
     * handleMessage on the handler's thread, never on this worker.
     */
    public void set_layoutparams(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(1000);
                    handler.sendEmptyMessage(SET_LAYOUTPARAMS);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView, so bound fields must not be used
        // after this point.
        unbinder.unbind();
    }

    @OnClick({R.id.left_about_ll, R.id.left_call_ll, R.id.left_share_ll, R.id.left_setting_ll, R.id.left_drawer, R.id.become_yewuyuan_ll, R.id.role_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_share_ll:
                //分享APP
                ApplicationApp.shareSDK.setShareContent("给您分享「车车灯」智能化驾校平台手机APP"
                        , "全新大数据支撑、网络化共享、智能化驾校平台"
                        , "给您分享「车车灯」智能化驾校平台手机APP\""
                        , ApplicationApp.downApkUrl
                        , ApplicationApp.ipAdd + "/logo.png"
                        , null
                        , R.mipmap.ic_launcher);
                // setShareContent must run before the share dialog opens, since the dialog uses
                // the content set just above.
                ApplicationApp.shareSDK.adddialog_share1(context, 5, "分享APP给好友");
                break;
            case R.id.left_call_ll:
                //联系我们
                try{
                    // With more than one entry, a list dialog is shown, and the break below leaves
                    // the switch so the single confirmation dialog is not also shown. If building
                    // it throws, control falls through to the confirmation dialog.
                    if(mItems.length>1){
                        BaseDialog dialogList = new BaseDialog(context, "list_choose", ApplicationApp.DIALOG_STYLE, null);
                        dialogList.setCancelable(true);
                        dialogList.setCanceledOnTouchOutside(true);
                        dialogList.setTitleText("请选择");
                        dialogList.setChooseItem(mItems, Gravity.CENTER_VERTICAL, new BaseDialogChooseListener() {
                            @Override
                            public void OnItemClick(Dialog dialog, View view, int itemid) {
                                dialog.dismiss();
                                //跳到android系统的拨号界面
                                Intent intentCall = new Intent();
                                // The chosen row index selects the same index in phoneItems.
                                if(itemid==0){
                                    intentCall = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneItems[0]));
                                }else if(itemid==1){
                                    intentCall = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneItems[1]));
                                }else if(itemid==2){
                                    intentCall = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneItems[2]));
                                }
                                // ACTION_DIAL only opens the dialler with the number filled in;
                                // the user still places the call. NEW_TASK lets the context start
                                // it as a separate task.
                                intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intentCall);
                            }
                        });
                        dialogList.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                        dialogList.show();
                        break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // With exactly one entry its text is shown; otherwise a generic prompt is used
                // and phoneItems[0] (the support number) is dialled.
                if(mItems.length==1){
                    phoneStr = mItems[0];
                }else{
                    phoneStr = "呼叫车车灯客服?";
                }
                BaseDialog dialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View view, String editTextStr) {
                        dialog.dismiss();
                        // Only a click on the view with id dialogcancel dials; any other button
                        // just dismisses the dialog.
                        if (view.getId() == R.id.dialogcancel) {
                            // 跳到android系统的拨号界面
                            Intent intentCall = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneItems[0]));
                            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentCall);
                        }
                    }
                });
                dialog.setContentText(phoneStr);
                dialog.setTitleText("提示");
                dialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                dialog.setButtonText("取消", "确定");
                dialog.show();
                break;
            case R.id.left_setting_ll:
                //设置
                Intent intent = new Intent(getActivity(), Activity_Setting.class);
                getActivity().startActivity(intent);
                break;
            case R.id.left_about_ll:
                //关于我们
                IntentDispose.startActivity(getActivity(), Activity_AboutUs.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * mItems decides which contact dialog onViewClicked shows, phoneItems holds the numbers to
     * dial, and phoneStr is the text of the confirmation dialog.
     */
    String[] mItems = new String[]{};
    String[] phoneItems = new String[]{};
    String phoneStr = "";

    /**
     * Created when the fragment is constructed, so its messages run on that thread's looper, where
     * view changes are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_LAYOUTPARAMS:
                    try{
                    ViewGroup.LayoutParams vlp = left_drawer.getLayoutParams();
                    // The multiply comes before the integer divide, so the width is exactly three
                    // quarters of the screen: a 1080 px screen gives 6*1080/8 = 810. If the view
                    // is no longer bound, the failure is printed and ignored.
                    vlp.width = 6*ScreenUtils.getScreenWidth(getActivity())/8;
                    left_drawer.setLayoutParams(vlp);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
