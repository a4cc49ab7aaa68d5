/*
 * Holds a place as state, city and country names plus longitude and latitude, and can travel as a
 * Parcelable through BaseInfo. BaseInfo writes nothing, so the parcel holds three strings followed
 * by two doubles. The empty constructor leaves the names null and both coordinates at 0.0, while
 * the full constructor sets all five fields.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

/**
 * Where a user is: state, city and country names and the coordinates. 0 means no coordinate.
 */
public class LocationInfo extends BaseInfo {

    private String stateName;
    private String cityName;
    private String countryName;
    private double longitude;
    private double latitude;

    public LocationInfo() {
    }

    /**
     * Longitude comes before latitude here, so passing them as (latitude, longitude) would store
     * the coordinates swapped without any error.
     */
    public LocationInfo(String stateName, String cityName, String countryName, double longitude, double latitude) {
        this.stateName = stateName;
        this.cityName = cityName;
        this.countryName = countryName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Reads the three names, then longitude and latitude, as writeToParcel writes them.
     */
    public LocationInfo(Parcel in) {
        super(in);
        stateName = in.readString();
        cityName = in.readString();
        countryName = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's part is written first, matching the super(in) call that comes first in
        // the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(stateName);
        dest.writeString(cityName);
        dest.writeString(countryName);
        dest.writeDouble(longitude);
        // Latitude is written last, after longitude, in the same order the parcel constructor
        // reads the two doubles.
        dest.writeDouble(latitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        // All five fields appear: ("CA", "LA", "US", -118.2, 34.0) prints
        // "LocationInfo{stateName=CA, cityName=LA, countryName=US, longitude=-118.2,
        // latitude=34.0}".
        return "LocationInfo{stateName=" + stateName + ", cityName=" + cityName + ", countryName=" + countryName
                + ", longitude=" + longitude + ", latitude=" + latitude + "}";
    }
}
