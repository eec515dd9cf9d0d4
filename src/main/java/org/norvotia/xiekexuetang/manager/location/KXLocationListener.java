/*
 * Callback that receives a Baidu location fix from the location manager.
 */
package org.norvotia.xiekexuetang.manager.location;

import com.baidu.location.BDLocation;

public interface KXLocationListener {

    void onReceiveLocation(BDLocation bdLocation);
}
