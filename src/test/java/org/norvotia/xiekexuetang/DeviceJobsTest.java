/*
 * Robolectric tests of device jobs called through Host: location lookup with and without
 * permission, dialing, the device id, and version facts. place builds a Location and registers,
 * through Host.knowPlace, the address to report for those coordinates, so each answer can be
 * checked field by field. The location tests simulate fixes on the shadow LocationManager; the
 * other tests inspect started intents, toasts and shadowed storage stats.
 */
package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.Formatter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.launch.Host;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Every address field is derived from city: for example, 北京 gives province 北京省, road 北京路1号 and
     * building 北京大厦, and citycode is always 100000.
     */
    private static Location place(String provider, double latitude, double longitude, long time, String city) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        Host.knowPlace(latitude, longitude, "中国", city + "省", city, "100000", city + "区", city + "路1号", city + "大厦");
        return location;
    }

    @Test
    public void getLocationAnswersEachPlaceTheDeviceIsIn() throws Exception {
        Host host = new Host();
        // Both location permissions are granted up front, so getLocation goes straight to the
        // location manager without a request.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = host.app.getSystemService(LocationManager.class);

        // no fix yet: the answer waits for the device's first fix
        host.call("getLocation", "{}", true);
        // Nothing is answered within 300 ms, before any fix exists.
        assertNull(host.awaitPageMessage(300));
        // The simulated GPS fix completes the pending call, and the fix time in milliseconds comes
        // back as ctime.
        shadowOf(manager).simulateLocation(place(LocationManager.GPS_PROVIDER, 39.9, 116.4, 1700000000000L, "北京"));
        JSONObject first = JSON.parseObject(host.awaitCompletion(2000));
        assertEquals("39.9", first.getString("latitude"));
        assertEquals("116.4", first.getString("longitude"));
        assertEquals("北京", first.getString("city"));
        assertEquals("北京路1号", first.getString("road"));
        assertEquals("1700000000000", first.getString("ctime"));
        assertEquals("北京大厦", first.getString("bldgname"));
        // bldgid is empty because place registers no building id.
        assertEquals("", first.getString("bldgid"));

        // a fix the device already holds answers at once
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                place(LocationManager.NETWORK_PROVIDER, 31.2, 121.5, 1700000100000L, "上海"));
        // The fix the device holds is registered on the network provider rather than GPS, so the
        // job also reads that provider's last known location.
        host.call("getLocation", "{}", true);
        JSONObject second = JSON.parseObject(host.awaitCompletion(2000));
        assertEquals("31.2", second.getString("latitude"));
        assertEquals("上海", second.getString("city"));
        // province, country and citycode come from the address that place registered for these
        // coordinates.
        assertEquals("上海省", second.getString("province"));
        assertEquals("中国", second.getString("country"));
        assertEquals("100000", second.getString("citycode"));
        assertEquals("1700000100000", second.getString("ctime"));
    }

    @Test
    public void getLocationRefusedToastsAndAnswersNothing() throws Exception {
        Host host = new Host();
        host.call("getLocation", "{}", true);
        // The request made by getLocation is answered by hand: the first permission is denied and
        // the second granted, and one denial is enough to fail.
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("请检查位置权限是否已打开", ShadowToast.getTextOfLatestToast());
        // After the refusal, nothing is sent to the page.
        assertNull(host.awaitPageMessage(200));
    }

    @Test
    public void callPhoneOpensTheDialer() throws Exception {
        Host host = new Host();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        host.call("callPhone", "10086", true);
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void getDeviceAnswersTheIdOrOneWithoutIt() throws Exception {
        Host host = new Host();
        // With no ANDROID_ID set, the job answers "1"; once an id is stored, that id is returned
        // unchanged.
        host.call("getDevice", "x", true);
        assertEquals("1", host.awaitCompletion(1000));
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        host.call("getDevice", "x", true);
        assertEquals("a1b2c3", host.awaitCompletion(1000));
    }

    @Test
    public void getVersionsAnswersAppAndDeviceFacts() throws Exception {
        Host host = new Host();
        // Registers 1000 total, 400 free and 300 available blocks. At a 4096-byte block size,
        // diskSpace comes from the 1000 blocks and diskSpaceFree from the 300 available blocks,
        // not the 400 free ones.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
        // getVersions answers directly; the facts come back as a JSON string under data.
        JSONObject returned = JSON.parseObject(host.call("getVersions", "{}", false));
        JSONObject versions = JSON.parseObject(returned.getString("data"));
        assertEquals("xiekexuetang", versions.getString("displayName"));
        assertEquals("1", versions.getString("app_Version"));
        assertEquals("1.0", versions.getString("app_version_name"));
        assertEquals(Formatter.formatFileSize(host.app, 1000L * 4096), versions.getString("diskSpace"));
        assertEquals(Formatter.formatFileSize(host.app, 300L * 4096), versions.getString("diskSpaceFree"));
        // Memory and system fields are checked only for presence, because their values depend on
        // the runtime.
        assertTrue(versions.keySet().containsAll(java.util.Arrays.asList(
                "systemVersion", "systemName", "systemModel", "memoryTotal", "memoryUsed")));
    }
}
