package com.dorvilia.android.hotel;

import android.content.Context;

import com.dorvilia.android.entities.ENearbyCategory;
import com.dorvilia.android.nearby.NearbyCategoryAdapter;

import java.util.List;

/**
 * Places around a hotel: the nearby rows, with the distance HotelAroundActivity computed.
 */
public class HotelAroundAdapter extends NearbyCategoryAdapter {

    /**
     * Adds nothing of its own. Rows and clicks behave exactly as in NearbyCategoryAdapter.
     */
    public HotelAroundAdapter(Context context, List<ENearbyCategory> categoryList) {
        super(context, categoryList);
    }
}
