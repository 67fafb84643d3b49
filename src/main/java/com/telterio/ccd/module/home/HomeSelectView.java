/*
 * Builds a filter panel inside a given RelativeLayout: five option views form a single-choice
 * group, and two edit texts hold a price range. A click on an option writes "1" under its tag and
 * "0" under the other four tags into selectData. getSelectData adds the trimmed prices at read
 * time and returns the same object, and reset replaces it with an empty one and clears the views.
 */
package com.telterio.ccd.module.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telterio.ccd.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页 筛选
 */
public class HomeSelectView {

    @BindView(R.id.select_ll)
    LinearLayout selectLl;
    @BindView(R.id.select_tv)
    public TextView selectTv;
    Context context;
    Unbinder unbinder;
    @BindView(R.id.type1_tv)
    TextView type1Tv;
    @BindView(R.id.type2_tv)
    TextView type2Tv;
    @BindView(R.id.type3_tv)
    TextView type3Tv;
    @BindView(R.id.type4_tv)
    TextView type4Tv;
    @BindView(R.id.type5_tv)
    TextView type5Tv;
    @BindView(R.id.choose_price1_tv)
    EditText choosePrice1Tv;
    @BindView(R.id.choose_price2_tv)
    EditText choosePrice2Tv;
    @BindView(R.id.reset_tv)
    TextView resetTv;

    /**
     * The order here fixes the index each option's click reports, so type1Tv is 0 and type5Tv is
     * 4.
     */
    ArrayList<TextView> zhengzhaoList = new ArrayList<>();
    /**
     * Holds the current selection; option keys are absent until the first click and again after a
     * reset.
     */
    JSONObject selectData = new JSONObject();
    /**
     * 外层只能 relativelayout
     */
    RelativeLayout relativeLayout;

    /**
     * Inflates the panel against the given RelativeLayout, so its own match_parent sizes apply,
     * and adds it there. Tags are the keys written into selectData, and list order sets the
     * position each click reports.
     */
    public HomeSelectView(Context context, RelativeLayout relativeLayout) {
        this.context = context;
        this.relativeLayout = relativeLayout;
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_select, relativeLayout, false);
        unbinder = ButterKnife.bind(this, view);
        relativeLayout.addView(view);

        type1Tv.setTag("C");
        type2Tv.setTag("B");
        type3Tv.setTag("D");
        type4Tv.setTag("E");
        type5Tv.setTag("W");

        zhengzhaoList.add(type1Tv);
        zhengzhaoList.add(type2Tv);
        zhengzhaoList.add(type3Tv);
        zhengzhaoList.add(type4Tv);
        zhengzhaoList.add(type5Tv);
        // Must run after the list is filled, because the loop attaches one listener per entry
        // present at that moment.
        addChooseClickListener();

        resetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelectData();
            }
        });

    }

    /**
     * 添加选择点击事件
     */
    public void addChooseClickListener() {
        for (int i = 0; i < zhengzhaoList.size(); i++) {
            // Copied into an effectively final local so the anonymous listener can capture the
            // index of its own iteration.
            int finalI = i;
            zhengzhaoList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSingChooseViewClick(zhengzhaoList, finalI);
                }
            });
        }
    }

    /**
     * 单选操作
     */
    public void onSingChooseViewClick(ArrayList<TextView> viewList, int pos) {
        try {
            int size = viewList.size();
            // Every entry is rewritten on each click; for example, pos 1 yields C=0, B=1, D=0,
            // E=0, W=0 along with the matching background and text colours.
            for (int i = 0; i < size; i++) {
                if (i == pos) {
                    String key = (String) viewList.get(i).getTag();
                    selectData.put(key, "1");
                    setViewSelect(viewList.get(i));
                } else {
                    setViewUnSelect(viewList.get(i));
                    String key = (String) viewList.get(i).getTag();
                    selectData.put(key, "0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置筛选条件
     */
    public void resetSelectData() {
        // Assigns a new object instead of clearing the old one, so a JSONObject that getSelectData
        // returned earlier keeps its values.
        selectData = new JSONObject();
        choosePrice1Tv.setText("");
        choosePrice2Tv.setText("");
        try {
            for (int i = 0; i < zhengzhaoList.size(); i++) {
                this.setViewUnSelect(zhengzhaoList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取筛选条件
     */
    public JSONObject getSelectData() {
        try {
            // The prices are trimmed, so " 100 " is stored as "100", and an empty field is stored
            // rather than left out.
            selectData.put("minPrice", choosePrice1Tv.getText().toString().trim());
            selectData.put("maxPrice", choosePrice2Tv.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the live field, not a copy, so later option clicks change the object the caller
        // holds until the next reset.
        return selectData;
    }


    /**
     * Only appearance changes here; selectData is written by onSingChooseViewClick.
     */
    public void setViewSelect(TextView tv) {
        tv.setBackgroundResource(R.drawable.bg_rectangle30_orange_tran);
        tv.setTextColor(context.getResources().getColor(R.color.app_color));
    }

    public void setViewUnSelect(TextView tv) {
        tv.setBackgroundResource(R.drawable.bg_rectangle30_gray_tran);
        tv.setTextColor(context.getResources().getColor(R.color.app_text_color));
    }

}
