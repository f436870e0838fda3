package com.evlerex.zhzz.main.custom;

import android.content.Context;

import com.evlerex.zhzz.R;

/**
 * The raised round middle tab: a large round icon over its title, otherwise the same as
 * SpecialTab.
 */
public class SpecialTabRound extends SpecialTab {

    public SpecialTabRound(Context context) {
        super(context, R.layout.layout_special_tab_round);
    }
}
