package com.dorvilia.android.utils.Dialog;

import android.view.Gravity;

import com.dorvilia.android.R;

/**
 * Description: 装载显示Dialog时的动画
 */
public class AlertAnimateUtil {

    /**
     * Returned when the gravity has no matching animation.
     */
    private static final int INVALID = -1;

    /**
     * Get the corresponding animation resource for the location of the Dialog view.
     * @param gravity the location of the Dialog.
     * @param isInAnimation is in animation.
     * @return  resource id of the animation resource, or INVALID for an unsupported gravity.
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        int animResId = INVALID;
        // Only an exact BOTTOM or CENTER value matches; combined gravity flags fall to INVALID.
        switch (gravity) {

            case Gravity.BOTTOM:
                animResId = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;

            case Gravity.CENTER:
                animResId = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;

            default:
                break;
        }

        return animResId;
    }

}
