/*
 * Shows a scrolling vertical column of full-width images whose URLs arrive as a JSON array string
 * in the images extra, each loaded with ImageLoader. Tapping the column closes the screen.
 */
package com.dorvilia.android.hotel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.utils.DpPxConvert;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class HotelImagesDetailActivity extends BaseActivity {

    /**
     * Image height and bottom gap in dp, converted to pixels for each image.
     */
    private final int IMAGE_HEIGHT = 200;
    private final int IMAGE_MARGIN_BOTTOM = 5;

    @Override
    protected void onCreateView() {
        ScrollView scrollView = new ScrollView(this);
        ViewGroup.LayoutParams scrollViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewParams);
        // The scroll view is the content root and holds one vertical LinearLayout, since a
        // ScrollView takes only one direct child.
        setContentView(scrollView);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        scrollView.addView(linearLayout);
        // A tap on the column area finishes the activity.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String imagesString = getIntent().getStringExtra("images");
        try {
            // Malformed JSON is caught below, which leaves the column empty.
            JSONArray jsonArray = new JSONArray(imagesString);
            for (int i = 0; i < jsonArray.length(); i++) {
                String url = jsonArray.getString(i);
                ImageView imageView = new ImageView(this);
                // Each image spans the full width at IMAGE_HEIGHT dp with IMAGE_MARGIN_BOTTOM dp
                // below it, cropped to fill the space.
                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DpPxConvert.dip2px(this, IMAGE_HEIGHT));
                imageParam.setMargins(0, 0, 0, DpPxConvert.dip2px(this, IMAGE_MARGIN_BOTTOM));
                imageView.setLayoutParams(imageParam);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(url, imageView);
                linearLayout.addView(imageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
