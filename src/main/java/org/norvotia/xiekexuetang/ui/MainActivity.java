/*
 * Hosts the web app. onCreate loads Constants.API_SERVER_URL in a DWebView and exposes a JsApi to
 * the page's scripts. onActivityResult routes successful results: a QR scan result goes to the
 * registered OnRespListener, and a sign-in code goes to JsApi.sendCode. Permission results are
 * passed to PermissionsUtil.
 */
package org.norvotia.xiekexuetang.ui;

import android.content.Intent;
import android.os.Bundle;

import org.norvotia.xiekexuetang.R;
import org.norvotia.xiekexuetang.base.BaseActivity;
import org.norvotia.xiekexuetang.event.SendCodeEvent;
import org.norvotia.xiekexuetang.manager.jsbridge.JsApi;
import org.norvotia.xiekexuetang.utils.PermissionsUtil;
import org.norvotia.xiekexuetang.utils.rxJava.Constants;
import org.norvotia.xiekexuetang.views.zxing.util.Constant;

import wendu.dsbridge.DWebView;

/**
 * 显示网页应用，网页通过JsApi调用原生功能
 */
public class MainActivity extends BaseActivity {

    /**
     * Public so that other code can reach the page's web view; it is set in onCreate and is null
     * before then.
     */
    public DWebView dWebView;
    private JsApi jsApi;
    /**
     * A single listener slot: setOnRespListener replaces any earlier listener, and it is called
     * only for request code 1000.
     */
    private OnRespListener onRespListener;

    public interface OnRespListener {
        void onResp(String code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dWebView = findViewById(R.id.dWebView);
        jsApi = new JsApi(this);
        // The null namespace lets the page call JsApi's methods by their bare names.
        dWebView.addJavascriptObject(jsApi, null);
        // The URL is read when the activity is created, so a later change to
        // Constants.API_SERVER_URL affects only activities created afterwards.
        dWebView.loadUrl(Constants.API_SERVER_URL);
    }

    public void setOnRespListener(OnRespListener onRespListener) {
        this.onRespListener = onRespListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are dropped for every request code, so
        // neither the listener nor JsApi ever gets a null intent.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A scan result with code 1000 is dropped when no listener is set.
        if (requestCode == 1000 && onRespListener != null) {
            //二维码扫描结果
            onRespListener.onResp(data.getStringExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN));
        } else if (requestCode == 1) {
            //三方应用登录返回的code
            jsApi.sendCode(new SendCodeEvent(data.getStringExtra("code")));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The shared PermissionsUtil instance gets the outcome after the default handling has run.
        PermissionsUtil.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
