// Stand-in for the MaterialSearchBar view: a one-line search field that reports its state and the confirmed text.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialSearchBar extends FrameLayout {
    private final EditText mEditText;
    private OnSearchActionListener mListener;
    private boolean mSearchEnabled;

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !mSearchEnabled) {
                    setSearchEnabled(true);
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    if (mListener != null) {
                        mListener.onSearchConfirmed(mEditText.getText());
                    }
                    return true;
                }
                return false;
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        mListener = listener;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setPlaceHolder(CharSequence placeHolder) {
        mEditText.setHint(placeHolder);
    }

    public boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    /** Leaves search mode: the typed text is dropped and the keyboard hidden. */
    public void disableSearch() {
        mEditText.setText("");
        mEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        setSearchEnabled(false);
    }

    private void setSearchEnabled(boolean enabled) {
        mSearchEnabled = enabled;
        if (mListener != null) {
            mListener.onSearchStateChanged(enabled);
        }
    }

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        /**
         * Nothing in this stub ever calls onButtonClicked, because it draws no navigation, speech
         * or back button; the library calls it with one of its BUTTON_ codes when such a button is
         * tapped.
         */
        void onButtonClicked(int buttonCode);
    }
}
