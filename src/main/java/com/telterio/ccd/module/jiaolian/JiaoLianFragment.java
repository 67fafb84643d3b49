/*
 * Shows the coaches for the relateId held in HomeFragment.currentDS_JO, grouped under pinyin
 * initials in a pinned-section list with a side index bar. A background thread fetches the
 * records, sorts them and inserts a header copy before each new initial. It then posts the
 * finished list to the handler, which swaps it into the adapter and stops the refresh spinner. The
 * same load runs once from init and again on each pull-to-refresh. A tap opens the detail screen
 * with the tapped record's sid.
 */
package com.telterio.ccd.module.jiaolian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telterio.ccd.R;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.PinyinComparator;
import com.telterio.ccd.module.home.HomeFragment;
import com.telterio.ccd.view.CustomSwipeRefreshLayout;
import com.telterio.ccd.view.PinnedSectionListView;
import com.telterio.ccd.view.XueYuanSideBar;
import com.marquee.dingrui.marqueeviewlib.MarqueeView;
import com.elbefen.mynciclib.base.AppHelperBase;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.HanziToPinyin;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiaoLianFragment extends Fragment {

    Unbinder unbinder;
    Activity activity;

    MarqueeView marqueeView;
    PinnedSectionListView pinned_city_list;
    CustomSwipeRefreshLayout swiperefresh;
    XueYuanSideBar sideBar;

    PinnedListAdapter adapter;

    /**
     * The rows the click listener indexes, headers included. Each successful load replaces the
     * reference and does not change the old list.
     */
    ArrayList<JiaoLianContent> listData;

    /**
     * The loader thread sends these `what` codes to the handler below.
     */
    public final int UPLOAD_LOAD_SUCCESS = 1;
    public final int UPLOAD_LOAD_FAIL=2;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment. That is where the adapter and the refresh view get touched.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_LOAD_SUCCESS://loading data ok
                    // The message carries the list its loader thread built and no longer
                    // touches, and this handler replaces listData with it as one reference. The
                    // click listener then reads the new list, so list positions match what the
                    // adapter shows.
                    listData = (ArrayList<JiaoLianContent>) msg.obj;
                    adapter.setListData(listData);
                    adapter.notifyDataSetChanged();
                    swiperefresh.setRefreshing(false);
                    break;
                // On failure the previous list and adapter stay as they were. Only a toast is
                // shown and the spinner is stopped.
                case UPLOAD_LOAD_FAIL:
                    AppHelperBase.showToast(activity,"数据加载失败");
                    swiperefresh.setRefreshing(false);
                    break;
            }
        }
    };

    public static final JiaoLianFragment newInstance(){
        return new JiaoLianFragment();
    }

    @Nullable
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // ButterKnife is bound first. The remaining views are then looked up by hand, and init
        // needs them non-null.
        View view=inflater.inflate(R.layout.fragment_group,null);
        unbinder= ButterKnife.bind(this,view);
        activity=getActivity();

        marqueeView=view.findViewById(R.id.mv_main3);
        pinned_city_list=view.findViewById(R.id.pinned_city_list);
        swiperefresh=view.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swiperefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_background_color);
        // The spinner offset is 24dp, converted to pixels for this device.
        swiperefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(activity, 24));
        sideBar=view.findViewById(R.id.sideBar);
        init();

        return view;
    }

    public void init(){

        // An empty list and the adapter are set up before any load starts, so the side bar and the
        // list have an adapter to use while the first request is in flight.
        listData=new ArrayList<>();
        adapter=new PinnedListAdapter(getActivity(),listData);
        pinned_city_list.setAdapter(adapter);

        // The side bar jumps through adapter.sectionIndexer, so its sections follow whatever list
        // the adapter holds.
        sideBar.setListView(pinned_city_list,adapter.sectionIndexer);

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getJiaoLian();
            }
        });

        pinned_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Bundle b=new Bundle();
                // The position counts header rows too. A header copy shares its data object with
                // the coach row after it, so tapping a header opens that same coach's sid.
                b.putString("sid",listData.get(position).data.optString("sid"));
                IntentDispose.startActivity(activity, Activity_JiaoLianlInf.class,b);
            }
        });

        getJiaoLian();
    }

    public void getJiaoLian(){
        // Each call starts a new thread. The network call and JSON parsing block that thread, not
        // the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try{
                    // Any exception from the request or from parsing the reply is caught below and
                    // ends in UPLOAD_LOAD_FAIL.
                    String result=NetDataLayer.http_getPageCoachInfo(HomeFragment.currentDS_JO.optInt("relateId"),1,200,"");
                    JSONObject jo=new JSONObject(result);
                    // Only a result of 0 goes on to build the list. Any other value falls through
                    // to the failure message.
                    if(CheckData.checkData(activity,jo)==0){
                        // When "page" is missing, optJSONObject returns null and the next call
                        // throws. That lands in the catch and becomes a failure.
                        JSONArray data=jo.optJSONObject("page").optJSONArray("records");

                        ArrayList<JiaoLianContent> coachList=new ArrayList<>();
                        for(int i=0;i<data.length();i++){
                            Log.e("tag",data.optJSONObject(i).toString());
                            // An empty name keeps "" as its pyhead. Otherwise only the first
                            // character is turned into its pinyin initial.
                            String nameHeader= data.optJSONObject(i).optString("name");
                            if(!nameHeader.isEmpty()){
                                nameHeader= HanziToPinyin.hanziToPingHead(data.optJSONObject(i).optString("name").substring(0,1));
                            }
                            JiaoLianContent content=new JiaoLianContent(data.optJSONObject(i).optString("logo"),
                                    data.optJSONObject(i).optString("name"),
                                    data.optJSONObject(i).optString("phone"),
                                    data.optJSONObject(i).optString("certificateRankName"),
                                    data.optJSONObject(i),
                                    nameHeader,false);
                            coachList.add(content);
                        }

                        // Example: sorted initials A, A, B give the rows header-A, A1, A2,
                        // header-B, B1.
                        ArrayList<JiaoLianContent> rowList=new ArrayList<>();

                        // Sorting has to come before grouping, because a header is inserted only
                        // where adjacent pyhead values differ. Unsorted input would split one
                        // initial into several sections.
                        Collections.sort(coachList, new PinyinComparator());

                        for(int i=0;i<coachList.size();i++){
                            if(i==0){
                                // The header copies every field of the first coach under its
                                // initial and differs only in ishead being true.
                                JiaoLianContent py=new JiaoLianContent(coachList.get(i).imgurl,coachList.get(i).name,coachList.get(i).phone,coachList.get(i).level,coachList.get(i).data,coachList.get(i).pyhead,true);
                                rowList.add(py);
                            }else if(!coachList.get(i-1).pyhead.equals(coachList.get(i).pyhead) ){
                                JiaoLianContent py=new JiaoLianContent(coachList.get(i).imgurl,coachList.get(i).name,coachList.get(i).phone,coachList.get(i).level,coachList.get(i).data,coachList.get(i).pyhead,true);
                                rowList.add(py);
                            }
                            rowList.add(coachList.get(i));
                        }

                        // The finished rowList travels in msg.obj. The return skips the failure
                        // message below.
                        handler.obtainMessage(UPLOAD_LOAD_SUCCESS, rowList).sendToTarget();
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Reached on a non-zero check result or after any caught exception.
                handler.sendEmptyMessage(UPLOAD_LOAD_FAIL);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the image selector's request code only the first output entry is read. A null or empty list is caught
        // and logged.
        if (resultCode == Activity.RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            try{
                ArrayList<String> outputList = (ArrayList<String>) data.getSerializableExtra("outputList");
                String s=outputList.get(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the marquee scrolling whenever the fragment stops.
        marqueeView.stopRoll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding made in onCreateView.
        unbinder.unbind();
    }



}
