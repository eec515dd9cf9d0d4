/*
 * Stand-in for the DSBridge library's DWebView (not served by any registry): a WebView that lets the
 * page call the native objects added with addJavascriptObject. The page calls
 * _dsbridge.call(method, '{"data":arg,"_dscbstub":"cbName"}'); with a callback name the method's
 * (Object, CompletionHandler) form is chosen, without one its (Object) form, each falling back to the
 * other. Return values come back from call(); completions and callHandler pushes go to the page
 * through evaluateJavascript, and each such script is also logged under the tag "DWebView".
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private Object javascriptObject;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObject = object;
    }

    public void callHandler(String method, Object[] args) {
        sendToPage("window._handleMessageFromNative(" + JSONObject.quote(method) + "," + new JSONArray(Arrays.asList(args)) + ")");
    }

    private void sendToPage(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, script);
                evaluateJavascript(script, null);
            }
        });
    }

    private Method find(String name, boolean async) {
        for (Method method : javascriptObject.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterTypes().length == (async ? 2 : 1)) {
                return method;
            }
        }
        return null;
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) throws Exception {
            JSONObject args = new JSONObject(argStr);
            final String callback = args.optString("_dscbstub", null);
            Object data = args.opt("data");
            Method method = find(methodName, callback != null);
            if (method == null) {
                method = find(methodName, callback == null);
            }
            if (method == null) {
                return new JSONObject().put("code", -1).put("data", "method not found: " + methodName).toString();
            }
            Object ret;
            if (method.getParameterTypes().length == 2) {
                ret = method.invoke(javascriptObject, data, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        if (callback != null) {
                            sendToPage(callback + "(" + JSONObject.quote(String.valueOf(retValue)) + ")");
                        }
                    }

                    @Override
                    public void setProgressData(Object value) {
                        complete(value);
                    }
                });
            } else {
                ret = method.invoke(javascriptObject, data);
            }
            return new JSONObject().put("code", 0).put("data", ret).toString();
        }
    }
}
