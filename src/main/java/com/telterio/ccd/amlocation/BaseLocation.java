/*
 * Wraps an AMapLocationClient that polls the device position at a set interval and reports every
 * fix to this object as its listener. startLocation builds a fresh client each time, while
 * stopLocation and onDestroy act on the current one. onLocationChanged forwards each non-null fix,
 * failed ones included, to the optional LocationInterface set through setLocationInterface.
 * Subclasses can override onLocationChanged and call super to keep that forwarding.
 */
package com.telterio.ccd.amlocation;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class BaseLocation implements AMapLocationListener {
    boolean isshowDialog=false;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mlocationClient;
    public Context context;
    public BaseLocation(Context ctx) {
        this.context = ctx;
    }

    /**
     * Stops the previous client first so a restart with a new interval does not leave two clients
     * polling; the old client is stopped but not destroyed before the field moves to the new one.
     */
    public void startLocation(long interval) {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
        mlocationClient = new AMapLocationClient(context);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The interval is in milliseconds, e.g. 5000 gives a fix about every five seconds.
        mLocationOption.setInterval(interval);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        mLocationOption.setGpsFirst(true);//单次定位时有效
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    public void stopLocation() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    public void onDestroy() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    public interface LocationInterface {
        public void onReceiveLocation(AMapLocation aMapLocation);
    }

    /**
     * Null until setLocationInterface is called; while it is null onLocationChanged forwards
     * nothing.
     */
    public LocationInterface locationinterface;

    public void setLocationInterface(LocationInterface locationinterface) {
        this.locationinterface = locationinterface;
    }

    /**
     * 位置监听回调
     *
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The listener is called before any error check, so it also receives failed fixes and must
        // check the error code itself; a null location carries nothing and is not passed on.
        if (locationinterface != null && amapLocation != null) {
            locationinterface.onReceiveLocation(amapLocation);
        }
        if (null != amapLocation) {
            if (amapLocation != null && amapLocation.getErrorCode() != 0) {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
            }
        }

    }
}
