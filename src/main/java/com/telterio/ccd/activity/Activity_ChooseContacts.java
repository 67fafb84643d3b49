/*
 * Lets the user pick one phone contact and returns that contact's name and number to the caller as
 * extras on a RESULT_OK intent. Once READ_CONTACTS is held, RefreshContacts reads every phone row
 * on a background thread into listData. It then posts message 1 to the UI-thread handler, which
 * runs searchData to hand the adapter either the full list or a name/number filter of it. The
 * search box, clear icon and swipe-to-refresh all funnel into those two methods, and the SideBar
 * reads section positions from the same adapter.
 */
package com.telterio.ccd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.adapter.ChooseContactsAdapter;
import com.telterio.ccd.view.SideBar;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

import java.util.ArrayList;

public class Activity_ChooseContacts extends Activity implements View.OnClickListener {

    // 联系人的ID索引值
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    // 联系人头像ID
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    // 联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;
    //中文名排序字段
    private static final int PHONES_CONTACT_SORTKEY_INDEX = 4;
    public static final int CHOOSE_CONTACTS = 6451;
    // 用户权限请求响应码
    public final int REQUESTCODE = 461;

    /**
     * Set to this activity in onCreate; the background loader and the permission dialog both use
     * it.
     */
    private Context context = null;

    /**
     * The column order here fixes the index constants above: DISPLAY_NAME is 0, NUMBER 1, PHOTO_ID
     * 2, CONTACT_ID 3 and sort_key_alt 4, so reordering this array means changing those constants
     * too.
     */
    public static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID, "sort_key_alt"};

    SwipeRefreshLayout mSwipeRefresh;
    ListView contacts_lv;
    EditText search_et;
    SideBar sideBar;
    TextView showtext;
    View empty_img,clear_img;
    /**
     * Full, unfiltered contact list; RefreshContacts replaces it with a new list on its worker
     * thread, and the adapter receives either it or a filtered copy only through searchData.
     */
    volatile ArrayList<ContactData> listData = null;
    ChooseContactsAdapter adapter;
    /**
     * Prefill text taken from the launching intent's searchStr extra; searchData reads the box
     * directly through a local of the same name rather than this field.
     */
    String searchStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置系统样式
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.white,true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The window feature and soft-input mode are set before setContentView, since a window
        // feature can't be requested once content has been added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecontacts);
        context = this;
        // getViewId must run first because addListener and init both use the views it looks up.
        getViewId();
        addListener();
        init();

        // Contacts are loaded only once READ_CONTACTS is held; otherwise the request is made and
        // loading waits for onRequestPermissionsResult, and the early return also skips the
        // searchStr prefill below.
        int hasPermission = ActivityCompat.checkSelfPermission(this ,
                Manifest.permission.READ_CONTACTS);
        if(hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS},
                    REQUESTCODE );
            return ;
        }else {
            RefreshContacts();
        }

        //从上一界面传递搜索内容用于搜索
        try{
            // A missing extras bundle or missing key ends in the empty catch, leaving the box
            // empty; setting the text fires contacts_watcher, so the filter is applied to whatever
            // listData holds now and again when the load finishes.
            searchStr = getIntent().getExtras().getString("searchStr");
            if(searchStr.trim().length()>0){
                search_et.setText(searchStr.trim());
            }

        }catch(Exception e){

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUESTCODE) {
            // Only the first entry is checked, matching the single permission requested in
            // onCreate.
            if(permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_CONTACTS)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RefreshContacts();
            }else {
                // On denial a non-cancelable dialog is shown; whichever button is pressed the
                // screen finishes, and the button with id dialogcancel first opens this app's
                // system details settings page so the permission can be granted there.
                BaseDialog dialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View view, String editTextStr) {
                        if (view.getId() == R.id.dialogcancel) {
                            // 跳转到应用详情设置页
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            startActivity(localIntent);
                        }
                        finish();
                        dialog.dismiss();
                    }
                });
                // 设置按钮的文本
                dialog.setButtonText("取消","去设置");
                dialog.setContentText("未获取到联系人权限，请设置！");
                dialog.dialogtitle.setVisibility(View.GONE);
                dialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * 寻找控件ID
     */
    private void getViewId() {
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        contacts_lv = (ListView) findViewById(R.id.contacts_lv);
        search_et = (EditText) findViewById(R.id.search_et);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        showtext = (TextView) findViewById(R.id.showtext);
        empty_img = findViewById(R.id.empty_img);
        clear_img = findViewById(R.id.clear_img);
    }

    /**
     * 设置初始化状态
     */
    private void init() {
        // 设置主题颜色组
        mSwipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        mSwipeRefresh.setProgressBackgroundColor(R.color.swipe_background_color);
        // Places the progress circle between 0 and 24 dp from the top, the dp value converted to
        // pixels by DataDispose.dip2px.
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(this, 24));// 设置进度条的高度
        listData = new ArrayList<>();
        // The adapter starts on the same empty listData; a later load swaps in a new list, which
        // reaches the adapter only through searchData.
        adapter = new ChooseContactsAdapter(context, listData);
        // 设置联系人适配器
        contacts_lv.setAdapter(adapter);
        // 侧边栏设值
        sideBar.setListView(contacts_lv, adapter.sectionIndexer);
        sideBar.setShowView(showtext);
        // The spinner shows from the start and is turned off by handler message 1 once the first
        // load ends.
        mSwipeRefresh.setRefreshing(true);
        // The clear icon stays hidden until the search box holds text.
        clear_img.setVisibility(View.INVISIBLE);
    }

    /**
     * 添加监听
     */
    private void addListener() {
        clear_img.setOnClickListener(this);
        findViewById(R.id.close_tv).setOnClickListener(this);
        // 设置输入框变化监听
        search_et.addTextChangedListener(contacts_watcher);

        // position indexes the adapter's current list, which after a search is the filtered copy,
        // so the tapped row maps to the right contact; the launching intent is reused to carry the
        // name and number extras back.
        contacts_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = getIntent();
                //设置结果集
                Bundle b = new Bundle();
                b.putString("name", adapter.getListData().get(position).name);
                b.putString("number", adapter.getListData().get(position).number);
                mIntent.putExtras(b);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });

        // Pull-to-refresh reloads the whole list from the contacts provider, then reapplies the
        // current search through the handler.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新联系人
                RefreshContacts();
            }
        });
    }

    /**
     * EditText变化监听
     */
    private TextWatcher contacts_watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * 变化完毕
         */
        @Override
        public void afterTextChanged(Editable s) {
            //搜索数据
            searchData();
        }
    };

    /**
     * 搜索联系人数据
     */
    public void searchData() {
        try{
            // Filters by plain case-sensitive substring on the trimmed box text. Example: with
            // contacts (Wang, 13800001111) and (Li, 13912345678), typing 138 keeps only Wang; the
            // else-if adds a contact at most once even when both name and number match.
            String searchStr = search_et.getText().toString().trim();
            if(!searchStr.isEmpty()) {
                ArrayList<ContactData> searchListData = new ArrayList<ContactData>();
                for (int i = 0; i < listData.size(); i++) {
                    //先检测姓名并添加
                    if (listData.get(i).name.contains(searchStr)) {
                        searchListData.add(listData.get(i));
                    }
                    // 再检测号码
                    else if (listData.get(i).number.contains(searchStr)) {
                        searchListData.add(listData.get(i));
                    }
                }

                //    刷新列表
                adapter.setListData(searchListData);
                adapter.notifyDataSetChanged();
                // The clear icon is shown only while a filter is active.
                clear_img.setVisibility(View.VISIBLE);
            }else{
                //    刷新列表
                adapter.setListData(listData);
                // Empty input hands the adapter listData itself, so the full list is shown again.
                adapter.notifyDataSetChanged();
                clear_img.setVisibility(View.INVISIBLE);
            }

        }catch(Exception e){
            // On an exception the adapter keeps whatever list it had before.
            e.printStackTrace();
        }
    }

    /**
     * 获取联系人数据
     */
    public void RefreshContacts() {
        // The provider query runs on a new thread to stay off the UI thread; its result is handed
        // back only through handler message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The rows go into a fresh list that replaces listData only once the query is
                // done, so rows from an earlier load are dropped and the UI thread never reads a
                // list that is still being filled.
                //初始化
                ArrayList<ContactData> list = new ArrayList<ContactData>();
                Cursor phoneCursor = null;
                try {
                    int val = 0;
                    ContentResolver resolver = context.getContentResolver();
                    // 获取手机联系人
                    phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, "sort_key_alt");
                    // Phone rows are one per phone number, so a contact with two numbers becomes
                    // two entries sharing the same id.
                    for (val = 0; val < phoneCursor.getCount(); val++) {
                        phoneCursor.moveToPosition(val);
                        // 得到姓名和手机号码
                        String phoneName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                        String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                        //得到id
                        long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                        //得到联系人头像ID
                        Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                        // letter is the first character of sort_key_alt; since the query orders by
                        // that column, entries with equal letters sit next to each other for the
                        // side bar index.
                        String sortKey = phoneCursor.getString(PHONES_CONTACT_SORTKEY_INDEX).substring(0, 1);

                        //得到联系人头像Uri
                        Uri uri = null;

                        //photoid 大于0 表示联系人有头像
                        if (photoid > 0) {
                            uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                        }

                        ContactData cd = new ContactData();
                        cd.letter = sortKey;
                        cd.name = phoneName;
                        cd.number = phoneNumber;
                        cd.id = contactid;
                        cd.faceUri = uri;
                        list.add(cd);
                    }
                } catch (Exception e) {
                    // An exception ends the loop early; rows added before it are kept in listData.
                    e.printStackTrace();
                } finally {
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
                listData = list;
                // Sent after a failure as well, so the spinner is stopped either way.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 异步处理
     */
    private Handler handler = new Handler() {
        // Created along with the activity on the main thread, so handleMessage runs there and may
        // touch the views.
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //刷新数据
                    searchData();
                    // searchData has just reapplied the current search to the freshly loaded list;
                    // the empty image below follows the full listData, not the filtered result.
                    mSwipeRefresh.setRefreshing(false);
                    if (listData.isEmpty()) {
                        empty_img.setVisibility(View.VISIBLE);
                    } else {
                        empty_img.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2: {
                    //刷新数据
                    searchData();
                    break;
                    }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_img:
                // Clearing the box fires contacts_watcher, which restores the full list and hides
                // this icon.
                search_et.setText("");
                break;
            case R.id.close_tv:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 联系人数据类
     */
    public class ContactData {
        /**
         * Fields default to 0, empty strings and a null faceUri; letter holds one character of
         * sort_key_alt.
         */
        public long id = 0;
        public String letter = "";
        public String name = "";
        public String number = "";
        public Uri faceUri = null;
    }
}
