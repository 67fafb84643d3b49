/*
 * onCreate restores the current school from preferences into the static currentDS_JO. onCreateView
 * binds the views, builds the header and the class list, then either shows the stored school or
 * fetches a default one. setSchool is the shared refresh step: it shows name and logo, passes the
 * school to the header, reloads adverts and calls getClassData. getClassData fetches classes on a
 * worker thread, filters them locally and posts the result to the handler, which gives it to the
 * adapter. Sort changes, filter changes, pull-to-refresh and a school chosen in the chooser all
 * end in getClassData.
 */
package com.telterio.ccd.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_LocalCodeWeb;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.Glide.GlideUtil;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CustomSwipeRefreshLayout;
import com.telterio.ccd.view.HorizontalListView;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.IntentDispose;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页: the chosen driving school (kept in sp "currentDS" and in currentDS_JO for the other
 * screens), its adverts, the explanation row and the sort/filter choices. The school chooser is
 * started through the activity (request 9836), which hands the answer back to onActivityResult.
 */
public class HomeFragment extends Fragment {

    /**
     * The same constant starts the chooser and is matched in onActivityResult, so the two always
     * agree.
     */
    public static final int REQUEST_SCHOOL = 9836;
    private final int HANDLER_SET_SCHOOL = 1;
    private final int HANDLER_SET_LIST = 2;

    /** 当前选择的驾校 */
    public static JSONObject currentDS_JO = null;

    @BindView(R.id.netlayout)
    public RelativeLayout netlayout;
    @BindView(R.id.main_title_img)
    ImageView mainTitleImg;
    @BindView(R.id.textView1)
    TextView textView1;
    @BindView(R.id.jiaoxiao_name_tv)
    TextView jiaoxiaoNameTv;
    @BindView(R.id.jiaoxiao_choose_img)
    ImageView jiaoxiaoChooseImg;
    @BindView(R.id.school_ll)
    LinearLayout schoolLl;
    @BindView(R.id.title_shuoming_lv)
    HorizontalListView titleShuomingLv;
    @BindView(R.id.moveRight_iv)
    ImageView moveRightIv;
    @BindView(R.id.titleShuoMing_rl)
    RelativeLayout titleShuoMingRl;
    @BindView(R.id.home_listview)
    ListView homeListview;
    @BindView(R.id.swiperefresh)
    CustomSwipeRefreshLayout swiperefresh;
    @BindView(R.id.main_view_dpxi)
    LinearLayout mainViewDpxi;

    Unbinder unbinder;
    Activity activity;
    HomeHeadView headView;
    Adapter_HomeList adapter;
    /** 排序方式: tuijian / price / zhouqi */
    String sortType = "tuijian";
    /** 右侧筛选条件 */
    JSONObject selectCondition = new JSONObject();
    /**
     * The worker thread replaces this array as a whole before posting HANDLER_SET_LIST. The
     * handler then reads it on the main thread.
     */
    JSONArray classList = new JSONArray();

    /**
     * The fragment creates this Handler on the main thread, so worker threads post here whenever
     * views or the adapter must change.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_SET_SCHOOL) {
                setSchool();
            } else if (msg.what == HANDLER_SET_LIST) {
                adapter.setListData(classList);
            }
        }
    };

    public static final HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String ds = ApplicationApp.sp.getString("currentDS", "");
            // An empty stored string means no school was saved. A parse failure leaves
            // currentDS_JO as it was, and since it is static that may be a value from an earlier
            // instance.
            if (!ds.isEmpty()) currentDS_JO = new JSONObject(ds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_home, null);
        unbinder = ButterKnife.bind(this, mainView);
        activity = getActivity();

        swiperefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swiperefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_background_color);
        swiperefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(activity, 24));
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both loads run asynchronously, so the spinner is hidden at once rather than when
                // the data arrives.
                headView.getAdviceData();
                getClassData();
                swiperefresh.setRefreshing(false);
            }
        });

        headView = new HomeHeadView(activity, new HomeHeadView.ChooseInterface() {
            @Override
            public void chooseType(String type) {
                // The header reports a new sort key, which is stored and used for the next fetch.
                sortType = type;
                getClassData();
            }
        }, swiperefresh);
        homeListview.addHeaderView(headView.getView());
        adapter = new Adapter_HomeList(activity, new JSONArray());
        homeListview.setAdapter(adapter);
        homeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header views. With one header, row 1 maps to index 0, and
                // tapping the header gives -1, for which optJSONObject returns null and the tap is
                // ignored.
                JSONObject jo = adapter.getListData().optJSONObject(position - homeListview.getHeaderViewsCount());
                if (jo == null) return;
                Bundle b = new Bundle();
                b.putString("title", jo.optString("className"));
                // The class's HTML content, the server address as base URL and the full record go
                // to Activity_BaoMing.
                b.putString("url", ApplicationApp.ipAdd);
                b.putString("webCode", jo.optString("content"));
                b.putString("data", jo.toString());
                IntentDispose.startActivity(activity, Activity_BaoMing.class, b);
            }
        });

        // A stored school is shown directly. Otherwise the first server record is fetched and
        // shown through the handler.
        if (currentDS_JO != null) {
            setSchool();
        } else {
            getDefaultSchool();
        }
        initTitleShuoMing();
        mainTitleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity_Main) activity).openLeftLayout();
            }
        });
        return mainView;
    }

    /**
     * 无已选驾校时取第一所驾校（与选择界面返回时的默认相同）
     */
    private void getDefaultSchool() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_getPageDSBasic(1, 1, "");
                    JSONObject jo = new JSONObject(result);
                    if (CheckData.checkData(activity, jo) == 0) {
                        // A missing "page" or "records" makes this line throw. The catch swallows
                        // it and no school is chosen.
                        JSONObject first = jo.optJSONObject("page").optJSONArray("records").optJSONObject(0);
                        if (first != null) {
                            currentDS_JO = first;
                            // The school is saved before the message is posted, so onCreate
                            // restores it on the next launch.
                            ApplicationApp.sp.putString("currentDS", first.toString());
                            handler.sendEmptyMessage(HANDLER_SET_SCHOOL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 显示当前驾校
     */
    public void setSchool() {
        // jiaoxiaoNameTv is null before binding and after unbind in onDestroyView. A handler
        // message arriving after the view is gone is therefore ignored.
        if (currentDS_JO == null || jiaoxiaoNameTv == null) return;
        jiaoxiaoNameTv.setText(currentDS_JO.optString("dsName"));
        // The logo URL is imgIpAdd, a slash, then the record's dsLogo. The gray circle shows until
        // it loads or if it fails.
        GlideUtil.loadRoundImg(activity, ApplicationApp.imgIpAdd + "/" + currentDS_JO.optString("dsLogo"), mainTitleImg, R.mipmap.logo_ccd_gray_circle);
        headView.setCurrentDS(currentDS_JO);
        headView.getAdviceData();
        getClassData();
    }

    /**
     * 当前驾校的班型：按 sortType 排序，再按右侧筛选条件过滤
     */
    private void getClassData() {
        if (currentDS_JO == null) return;
        // Sort key and condition are captured when the call is made, so later changes affect only
        // the next request. If requests overlap, whichever finishes last sets classList.
        final int relateId = currentDS_JO.optInt("relateId");
        final String type = sortType;
        final JSONObject condition = selectCondition;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_getPageDSClass(relateId, 1, 100, "", type);
                    JSONObject jo = new JSONObject(result);
                    if (CheckData.checkData(activity, jo) == 0) {
                        // Filtering runs on the worker thread, and only the filtered array reaches
                        // the main thread.
                        classList = filterClasses(jo.optJSONObject("page").optJSONArray("records"), condition);
                        handler.sendEmptyMessage(HANDLER_SET_LIST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 筛选：驾照类型（HomeSelectView 中值为 "1" 的类型）与 classTypeName 的首字母相同，未选类型时不限；
     * 价格在 minPrice 与 maxPrice 之间，空值不限
     */
    static JSONArray filterClasses(JSONArray records, JSONObject condition) {
        // A missing or non-numeric minPrice becomes 0 and a missing maxPrice becomes
        // Integer.MAX_VALUE, so an absent bound does not restrict anything.
        int min = condition.optInt("minPrice", 0);
        int max = condition.optInt("maxPrice", Integer.MAX_VALUE);
        String types = "";
        Iterator<String> keys = condition.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Only single-character keys whose value is the string "1" count as licence types.
            // {"C":"1","A":"0","minPrice":100} gives types "C".
            if (key.length() == 1 && condition.optString(key).equals("1")) types += key;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject jo = records.optJSONObject(i);
            String t = jo.optString("classTypeName");
            // With types "C", a classTypeName of "C1" passes and "A1" does not. An empty
            // classTypeName passes only when no type is chosen. Both price bounds are inclusive:
            // with 100 to 3000, price 3000 passes and 3001 does not.
            if ((types.isEmpty() || (!t.isEmpty() && types.contains(t.substring(0, 1))))
                    && jo.optInt("price") >= min && jo.optInt("price") <= max) {
                out.put(jo);
            }
        }
        return out;
    }

    /**
     * 设置筛选条件（右侧筛选层确定时）
     */
    public void setSelectCondition(JSONObject condition) {
        // The new object replaces the old one entirely, so keys from an earlier filter do not
        // carry over.
        selectCondition = condition;
        getClassData();
    }

    /**
     * 说明列表（Activity_Main.getTitleShuoMingJSON 存入 sp 的 ShuoMingJson）
     */
    public void initTitleShuoMing() {
        try {
            String str = ApplicationApp.sp.getString("ShuoMingJson", "");
            // Activity_Main.titleShuoMingJSON is rebuilt from preferences on every call.
            // Unreadable JSON resets it to empty, which hides the row below.
            Activity_Main.titleShuoMingJSON = str.isEmpty() ? new JSONArray() : new JSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
            Activity_Main.titleShuoMingJSON = new JSONArray();
        }
        // The static list is set even when the views are not bound, and the views are only touched
        // when they exist.
        if (titleShuomingLv == null) return;
        final JSONArray list = Activity_Main.titleShuoMingJSON;
        // The explanation row is hidden when there are no entries.
        titleShuoMingRl.setVisibility(list.length() > 0 ? View.VISIBLE : View.GONE);
        titleShuomingLv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.length();
            }

            @Override
            public Object getItem(int position) {
                return list.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                TextView tv = new TextView(activity);
                int pad = DataDispose.dip2px(activity, 10);
                tv.setPadding(pad, 0, pad, 0);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTextColor(getResources().getColor(R.color.app_text_color));
                tv.setText(list.optJSONObject(position).optString("title"));
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return tv;
            }
        });
        titleShuomingLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the position is the array index directly.
                JSONObject jo = list.optJSONObject(position);
                Bundle b = new Bundle();
                b.putString("title", jo.optString("title"));
                b.putString("url", ApplicationApp.ipAdd);
                b.putString("webCode", jo.optString("content"));
                IntentDispose.startActivity(activity, Activity_LocalCodeWeb.class, b);
            }
        });
    }

    @OnClick({R.id.netlayout, R.id.school_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.netlayout:
                // The network notice opens the system wireless settings.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                break;
            case R.id.school_ll:
                // 由 Activity 启动，结果经 Activity_Main 转回 onActivityResult
                activity.startActivityForResult(new Intent(activity, Activity_School_Select.class), REQUEST_SCHOOL);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCHOOL) {
            try {
                // With no extras, or no "data" string, the exception is caught and the current
                // school stays as it was. Otherwise the chosen record replaces currentDS_JO and
                // the saved copy before everything is refreshed.
                currentDS_JO = new JSONObject(data.getExtras().getString("data"));
                ApplicationApp.sp.putString("currentDS", currentDS_JO.toString());
                setSchool();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // headView is null until onCreateView has run, hence the checks here and in onPause.
        if (headView != null) headView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headView != null) headView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The header is released before the bound views are cleared.
        headView.onDestroy();
        unbinder.unbind();
    }
}
