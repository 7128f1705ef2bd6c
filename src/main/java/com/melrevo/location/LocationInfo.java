/*
 * Plain holder for one location result: coordinates, accuracy radius, the address parts from
 * province down to street number, and a status telling whether the fix failed, was fresh, or came
 * from cache. Each field is set through its own setter and read back through its getter, with no
 * validation or derived values.
 */
package com.melrevo.location;

/**
 * @Description: LbsInfo
 */

public class LocationInfo {

    private String mCity;
    private String mProvince;
    private String mDistrict;
    private String mStreet;
    private String mStreetNumber;
    /**
     * Accuracy radius, stored exactly as given with no unit conversion.
     */
    private float mRadius;
    private String mAddress;
    /**
     * Both coordinates are primitive doubles defaulting to 0.0, so an unset coordinate reads as 0
     * rather than as absent.
     */
    private double mLongitude;
    private double mLatitude;

    /**
     * Allowed values for mLbsStatus. The field starts at 0, which matches none of the three, until
     * setLbsStatus is called.
     */
    public static final int LBS_FAILURE = 1;//定位失败
    public static final int LBS_INSTANT = 2;//实时定位
    public static final int LBS_CACHE = 3;//缓存定位
    private int mLbsStatus;

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public int getLbsStatus() {
        return mLbsStatus;
    }

    public double getLongtitude() {
        return mLongitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public float getRadius() {
        return mRadius;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }


    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public void setDistrict(String mDistrict) {
        this.mDistrict = mDistrict;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setLongtitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setProvince(String mProvince) {
        this.mProvince = mProvince;
    }

    public void setRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public void setStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    public void setStreetNumber(String mStreetNumber) {
        this.mStreetNumber = mStreetNumber;
    }

    public void setLbsStatus(int lbsStatus) {
        this.mLbsStatus = lbsStatus;
    }
}
