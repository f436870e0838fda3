/*
 * Inflates the fragment_person_info layout, the same layout GridInfoFragment uses, and attaches no
 * data or listeners to it; the only state it keeps is the context taken in onActivityCreated.
 */
package com.evlerex.zhzz.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerex.zhzz.R;

public class EventReportFragment extends Fragment {
    private static final String TAG = "EventReportFragment";
    private static final String EXTRA_IDENTIFY = "identify";
    private Context mContext;

    /**
     * Stores identify in the arguments bundle so the framework keeps it when it recreates the
     * fragment.
     */
    public static EventReportFragment newInstance(int identify) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_IDENTIFY, identify);
        EventReportFragment fragment = new EventReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the inflated layout unchanged, so its rows do nothing here.
        return inflater.inflate(R.layout.fragment_person_info, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
    }
}
