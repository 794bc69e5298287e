/*
 * Opens a map screen with one marker at the navigation end point, held in AppBean's static fields.
 * If a location has been stored, a second marker goes at the current position. The camera is then
 * centred on the end point. Each Activity lifecycle callback below passes the same call on to the
 * MapView, and the title bar's left text closes the screen.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.AppBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 导航: shows the route end (AppBean.naviEndlat/naviEndlon) and the current fix (AppBean.lat/lon)
 * on the map.
 */
public class MapNaviActivity extends Activity implements OnClickListener {

    /**
     * ViewUtils.inject in onCreate fills these three fields, so they are null before that call.
     */
    @ViewInject(R.id.navi_view)
    MapView navi_view;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapnavi);
        // This must run after setContentView, so that the annotated ids resolve in the inflated
        // layout, and before any injected field is used.
        ViewUtils.inject(this);
        // The MapView needs its own onCreate with the saved state before getMap is called. The
        // overrides below forward the rest of its lifecycle.
        navi_view.onCreate(savedInstanceState);
        titlebar_text.setText("导航");
        titlebar_left.setText("返回");
        titlebar_left.setOnClickListener(this);

        AMap map = navi_view.getMap();
        // The static end point is read once, here. It must be set before this screen starts;
        // otherwise both coordinates keep the double default of 0.
        LatLng end = new LatLng(AppBean.naviEndlat, AppBean.naviEndlon);
        // defaultMarker takes a hue, so hue 0 here and hue 180 below give the two markers
        // different colours.
        map.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.defaultMarker(0)));
        // 当前位置，只有定位成功后才有
        if (AppBean.lat != 0 && AppBean.lon != 0) {
            map.addMarker(new MarkerOptions().position(new LatLng(AppBean.lat, AppBean.lon))
                    .icon(BitmapDescriptorFactory.defaultMarker(180)));
        }
        // The camera is centred on the end point, not the current position, with zoom 14, tilt 0
        // and bearing 0.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(end, 14, 0, 0)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        navi_view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        navi_view.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        navi_view.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        navi_view.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left text is registered with this listener, so clicks from any
        // other id are ignored.
        if (v.getId() == R.id.titlebar_left) {
            finish();
        }
    }
}
