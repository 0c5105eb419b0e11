package com.dorvilia.android.widgets.tagview;

/**
 * One tag of a TagListView; ChooseCityFragment only holds a list of them.
 */
public class Tag {
}
