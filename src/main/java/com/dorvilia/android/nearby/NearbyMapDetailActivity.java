/*
 * Shows one place, passed as JSON in the "gson" intent extra, on a 2D AMap map with a category
 * marker, then starts locating and adds an azure marker at the device position when a fix arrives.
 * The navigation button opens NaviActivity with the place and device coordinates once a fix is
 * held, and otherwise starts locating again. The MapView's lifecycle calls are forwarded from the
 * matching activity callbacks.
 */
package com.dorvilia.android.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.NaviActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ENearbyCategory;
import com.dorvilia.android.manager.MapManager;
import com.dorvilia.android.utils.DpPxConvert;
import com.dorvilia.android.utils.ToastUtils;

public class NearbyMapDetailActivity extends BaseActivity {
    /**
     * In dp; init converts it to pixels for the marker icon.
     */
    private static final int ICON_SIZE = 30;// 图标大小,存在 dp px转换
    private int mIconSizePX;// 图标大小
    private MapView mapView;
    private AMap aMap;

    /**
     * Null until the first location success; the navigation button checks it to choose between
     * locating again and starting navigation.
     */
    private LatLng mPosition;// 当前位置

    @Override
    protected void onCreateView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_map_detail);

        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView gets onCreate before init calls getMap on it.
        mapView.onCreate(savedInstanceState);
        init();
        // Locating starts after init has set the result listener, so the first fix goes to this
        // screen's callbacks.
        MapManager.getInstance().startLocate();
    }

    private void init() {
        mIconSizePX = DpPxConvert.dip2px(this, ICON_SIZE);

        TextView name = (TextView) findViewById(R.id.tv_name);
        TextView address = (TextView) findViewById(R.id.tv_address);

        final String gsonString = getIntent().getStringExtra("gson");
        Gson gson = new Gson();

        // The extra is expected to hold a serialized ENearbyCategory; name, street, coordinates
        // and type all come from it.
        final ENearbyCategory nearbyCategory = gson.fromJson(gsonString, ENearbyCategory.class);

        name.setText(nearbyCategory.name);
        address.setText(nearbyCategory.street);

        aMap = mapView.getMap();
        LatLng shopPos = new LatLng(nearbyCategory.latitude, nearbyCategory.longitude);
        // Centres on the place first, then sets zoom level 14.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(shopPos));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

        int resourceId;
        // Types 1 to 3 match the fragment's food, drink and play tabs; any other value, including
        // 0, gets the generic icon.
        switch (nearbyCategory.type) {
            case 1:
                resourceId = R.drawable.bg_food;
                break;
            case 2:
                resourceId = R.drawable.bg_drink;
                break;
            case 3:
                resourceId = R.drawable.bg_play;
                break;
            default:
                resourceId = R.drawable.bg_other;
                break;
        }

        // The ImageView is never placed in a layout; it is sized in pixels and turned into the
        // marker bitmap by fromView.
        ImageView icon = new ImageView(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(mIconSizePX, mIconSizePX));
        icon.setImageResource(resourceId);

        // 添加Marker 自定义图标
        aMap.addMarker(new MarkerOptions()
                .draggable(false)
                .position(shopPos)
                .icon(BitmapDescriptorFactory
                        .fromView(icon)));


        MapManager.getInstance().setOnLocationResultListener(
                new MapManager.OnLocationResultListener() {
                    @Override
                    public void OnLocatedFail() {
                        ToastUtils.show(NearbyMapDetailActivity.this, getString(R.string.locate_fail), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void OnLocatedSuccess(AMapLocation result) {
                        // Each success overwrites mPosition, so navigation always starts from the
                        // latest fix.
                        mPosition = new LatLng(result.getLatitude(), result.getLongitude());
                        aMap.addMarker(
                                new MarkerOptions()
                                        .position(mPosition)
                                        .icon(BitmapDescriptorFactory
                                                .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                                        .draggable(false)
                        );
                    }
                }
        );

        findViewById(R.id.img_daohang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no fix yet, the user is told locating is under way and locating is started
                // again.
                if (mPosition == null) {
                    ToastUtils.show(NearbyMapDetailActivity.this, getString(R.string.locating), Toast.LENGTH_SHORT);
                    MapManager.getInstance().startLocate();
                } else {
                    Intent intent = new Intent(NearbyMapDetailActivity.this, NaviActivity.class);
                    // Both coordinate pairs are passed as double extras: the place is the end
                    // point and the device fix is the start.
                    intent.putExtra("endLat", nearbyCategory.latitude);
                    intent.putExtra("endLong", nearbyCategory.longitude);
                    intent.putExtra("startLat", mPosition.latitude);
                    intent.putExtra("startLong", mPosition.longitude);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearbyMapDetailActivity.this.finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded from the activity to keep its map state in
        // step.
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
        // Stops locating and drops this screen's listener, so no later result reaches it.
        MapManager.getInstance().stopLocate();
    }
}
