/*
 * Hosts a two-tab study screen: two text tabs sit above a ViewPager whose pages are a
 * StudyFragment_Item and a StudyFragment_Video, both created with "1". Tapping a tab and swiping a
 * page both lead to chooseItemTv, which colours the chosen tab and moves the pager, so tab and
 * page stay in step. Views are bound in onCreateView and unbound in onDestroyView, while the page
 * fragments outlive each view.
 */
package com.telterio.ccd.module.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telterio.ccd.R;
import com.telterio.ccd.adapter.MyFragmentAdapter;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;

/**
 * @description: 学业
 */
public class StudyFragment extends Fragment {

    @BindView(R.id.item1_tv)
    TextView item1Tv;
    @BindView(R.id.item2_tv)
    TextView item2Tv;
    @BindView(R.id.main_view_dpxi)
    LinearLayout mainViewDpxi;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    Activity activity;
    /**
     * Set in onCreateView and used in onDestroyView to release the bound views.
     */
    Unbinder unbinder;

    /**
     * A tab's position in itemTab is its index, and it matches the page at the same index in
     * fragments.
     */
    ArrayList<TextView> itemTab = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();

    public static final StudyFragment newInstance() {
        return new StudyFragment();
    }

    @Override
    @Nullable
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout parameters are applied to the returned
        // root.
        View view = inflater.inflate(R.layout.fragment_study, null);
        unbinder = ButterKnife.bind(this, view);
        // activity is set before init because the listeners installed there call chooseItemTv,
        // which reads colours through it.
        activity = getActivity();
        init();


        return view;
    }

    public void init() {
        // A recreated view brings new tab views, so itemTab is refilled; the pages are made once
        // and kept, since the child fragment manager keeps them across views.
        itemTab.clear();
        itemTab.add(item1Tv);
        itemTab.add(item2Tv);

        if (fragments.isEmpty()) {
            Fragment km1 = StudyFragment_Item.newInstance("1");
            Fragment km2 = StudyFragment_Video.newInstance("1");

            fragments.add(km1);
            fragments.add(km2);
        }

        // The adapter uses the child fragment manager, so the pages are managed by this fragment
        // rather than by the activity.
        viewpager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragments));
        viewpager.setCurrentItem(0);

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab's tag must be a numeric string giving its index; for example, tag "1"
                // selects the second tab and page. A missing or non-numeric tag makes parseInt
                // throw.
                int pos = Integer.parseInt((String) view.getTag());
                chooseItemTv(pos);
            }
        };

        for (int i = 0; i < itemTab.size(); i++) {
            itemTab.get(i).setOnClickListener(itemClick);
        }


        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                chooseItemTv(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Colours tab pos with app_color and every other tab with app_text_color, and moves the pager
     * to pos. A pos outside the tabs, such as 5, colours all tabs as unselected and leaves the
     * page where it is.
     */
    public void chooseItemTv(int pos) {
        for (int i = 0; i < itemTab.size(); i++) {
            if (i == pos) {
                itemTab.get(i).setTextColor(activity.getResources().getColor(R.color.app_color));
                viewpager.setCurrentItem(pos);
            } else {
                itemTab.get(i).setTextColor(activity.getResources().getColor(R.color.app_text_color));
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The image selector's request code expects an "outputList" extra whose first element is a path string;
            // savePath is not used further.
            if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                try {
                    String savePath = (String) ((ArrayList) data.getSerializableExtra("outputList")).get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must run after init, which fills fragments. The first entry is always the
     * StudyFragment_Item, so the cast holds.
     */
    public void reload() {
        ((StudyFragment_Item) fragments.get(0)).reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views. fragments and itemTab keep their entries, and init rebuilds
        // itemTab for the next view.
        unbinder.unbind();
    }
}
