/*
 * Stand-in for the Baidu location SDK's listener (not served by any registry): receives each location.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
