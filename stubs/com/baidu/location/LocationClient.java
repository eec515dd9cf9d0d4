/*
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry; the location device
 * is the host's): takes fixes from Android's LocationManager (GPS and network providers) and fills the
 * address from Geocoder.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("MissingPermission")
public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        for (String provider : providers()) {
            // A scan span of 0 becomes a minimum time of 0 and so asks for continuous updates,
            // while the Baidu SDK locates only once when the span is under 1000 ms.
            manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
        }
    }

    public void stop() {
        manager.removeUpdates(updates);
    }

    /**
     * Delivers the newest fix the providers hold, or a result without a fix.
     */
    public void requestLocation() {
        Location newest = null;
        for (String provider : providers()) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        deliver(newest);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.openGps && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        BDLocation result = new BDLocation();
        if (location != null) {
            result.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            // Coordinates are Android's WGS84 values as they stand; the Baidu SDK gives them in
            // the coordinate type set on the option.
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
            result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
            if (option.needAddress) {
                fillAddress(result);
            }
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    private void fillAddress(BDLocation result) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(result.latitude, result.longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            result.country = address.getCountryName();
            result.province = address.getAdminArea();
            result.city = address.getLocality();
            // In this stub the postal code stands in for the city code, which the Baidu SDK gives
            // as its own city number.
            result.cityCode = address.getPostalCode();
            result.district = address.getSubLocality();
            result.addrStr = address.getAddressLine(0);
            result.buildingName = address.getPremises();
        } catch (IOException e) {
            // no address for this fix
        }
    }
}
