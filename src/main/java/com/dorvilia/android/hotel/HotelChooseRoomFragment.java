/*
 * Shows a dialog listing hotel rooms, one row per entry of mRoomList, and reports the tapped
 * room's list index through CerGlobeMsgCenter as a CHOOSE_ROOM message before closing. The room
 * list comes from the constructor or, when the system recreates the fragment through the empty
 * constructor, from the JSON in the arguments, decoded in onCreate. onCreateView first picks a
 * container from the total row height and sets isScroll, then addItem builds each row and reads
 * isScroll to place it, so that choice has to be made before the loop runs.
 */
package com.dorvilia.android.hotel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.entities.EHotelRoomInfo;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.SystemService;
import com.dorvilia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HotelChooseRoomFragment extends DialogFragment {

    private List<EHotelRoomInfo> mRoomList;
    private LinearLayout mBottomLL;
    private LinearLayout mBottomScrollLL;

    private ScrollView mMainSV;

    /**
     * Set in onAttach and used by onCreateView and addItem to read dimensions and inflate rows, so
     * those rely on the fragment being attached first.
     */
    private Context mContext;

    /**
     * Chosen in onCreateView: true sends every row to mBottomScrollLL, false sends them to
     * mBottomLL.
     */
    private boolean isScroll = false;

    public HotelChooseRoomFragment() {

    }


    @SuppressLint("ValidFragment")
    public HotelChooseRoomFragment(List $roomList) {
        mRoomList = $roomList;
        // Kept in the arguments as well, so a dialog the system recreates gets its rooms back.
        Bundle $args = new Bundle();
        // Stored as a JSON string under "rooms"; onCreate reads it back only when mRoomList is
        // still null.
        $args.putString("rooms", new Gson().toJson($roomList));
        setArguments($args);
    }

    public void onAttach(Activity $activity) {
        super.onAttach($activity);
        mContext = $activity;
    }

    @Override
    public void onCreate(Bundle $savedInstanceState) {
        super.onCreate($savedInstanceState);
        if (mRoomList == null) {
            // The TypeToken keeps the element type, so Gson rebuilds EHotelRoomInfo objects rather
            // than generic maps.
            mRoomList = new Gson().fromJson(getArguments().getString("rooms"),
                    new TypeToken<List<EHotelRoomInfo>>() {}.getType());
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater $inflater, ViewGroup $container, Bundle $savedInstanceState) {
        // Has to be requested before the dialog's content view is set, which happens after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View $view = $inflater.inflate(R.layout.dialog_fragment_choose_room, $container);

        mBottomLL = ($view.findViewById(R.id.ll_bottom));
        mBottomScrollLL = ($view.findViewById(R.id.ll_bottom_scroll));

        mMainSV = ($view.findViewById(R.id.sv_main));

        int mItemHeight = (int) mContext.getResources().getDimension(R.dimen.choose_room_height);

        // only use the scrolling container when the rooms don't fit on the screen
        int mRoomHeight = mItemHeight * mRoomList.size();
        // For example, an item height of 120 px and 6 rooms give 720; on a 1920 px screen the
        // limit is 1820, so the rows go in the plain container, while a total equal to or above
        // the limit switches to the scroll view.
        if (mRoomHeight < SystemService.getScreenHeight() - 100) {
            isScroll = false;
            mBottomLL.setVisibility(View.VISIBLE);
            mMainSV.setVisibility(View.GONE);
        } else {
            isScroll = true;
            mBottomLL.setVisibility(View.GONE);
            mMainSV.setVisibility(View.VISIBLE);
        }

        // Rows are added in list order, so each row's position matches the index it broadcasts.
        for (int $i = 0; $i < mRoomList.size(); $i++) {
            addItem($i);
        }

        $view.findViewById(R.id.ll_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View $view) {
                dismiss();
            }
        });
        return $view;
    }


    /**
     * Inflates one row for the room at $index, fills in its name, description, average rate and
     * the bed, breakfast and payment tags, then appends it to the container isScroll selected.
     */
    private void addItem(final int $index) {
        final View $cellView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_room, null);

        TextView $nameTV = ($cellView.findViewById(R.id.tv_name));
        TextView $describeTV = ($cellView.findViewById(R.id.tv_describe));
        TextView $priceTV = ($cellView.findViewById(R.id.tv_price));

        TextView bedTv = $cellView.findViewById(R.id.item_choose_room_tv_bed_tag);
        TextView breakfastTv = $cellView.findViewById(R.id.item_choose_room_tv_breakfast_tag);
        TextView paymentTv = $cellView.findViewById(R.id.item_choose_room_tv_payment_tag);

        final EHotelRoomInfo $roomInfo = mRoomList.get($index);
        $nameTV.setText($roomInfo.name);
        $describeTV.setText($roomInfo.desc);
        $priceTV.setText(String.valueOf($roomInfo.averageRate));

        bedTv.setText($roomInfo.bedType);
        breakfastTv.setText($roomInfo.breakfast);
        paymentTv.setText($roomInfo.payment);

        $cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View $view) {
                ToastUtils.toast(mContext, "选择成功");
                // Receivers get the room's position in mRoomList, not the room itself, so looking
                // it up needs a list in the same order.
                CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_ROOM,
                        $index);

                dismiss();
            }
        });
        if (isScroll) {
            mBottomScrollLL.addView($cellView);
        } else {
            mBottomLL.addView($cellView);
        }
    }


    @Override
    public void onDismiss(DialogInterface $dialog) {
        super.onDismiss($dialog);
    }
}
