/*
 * Hosts the app's main screen: a five-tab bottom bar that swaps content fragments inside one
 * container, a left drawer fragment, and a right drawer holding a filter view. Fragments and the
 * activity talk mainly through package-prefixed broadcasts: background threads and other screens
 * send actions, and MyReceiver, registered in addListener and unregistered in onDestroy, turns
 * them into calls on the held fragments and views. Static fields (msgCount, ipAddress) carry
 * results from worker threads to the receiver or to other classes. Lifecycle callbacks also drive
 * a phone-state check, a once-per-visit storage permission request, an update check and a
 * double-back-press exit.
 */
package com.telterio.ccd.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.fragment.Fragment_Left;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.HttpUpdateManager_CCD;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.AppObserverInterface;
import com.telterio.ccd.libs.AppObserverManager;
import com.telterio.ccd.module.circle.CircleFragment;
import com.telterio.ccd.module.circle.Activity_PublishCircle;
import com.telterio.ccd.module.home.HomeFragment;
import com.telterio.ccd.module.home.HomeSelectView;
import com.telterio.ccd.module.jiaolian.JiaoLianFragment;
import com.telterio.ccd.module.self.SelfFragment;
import com.telterio.ccd.module.study.StudyFragment;
import com.telterio.ccd.module.study.StudyFragment_Item;
import com.elbefen.mynciclib.helper.AndroidPermission;
import com.elbefen.mynciclib.helper.CheckDispose;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.helper.UpdateInterface;
import com.elbefen.mynciclib.helpernew.UpdateUserInfo;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.DLog;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Main extends FragmentActivity implements AppObserverInterface, View.OnClickListener {
    /**
     * Created and registered in addListener and unregistered in onDestroy, so the two calls must
     * stay paired.
     */
    private MyReceiver receiver;//定义一个广播接收器
    private final int HANDLER_SHOW_TOAST = 1;
    private static final int REQUEST_ONRESUME_STORAGE = 1001;
    public static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";
    /**
     * Number of bottom tabs; it sizes the icon, text and image-resource arrays, whose indexes 0 to
     * 4 match radio_button0 to radio_button4.
     */
    private final int PAGE_SIZE = 5;
    public Context context;
    /**
     * Each tab fragment stays null until its tab is first chosen in onClick, except homeFragment,
     * which init creates at start-up.
     */
    HomeFragment homeFragment;
    StudyFragment studyFragment;
    JiaoLianFragment groupFragment;
    CircleFragment circleFragment;
    SelfFragment selfFragment;

    DrawerLayout drawerLayout;
    HomeSelectView homeSelectView;
    View shadow_view;
    RelativeLayout main_left_drawer_layout;
    RelativeLayout main_right_drawer_layout;

    /**
     * Written from the worker thread in getMessageCount and read on the main thread when the
     * .setmsgcount broadcast arrives; it is static, so any instance sees the latest count.
     */
    public static int msgCount = 0;
    /**
     * Set only by getIpAddress, and only when the fetched string is at least 8 characters long.
     */
    public static String ipAddress = "";										//公网ip
    public static JSONArray titleShuoMingJSON = null;

    /**
     * Drawable ids indexed like the tab buttons; setButtonChoose picks from img_on for the chosen
     * tab and from img_off for every other one.
     */
    int[] img_on;       //按钮选中的图片
    int[] img_off;      //按钮未选中的图片

    ImageView[] indexImgArray = null;
    TextView[] indexTextArray = null;

    TextView myself_unreadtv;

    private HttpUpdateManager_CCD update = null;
    private String toastStr = "";
    /**
     * Time of the last back press that showed the exit hint; 0 at start, so the first press always
     * shows the hint.
     */
    private long keybackTime = 0;//记录最后点击返回键的时间
    /**
     * Makes onResume run checkStorage only once per visit; checkStorage clears it and onStop sets
     * it again.
     */
    private boolean isNeedCheck = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Builds the screen in a fixed order: views are looked up first, then init uses them, then
     * addListener registers the receiver before any background work can broadcast to it.
     */
    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removes the fragment state saved under the key the support FragmentActivity restores
        // from, so super.onCreate brings back no old fragments and init can add fresh ones without
        // duplicates; this must run before super.onCreate.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        SystemBarTintManager.setSystemTitleColorResource(this, R.color.white, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        getViewId();
        init();
        addListener();
        getIpAddress();
        CheckSoftUpdate();

        getMessageCount(context);
    }

    /**
     * Fills the tab arrays in button order; index i of indexImgArray and indexTextArray belongs to
     * radio_button i.
     */
    private void getViewId() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        shadow_view = findViewById(R.id.shadow_view);
        main_left_drawer_layout = (RelativeLayout) findViewById(R.id.main_left_drawer_layout);
        main_right_drawer_layout = (RelativeLayout) findViewById(R.id.main_right_drawer_layout);


        indexImgArray = new ImageView[PAGE_SIZE];
        indexTextArray = new TextView[PAGE_SIZE];
        indexImgArray[0] = (ImageView) findViewById(R.id.radio_button0_icon);
        indexImgArray[1] = (ImageView) findViewById(R.id.radio_button1_icon);
        indexImgArray[2] = (ImageView) findViewById(R.id.radio_button2_icon);
        indexImgArray[3] = (ImageView) findViewById(R.id.radio_button3_icon);
        indexImgArray[4] = (ImageView) findViewById(R.id.radio_button4_icon);

        indexTextArray[0] = (TextView) findViewById(R.id.radio_button0_text);
        indexTextArray[1] = (TextView) findViewById(R.id.radio_button1_text);
        indexTextArray[2] = (TextView) findViewById(R.id.radio_button2_text);
        indexTextArray[3] = (TextView) findViewById(R.id.radio_button3_text);
        indexTextArray[4] = (TextView) findViewById(R.id.radio_button4_text);

        myself_unreadtv = (TextView) findViewById(R.id.myself_unreadtv);
    }

    /**
     * Configures the drawer, registers with AppObserverManager for login and logout callbacks,
     * loads the tab icons, adds the home and left-drawer fragments, and wires the right-side
     * filter view.
     */
    private void init() {

        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerShadow(R.mipmap.ic_launcher, Gravity.LEFT);
        drawerLayout.setScrimColor(Color.BLUE);
        // Both drawers start locked closed, so they cannot be swiped open; they open only through
        // openLeftLayout and openRightLayout.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//初始化的时侯右边拉出的布局先锁定，不让拉出来！
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerLayout.setScrimColor(Color.parseColor("#66000000"));//设置半透明

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {//whenDrawer is opened, setp onUnLockMode
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                shadow_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {//when Drawer is closed, setp onLockMode
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                shadow_view.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        AppObserverManager.register(this);

        img_on = new int[PAGE_SIZE];
        img_off = new int[PAGE_SIZE];
        img_on[0] = R.mipmap.apply_e;
        img_on[1] = R.mipmap.learn_e;
        img_on[2] = R.mipmap.group_e;
        img_on[3] = R.mipmap.social_e;
        img_on[4] = R.mipmap.person_e;
        img_off[0] = R.mipmap.apply;
        img_off[1] = R.mipmap.learn;
        img_off[2] = R.mipmap.group;
        img_off[3] = R.mipmap.social;
        img_off[4] = R.mipmap.person;

        //默认初始化第一个Fragment
        homeFragment = HomeFragment.newInstance();
        // Home is added directly instead of going through onClick, so no tab icon is set here.
        getSupportFragmentManager().beginTransaction().add(R.id.maincontent_fl, homeFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.main_left_drawer_layout, Fragment_Left.newInstance()).commit();

        //初始化右侧筛选view
        homeSelectView = new HomeSelectView(context, main_right_drawer_layout);
        // Applying the filter goes out as a .selectcondition broadcast carrying the selected data
        // as a string; MyReceiver parses it back into a JSONObject for homeFragment, and the
        // drawer closes.
        homeSelectView.selectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getPackageName() + ".selectcondition");
                intent.putExtra("searchdata", homeSelectView.getSelectData().toString());
                sendBroadcast(intent);
                drawerLayout.closeDrawer(main_right_drawer_layout);
            }
        });
    }

    /**
     * Registers one receiver for connectivity changes and six package-prefixed actions; each
     * action is dispatched in MyReceiver.onReceive.
     */
    public void addListener() {
        //为BroadcastReceiver创建IntentFilter
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(context.getPackageName() + ".openselectcondition");
        filter.addAction(context.getPackageName() + ".selectcondition");
        filter.addAction(context.getPackageName() + ".titleshuomingjson");
        filter.addAction(context.getPackageName() + ".setmsgcount");
        filter.addAction(context.getPackageName() + ".delete_circledata");
        filter.addAction(getPackageName() + ".wxpay");
        registerReceiver(receiver, filter);

        findViewById(R.id.radio_button0).setOnClickListener(this);
        findViewById(R.id.radio_button1).setOnClickListener(this);
        findViewById(R.id.radio_button2).setOnClickListener(this);
        findViewById(R.id.radio_button3).setOnClickListener(this);
        findViewById(R.id.radio_button4).setOnClickListener(this);

        // Tapping the shadow shown behind an open drawer closes the right drawer.
        shadow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(main_right_drawer_layout);
            }
        });


    }

    /**
     * Skipped when no user id is set. A worker thread fetches the unread count; when
     * CheckData.checkData returns 0, the count goes into msgCount and a .setmsgcount broadcast
     * makes MyReceiver update the badge on the main thread. Any network or JSON error is only
     * printed.
     */
    public static void getMessageCount(final Context context) {
        if (!ApplicationApp.userId.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = NetDataLayer.http_getMessageCount(ApplicationApp.userId);
                        JSONObject resultJO = new JSONObject(result);
                        Log.e("getMessageCount", "resultJO=" + resultJO.toString());
                        if (CheckData.checkData(context, resultJO) == 0) {
                            msgCount = resultJO.optInt("count");
                            IntentDispose.sendBroadcast(context, context.getPackageName() + ".setmsgcount");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Toggles the left drawer: closes it if open, opens it otherwise.
     */
    public void openLeftLayout() {//打开左侧动画拉拉层
        if (drawerLayout.isDrawerOpen(main_left_drawer_layout)) {
            drawerLayout.closeDrawer(main_left_drawer_layout);
        } else {
            drawerLayout.openDrawer(main_left_drawer_layout);
        }
    }

    /**
     * Toggles the right filter drawer; the .openselectcondition broadcast reaches this method.
     */
    public void openRightLayout() {//打开右侧动画拉拉层
        if (drawerLayout.isDrawerOpen(main_right_drawer_layout)) {
            drawerLayout.closeDrawer(main_right_drawer_layout);
        } else {
            drawerLayout.openDrawer(main_right_drawer_layout);
        }
    }

    //权限判断和申请
    public boolean initCheckPermission() {

        if (AndroidPermission.getReadPhoneStatePermissions(this)) {//如果电话权限开启
            return true;
        } else {
            return false;
        }
    }


    /**
     * The phone-state check runs on every resume, the storage check only when isNeedCheck is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initCheckPermission();//判断是否开启APP电话
        if (isNeedCheck) {
            checkStorage();
        }
    }

    /**
     * Runs the lookup on a worker thread. A result shorter than 8 characters leaves ipAddress
     * unchanged, and any exception, including one from calling length on a null result, is printed
     * and also leaves it unchanged.
     */
    public static void getIpAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ipStr = UpdateUserInfo.GetNetIp();

                    if (ipStr.length() >= 8) {
                        ipAddress = ipStr;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resetting the flag here means leaving the screen and coming back asks for storage permission
     * again if it is still denied.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isNeedCheck = true;//离开这个界面再次进入时候需要重新检查权限
    }

    /**
     * Requests storage permission only when it is not granted, but clears isNeedCheck either way,
     * so further resumes without an onStop skip the check; a denial is handled under
     * REQUEST_ONRESUME_STORAGE in onRequestPermissionsResult.
     */
    public void checkStorage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ONRESUME_STORAGE);
        }
        isNeedCheck = false;
        //判断是否开启WRITE_EXTERNAL_STORAGE权限,拒绝后下次进入界面再次提问
    }

    /**
     * Keeps the update manager in a field so onDestroy can stop its dialog and onActivityResult
     * can forward request code 10086 to it; the content callback only logs.
     */
    private void CheckSoftUpdate() {   //检查版本更新
        update = new HttpUpdateManager_CCD(this, false, ApplicationApp.DIALOG_STYLE, 15, true, new UpdateInterface() {
            @Override
            public void getUpdateContent(String data) {
                DLog.i("tag", "data=" + data);
            }
        });
    }

    /**
     * Hides every created tab fragment, then adds the chosen one on first use or shows it
     * afterwards, all in one transaction, so exactly one tab fragment stays visible and each is
     * created at most once.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //隐藏所有fragment
        if (homeFragment != null) fragmentTransaction.hide(homeFragment);
        if (studyFragment != null) fragmentTransaction.hide(studyFragment);
        if (groupFragment != null) fragmentTransaction.hide(groupFragment);
        if (circleFragment != null) fragmentTransaction.hide(circleFragment);
        if (selfFragment != null) fragmentTransaction.hide(selfFragment);

        switch (v.getId()) {
            case R.id.radio_button0:
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                    fragmentTransaction.add(R.id.maincontent_fl, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }

                setButtonChoose(0);
                break;
            case R.id.radio_button1:
                if (studyFragment == null) {
                    studyFragment = StudyFragment.newInstance();
                    fragmentTransaction.add(R.id.maincontent_fl, studyFragment);
                } else {
                    fragmentTransaction.show(studyFragment);
                }
                setButtonChoose(1);
                break;
            case R.id.radio_button2:
                if (groupFragment == null) {
                    groupFragment = JiaoLianFragment.newInstance();
                    fragmentTransaction.add(R.id.maincontent_fl, groupFragment);
                } else {
                    fragmentTransaction.show(groupFragment);
                }
                setButtonChoose(2);
                break;
            case R.id.radio_button3:
                if (circleFragment == null) {
                    circleFragment = CircleFragment.newInstance();
                    fragmentTransaction.add(R.id.maincontent_fl, circleFragment);
                } else {
                    fragmentTransaction.show(circleFragment);
                }
                setButtonChoose(3);
                break;
            case R.id.radio_button4:
                if (selfFragment == null) {
                    selfFragment = SelfFragment.newInstance();
                    fragmentTransaction.add(R.id.maincontent_fl, selfFragment);
                } else {
                    fragmentTransaction.show(selfFragment);
                }

                setButtonChoose(4);

                break;
        }
        //重置UI完毕，这里开始去完成事务的提交
        fragmentTransaction.commit();
    }


    /**
     * Highlights one tab and greys the rest. For index 2, button 2 gets its img_on icon and
     * app_color text, and buttons 0, 1, 3 and 4 get img_off icons and #8f8f8f text. Index 4 also
     * tints the status bar with app_color; every other index tints it white.
     */
    public void setButtonChoose(int index) {
        for (int i = 0; i < PAGE_SIZE; i++) {
            if (index == i) {
                indexImgArray[i].setImageResource(img_on[i]);
                indexTextArray[i].setTextColor(context.getResources().getColor(R.color.app_color));
            } else {
                indexImgArray[i].setImageResource(img_off[i]);
                indexTextArray[i].setTextColor(Color.parseColor("#8f8f8f"));
            }
        }

        if (index == 4) {
            SystemBarTintManager.setSystemTitleColorResource(this, R.color.app_color, true);
        } else {
            SystemBarTintManager.setSystemTitleColorResource(this, R.color.white, true);
        }
    }

    /**
     * An open right drawer is closed first. Otherwise the first press records the time and shows a
     * hint; a second press within 2000 ms (say 1500 ms later) broadcasts an exit action and
     * finishes, while one at 2500 ms only restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(main_right_drawer_layout)) {
            drawerLayout.closeDrawer(main_right_drawer_layout);
        } else {
            // 如果两次按键时间间隔大于2秒，则不退出
            if (Math.abs(System.currentTimeMillis() - keybackTime) > 2000) {
                keybackTime = System.currentTimeMillis();
                Toast.makeText(getBaseContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + ".MY_RECEIVER");
                intent.putExtra("action", "exit");
                sendBroadcast(intent);
                finish();
            }
        }//end of 2sec used

    }

    /**
     * Runs on the main thread, so it may touch views and fragments; each branch matches one action
     * registered in addListener.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    // Shows the home fragment's no-network layout when the network is unusable and
                    // hides it otherwise; exceptions are caught.
                    if (!CheckDispose.checkNetUsable(context)) {
                        homeFragment.netlayout.setVisibility(View.VISIBLE);
                    } else {
                        homeFragment.netlayout.setVisibility(View.GONE);//一有网络就关闭掉网络提示
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".openselectcondition")) {
                shadow_view.setVisibility(View.VISIBLE);
                openRightLayout();
            } else if (intent.getAction().equals(context.getPackageName() + ".selectcondition")) {
                Bundle bundle = intent.getExtras();
                try {
                    homeFragment.setSelectCondition(new JSONObject(bundle.getString("searchdata")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".titleshuomingjson")) {
                homeFragment.initTitleShuoMing();
            } else if (intent.getAction().equals(context.getPackageName() + ".delete_circledata")) {
                // Reloads circle data from page 1 after a circle item is deleted elsewhere.
                circleFragment.getCircleData(1);
            } else if (intent.getAction().equals(context.getPackageName() + ".setmsgcount")) {
                try {
                    // Shows the unread badge with the count only when msgCount is above zero, and
                    // passes the count on to the self tab if it has been created.
                    if (msgCount > 0) {
                        myself_unreadtv.setVisibility(View.VISIBLE);
                        myself_unreadtv.setText("" + msgCount);
                    } else {
                        myself_unreadtv.setVisibility(View.GONE);
                    }

                    if (selfFragment != null) {
                        selfFragment.setMsgCount(msgCount);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".wxpay")) {
                try {
                    // A payment result is acted on only when its payid matches
                    // StudyFragment_Item.payId and that id is not empty. Result "0" shows a
                    // success toast and "-2" a please-wait toast; any other result shows nothing,
                    // and a missing extra throws and is caught.
                    if (intent.getExtras().getString("payid").equals(StudyFragment_Item.payId)) {
                        if (StudyFragment_Item.payId.length() > 0) {
                            if (intent.getExtras().getString("payresult").equals("0")) {
                                Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
                            } else if (intent.getExtras().getString("payresult").equals("-2")) {
                                Toast.makeText(context, "系统原因还在等待支付结果确认,请稍候", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Fetches the description list on a worker thread; on a 0 check result, it saves the list
     * field to ApplicationApp.sp under "ShuoMingJson" and broadcasts .titleshuomingjson, which
     * makes homeFragment reload its title descriptions.
     */
    public static void getTitleShuoMingJSON(final Context context) {  //说明列表

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_getAdviseDesc();
                    JSONObject data = new JSONObject(result);
                    if (CheckData.checkData(context, data) == 0) {
                        ApplicationApp.sp.putString("ShuoMingJson", data.optString("list"));
                        IntentDispose.sendBroadcast(context, context.getPackageName() + ".titleshuomingjson");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Shows toastStr centred on screen when it gets a message whose what is HANDLER_SHOW_TOAST;
     * other message codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_SHOW_TOAST) {
                try {
                    Toast toast = Toast.makeText(Activity_Main.this.context, toastStr, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Stops any update dialog, ignoring errors, then undoes the registrations made in init and
     * addListener before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            if (update != null)
                update.stopDialog();
        } catch (Exception ex) {
        }
        context = null;
        AppObserverManager.unregister(this);
        unregisterReceiver(receiver);//注销
        super.onDestroy();
    }

    /**
     * Observer callback from AppObserverManager: clears the work-login flag and refreshes only the
     * self and study tabs that already exist.
     */
    @Override
    public void onUserLogout(String showStr) {
        ApplicationApp.workLogin = false;

        if (selfFragment != null) selfFragment.setWorkView();

        if (studyFragment != null) studyFragment.reload();
    }

    /**
     * Observer callback on login: refreshes the user info on the self tab and reloads the study
     * tab, if each has been created.
     */
    @Override
    public void onUserLogin() {
        if (selfFragment != null) selfFragment.setUserInfo();

        if (studyFragment != null) studyFragment.reload();
    }

    /**
     * Logs when a service connects; nothing happens on disconnect.
     */
    public ServiceConnection msconn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DLog.e("tag", "FirstPage bind mamsserver success");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };

    /**
     * Request 10086 goes to the update manager before the cancel check, so it also sees cancelled
     * results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultintent) {
        if (requestCode == 10086) {
            if (update != null) {
                update.onActivityResult(requestCode, resultCode, resultintent);
            }
        }

        // Cancelled results stop here, so fragments are not refreshed.
        if (resultCode == RESULT_CANCELED) return;

        try {
            // A school choice refreshes the home fragment and then the coach tab, an image result
            // goes to the self tab, and a newly published circle reloads circle data from page 1.
            // An exception, such as a tab that was never created, is printed and processing falls
            // through to super.
            if (resultCode == RESULT_OK && requestCode == HomeFragment.REQUEST_SCHOOL) {
                resultintent.getExtras().getString("data");

                homeFragment.onActivityResult(requestCode, resultCode, resultintent);


                //刷新教练界面数据
                groupFragment.getJiaoLian();
            } else if (resultCode == RESULT_OK && requestCode == SelfFragment.REQUEST_IMAGE) {
                selfFragment.onActivityResult(requestCode, resultCode, resultintent);
            } else if (resultCode == RESULT_OK && requestCode == Activity_PublishCircle.CIRCLE_PUBLIC) {
                circleFragment.getCircleData(1);
            }//end of 刷性数据
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, resultintent);
    }

    /**
     * A denied result, with grantResults non-empty and the first entry not granted, opens a
     * non-cancelable dialog; an empty result shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AndroidPermission.REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // In the phone-state dialog, the button with id dialogcancel opens this app's
                    // details settings page, and any click then finishes the activity.
                    BaseDialog baseDialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog dialog, View v, String editTextStr) {
                            if (v.getId() != R.id.dialogsure) {
                                if (v.getId() == R.id.dialogcancel) {
                                    Intent intent = new Intent().setAction(SETTINGS_ACTION).setData(Uri.fromParts("package", context.getPackageName(), null));
                                    startActivity(intent);
                                }
                            }
                            finish();
                            dialog.dismiss();
                        }
                    });
                    baseDialog.setContentText("吾能需要获取设备信息\n请设置权限？");
                    baseDialog.setButtonText("取消", "去设置");
                    baseDialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                    baseDialog.dialogtitle.setVisibility(View.GONE);
                    baseDialog.setCancelable(false);
                    baseDialog.show();
                }
                break;
            case REQUEST_ONRESUME_STORAGE:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // The storage dialog also opens app settings from the dialogcancel button, but
                    // it only dismisses itself, so the activity stays open.
                    BaseDialog baseDialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog dialog, View v, String editTextStr) {
                            if (v.getId() != R.id.dialogsure) {
                                if (v.getId() == R.id.dialogcancel) {
                                    Intent intent = new Intent().setAction(SETTINGS_ACTION).setData(Uri.fromParts("package", context.getPackageName(), null));
                                    startActivity(intent);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    baseDialog.setContentText("吾能需要存储权限才能正常运行\n是否去设置？");
                    baseDialog.setButtonText("取消", "确定");
                    baseDialog.dialogtitle.setVisibility(View.GONE);
                    baseDialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                    baseDialog.setCancelable(false);
                    baseDialog.show();
                }
                break;
        }
    }
}
