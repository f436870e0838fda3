package com.evlerex.zhzz.event.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a growing list of rows, with a row click listener that subclasses
 * call with the clicked position.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> dataSet = new ArrayList<>();
    protected onClickListener mListener;

    public void setOnClickListener(onClickListener listener) {
        mListener = listener;
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    /**
     * Adds the rows at the end; a null list adds nothing. The caller notifies the view.
     */
    public void appendData(List<T> data) {
        if (data != null) {
            dataSet.addAll(data);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public interface onClickListener {
        void onItemClick(int position);
    }
}
