/*
 * Receives WeChat SDK callbacks for this app. Each incoming intent, at creation or when the
 * activity is reused, is handed to App.api, which calls back onReq or onResp. onResp shows a toast
 * for share success, cancellations and denied authorization, forwards a successful login response
 * to the static listener, and closes the activity in most branches.
 */
package org.norvotia.xiekexuetang.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.norvotia.xiekexuetang.base.App;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = "WXEntry";
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
    public static int startCode;
    /**
     * Static, so one listener is shared by all instances and stays set until replaced; register it
     * before starting a login.
     */
    private static OnRespListener onRespListener; //微信登录回调

    public Context mContext;

    public interface OnRespListener {
        void onResp(SendAuth.Resp response);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Assumes App.api is already initialized; handleIntent dispatches to onReq or onResp on
        // this handler.
        App.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent matches the newest one delivered to this reused
        // activity.
        setIntent(intent);
        App.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                show("WXAppExtendObjectGET");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                show("WXAppExtendObjectSHOW");
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        if (onRespListener != null) { //微信登录
                            // The cast relies on type 1 responses being SendAuth.Resp.
                            onRespListener.onResp((SendAuth.Resp) resp);
                        }
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        show("分享成功");
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Any cancelled response whose type is not 2, not only login, shows the
                // login-cancel toast.
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    show("取消分享");
                    finish();
                } else {
                    show("取消登录");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                show("拒绝授权");
                finish();
                break;
            // Other error codes close the activity without a message.
            default:
                finish();
                break;
        }
    }

    void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public static void setOnRespListener(OnRespListener listener) {
        onRespListener = listener;
    }
}
