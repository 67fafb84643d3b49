/*
 * Shows a destination passed in the starting intent on a map, next to the device's own position,
 * and lets the user jump between the two or hand the destination to an external navigation app.
 * onCreate reads the destination extras and closes the screen if they cannot be read. Otherwise
 * initMap creates maplocation, which owns the map, polls the device position every 5000 ms and
 * reports each fix back through the location interface. The click handlers from addListener use
 * maplocation, lat and lng, so they only work once initMap has run. onDestroy tears down
 * maplocation before the activity itself.
 */
package com.telterio.ccd.amlocation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.elbefen.mynciclib.helper.AndroidPermission;
import com.elbefen.mynciclib.helper.BitmapDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogChooseListener;
import com.elbefen.mynciclib.lib.BaseDialogListener;

public class Activity_Position_Navigation extends Activity_Base {
    String imgUrl="";
    @BindView(R.id.address_tv)
    TextView addressTv;

    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.self_loc_img)
    ImageView selfLocImg;
    @BindView(R.id.other_navigation_img)
    ImageView otherNavigationImg;
    @BindView(R.id.ds_loc_img)
    ImageView dsLocImg;

    @BindView(R.id.content_frame)
    RelativeLayout contentFrame;

    private Context context;
    private MapMarkerLocation maplocation;

    /**
     * Last device fix seen by the location callback; starting at 0 means any first fix away from
     * (0,0) counts as a change and adds a marker.
     */
    double self_lat = 0, self_lng = 0;
    /**
     * Destination coordinates from the intent extras, used for the marker, the recenter button and
     * the external navigation hand-off.
     */
    double lat, lng;
    String address;
    LatLonPoint mEndPoint;
    /**
     * Cleared after the first failed-fix dialog, so repeated failed polls do not open a new dialog
     * every time.
     */
    boolean showTip=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_position_navigation);
        ButterKnife.bind(this);
        title_text.setText("驾校导航");
        rightView_text.setTextColor(getResources().getColor(R.color.app_main_color));
        //检测GPS权限
        AndroidPermission.getLocationPermissions(this);



        addListener();
        // getExtras() returns null when the intent carries no extras, which throws here; the catch
        // then closes the screen and returns before initMap, so no map is created. Missing keys in
        // a present bundle do not throw but give 0 for the doubles and null for the strings.
        try {
            lat = getIntent().getExtras().getDouble("lat");
            lng = getIntent().getExtras().getDouble("lng");
            address = getIntent().getExtras().getString("address");
            imgUrl = getIntent().getExtras().getString("imgUrl");
            mEndPoint = new LatLonPoint(lat, lng);

            addressTv.setText(address);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        initMap(savedInstanceState);

    }

    private void addListener() {
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        selfLocImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-enables showing and following the device's own position before asking the map
                // to move to it.
                maplocation.moveSelfLoaction = true;
                maplocation.isShowSelf=true;
                maplocation.moveToSelf();
            }
        });

        otherNavigationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] mapapp=new String[]{
                        "使用高德地图导航",
                        "使用百度地图导航",
                };
                BaseDialog dialog=new BaseDialog(context, "list_choose", ApplicationApp.DIALOG_STYLE, null);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitleText("请选择");
                dialog.setChooseItem(mapapp, 16, new BaseDialogChooseListener() {
                    @Override
                    public void OnItemClick(Dialog dialog, View view, int itemid) {
                     dialog.dismiss();
                     // Indexes follow the order of mapapp: item 0 is the first entry and item 1
                     // the second, and each branch passes the app name matching its entry together
                     // with the destination address and coordinates.
                     if(itemid==0){
                         //调用高德
                         Map_Navigation.startMapNavigation(Activity_Position_Navigation.this,"高德地图",address,lat,lng);
                     }else if(itemid==1) {
                         //调用百度
                         Map_Navigation.startMapNavigation(Activity_Position_Navigation.this,"百度地图",address,lat,lng);
                     }
                    }
                });
                dialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                dialog.show();
            }
        });

        dsLocImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the destination from the intent, not on the device.
                maplocation.moveToLocation(lat,lng);
            }
        });

    }

    private void initMap(Bundle savedInstanceState) {
        // Looks up the same view ButterKnife already bound, so mapView refers to the one map view
        // in the layout either way.
        mapView = (MapView) findViewById(R.id.mapView);

        maplocation = new MapMarkerLocation(this);

        // The marker code below reads maplocation.aMap, so the map has to be initialised before it
        // runs.
        maplocation.initMapView(mapView, savedInstanceState);

        maplocation.setLocationInterface(new BaseLocation.LocationInterface() {
            @Override
            public void onReceiveLocation(AMapLocation aMapLocation) {
                double slat = aMapLocation.getLatitude();
                double slng = aMapLocation.getLongitude();
                // A latitude of exactly 0 is taken as a failed fix; showTip is cleared at once, so
                // this dialog appears at most once per screen.
                if (slat == 0 && showTip) {
                    showTip=false;
                    BaseDialog dialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                        @Override
                        public void OnClick(Dialog dialog, View view, String editTextStr) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setTitleText("提示");
                    dialog.setContentText("定位失败，请确认是否打开定位，或是否允许定位权限?");
                    dialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                    dialog.setButtonText("我知道了", "");
                    dialog.show();
                }
                // Whenever the device position differs from the last one seen, another copy of the
                // destination marker is added at lat, lng, not at the device position.
                if(slat!=self_lat || self_lng!=slng) {
                    self_lat = slat;
                    self_lng = slng;

                    mo = new MarkerOptions();
                    mo.title(address);
                    // Joins the two numbers with no separator, e.g. lat 26.5 and lng 106.7 give
                    // "26.5106.7".
                    mo.snippet("" + lat + lng);
                    mo.icon(BitmapDescriptorFactory.fromBitmap(BitmapDispose.getBitmap_from_Resouce(R.mipmap.begin_anno, context)));
                    mo.draggable(true);
                    mo.position(new LatLng(lat, lng));
                    maplocation.aMap.addMarker(mo);
                }
            }
        });
        maplocation.isShowSelf = true;
        maplocation.moveSelfLoaction = true;
        maplocation.initRouteSearch();
        // Polls every 5000 ms, and each fix reaches the callback set above.
        maplocation.startLocation(5000);
        //缩放控件
        maplocation.showZoomControl(false, 0);
        maplocation.showLocationButton(false);

        // Places the destination marker right away so it shows before any fix arrives; later fixes
        // add copies through the callback.
        mo = new MarkerOptions();
        mo.title(address);
        mo.snippet("" + lat + lng);
        mo.icon(BitmapDescriptorFactory.fromBitmap(BitmapDispose.getBitmap_from_Resouce(R.mipmap.begin_anno, context)));
        mo.draggable(true);
        mo.position(new LatLng(lat, lng));
        maplocation.aMap.addMarker(mo);
    }


    @Override
    protected void onDestroy() {
        // maplocation is still null when onCreate returned early, so the guard skips teardown of a
        // map that was never made.
        if (maplocation != null)
            maplocation.onDestroy();

        super.onDestroy();
    }


    MarkerOptions mo;

}
