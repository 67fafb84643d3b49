package com.telterio.ccd.module.study;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telterio.ccd.R;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.Adapter_LoadMore;
import com.telterio.ccd.libs.LoadDataTaskBase;
import com.telterio.ccd.module.home.HomeFragment;
import com.elbefen.mynciclib.helper.IntentDispose;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习视频列表: the current school's videos of subject "1" (科目二) or "2" (科目三), paged and
 * refreshed by LoadDataTaskBase; a row opens Activity_Video_Detail_T with the type and the video's
 * sid.
 */
public class StudyFragment_Item2 extends Fragment {

    Activity context;
    String type = "1";
    Adapter_LoadMore adapter;
    LoadDataTaskBase loadTask;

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
        View mainView = inflater.inflate(R.layout.activity_refresh_list, null);
        adapter = new Adapter_LoadMore(context) {
            @Override
            public View getViewData(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                JSONObject jo = listData.optJSONObject(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(jo.optString("title"));
                ((TextView) view.findViewById(android.R.id.text2)).setText(jo.optString("content"));
                return view;
            }
        };
        loadTask = new LoadDataTaskBase(context, (SwipeRefreshLayout) mainView.findViewById(R.id.swiperefresh),
                (ListView) mainView.findViewById(R.id.list_view), mainView.findViewById(R.id.empty_view), false) {
            @Override
            public JSONArray getNetData(int loadpage, int pageSize) {
                try {
                    String relateId = HomeFragment.currentDS_JO == null ? "" : HomeFragment.currentDS_JO.optString("relateId");
                    String result = type.equals("2")
                            ? NetDataLayer.http_getVideoProjectThreeList(relateId, loadpage, pageSize, "")
                            : NetDataLayer.http_getVideoProjectTwoList(relateId, loadpage, pageSize, "");
                    JSONObject jo = new JSONObject(result);
                    if (CheckData.checkData(context, jo) == 0) {
                        return jo.optJSONObject("page").optJSONArray("records");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void itemClick(int pos) {
                Bundle b = new Bundle();
                b.putString("type", type);
                b.putString("videoId", adapter.listData.optJSONObject(pos).optString("sid"));
                IntentDispose.startActivity(context, Activity_Video_Detail_T.class, b);
            }
        };
        loadTask.setAdapter(adapter);
        return mainView;
    }
}
