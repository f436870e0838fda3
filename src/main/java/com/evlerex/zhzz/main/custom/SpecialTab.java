/*
 * Inflates a tab layout into itself and keeps the icon and the text color in step with the checked
 * state. Every setter stores its value and then calls updateLook, so initialize, the two color
 * setters and setChecked may be called in any order.
 */
package com.evlerex.zhzz.main.custom;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerex.zhzz.R;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * Bottom tab with an icon and a title that switch between the normal and checked look.
 */
public class SpecialTab extends BaseTabItem {

    private ImageView mIcon;
    private TextView mTitle;

    private int mDefaultDrawable;
    private int mCheckedDrawable;
    private int mDefaultTextColor;
    private int mCheckedTextColor;
    private boolean mChecked;

    public SpecialTab(Context context) {
        this(context, R.layout.layout_special_tab);
    }

    /**
     * Lets SpecialTabRound use its own layout; any layout given here must contain tab_icon and
     * tab_title.
     */
    SpecialTab(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        mIcon = findViewById(R.id.tab_icon);
        mTitle = findViewById(R.id.tab_title);
    }

    public void initialize(@DrawableRes int drawableRes, @DrawableRes int checkedDrawableRes, String title) {
        mDefaultDrawable = drawableRes;
        mCheckedDrawable = checkedDrawableRes;
        mTitle.setText(title);
        updateLook();
    }

    public void setTextDefaultColor(int color) {
        mDefaultTextColor = color;
        updateLook();
    }

    public void setTextCheckedColor(int color) {
        mCheckedTextColor = color;
        updateLook();
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        updateLook();
    }

    private void updateLook() {
        int drawable = mChecked ? mCheckedDrawable : mDefaultDrawable;
        // A resource id of 0 means initialize has not set that drawable yet, so the icon keeps
        // whatever it already shows.
        if (drawable != 0) {
            mIcon.setImageResource(drawable);
        }
        // Colors start at 0, which is fully transparent text, until the matching setter is called.
        mTitle.setTextColor(mChecked ? mCheckedTextColor : mDefaultTextColor);
    }
}
