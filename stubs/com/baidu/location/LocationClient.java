// Stand-in for the location SDK's LocationClient (com.baidu.location), built on the platform:
// start() takes the device's last known location (GPS first, then network, then passive), turns it
// into an address with Geocoder on a worker thread and hands a BDLocation to the listeners on the
// main thread: city = locality (else sub-admin area), adCode = the 6-digit postal code.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        new Thread() {
            @Override
            public void run() {
                final BDLocation result = locate();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // a result that comes after stop() is dropped
                        if (started) {
                            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                                l.onReceiveLocation(result);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location loc = null;
        try {
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                if (loc == null && lm.isProviderEnabled(p)) {
                    loc = lm.getLastKnownLocation(p);
                }
            }
        } catch (SecurityException e) {
            // no location permission: fall through as "no location"
        }
        if (loc == null) {
            return new BDLocation(null, null, BDLocation.LOC_FAIL);
        }
        if (!option.needAddress) {
            return new BDLocation(null, null, BDLocation.LOC_OK);
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                String code = a.getPostalCode();
                // callers parse the area code as a number
                if (city != null && code != null && code.matches("\\d{6}")) {
                    return new BDLocation(city, code, BDLocation.LOC_OK);
                }
            }
        } catch (IOException e) {
            // no geocoder service or no network
        }
        return new BDLocation(null, null, BDLocation.LOC_FAIL);
    }
}
