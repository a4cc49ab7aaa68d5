/*
 * Reads the device's last known location, stores its coordinates on the shared basicInfo, and asks
 * the platform Geocoder for country, state and city names to show in one text line. initViews
 * shows any names already stored, and it fetches a location at once when none is stored and the
 * permission is held. Otherwise the button asks for the permission first. getMessage returns null
 * in every case, so this step never blocks registration.
 */
package com.zentafen.sign.fragment;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 注册位置: the last known location and its place names, after the location permission
 * (request code 10031). The step may be passed without a location.
 */
public class RegisterLocationFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {

    /**
     * Fine and coarse location are checked together through UIHelper.isHasPermission and requested
     * together.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private View locationBt;
    private TextView locationTv;
    private TextView hintTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_location, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        locationBt = view.findViewById(R.id.fragment_register_location_bt);
        locationTv = view.findViewById(R.id.fragment_register_location_tv);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        // Shows names kept from an earlier visit before any new lookup.
        showLocation();
        // Fills in at once when the permission is already held.
        if (basicInfo.getLatitude() == 0 && basicInfo.getLongitude() == 0 && UIHelper.isHasPermission(App.mContext, LOCATION_PERMISSIONS)) {
            // Latitude and longitude both 0 count as no location stored yet, so a stored location
            // is not replaced when the step is revisited.
            requestLocationData();
        }
    }

    @Override
    protected void initListener() {
        locationBt.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_location_bt) {
            // Without the permission, the request goes out with the base class's location request
            // code.
            if (UIHelper.isHasPermission(App.mContext, LOCATION_PERMISSIONS)) requestLocationData();
            else requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
        }
    }

    /**
     * Reached directly or once the permission is granted.
     */
    @Override
    public void requestLocationData(Object... obs) {
        Location location = AppLocationManager.Instance().getLastKnownLocation();
        if (location == null) {
            // With no fix the hint asks for GPS, and basicInfo keeps whatever it held.
            hintTv.setText(R.string.location_open_gps_tips);
            return;
        }
        hintTv.setText(null);
        basicInfo.setLatitude(location.getLatitude());
        basicInfo.setLongitude(location.getLongitude());
        try {
            // Asks for at most one address for the exact coordinates; Geocoder.getFromLocation
            // runs synchronously on the calling thread.
            List<Address> addresses = new Geocoder(App.mContext, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // A null or empty list leaves the names unchanged, while the coordinates above have
            // already been updated.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                basicInfo.setCountryName(address.getCountryName());
                basicInfo.setStateName(address.getAdminArea());
                basicInfo.setCityName(address.getLocality());
            }
        } catch (IOException e) {
            // Without place names the coordinates are still sent.
        }
        // Refreshes the line whether or not names were found.
        showLocation();
    }

    private void showLocation() {
        // The three names are joined by UIHelper.getLocationParallelStr; any of them may still be
        // null if never set.
        locationTv.setText(UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName()));
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // Returns the object requestLocationData filled in; nothing is read from the views here.
        return basicInfo;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
    }
}
