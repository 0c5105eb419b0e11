/*
 * Configures a shared title bar found under R.id.rl_title in the given activity. Its setters chain
 * by returning this. The constructor binds the child views first, then uses the type to decide
 * which of the left area and right text are made visible. Only TYPE_BACK also sets a default back
 * image. It must be built after the activity's content view holds the title layout; otherwise
 * mView is null and initView throws.
 */
package com.dorvilia.android.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilia.android.R;

/**
 * Title的通用Bulid模式
 */
public class TitleBuilder {
	
	private View mView;
    private ImageView mIvImage;
	private TextView mTvTitle;
	private TextView mTvRightTitle;
	private LinearLayout mLlLeft;
	private LinearLayout mLlRight;
	
	public static final int TYPE_BACK	= 1;
	public static final int TYPE_CLOSE	= 2;
	public static final int TYPE_OTHER	= 3;
	public static final int TYPE_ONLY_TITLE	= 4;
	
	/**
	 * Types only switch views to visible; anything not listed keeps its layout visibility.
	 * TYPE_CLOSE shows the left area without setting an image, so an image comes from
	 * setLeftImage.
	 */
	public TitleBuilder(Activity activity, int type) {
		
		mView = activity.findViewById(R.id.rl_title);
		// Must run before the switch, since the cases use mLlLeft, mIvImage and mTvRightTitle.
		initView();
		switch (type) {
			case TYPE_BACK:
				mLlLeft.setVisibility(View.VISIBLE);
                setLeftImage(R.drawable.back);
				break;
			case TYPE_CLOSE:
				mLlLeft.setVisibility(View.VISIBLE);
				break;
			case TYPE_OTHER:
				mLlLeft.setVisibility(View.VISIBLE);
                mTvRightTitle.setVisibility(View.VISIBLE);
				break;
			case TYPE_ONLY_TITLE:
				break;
			default:
				break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		
		mIvImage = (ImageView) mView.findViewById(R.id.ib_left_image);
		mTvTitle = (TextView) mView.findViewById(R.id.tv_top_title);
		mLlLeft = (LinearLayout) mView.findViewById(R.id.ll_back);
		mTvRightTitle = (TextView) mView.findViewById(R.id.top_nav_right_tv);
	}
	public TitleBuilder setTitleText(String text) {
		mTvTitle.setText(text);
		return this;
	}



	/**
	 * 设置右按钮内容
	 * @param text
	 * @return
	 */
	public TitleBuilder setRightText(String text){
		mTvRightTitle.setText(text);
		return this;
	}

	
	/**
	 * 设置左边的ImageButton
	 * @param Rid
	 * @return
	 */
	public TitleBuilder setLeftImage(int Rid) {
        // Sets the background rather than the image source, so the drawable is scaled to the
        // view's bounds.
        mIvImage.setBackgroundResource(Rid);
        return this;
    }
	
	/**
	 * 设置左边的ImageButton事件
	 * @param listerner
	 * @return
	 */
	public TitleBuilder setLeftImgOnClickListener(View.OnClickListener listerner){
		// Attached to the whole left container, so a tap anywhere in it fires, not only on the
		// image.
		mLlLeft.setOnClickListener(listerner);
		return this;
	}
	
	/**
	 * 设置右边的TextView事件
	 * @param listerner
	 * @return
	 */
	public TitleBuilder setRightImgOnClickListener(View.OnClickListener listerner){
		// Despite the method name, the listener goes on the right TextView.
		mTvRightTitle.setOnClickListener(listerner);
		return this;
	}
}
