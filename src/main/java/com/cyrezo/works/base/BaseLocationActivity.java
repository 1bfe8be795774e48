/*
 * Starts a location client in onCreate that reports every 3 seconds in battery-saving mode with
 * GPS allowed and gcj02 coordinates, and stores each non-null fix in the public latitude and
 * longitude fields that subclasses read; both stay 0 until the first fix. It also answers the
 * parent's account and DB_Info hooks from the login preferences.
 */
package com.cyrezo.works.base;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.ty.DefaultMainActivity;

/**
 * 获取定位信息的基类
 */
public class BaseLocationActivity extends DefaultMainActivity implements BDLocationListener {

    public double latitude;
    public double longitude;

    private LocationClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = new LocationClient(this);
        mClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("gcj02");// 设置坐标类型
        option.setScanSpan(INTERVAL_SCAN_SPAN);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式为低功耗
        mClient.setLocOption(option);
        mClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped after the parent's teardown, so no later fix updates the fields.
        mClient.stop();
        mClient.unRegisterLocationListener(this);
    }

    @Override
    public String account() {
        return getSharedPreferences("login.txt", MODE_PRIVATE).getString("myphone", "");
    }

    @Override
    public DBWoinfo DB_Info() {
        // DB_Info looks the record up by the saved user_id, while account returns the saved phone.
        String user_id = getSharedPreferences("login.txt", MODE_PRIVATE).getString("user_id", "");
        return FdtConfig.config().metadata().Selectphone(user_id);
    }

    protected final int INTERVAL_SCAN_SPAN = 3000;
}
