/*
 * Robolectric tests of QR scanning, push aliases and login state, each driven through Host.call.
 * Scanning is checked twice: first with the camera permission denied, then granted, where the text
 * the camera reads comes back unchanged as the page's answer. Push aliases are read from the
 * "jpush" shared preferences that the JPushInterface stub writes. Login state is read through
 * SharePreUtil and getOffCourseList.
 */
package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.launch.Host;
import org.norvotia.xiekexuetang.utils.SharePreUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanPushLoginTest {

    @Test
    public void openScanQRCodeHandsTheCodeReadToThePage() throws Exception {
        Host host = new Host();
        host.call("openScanQRCode", "{}", true);
        // The first call asks for a permission. Feeding back -1 (PackageManager.PERMISSION_DENIED)
        // makes the app show the camera-permission toast instead of opening the scanner.
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals("请检查相机权限是否已打开", ShadowToast.getTextOfLatestToast());

        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // A plain text and a URL are both returned exactly as scanned, so the app does not
        // interpret the code.
        for (String text : new String[]{"hello-1", "https://e.example/sign?c=2"}) {
            host.call("openScanQRCode", "{}", true);
            assertTrue(host.followActivities().contains("screen: QRScanActivity []"));
            host.camera(text);
            assertEquals("screen closed: QRScanActivity", host.followActivities().get(0));
            assertEquals(text, host.awaitCompletion(1000));
        }
    }

    @Test
    public void pushAliasIsSetAndDeleted() throws Exception {
        Host host = new Host();
        SharedPreferences push = host.app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        host.call("setJPushAlias", "u1", false);
        assertEquals("u1", push.getString("alias", null));
        // The stub would store an empty alias, so the unchanged "u1" shows that the app skips
        // setAlias for an empty string.
        host.call("setJPushAlias", "", false);
        assertEquals("u1", push.getString("alias", null));
        // Whatever the argument, deleteJPushAlias removes the stored alias.
        host.call("deleteJPushAlias", "x", false);
        assertNull(push.getString("alias", null));
    }

    @Test
    public void loginStateFollowsTheOperator() throws Exception {
        Host host = new Host();
        // The openid and the offline course list for operator 7 are stored before the operator is
        // set.
        SharePreUtil.getInstance().putString("openid", "o1");
        SharePreUtil.getInstance().putString("web_course_7", "{\"operatorId\":\"7\"}");
        host.call("setIosData", "{\"logInDate\":{\"operatorId\":\"7\"}}", false);
        // Setting operator 7 clears the stored openid to "". getOffCourseList then answers with
        // the list stored under web_course_7.
        assertEquals("", SharePreUtil.getInstance().getString("openid"));
        host.call("getOffCourseList", "{}", true);
        assertEquals("{\"operatorId\":\"7\"}", host.awaitCompletion(1000));

        // loginSuccess clears the stored operatorId, so the offline course list is then answered
        // with "".
        host.call("loginSuccess", "{}", false);
        assertEquals("", SharePreUtil.getInstance().getString("operatorId"));
        host.call("getOffCourseList", "{}", true);
        assertEquals("", host.awaitCompletion(1000));
    }
}
