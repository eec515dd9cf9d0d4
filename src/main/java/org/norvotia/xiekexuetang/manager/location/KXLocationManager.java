/*
 * Wraps one shared Baidu LocationClient to fetch a usable location fix for a caller. The client is
 * built lazily with a fixed option set. startLocation stores the caller's listener, starts the
 * client and requests a fix. The inner listener logs failed fixes; on a fix with non-zero
 * coordinates it stops the client, hands the fix to the stored listener and clears it. Only one
 * listener is held at a time, so a second startLocation before a fix arrives replaces the first
 * caller's listener.
 */
package org.norvotia.xiekexuetang.manager.location;

import android.app.Activity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.orhanobut.logger.Logger;

import org.norvotia.xiekexuetang.base.App;

public class KXLocationManager {


    private static KXLocationManager instance = null;

    private LocationClient locationClient = null;

    private KXLocationListener locationListener;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static KXLocationManager getInstance() {
        if (instance == null) {
            instance = new KXLocationManager();
        }
        return instance;
    }

    /**
     * Builds the client ahead of startLocation if none exists yet; an existing client is kept as
     * is.
     */
    public void install(Activity activity) {

        if (locationClient == null) {
            initLocationOption();
        }
    }

    public void startLocation(KXLocationListener listener) {
        locationListener = listener;
        if (locationClient != null) {
            locationClient.start();
        } else {
            initLocationOption();
            locationClient.start();
        }
        // Asks for a fix right after starting; results arrive through MyLocationListener, not as a
        // return value.
        locationClient.requestLocation();
    }

    /**
     * Stopping keeps the client and its options, so a later startLocation restarts the same
     * client.
     */
    public void closeLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    private void initLocationOption() {
        // Built on the application-wide context from App rather than on an activity.
        locationClient = new LocationClient(App.getInstance());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true); // 必须设置 否则定位结果不包括地址
        option.setIsNeedLocationDescribe(true); //获取位置描述信息
        option.setNeedDeviceDirect(true); // 设置方向
        option.setLocationNotify(true); // 设置当gps有效时定时扫描
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true); //可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true); //可选，设置是否需要周边poi列表
        option.SetIgnoreCacheException(false); //可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setOpenGps(true); //可选，默认false,设置是否使用gps
        option.setIsNeedAltitude(true); //可选，默认为false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用

        option.setOpenAutoNotifyMode();// 设置定位网络监听
        option.setOpenAutoNotifyMode(1000, 1, 1);// 设置扫描间隔，强制停止监听和请求定位方式

        locationClient.setLocOption(option);
        //注册监听函数
        MyLocationListener myLocationListener = new MyLocationListener();
        // Runs once per client, because initLocationOption is only called while locationClient is
        // null.
        locationClient.registerLocationListener(myLocationListener);
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation.getLocType() == 167) {
                Logger.e("定位失败，请查看手机是否开启了定位权限");
            } else if (bdLocation.getLocType() == 63) {
                Logger.e("定位失败，请查看手机是否开启了定位权限");

            } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                Logger.e("定位失败，请查看手机是否开启了定位权限");
            }
            if (bdLocation.getLocType() == 67) {
                Logger.e("定位失败，请查看手机是否开启了定位权限");
            }

            // Compares the latitude's string form with the text Java prints for Double.MIN_VALUE,
            // and treats that value as a failed fix.
            if (("" + bdLocation.getLatitude()).equals("4.9E-324")) {
                Logger.e("定位失败，请查看手机是否开启了定位权限");
            } else if ((bdLocation.getLatitude() == 0) || bdLocation.getLongitude() == 0) {
                Logger.e("定位失败，请查看手机是否开启了定位权限");
            } else {
                // Stops the client before the callback. Clearing the listener afterwards means
                // later fixes are not delivered to this caller.
                closeLocation();
                //执行回调
                if (locationListener != null) {
                    locationListener.onReceiveLocation(bdLocation);
                    locationListener = null;
                }
            }
        }
    }
}
