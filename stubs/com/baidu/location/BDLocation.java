/*
 * Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one location result.
 * A result without a fix has locType 62 and latitude and longitude of 4.9E-324, as the SDK gives them.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String time;
    String country;
    String province;
    String city;
    String cityCode;
    String district;
    String addrStr;
    String buildingName;
    String buildingID;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getBuildingID() {
        return buildingID;
    }
}
