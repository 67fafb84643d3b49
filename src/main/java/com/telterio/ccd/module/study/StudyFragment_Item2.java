package com.telterio.ccd.module.study;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.module.home.HomeFragment;
import com.elbefen.mynciclib.base.AppHelperBase;
import com.elbefen.mynciclib.helper.IntentDispose;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习视频列表: the current school's videos of subject "1" (科目二) or "2" (科目三); a row opens
 * Activity_Video_Detail with the type and the video's sid.
 */
public class StudyFragment_Item2 extends Fragment {

    public final int HANDLER_LOAD_SUCCESS = 1;
    public final int HANDLER_LOAD_FAIL = 2;

    Activity context;
    ListView listView;
    String type = "1";
    JSONArray listData = new JSONArray();
    VideoAdapter adapter;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOAD_SUCCESS:
                    adapter.notifyDataSetChanged();
                    break;
                case HANDLER_LOAD_FAIL:
                    AppHelperBase.showToast(context, "数据加载失败");
                    break;
            }
        }
    };

    public static final StudyFragment_Item2 newInstance(String type) {
        StudyFragment_Item2 fragment = new StudyFragment_Item2();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) type = getArguments().getString("type", "1");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        listView = new ListView(context);
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putString("type", type);
                b.putString("videoId", listData.optJSONObject(position).optString("sid"));
                IntentDispose.startActivity(context, Activity_Video_Detail.class, b);
            }
        });
        getVideoList();
        return listView;
    }

    public void getVideoList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String relateId = HomeFragment.currentDS_JO == null ? "" : HomeFragment.currentDS_JO.optString("relateId");
                    String result = type.equals("2")
                            ? NetDataLayer.http_getVideoProjectThreeList(relateId, 1, 100, "")
                            : NetDataLayer.http_getVideoProjectTwoList(relateId, 1, 100, "");
                    JSONObject jo = new JSONObject(result);
                    if (CheckData.checkData(context, jo) == 0) {
                        listData = jo.optJSONObject("page").optJSONArray("records");
                        handler.sendEmptyMessage(HANDLER_LOAD_SUCCESS);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(HANDLER_LOAD_FAIL);
            }
        }).start();
    }

    class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData == null ? 0 : listData.length();
        }

        @Override
        public Object getItem(int position) {
            return listData.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            JSONObject jo = listData.optJSONObject(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(jo.optString("title"));
            ((TextView) view.findViewById(android.R.id.text2)).setText(jo.optString("description"));
            return view;
        }
    }
}
