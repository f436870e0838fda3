// Stand-in for the pager-bottom-tab-strip PageNavigationView: a bottom bar of equal-width tabs.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class PageNavigationView extends FrameLayout {
    private NavigationController mController;

    public PageNavigationView(Context context) {
        super(context);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBuilder custom() {
        return new CustomBuilder();
    }

    /** Selects tab and page {@code index} and fires the listeners when it changes. */
    public void setSelect(int index) {
        if (mController != null) {
            mController.select(index, false);
        }
    }

    public class CustomBuilder {
        private final List<BaseTabItem> mItems = new ArrayList<>();
        private final List<OnTabItemSelectedListener> mListeners = new ArrayList<>();

        public CustomBuilder addItem(BaseTabItem item) {
            mItems.add(item);
            return this;
        }

        public CustomBuilder addTabItemSelectedListener(OnTabItemSelectedListener listener) {
            mListeners.add(listener);
            return this;
        }

        public NavigationController build() {
            removeAllViews();
            LinearLayout bar = new LinearLayout(getContext());
            bar.setOrientation(LinearLayout.HORIZONTAL);
            for (BaseTabItem item : mItems) {
                bar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mController = new NavigationController(mItems, mListeners);
            return mController;
        }
    }
}
