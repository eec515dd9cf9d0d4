package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.launch.Host;
import org.norvotia.xiekexuetang.ui.QRScanActivity;
import org.norvotia.xiekexuetang.utils.SharePreUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanPushLoginTest {

    @Test
    public void openScanQRCodeHandsTheCodeReadToThePage() throws Exception {
        Host host = new Host();
        host.call("openScanQRCode", "{}", true);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals("请检查相机权限是否已打开", ShadowToast.getTextOfLatestToast());

        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        for (String text : new String[]{"hello-1", "https://e.example/sign?c=2"}) {
            host.call("openScanQRCode", "{}", true);
            ShadowActivity.IntentForResult scan = shadowOf(host.activity).getNextStartedActivityForResult();
            assertEquals(1000, scan.requestCode);
            QRScanActivity screen = Robolectric.buildActivity(QRScanActivity.class, scan.intent).setup().get();
            SurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.preview)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) screen.findViewById(R.id.preview)).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // the camera sees a blank frame, then the code
            Camera camera = ReflectionHelpers.getField(screen, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
            shadowOf(camera).invokePreviewCallback(frame.clone());
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            shadowOf(host.activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
            assertEquals(text, host.awaitCompletion(1000));
        }
    }

    @Test
    public void pushAliasIsSetAndDeleted() throws Exception {
        Host host = new Host();
        SharedPreferences push = host.app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        host.call("setJPushAlias", "u1", false);
        assertEquals("u1", push.getString("alias", null));
        host.call("setJPushAlias", "", false);
        assertEquals("u1", push.getString("alias", null));
        host.call("deleteJPushAlias", "x", false);
        assertNull(push.getString("alias", null));
    }

    @Test
    public void loginStateFollowsTheOperator() throws Exception {
        Host host = new Host();
        SharePreUtil.getInstance().putString("openid", "o1");
        SharePreUtil.getInstance().putString("web_course_7", "{\"operatorId\":\"7\"}");
        host.call("setIosData", "{\"logInDate\":{\"operatorId\":\"7\"}}", false);
        assertEquals("", SharePreUtil.getInstance().getString("openid"));
        host.call("getOffCourseList", "{}", true);
        assertEquals("{\"operatorId\":\"7\"}", host.awaitCompletion(1000));

        host.call("loginSuccess", "{}", false);
        assertEquals("", SharePreUtil.getInstance().getString("operatorId"));
        host.call("getOffCourseList", "{}", true);
        assertEquals("", host.awaitCompletion(1000));
    }
}
