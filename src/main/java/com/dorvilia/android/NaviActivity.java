/*
 * Shows two points on a 2D map, read from four double extras, with a marker for each, the camera
 * on their midpoint, and the straight-line distance in kilometres. BaseActivity.onCreate runs
 * first and then calls the empty onCreateView, so the view is set up here, after the title-bar
 * request. Each lifecycle call is passed on to the MapView, which needs them to create, resume,
 * pause, save and free the map.
 */
package com.dorvilia.android;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * Shows the start and end points given as extras on the map, with the straight-line distance.
 */
public class NaviActivity extends BaseActivity {

    private static final int ZOOM = 12;
    private MapView mapView;

    @Override
    protected void onCreateView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        // A missing extra reads as 0, so absent coordinates place the point at latitude 0,
        // longitude 0.
        LatLng start = new LatLng(getIntent().getDoubleExtra("startLat", 0), getIntent().getDoubleExtra("startLong", 0));
        LatLng end = new LatLng(getIntent().getDoubleExtra("endLat", 0), getIntent().getDoubleExtra("endLong", 0));
        AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(start).title("我的位置")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        aMap.addMarker(new MarkerOptions().position(end).title("目的地"));
        // Centres on the plain average of the two latitudes and of the two longitudes; the zoom is
        // then fixed at ZOOM whatever the distance.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((start.latitude + end.latitude) / 2,
                (start.longitude + end.longitude) / 2)));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));

        // distanceBetween writes metres into distance[0]; dividing by 1000 gives kilometres, so
        // 12345 m shows as 12.3.
        float[] distance = new float[1];
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, distance);
        ((TextView) findViewById(R.id.tv_location)).setText(String.format("直线距离 %.1f公里", distance[0] / 1000));

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
