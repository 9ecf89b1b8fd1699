/*
 * Caches the latest position from the GPS and network providers so it can be read later. Once both
 * location permissions are granted, registerLocation seeds each enabled provider's cache from its
 * last known fix and subscribes one listener to both providers. The listener replaces a provider's
 * cached fix on each update, resubscribes when a provider is enabled again and clears its fix when
 * it is disabled. getCurrentLocation prefers the GPS fix over the network one, and
 * unregisterLocation drops the subscription.
 */
package com.melsatra.insta360one.model.manager;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.util.Logger;

import permissions.dispatcher.PermissionUtils;

public class AirLocationManager {

    /**
     * Null until a fix arrives, and reset to null when the provider is disabled;
     * unregisterLocation leaves it unchanged.
     */
    private Location mLastGpslocation;

    private Location mLastNetworklocation ;

    private static AirLocationManager instance;

    private LocationManager mLocationManager;

    private AirApplication mAirApplication;

    private static final Logger logger = Logger.getLogger(AirLocationManager.class);

    /**
     * Replaced on each registerLocation call and cleared by unregisterLocation.
     */
    private LocationListener mLocationListener;

    private AirLocationManager(){
        mAirApplication = AirApplication.getInstance();
    }

    public static AirLocationManager getInstance() {
        if (instance == null) {
            instance = new AirLocationManager();
        }
        return instance;
    }

    public void registerLocation() {
        // Needs both fine and coarse permission; otherwise nothing is registered, and
        // getCurrentLocation keeps returning whatever was cached before, or null.
        if(!PermissionUtils.hasSelfPermissions(mAirApplication, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            logger.d("AirLocationManager is has't Location Permissions");
            return;
        }
        mLocationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // One listener serves both providers, so each update is routed by its provider
                // name.
                if(location.getProvider().equals(LocationManager.GPS_PROVIDER))
                {
                    // Logs the previous fix, because the assignment comes after.
                    logger.v("update gps location "+mLastGpslocation);
                    mLastGpslocation=location;
                }
                if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
                {
                    logger.v("update network location "+mLastNetworklocation);
                    mLastNetworklocation=location;
                }
            }

            public void onStatusChanged(String s, int i, Bundle bundle) {
                switch (i) {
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

            public void onProviderEnabled(String s) {
                if(s.equals(LocationManager.GPS_PROVIDER))
                {
                    logger.d("gps provider enabled");
                    mLastGpslocation = getLastLocation(s);
                    // Resubscribes with the same listener and the same 10 ms / 0 m thresholds that
                    // registerLocation uses.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0, mLocationListener);
                }
                if(s.equals(LocationManager.NETWORK_PROVIDER))
                {
                    logger.d("network provider enabled");
                    mLastNetworklocation = getLastLocation(s);
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0, mLocationListener);
                }
            }

            public void onProviderDisabled(String s) {
                if(s.equals(LocationManager.GPS_PROVIDER))
                {
                    logger.d("gps provider disabled");
                    // With this cleared, getCurrentLocation falls back to the network fix, or
                    // null.
                    mLastGpslocation=null;
                }
                if(s.equals(LocationManager.NETWORK_PROVIDER))
                {
                    logger.d("network provider disabled");
                    mLastNetworklocation=null;
                }
            }
        };

        // Must be assigned before getLastLocation below, which calls through it.
        mLocationManager = (LocationManager) mAirApplication.getSystemService(Context.LOCATION_SERVICE);

        if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            logger.d("get last gps location "+mLastGpslocation);
            mLastGpslocation=getLastLocation(LocationManager.GPS_PROVIDER);
            // A minTime of 10 ms and a minDistance of 0 m ask for nearly every update;
            // requestLocationUpdates without a Looper argument needs the calling thread to have
            // one.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0, mLocationListener);
        }
        if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            logger.d("get last network location "+mLastNetworklocation);
            mLastNetworklocation=getLastLocation(LocationManager.NETWORK_PROVIDER);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0, mLocationListener);
        }


    }

    public void unregisterLocation() {
        if(!PermissionUtils.hasSelfPermissions(mAirApplication, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        if(mLocationManager!=null) {
            // mLocationManager is non-null only after a registerLocation call that passed its
            // permission check; the cached fixes are kept.
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager=null;
            mLocationListener=null;
        }
    }


    /**
     * Returns the GPS fix if there is one, else the network fix, else null.
     */
    public Location getCurrentLocation()
    {
        Location out=null;
        if(mLastGpslocation!=null)
        {
            logger.d("return gps location "+mLastGpslocation);
            out=mLastGpslocation;
        }
        else if(mLastNetworklocation!=null)
        {
            logger.d("return network location "+mLastNetworklocation);
            out=mLastNetworklocation;
        }
        else {
            logger.d("return no location");
        }
        return out;
    }

    private Location getLastLocation(String provider){
        if(!PermissionUtils.hasSelfPermissions(mAirApplication, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        // Returns null when the provider has no stored fix.
        return mLocationManager.getLastKnownLocation(provider);
    }

}
