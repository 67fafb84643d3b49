/*
 * Builds the header shown above the home list: it inflates header_homelist, binds its views, gives
 * the banner to a BannerHelper, wires the tab and filter clicks, and starts fetching banner items.
 * The fetch runs on a new thread using HomeFragment.currentDS_JO's relateId, stores the parsed
 * items in list_data and posts message 1, which the handler turns into BannerHelper.setData plus
 * start. The owner places getView() in its layout, calls setCurrentDS to fill the detail row,
 * pause and start with its own lifecycle, and onDestroy to release the bindings.
 */
package com.telterio.ccd.module.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.Glide.GlideUtil;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.BannerHelper;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * banner
 */
public class HomeHeadView {

    @BindView(R.id.banner)
    MZBannerView banner;
    Context context;
    @BindView(R.id.choose_tv_1)
    TextView chooseTv1;
    @BindView(R.id.choose_tv_2)
    TextView chooseTv2;
    @BindView(R.id.choose_tv_3)
    TextView chooseTv3;
    @BindView(R.id.shaixuan_img)
    ImageView shaixuanImg;
    @BindView(R.id.shaixuan_tv)
    TextView shaixuanTv;
    @BindView(R.id.ds_detail_img)
    ImageView dsDetailImg;
    @BindView(R.id.ds_detail_tv)
    TextView dsDetailTv;
    @BindView(R.id.ds_detail_ll)
    LinearLayout dsDetailLl;

    /**
     * Both are supplied by the owner: chooseInterface receives the tab strings, and swiperefresh
     * is the layout the banner touch listener switches on and off.
     */
    ChooseInterface chooseInterface;
    BannerHelper bannerHelper;
    SwipeRefreshLayout swiperefresh;

    public HomeHeadView(Context context, ChooseInterface chooseInterface, SwipeRefreshLayout swiperefresh) {
        this.context = context;
        this.chooseInterface = chooseInterface;
        this.swiperefresh = swiperefresh;
        // Inflated with no parent, so the root's layout params are ignored until the caller adds
        // getView() to a container.
        mainView = LayoutInflater.from(context).inflate(R.layout.header_homelist, null);
        // Binding has to happen before BannerHelper is created and addListener runs, because every
        // @BindView field is null until this call.
        unbinder = ButterKnife.bind(this, mainView);
        bannerHelper = new BannerHelper(context, banner);
        // The detail row stays hidden until setCurrentDS receives a non-empty dsName.
        dsDetailLl.setVisibility(View.GONE);
        addListener();
        // The fetch starts at construction and does nothing unless HomeFragment.currentDS_JO is
        // already set.
        getAdviceData();
    }

    public void addListener() {
        chooseTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab acts only when AppHelper.clickIntervalDaYu(500) returns true; it then
                // colours itself app_color and the other two app_text_color, and reports its
                // string, so the three tabs behave as one single-choice group.
                if (AppHelper.clickIntervalDaYu(500)){
                    chooseTv1.setTextColor(context.getResources().getColor(R.color.app_color));
                    chooseTv2.setTextColor(context.getResources().getColor(R.color.app_text_color));
                    chooseTv3.setTextColor(context.getResources().getColor(R.color.app_text_color));

                    chooseInterface.chooseType("tuijian");

                }

            }
        });
        chooseTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.clickIntervalDaYu(500)){
                    chooseTv1.setTextColor(context.getResources().getColor(R.color.app_text_color));
                    chooseTv2.setTextColor(context.getResources().getColor(R.color.app_color));
                    chooseTv3.setTextColor(context.getResources().getColor(R.color.app_text_color));

                    chooseInterface.chooseType("price");
                }

            }
        });
        chooseTv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.clickIntervalDaYu(500)){

                    chooseTv1.setTextColor(context.getResources().getColor(R.color.app_text_color));
                    chooseTv2.setTextColor(context.getResources().getColor(R.color.app_text_color));
                    chooseTv3.setTextColor(context.getResources().getColor(R.color.app_color));

                    chooseInterface.chooseType("zhouqi");
                }

            }
        });


        // The image and the text share this one listener, and both send the package-scoped
        // openselectcondition broadcast.
        View.OnClickListener filterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppHelper.clickIntervalDaYu(500)) {
                    IntentDispose.sendBroadcast(context, context.getPackageName() + ".openselectcondition");
                }
            }
        };
        shaixuanImg.setOnClickListener(filterClickListener);
        shaixuanTv.setOnClickListener(filterClickListener);

        dsDetailLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The sid is read from HomeFragment.currentDS_JO at click time, not from the
                // object last passed to setCurrentDS.
                b.putString("sid", HomeFragment.currentDS_JO.optString("sid"));
                IntentDispose.startActivity(context, Activity_DS_Detail.class, b);
            }
        });

        banner.setOnTouchListener(new View.OnTouchListener() {
                                      @Override
                                      public boolean onTouch(View v, MotionEvent event) {
                                          // Pull-to-refresh is turned off while a finger is down
                                          // on the banner and back on when it lifts or the gesture
                                          // is cancelled, so swipes on the banner are not taken as
                                          // a refresh pull; returning false still leaves the event
                                          // to the banner.
                                          if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                              swiperefresh.setEnabled(false);
                                          } else if ((event.getAction() == MotionEvent.ACTION_UP) || ((event.getAction() == MotionEvent.ACTION_CANCEL))) {
                                              swiperefresh.setEnabled(true);
                                          }
                                          return false;
                                      }
                                  }
        );
    }

    Unbinder unbinder;
    View mainView;

    public void setCurrentDS(JSONObject data) {
        // A non-empty dsName shows the row, while an empty or missing one leaves visibility
        // unchanged, so a row shown earlier stays visible.
        if (!data.optString("dsName", "").isEmpty()) {
            dsDetailTv.setText(data.optString("dsName"));
            dsDetailLl.setVisibility(View.VISIBLE);
        }
        // The logo is loaded on every call, from imgIpAdd + "/" + dsLogo, with the gray circle
        // drawable as placeholder.
        GlideUtil.loadRoundImg(context, ApplicationApp.imgIpAdd + "/" + data.optString("dsLogo"), dsDetailImg, R.mipmap.logo_ccd_gray_circle);
    }

    /**
     * The fetch thread in getAdviceData writes this list, and the handler reads it when message 1
     * arrives.
     */
    ArrayList<JSONObject> list_data;

    /**
     * Passes items straight to BannerHelper without touching list_data.
     */
    public void setData(ArrayList<JSONObject> list_data) {
        bannerHelper.setData(list_data);
    }


    public void pause() {
        bannerHelper.pause();
    }

    public void start() {
        bannerHelper.start();
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructs this object; the
     * worker posts message 1 here so that BannerHelper is updated on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    bannerHelper.setData(list_data);
                    start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void getAdviceData() {
        if (HomeFragment.currentDS_JO != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = NetDataLayer.http_getDSAdviseList(HomeFragment.currentDS_JO.optString("relateId"));
                        JSONObject jo = new JSONObject(result);
                        // Only a response for which CheckData.checkData returns 0 reaches the
                        // banner; any other code, a parse error or a network exception is printed
                        // or dropped, and the current banner stays as it was.
                        if (CheckData.checkData(context, jo) == 0) {
                            JSONArray data = jo.optJSONArray("list");
                            // Each successful fetch builds a fresh list and replaces the reference
                            // the handler will read.
                            list_data = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                list_data.add(data.optJSONObject(i));
                            }
                            handler.sendEmptyMessage(1);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public View getView() {
        return mainView;
    }

    /**
     * Releases the bound views; a second call throws from the binding's unbind.
     */
    public void onDestroy() {
        unbinder.unbind();
    }


    /**
     * The three tabs report "tuijian", "price" or "zhouqi" here, as set in addListener.
     */
    public interface ChooseInterface {
        void chooseType(String type);
    }
}
