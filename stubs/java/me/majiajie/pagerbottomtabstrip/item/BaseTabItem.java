// Stand-in for the pager-bottom-tab-strip BaseTabItem (one tab of the bottom bar; the app's SpecialTab draws it).
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseTabItem extends FrameLayout {

    public BaseTabItem(Context context) {
        super(context);
    }

    public abstract void setChecked(boolean checked);
}
