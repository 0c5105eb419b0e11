/*
 * Shows one order's details, decoded from a JSON string in the launching intent, and offers share,
 * navigation and phone actions. onCreateView decodes the order before building the views, because
 * the title buttons and every field read the order and the entry flag. Two background results feed
 * the actions: the image loader fills the share icon and the map manager's listener fills the
 * start point, and each action checks whether its value has arrived yet. The title's right button
 * opens hotel details when the order list opened this screen (flag 1), and otherwise broadcasts a
 * close message and finishes.
 */
package com.dorvilia.android.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.NaviActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EOrder;
import com.dorvilia.android.hotel.HotelDetailActivity;
import com.dorvilia.android.hotel.HotelFragment;
import com.dorvilia.android.manager.MapManager;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.MDDialogBuilder;
import com.dorvilia.android.utils.ShareUtils;
import com.dorvilia.android.utils.TitleBuilder;
import com.dorvilia.android.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decoded from the "gson" extra; Gson returns null for a null string, so it is null when the
     * extra is absent.
     */
    private EOrder mOrder;
    private TitleBuilder mTitleBuilder;

    private TextView mTvName;
    private TextView mTvRoomType;
    private TextView mTvPrice;
    private TextView mTvCheckin;
    private TextView mTvCheckout;
    private ImageView mIvImage;
    private LinearLayout mLlNavigation;
    private LinearLayout mLlPhone;
    private LinearLayout mLlShare;
    /**
     * 1 when opened from the order list, which passes that value; 0 by default.
     */
    private int isUserCenterJump;

    /**
     * Null until the first successful location result; the navigation action checks it.
     */
    private LatLng nowPosition;
    /**
     * Null until the background icon load succeeds; a failed load leaves it null.
     */
    private Bitmap mIconBitmap;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_order_detail);
        MobclickAgent.onEvent(this, "IntoResever");
        initData();
        initView();
    }

    /**
     * Must run before initView, which reads mOrder and isUserCenterJump.
     */
    private void initData() {
        Gson gson = new Gson();
        mOrder = gson.fromJson(getIntent().getStringExtra("gson"), EOrder.class);
        isUserCenterJump = getIntent().getIntExtra("isUserCenter", 0);
    }

    private void initView() {
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_OTHER);
        // The entry flag chooses the right title button: hotel details for 1, a confirm-and-close
        // action for any other value.
        if(isUserCenterJump==1){
            mTitleBuilder.setTitleText("订单详情")
                    .setLeftImgOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDetailActivity.this.finish();
                        }
                    }).setRightText("酒店详情").setRightImgOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(OrderDetailActivity.this, HotelDetailActivity.class);
                    i.putExtra("id", mOrder.hotelId);
                    // The stay dates come from HotelFragment's static getters, not from the
                    // order's own checkin and checkout.
                    i.putExtra("checkin", HotelFragment.getCheckIn());
                    i.putExtra("checkout", HotelFragment.getCheckOut());
                    startActivity(i);
                }
            });
        }else {
            mTitleBuilder.setTitleText("订单详情")
                    .setLeftImgOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderDetailActivity.this.finish();
                }
            }).setRightText("确定").setRightImgOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Broadcasts the close message through the shared message center before this
                    // screen finishes itself.
                    CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CLOCE_ACTIVITY);
                    OrderDetailActivity.this.finish();
                }
            });
        }
        mTvName = (TextView) findViewById(R.id.order_detail_tv_name);
        mTvRoomType = (TextView) findViewById(R.id.order_detail_tv_room_type);
        mTvPrice = (TextView) findViewById(R.id.order_detail_tv_price);
        mTvCheckin = (TextView) findViewById(R.id.order_detail_tv_checkin);
        mTvCheckout = (TextView) findViewById(R.id.order_detail_tv_checkout);
        mIvImage = (ImageView) findViewById(R.id.order_detail_bg);
        mLlNavigation = (LinearLayout) findViewById(R.id.order_detail_ll_navigation);
        mLlPhone = (LinearLayout) findViewById(R.id.order_detail_ll_phone);
        mLlShare = (LinearLayout) findViewById(R.id.order_detail_ll_share);

        // 设置数据
        mTvName.setText(mOrder.hotelName);
        mTvRoomType.setText(mOrder.roomName);
        mTvPrice.setText("￥" + mOrder.totalPrice);
        mTvCheckin.setText(mOrder.checkin);
        mTvCheckout.setText(mOrder.checkout);
        // The loading image remains in place when the order has no image URL.
        mIvImage.setImageResource(R.drawable.img_loading);
        // An empty URL skips both loads, so mIconBitmap stays null and sharing goes without an
        // icon.
        if (!TextUtils.isEmpty(mOrder.image)) {
            ImageAware imageAware = new ImageViewAware(mIvImage, false);
            ImageLoader.getInstance().displayImage(mOrder.image, imageAware);
            // The share icon, about 80x80 px, is loaded in the background as the screen opens.
            ImageLoader.getInstance().loadImage(mOrder.image, new ImageSize(80, 80), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mIconBitmap = loadedImage;
                }
            });
        }
        mLlNavigation.setOnClickListener(this);
        mLlShare.setOnClickListener(this);
        mLlPhone.setOnClickListener(this);

        // 获取当前位置
        MapManager.getInstance().setOnLocationResultListener(new MapManager.OnLocationResultListener() {
            @Override
            public void OnLocatedFail() {

            }

            @Override
            public void OnLocatedSuccess(AMapLocation result) {
                // Each success overwrites the previous fix, so navigation starts from the latest
                // position.
                nowPosition = new LatLng(result.getLatitude(), result.getLongitude());
            }
        });
        // The listener is registered first, so it is already in place when locating begins.
        MapManager.getInstance().startLocate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops locating and drops this screen's listener, so no later result reaches it.
        MapManager.getInstance().stopLocate();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the three rows registered in initView.
        switch (v.getId()) {
            case R.id.order_detail_ll_share : // 分享
                if (mOrder != null) {
                    // The share link is built from the order's hotelId.
                    String url = "http://wechatweb.hotels.example/wechat/hotelinfo/" + mOrder.hotelId;
                    // The icon loaded as the screen opened; while it is still null, the share has
                    // no icon.
                    if (mIconBitmap != null) {
                        ShareUtils.getInstance().showShareDialog(this, url, mOrder.hotelName, "", mIconBitmap);
                    } else {
                        ShareUtils.getInstance().showShareDialog(this, url, mOrder.hotelName, "");
                    }
                }
                break;
            case R.id.order_detail_ll_navigation : // 导航
                if (mOrder != null) {
                    // With no fix yet, a toast asks the user to locate and the switch stops
                    // without navigating.
                    if (nowPosition == null){
                        ToastUtils.show(OrderDetailActivity.this, getString(R.string.please_locate), Toast.LENGTH_SHORT);
                        break;
                    }
                    Intent intent = new Intent(this, NaviActivity.class);
                    // The end point comes from the order's coordinates and the start point from
                    // the current fix, passed as separate latitude and longitude extras.
                    intent.putExtra("endLat", mOrder.lat);
                    intent.putExtra("endLong", mOrder.lon);
                    intent.putExtra("startLat", nowPosition.latitude);
                    intent.putExtra("startLong", nowPosition.longitude);
                    startActivity(intent);
                }
                break;
            case R.id.order_detail_ll_phone :
                // An empty phone shows a loading toast and stops.
                if(TextUtils.isEmpty(mOrder.phone)){
                    ToastUtils.toast(this, "加载中。。。");
                    break;
                }

                // The literal text "null" skips the dialog without any toast.
                if (!TextUtils.isEmpty(mOrder.phone) && !"null".equals(mOrder.phone)) {
                    MobclickAgent.onEvent(this, "ClickTelephoneService");
                    MDDialogBuilder mdDialogBuilder = new MDDialogBuilder(this);
                    final Dialog dialog = mdDialogBuilder.getDialog();
                    mdDialogBuilder.setTitle("拨打电话")
                            .setContent(mOrder.phone)
                            .setPositiveText("拨打")
                            .setNegativeText("取消")
                            .setOnPositiveClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ACTION_CALL dials at once rather than opening the dialer,
                                    // and requires the CALL_PHONE permission; fromParts places the
                                    // number as the scheme-specific part of a tel URI.
                                    Intent callIntent = new Intent(Intent.ACTION_CALL,
                                            Uri.fromParts("tel", mOrder.phone, null));
                                    startActivity(callIntent);
                                    // The dialog is dismissed only after the call activity has
                                    // been started.
                                    dialog.dismiss();
                                }
                            }).setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
        }
    }
}
