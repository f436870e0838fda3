/*
 * Builds a focusable pop-up sized to its content view, with the app's pop-up animation; the caller
 * positions and shows it.
 */
package com.evlerex.zhzz.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evlerex.zhzz.R;

/**
 * A focusable pop-up around a content view that closes on a touch outside it.
 */
public class PopupWindowUtil {

    public static PopupWindow generatePopupWindow(View contentView) {
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here transparent, is set because on older Android versions
        // setOutsideTouchable alone does not dismiss the window on an outside touch.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopWindowAnimStyle);
        return popupWindow;
    }
}
