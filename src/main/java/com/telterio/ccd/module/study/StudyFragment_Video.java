/*
 * Shows two pages in a ViewPager under two tab labels, each with an underline. Tapping a label and
 * swiping a page both go through chooseItemTv, which sets the label colours, underline visibility
 * and current page together. The page fragments are created once and kept in a list, and each new
 * view gets a fresh adapter over that same list.
 */
package com.telterio.ccd.module.study;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telterio.ccd.R;
import com.telterio.ccd.adapter.MyFragmentAdapter;

import java.util.ArrayList;

public class StudyFragment_Video extends Fragment {

    Context context;
    Unbinder unbinder;
    @BindView(R.id.item1_tv)
    TextView item1Tv;
    @BindView(R.id.item2_tv)
    TextView item2Tv;
    @BindView(R.id.item1_line_view)
    View item1LineView;
    @BindView(R.id.item2_line_view)
    View item2LineView;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Built on the first init and reused when the view is recreated.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Puts the type in the arguments bundle under "type" so it survives recreation.
     */
    public static final StudyFragment_Video newInstance(String type) {
        StudyFragment_Video fragment = new StudyFragment_Video();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_study_video, null);
        // Must be set before init, because chooseItemTv reads resources through it.
        context = getActivity();
        unbinder = ButterKnife.bind(this, mainView);

        init();

        return mainView;
    }

    public void init() {
        // The pages are made once and kept: the child fragment manager keeps them when the view is
        // recreated.
        if (fragments.isEmpty()) {
            Fragment km1 = StudyFragment_Item2.newInstance("1");
            Fragment km2 = StudyFragment_Item2.newInstance("2");
            fragments.add(km1);
            fragments.add(km2);
        }

        // A new adapter is made for each new view, but it wraps the same two page fragments.
        viewpager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragments));
        viewpager.setCurrentItem(0);

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each label's tag must be the page index as a String; a missing or non-numeric
                // tag throws here.
                int pos = Integer.parseInt((String) view.getTag());
                chooseItemTv(pos);
            }
        };
        item1Tv.setOnClickListener(itemClick);
        item2Tv.setOnClickListener(itemClick);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the labels in step when the user swipes instead of tapping.
                chooseItemTv(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * A pos of 0 highlights the first label; any other value highlights the second. ViewPager
     * fires onPageSelected only when the page changes, so the setCurrentItem call here does not
     * loop back.
     */
    public void chooseItemTv(int pos) {
        if (pos == 0) {
            item1Tv.setTextColor(context.getResources().getColor(R.color.app_color));
            item2Tv.setTextColor(context.getResources().getColor(R.color.app_text_color));
            item1LineView.setVisibility(View.VISIBLE);
            item2LineView.setVisibility(View.GONE);
            viewpager.setCurrentItem(pos);
        } else {
            item1Tv.setTextColor(context.getResources().getColor(R.color.app_text_color));
            item2Tv.setTextColor(context.getResources().getColor(R.color.app_color));
            item1LineView.setVisibility(View.GONE);
            item2LineView.setVisibility(View.VISIBLE);
            viewpager.setCurrentItem(pos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields when the view is torn down.
        unbinder.unbind();
    }
}
