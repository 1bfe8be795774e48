/*
 * Shows a shared location on an embedded Baidu map and offers to open it in an external map app.
 * init reads the longitude, latitude and address from the intent and registers a marker-click
 * listener. initbm then converts the coordinates and centres the map when a network is available.
 * Tapping the marker opens a bottom dialog: one choice launches the Gaode app with the raw
 * coordinates, the other the Baidu app with the converted ones. Each choice falls back to a web
 * page or an app-market page.
 */
package com.cyrezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.GAService.BaiduMap;
import com.cyrezo.GAService.GASystemEnvironmentService;
import com.cyrezo.GAService.GAUtilsService;
import com.cyrezo.ty.BaseActivity;
import com.cyrezo.utils.OpenLocalMapUtil;

import java.net.URISyntaxException;

public class BaiduMapActivity extends BaseActivity {
    MapView baidumapMv;
    /**
     * lon/lat hold the intent's coordinates; bd_lon/bd_lat hold the converted pair that initbm
     * computes and openBaiduMap later reads.
     */
    double lon, lat, bd_lon, bd_lat;
    /**
     * π scaled by 3000/180, used as the frequency of the small sine and cosine corrections in
     * initbm.
     */
    private double x_pi = (3.14159265358979324 * 3000.0) / 180.0;
    private Dialog dialog;
    private boolean isOpened;
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidumap);
        baidumapMv = (MapView) findViewById(R.id.baidumap_mv);
        init();
    }

    public void init() {
        // Missing coordinate extras default to 0, and a missing address stays null.
        lon = getIntent().getDoubleExtra("longitude", 0);
        lat = getIntent().getDoubleExtra("latitude", 0);
        address = getIntent().getStringExtra("address");
        setHeaderleftTurnBack("");
        setHeaderTitle("地图");
        // Set before initbm, so the marker listener is in place when the map is built.
        BaiduMap.listener = new baidumap();
        initbm();
    }

    public void initbm() {
        // With no network, nothing is converted and bd_lon/bd_lat stay at 0, the values the Baidu
        // option would then send.
        if (!GASystemEnvironmentService.getInstance(this).getNetWorkStatus().equals("NS_NONE")) {
            double x = lon, y = lat;
            // Converts to polar form with small corrections, then back, and adds fixed shifts. For
            // example, lon = lat = 0 gives z = 0 and theta = 0.000003, so bd_lon = 0.0065 and
            // bd_lat = 0.006.
            double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
            double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
            bd_lon = z * Math.cos(theta) + 0.0065;
            bd_lat = z * Math.sin(theta) + 0.006;
            GAUtilsService.getLocationMap(baidumapMv, bd_lon, bd_lat, this);
        } else {
            Toast.makeText(this, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void ShowDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_takepic, null);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button way1 = (Button) view.findViewById(R.id.map_way1);
        Button way2 = (Button) view.findViewById(R.id.map_way2);
        way1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gaode receives the raw lat/lon as destination, with a start of 0,0 labelled
                // 我的位置.
                openGaoDeMap(0, 0, "我的位置", lat, lon, address);
                dialog.cancel();
            }
        });
        way2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Baidu receives the converted bd_lat/bd_lon and an empty city.
                openBaiduMap(0, 0, "我的位置", bd_lat, bd_lon, address, "");
                dialog.cancel();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // A new dialog is built on each marker click and replaces the field that the three button
        // handlers cancel.
        dialog = new Dialog(this, R.style.transparentFrameWindowStyleewm);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y offset equal to the display height, with full width and wrapped height, pushes the
        // dialog to the bottom edge of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private class baidumap implements com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker arg0) {
            ShowDialog();
            return false;
        }
    }

    public void openHtmlAddressDetailUrl(String lat, String lng, String addr) {
        String strUrl = "http://api.map.baidu.com/marker?location=%1$s,%2$s&title=%3$s&content=%4$s&output=html";
        Intent intent = null;
        try {
            // The template takes lat and lng in that order, and the address fills both title and
            // content. For example, ("31.2", "121.4", addr) gives location=31.2,121.4.
            intent = Intent.parseUri(String.format(strUrl, lat, lng, addr, addr), 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    private void openBaiduMap(double slat, double slon, String sname, double dlat, double dlon, String dname, String city) {
        // Marked as opened before the launch is tried, unlike openGaoDeMap, which sets it only
        // after startActivity returns.
        isOpened = true;
        if (OpenLocalMapUtil.isBaiduMapInstalled()) {
            try {
                Intent intent = Intent.parseUri(OpenLocalMapUtil.getBaiduMapUri(String.valueOf(slat), String.valueOf(slon), sname,
                        String.valueOf(dlat), String.valueOf(dlon), dname, city, GASystemEnvironmentService.getInstance(this).getAppInfo().name), 0);
                startActivity(intent); //启动调用
            } catch (Exception e) {
                // Any failure while building or launching the app intent falls back to the web
                // marker page, which shows the destination only.
                openHtmlAddressDetailUrl(dlat + "", dlon + "", dname);
                e.printStackTrace();
            }
        } else {
            openHtmlAddressDetailUrl(dlat + "", dlon + "", dname);
        }
    }

    private void openWebMap(double slat, double slon, String sname, double dlat, double dlon, String dname, String city) {
        // Takes the same parameters as the app URI, but shows them through a plain VIEW intent on
        // a web URI.
        Uri mapUri = Uri.parse(OpenLocalMapUtil.getWebBaiduMapUri(String.valueOf(slat), String.valueOf(slon), sname,
                String.valueOf(dlat), String.valueOf(dlon), dname, city, GASystemEnvironmentService.getInstance(this).getAppInfo().name));
        Intent loction = new Intent("android.intent.action.VIEW", mapUri);
        startActivity(loction);
    }

    private void openGaoDeMap(double slat, double slon, String sname, double dlat, double dlon, String dname) {
        if (OpenLocalMapUtil.isGdMapInstalled()) {
            try {
                String uri = OpenLocalMapUtil.getGdMapUri(GASystemEnvironmentService.getInstance(this).getAppInfo().name, String.valueOf(slat), String.valueOf(slon), sname,
                        String.valueOf(dlat), String.valueOf(dlon), dname);
                Intent intent = new Intent("android.intent.action.VIEW");
                // Limits the intent to the Gaode package; if the launch throws, the catch resets
                // isOpened to false.
                intent.setPackage("com.autonavi.minimap");
                intent.setData(Uri.parse(uri));
                startActivity(intent); // 启动调用高德地图
                isOpened = true;
            } catch (Exception e) {
                isOpened = false;
                e.printStackTrace();
            }

        } else {

            try {
                // Without the app, the market page for it is opened and a download hint is shown.
                // If no market app can handle the link, startActivity throws and a different toast
                // appears instead.
                String mAddress = "market://details?id=com.autonavi.minimap";
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                marketIntent.setData(Uri.parse(mAddress));
                startActivity(marketIntent);
                Toast.makeText(this, "请下载高德地图客户端", Toast.LENGTH_SHORT).show();
                isOpened = false;
            } catch (Exception e) {
                Toast.makeText(this, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
