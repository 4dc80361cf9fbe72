/*
 * Finds the device position once. The constructor first tries each enabled provider's last known
 * fix and stops at the first one found; otherwise it subscribes to every enabled provider and
 * waits. The first fix, an empty provider list or a missing permission leads to finish, which
 * unsubscribes and calls the callback with the user's stored coordinates.
 */
package com.dorlenia.suixinguang.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dorlenia.suixinguang.dao.UserSomething;

import java.util.List;

/**
 * 定位：把当前位置存到 UserSomething.user 上，然后回调一次。
 * 没有可用的位置来源或没有权限时，位置留空，照样回调。
 */
public class Location implements LocationListener {
    private LocationManager lm;
    private LocationOK locationOK;
    /**
     * Guards finish so the callback fires at most once, even if several providers report.
     */
    private boolean finished;

    public Location(Context context, LocationOK locationOK) {
        this.locationOK = locationOK;
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = lm.getProviders(true);
            for (String provider : providers) {
                // This class is itself named Location, so the platform type is written out in
                // full.
                android.location.Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    // This can run the callback before the constructor returns.
                    onLocationChanged(last);
                    return;
                }
            }
            for (String provider : providers) {
                lm.requestLocationUpdates(provider, 0, 0, this);
            }
            if (providers.isEmpty()) {
                finish();
            }
        } catch (SecurityException e) {
            finish();
        }
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        UserSomething.user.setLatitude(location.getLatitude());
        UserSomething.user.setLongitude(location.getLongitude());
        finish();
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        lm.removeUpdates(this);
        locationOK.GetLocationData(UserSomething.user.getLatitude(), UserSomething.user.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
