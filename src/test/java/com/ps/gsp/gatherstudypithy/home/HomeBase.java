/*
 * Shared helpers for the home-tab tests: tapping a list entry by its text, checking the target
 * class and id extra of a started intent, and giving the device a GPS fix whose place name a
 * Geocoder shadow returns.
 */
package com.ps.gsp.gatherstudypithy.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.ps.gsp.gatherstudypithy.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the home-tab tests. */
abstract class HomeBase extends AppTest {

    /** Clicks the view that listens for clicks on the text shown in the list. */
    static void clickText(ViewGroup list, String text) {
        // await retries this until it returns true. When no view shows the text yet, the walk
        // starts at the list itself and ends at once, giving false.
        await(text, () -> {
            ArrayList<View> found = new ArrayList<>();
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Climbs from the first match toward the list and clicks the nearest ancestor that has
            // a listener; the list itself is never clicked.
            for (View v = found.isEmpty() ? list : found.get(0); v != list; v = (View) v.getParent()) {
                // The lambda reports success once a click has been made, whatever performClick
                // returns.
                if (v.hasOnClickListeners()) return v.performClick() || true;
            }
            return false;
        });
    }

    static void assertStarted(Intent i, Class<?> cls, String key, int id) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // -1 is the default for a missing extra, so an intent without the key fails unless id is
        // -1.
        assertEquals(id, i.getIntExtra(key, -1));
    }

    /** Grants location and gives the device a last known GPS fix that the geocoder names. */
    static void locateAt(String city, String code) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        // Resetting first means a null city leaves the geocoder with no address and sets no fix,
        // and an address from a previous test cannot carry over through the static field.
        Geo.addresses = Collections.emptyList();
        if (city == null) return;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        a.setPostalCode(code);
        Geo.addresses = Collections.singletonList(a);
    }

    /** Robolectric's Geocoder shadow keeps addresses per instance; the location stand-in makes its own. */
    @Implements(Geocoder.class)
    public static class Geo {
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the maximum and returns the same list every time.
            return addresses;
        }
    }
}
