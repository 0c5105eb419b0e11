package com.dorvilia.android.widgets.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row container for tags; ChooseCityFragment only looks it up.
 */
public class TagListView extends LinearLayout {

    /**
     * A plain LinearLayout with no behavior of its own.
     */
    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
