// Stand-in for the SuperVideoPlayer MediaController: the control bar (play/pause, seek, time, full screen, close).
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class MediaController extends LinearLayout {

    public enum PageType {
        EXPAND, SHRINK
    }

    interface ControlListener {
        void onPlayTurn();

        void onPageTurn();

        void onSeek(int position);

        void onClose();
    }

    private final ImageView mPlay;
    private final ImageView mPage;
    private final SeekBar mSeekBar;
    private final TextView mTime;
    private ControlListener mListener;

    public MediaController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        mPlay = addButton(android.R.drawable.ic_media_play);
        mSeekBar = new SeekBar(context);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        addView(mTime);
        mPage = addButton(android.R.drawable.ic_menu_crop);
        ImageView close = addButton(android.R.drawable.ic_menu_close_clear_cancel);

        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onPlayTurn();
            }
        });
        mPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onPageTurn();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClose();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) mListener.onSeek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private ImageView addButton(int drawable) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(drawable);
        addView(button);
        return button;
    }

    void setControlListener(ControlListener listener) {
        mListener = listener;
    }

    void setPlaying(boolean playing) {
        mPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    void setProgress(int position, int duration) {
        mSeekBar.setMax(Math.max(duration, 0));
        mSeekBar.setProgress(position);
        mTime.setText(format(position) + "/" + format(duration));
    }

    void setPageType(PageType pageType) {
        mPage.setSelected(pageType == PageType.EXPAND);
    }

    private static String format(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
