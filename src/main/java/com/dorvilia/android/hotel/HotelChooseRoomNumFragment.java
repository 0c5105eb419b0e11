/*
 * Shows a wheel picker over the strings in mItems and, on OK, broadcasts the selected index
 * through CerGlobeMsgCenter under the message type given at construction. The starting index, the
 * entries and the type come from the constructor or, after recreation through the empty
 * constructor, from the arguments restored in onCreate. initWheelView preselects mRoomNumIndex and
 * then keeps it updated from the wheel listener. As a result, OK sends either the preselected
 * index or the last one the wheel reported.
 */
package com.dorvilia.android.hotel;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.widgets.WheelView;

import java.util.Arrays;

/**
 * Wheel picker dialog. OK broadcasts the chosen index of mItems under mType; Cancel sends
 * nothing.
 */
public class HotelChooseRoomNumFragment extends DialogFragment implements View.OnClickListener {
    private String[] mItems;
    private Context mContext;
    private WheelView mWheelView;

    /**
     * Zero-based position in mItems; it starts at the preselection and follows the wheel until OK
     * reads it.
     */
    private int mRoomNumIndex = 0;

    private TextView mTvOK;
    private TextView mTvCancel;

    private CerGlobeMsgCenter.CerGlobeMsgType mType;

    public HotelChooseRoomNumFragment() {

    }

    public HotelChooseRoomNumFragment(int $roomNumIndex, String[] $content, CerGlobeMsgCenter.CerGlobeMsgType $type) {
        // A starting index of -1 means no earlier choice and is shown as the first entry.
        if ($roomNumIndex == -1) {
            mRoomNumIndex = 0;
        } else {
            mRoomNumIndex = $roomNumIndex;
        }

        mItems = $content;
        mType = $type;
        // Kept in the arguments as well, so a dialog the system recreates gets its entries back.
        Bundle $args = new Bundle();
        $args.putInt("index", mRoomNumIndex);
        $args.putStringArray("content", $content);
        $args.putSerializable("type", $type);
        setArguments($args);
    }

    public void onAttach(Activity $activity) {
        super.onAttach($activity);
        mContext = $activity;
    }

    @Override
    public void onCreate(Bundle $savedInstanceState) {
        super.onCreate($savedInstanceState);
        // mItems is null only when the empty constructor ran, so in that case all three fields
        // have to come from the arguments.
        if (mItems == null) {
            mRoomNumIndex = getArguments().getInt("index");
            mItems = getArguments().getStringArray("content");
            mType = (CerGlobeMsgCenter.CerGlobeMsgType) getArguments().getSerializable("type");
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater $inflater, ViewGroup $container, Bundle $savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View $view = $inflater.inflate(R.layout.dialog_fragment_choose_room_num, $container);

        mWheelView = ($view.findViewById(R.id.hotel_book_wheel_view));
        mTvOK = $view.findViewById(R.id.room_num_choose_btn_ok);
        mTvCancel = $view.findViewById(R.id.room_num_choose_btn_cancel);
        mTvOK.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        initWheelView();

        return $view;
    }

    @Override
    public void onDismiss(DialogInterface $dialog) {
        super.onDismiss($dialog);
    }

    private void initWheelView() {
        mWheelView.setOffset(1);
        mWheelView.setItems(Arrays.asList(mItems));
        // Preselects the stored index, so pressing OK without touching the wheel returns that
        // index unchanged.
        mWheelView.setSeletion(mRoomNumIndex);
        Log.e("mRoomNumInddex", mRoomNumIndex + "");
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int $selectedIndex, String $item) {
                // For example, a reported index of 3 refers to mItems[2], the third entry.
                Log.d("wheelView", "selectedIndex: " + $selectedIndex + ", item: " + $item);
                // the wheel's offset of 1 shifts the reported index
                mRoomNumIndex = $selectedIndex - 1;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.room_num_choose_btn_cancel:
                dismiss();
                break;
            case R.id.room_num_choose_btn_ok:
                // Only CHOOSE_NUM and CHOOSE_ID_TYPE produce a broadcast, and the two checks can't
                // both match, so at most one message is sent. Any other mType just closes the
                // dialog.
                if (mType == CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_NUM) {
                    CerGlobeMsgCenter.getInstance().broadcastMsg
                            (CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_NUM, mRoomNumIndex);
                }
                if (mType == CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_ID_TYPE) {
                    CerGlobeMsgCenter.getInstance().broadcastMsg
                            (CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_ID_TYPE, mRoomNumIndex);
                }
                dismiss();
                break;
        }
    }


}
