/*
 * Classifies an HTTP status code as acceptable or not for a caller holding an Activity.
 * checkResponseCode returns true for the listed 1xx and 2xx codes and for any code it does not
 * list, and false for the listed 4xx and 5xx codes. For nearly all of those failures it first
 * hands the code and a Chinese description to showError.
 */
package org.norvotia.xiekexuetang.utils.rxJava;

import android.app.Activity;

import java.net.HttpURLConnection;

public class StatusCodeManager {

    /**
     * The Integer is unboxed by the switch, so a null code throws NullPointerException rather than
     * returning a result. Example: 404 reaches the HTTP_NOT_FOUND case, passes "未找到" to showError
     * and returns false.
     */
    public static Boolean checkResponseCode(Activity context,Integer code){
         switch (code){
             // 100 and 101 are written as literals; both informational codes count as acceptable.
             case 100:
                 return true;

             case HttpURLConnection.HTTP_ACCEPTED:
                 return true;
             case HttpURLConnection.HTTP_OK:
                 return true;
             case HttpURLConnection.HTTP_CREATED:
                 return true;
             case 101:
                 return true;
             case HttpURLConnection.HTTP_PARTIAL:
                 return true;
             case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                 return true;
             case HttpURLConnection.HTTP_NO_CONTENT:
                 return true;
             case HttpURLConnection.HTTP_RESET:
                 return true;
             // From here on every listed case returns false, covering 400 through 417 and 500
             // through 505.
             case HttpURLConnection.HTTP_BAD_REQUEST:
                 showError(context,code,"错误请求");
                 return false;
             case HttpURLConnection.HTTP_UNAUTHORIZED:
                 showError(context,code,"未授权");
                 return false;
             // 402 is the one failing code returned without a call to showError.
             case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                 return false;
             case HttpURLConnection.HTTP_FORBIDDEN:
                 showError(context,code,"禁止");
                 return false;
             case HttpURLConnection.HTTP_NOT_FOUND:
                 showError(context,code,"未找到");
                 return false;
             case HttpURLConnection.HTTP_BAD_METHOD:
                 showError(context,code,"方法禁用");
                 return false;
             case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                 showError(context,code,"不接受");
                 return false;
             case HttpURLConnection.HTTP_PROXY_AUTH:
                  showError(context,code,"需要代理授权");
                 return false;
             case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                 showError(context,code,"请求超时");
                 return false;
             case HttpURLConnection.HTTP_CONFLICT:
                 showError(context,code,"冲突");
                 return false;
             case HttpURLConnection.HTTP_GONE:
                 showError(context,code,"已删除");
                 return false;
             case HttpURLConnection.HTTP_LENGTH_REQUIRED:
                 showError(context,code,"需要有效长度");
                 return false;
             case HttpURLConnection.HTTP_PRECON_FAILED:
                 showError(context,code,"未满足前提条件");
                 return false;
             case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
                 showError(context,code,"请求实体过大");
                 return false;
             case HttpURLConnection.HTTP_REQ_TOO_LONG:
                 showError(context,code,"请求的 URI 过长");
                 return false;
             case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                 showError(context,code,"不支持的媒体类型");
                 return false;
             // 416 and 417 have no HttpURLConnection constant, so they appear as literals.
             case 416:
                 showError(context,code,"请求范围不符合要求");
                 return false;
             case 417:
                 showError(context,code,"未满足期望值");
                 return false;
             case HttpURLConnection.HTTP_INTERNAL_ERROR:
                 showError(context,code,"服务器内部错误");
                 return false;
             case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                 showError(context,code,"尚未实施");
                 return false;
             case HttpURLConnection.HTTP_BAD_GATEWAY:
                 showError(context,code,"错误网关");
                 return false;
             case HttpURLConnection.HTTP_UNAVAILABLE:
                 showError(context,code,"服务不可用");
                 return false;
             case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                 showError(context,code,"网关超时");
                 return false;
             case HttpURLConnection.HTTP_VERSION:
                 showError(context,code,"HTTP 版本不受支持");
                 return false;
             // Any unlisted code counts as acceptable, e.g. 302, 304, 418 or 429 return true with
             // no message.
             default:
                 return true;
         }

    }

     /**
      * Receives the failing code and its message; the branches split client errors (400 to 499)
      * from server errors (500 and above).
      */
     private static void showError(Activity context,Integer code,String showText){
        if (code>=400&&code<500){
        }else if (code>=500){

        }
    }
}
