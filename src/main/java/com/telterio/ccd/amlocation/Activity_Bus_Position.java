/*
 * Shows a tracked vehicle and the user's own position on an AMap map. onCreate reads the title and
 * deviceID extras, starts periodic self-location and posts UPLAOD_GET_CAR_INFO. That message
 * fetches the vehicle location on a worker thread and re-posts itself every 10 seconds. A
 * successful response stores the "local" object in carJO and posts UPLOAD_CAR_POS, which redraws
 * the single vehicle marker when its coordinates changed and fits the camera to both points.
 * Location fixes post message 600, which fits the camera once while showDoublePosition is still
 * set. onDestroy stops the polling and releases the map helper.
 */
package com.telterio.ccd.amlocation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.elbefen.mynciclib.helper.AndroidPermission;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_Bus_Position extends Activity_Base {
    @BindView(R.id.content_frame)
    RelativeLayout contentFrame;
    @BindView(R.id.position_tv)
    TextView positionTv;
    @BindView(R.id.bus_img)
    ImageView busImg;
    @BindView(R.id.self_img)
    ImageView selfImg;

    Context context;

    @BindView(R.id.mapView)
    MapView mapView;// 定义一个地图view
    private MapMarkerLocation maplocation;

    public final int UPLOAD_CAR_POS = 32;
    public final int UPLAOD_GET_CAR_INFO = 33;

    /**
     * Markers returned by the map helper for the last draw; they are removed before each redraw so
     * only one vehicle marker remains.
     */
    ArrayList<Marker> mapMakers;
    /**
     * Last vehicle coordinates drawn, compared against each new response to skip unchanged
     * updates. They are also the target of the bus button.
     */
    double lat, lng;
    /**
     * Latest own fix from the location callback. A latitude of 0 is treated as "no fix yet".
     */
    double self_lat, self_lng;
    String self_city;

    String title;
    String deviceID = "";


    /**
     * Stays true until the camera has been fitted to both points once, so message 600 fits the
     * view only the first time.
     */
    boolean showDoublePosition = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_bus_position);
        ButterKnife.bind(this);
        AndroidPermission.getLocationPermissions(this);
        title = getIntent().getExtras().getString("title");
        deviceID = getIntent().getExtras().getString("deviceID");
        title_text.setText(title);
        initMap(savedInstanceState);

        addListener();
        handler.sendEmptyMessage(UPLAOD_GET_CAR_INFO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private void addListener() {
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selfImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maplocation.moveToSelf();
            }
        });

        busImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maplocation.moveToLocation(lat, lng);
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.mapView);
        maplocation = new MapMarkerLocation(this);
        maplocation.initMapView(mapView, savedInstanceState);
        // Only callbacks with error code 0 update the own position. Each one posts message 600
        // after 100 ms to try the first two-point camera fit.
        maplocation.setLocationInterface(new BaseLocation.LocationInterface() {
            @Override
            public void onReceiveLocation(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        self_lat = amapLocation.getLatitude();//获取纬度
                        self_lng = amapLocation.getLongitude();//获取经度
                        self_city = amapLocation.getCity();

                        Log.e("tag", self_lat + " self  car " + lat);

                        handler.sendEmptyMessageDelayed(600, 100);
                    }
                }
            }
        });
        maplocation.isShowSelf = true;
        maplocation.moveSelfLoaction = false;
        // Starts periodic self-location with 5 * 1000 as the interval argument.
        maplocation.startLocation(5 * 1000);
        maplocation.showZoomControl(false, 0);
        maplocation.showLocationButton(false);
    }


    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPLAOD_GET_CAR_INFO:
                    // Clearing pending copies first keeps a single polling chain even if this
                    // message was posted more than once.
                    handler.removeMessages(UPLAOD_GET_CAR_INFO);
                    getCarData();
                    handler.sendEmptyMessageDelayed(UPLAOD_GET_CAR_INFO, 10 * 1000);
                    break;
                case UPLOAD_CAR_POS:
                    try {
                        // An unchanged position returns straight away and skips the redraw. A null
                        // carJO throws here, and the catch logs it.
                        if (lat == carJO.optDouble("lat") && lng == carJO.optDouble("lng")) {
                            return;
                        }

                        lat = carJO.optDouble("lat");
                        lng = carJO.optDouble("lng");
                        if (mapMakers != null) {
                            for (int i = 0; i < mapMakers.size(); i++) {
                                mapMakers.get(i).remove();
                            }
                        }

                        ArrayList<MarkerOptions> mlist = new ArrayList<>();
                        MarkerOptions mo = new MarkerOptions();
                        mo.title(title);
                        mo.snippet("1");
                        mo.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.bus_ontime_loc)));
                        mo.draggable(true);
                        mo.position(new LatLng(carJO.optDouble("lat"), carJO.optDouble("lng")));
                        mlist.add(mo);
                        mapMakers = maplocation.setMarkList(mlist);

                        // Zero coordinates from the server are drawn but never framed. With an own
                        // fix, every changed position refits the camera to both points with 15
                        // pixels of padding, and this also clears showDoublePosition.
                        if (carJO.optDouble("lat") != 0 && carJO.optDouble("lng") != 0) {
                            if (self_lat != 0) {
                                Log.e("tag", self_lat + " self  car " + carJO.optDouble("lat") + " showDoublePosition=" + showDoublePosition);
                                showDoublePosition = false;
                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                boundsBuilder.include(new LatLng(carJO.optDouble("lat"), carJO.optDouble("lng")));
                                boundsBuilder.include(new LatLng(self_lat, self_lng));
                                maplocation.aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 15));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 600:
                    // Runs only after the vehicle has been drawn (lat, lng non-zero) and a fix
                    // exists, and only once because of showDoublePosition.
                    if (lat != 0 && lng != 0) {
                        if (self_lat != 0) {
                            if (showDoublePosition) {
                                Log.e("tag", self_lat + " self  car " + carJO.optDouble("lat") + " showDoublePosition=" + showDoublePosition);
                                showDoublePosition = false;
                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                boundsBuilder.include(new LatLng(carJO.optDouble("lat"), carJO.optDouble("lng")));
                                boundsBuilder.include(new LatLng(self_lat, self_lng));
                                maplocation.aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 15));
                            }
                        }
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Written on the fetch thread and read by the handler on the main thread. It holds the "local"
     * object of the last accepted response.
     */
    JSONObject carJO = null;

    /**
     * Performs the HTTP request off the main thread. Only a response that CheckData.checkData
     * accepts with 0 replaces carJO and triggers a redraw; failures are only logged.
     */
    public void getCarData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_getBusLocation(deviceID);
                    JSONObject dataJO = new JSONObject(result);
                    if (CheckData.checkData(context, dataJO) == 0) {
                        carJO = dataJO.optJSONObject("local");
                        handler.sendEmptyMessage(UPLOAD_CAR_POS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onDestroy() {
        // Removing the pending poll stops the 10-second chain so no fetch starts after the
        // activity is gone.
        handler.removeMessages(UPLAOD_GET_CAR_INFO);
        if (maplocation != null) {
            maplocation.onDestroy();
        }
        super.onDestroy();
    }
}
