/*
 * Caches the latest GPS and network positions, which it gets from the system LocationManager.
 * registerLocation, if both location permissions are granted, seeds each enabled provider from its
 * last known fix. It then requests updates every 10 ms with no minimum distance, and a single
 * listener handles both providers. The listener replaces a provider's cached fix on each update,
 * seeds it again and requests updates again when the provider is enabled, and clears it when the
 * provider is disabled. getCurrentLocation prefers the GPS fix over the network one, and
 * unregisterLocation removes the listener and drops the manager.
 */
package com.melsatra.insta360.model.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;

import permissions.dispatcher.PermissionUtils;

/**
 * 获取手机GPS统一管理类
 *
 */
public class AirLocationManager {

    /**
     * Created lazily on first getInstance call.
     */
    private static AirLocationManager instance = null;
    private static final Logger logger = Logger.getLogger(AirLocationManager.class);

    /**
     * The application context is used for permission checks and for the system service.
     */
    private FrameworksApplication mFrameworksApplication;

    private LocationManager mLocationManager;
    /**
     * 定位listener
     */
    private LocationListener mLocationListener;
    /**
     * 上一次gps位置数据
     */
    private Location mLastGpslocation;
    /**
     * 上一次网络位置数据
     */
    private Location mLastNetworklocation;

    private AirLocationManager(){
        mFrameworksApplication = FrameworksApplication.getInstance();
    }

    public static AirLocationManager getInstance(){
        if(instance == null){
            instance = new AirLocationManager();
        }
        return instance;
    }

    /**
     * 注册定位信息回调 mLocationListener
     */
    @SuppressLint("MissingPermission")
    public void registerLocation() {
        // hasSelfPermissions is true only when every listed permission is granted; otherwise
        // nothing is registered and the cached fixes keep their values.
        if (!PermissionUtils.hasSelfPermissions(mFrameworksApplication,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            logger.d("AirLocationManager is has't Location Permissions");
        } else {
            mLocationListener = new LocationListener() {
                // 位置信息变化时触发
                public void onLocationChanged(Location location) {
                    // Each update is stored by provider name, so one listener can serve both GPS
                    // and network.
                    if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        logger.v("update gps location " + mLastGpslocation);
                        mLastGpslocation = location;
                    }
                    if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                        logger.v("update network location " + mLastNetworklocation);
                        mLastNetworklocation = location;
                    }
                }

                @Override
                // GPS状态变化时触发
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    switch (status) {
                        case LocationProvider.OUT_OF_SERVICE:
                            logger.d("当前GPS状态为服务区外状态");
                            break;
                        case LocationProvider.TEMPORARILY_UNAVAILABLE:
                            logger.d("当前GPS状态为暂停服务状态");
                            break;
                        case LocationProvider.AVAILABLE:
                            logger.d("当前GPS状态为可见状态");
                            break;
                    }
                }


                @Override
                /**
                 * GPS开启时触发
                 */
                @SuppressLint("MissingPermission")
                public void onProviderEnabled(String provider) {
                    // Seeds the cache from the provider's last known fix right away, since the
                    // first update may not come for a while.
                    if (provider.equals(LocationManager.GPS_PROVIDER)) {
                        logger.d("gps provider enabled");
                        mLastGpslocation = getLastLocation(provider);
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0, mLocationListener);
                    }
                    if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                        logger.d("network provider enabled");
                        mLastNetworklocation = getLastLocation(provider);
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0, mLocationListener);
                    }
                }

                @Override
                /**
                 * GPS禁用时触发
                 */
                public void onProviderDisabled(String provider) {
                    if (provider.equals(LocationManager.GPS_PROVIDER)) {
                        logger.d("gps provider disabled");
                        // A disabled provider's cached fix is cleared so that getCurrentLocation
                        // falls back to the other provider.
                        mLastGpslocation = null;
                    }
                    if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                        logger.d("network provider disabled");
                        mLastNetworklocation = null;
                    }
                }
            };

            // Must be assigned before getLastLocation below, which reads it.
            mLocationManager = (LocationManager) mFrameworksApplication.getSystemService(Context.LOCATION_SERVICE);

            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                logger.d("get last gps location " + mLastGpslocation);
                // May be null if the provider has no last known fix yet.
                mLastGpslocation = getLastLocation(LocationManager.GPS_PROVIDER);
                /**
                 * LocationProvider, // 为了控制定位服务更新频率，减少电量消耗。
                 * long minTime  // 位置信息更新周期（单位：毫秒）
                 * float minDistance // 位置变化最小距离：当位置距离变化超过此值时，将更新位置信息（单位：米）
                 * LocationListener   // 监听器(LocationListener)
                 */
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,10, 0, mLocationListener);
            }
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                logger.d("get last network location " + mLastNetworklocation);
                mLastNetworklocation = getLastLocation(LocationManager.NETWORK_PROVIDER);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10,0, mLocationListener);
            }
        }
    }

    /**
     * 解注册定位信息回调
     */
    @SuppressLint("MissingPermission")
    public void unregisterLocation(){
        if (PermissionUtils.hasSelfPermissions(mFrameworksApplication,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)){
            // Skipped when nothing was registered; clearing both fields lets a later
            // registerLocation start fresh.
            if(mLocationManager != null){
                mLocationManager.removeUpdates(mLocationListener);
                mLocationManager = null;
                mLocationListener = null;
            }
        }
    }

    /**
     * 返回最有效的定位
     */
    public Location getCurrentLocation() {
        Location location = null;
        if (mLastGpslocation != null) {
            logger.d("return gps location " + mLastGpslocation);
            location = mLastGpslocation;
        } else if (mLastNetworklocation != null) {
            logger.d("return network location " + mLastNetworklocation);
            location = mLastNetworklocation;
        } else {
            logger.d("return no location");
        }
        return location;
    }

    @SuppressLint("MissingPermission")
    private Location getLastLocation(String LocationProvider) {
        if (PermissionUtils.hasSelfPermissions(mFrameworksApplication,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return mLocationManager.getLastKnownLocation(LocationProvider);
        }
        return null;
    }

}
