/*
 * Flattens the sections into one range of positions in which each section takes 1 + items +
 * (footer ? 1 : 0) slots. getItemCount adds these sizes up, and locate walks them to turn a flat
 * position back into a section and an index; getItemViewType and onBindViewHolder both rely on
 * locate. The counts are asked for again on every call, so they must match what the RecyclerView
 * was last told through notify calls. Each lookup takes time linear in the number of sections.
 */
package com.evlerex.zhzz.widget.sectionrecyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter for a list split into sections: each section is a header, its items, and an optional
 * footer. Subclasses give the counts and the holders; this class maps flat adapter positions to
 * (section, position in section).
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only these three values, so onCreateItemViewHolder always receives
     * TYPE_ITEM.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // For example, a section with 2 items and a footer takes 4 slots, and a following
            // empty section without a footer takes 1, for a total of 5.
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        if (place[1] == -1) {
            return TYPE_SECTION_HEADER;
        }
        // Item indices run from 0 to count - 1, so an index equal to the count can only be the
        // footer slot, which exists only when hasFooterInSection is true.
        if (place[1] == getItemCountForSection(place[0])) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    public boolean isSectionHeaderPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        // locate runs twice per bind, once directly and once inside getItemViewType.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_SECTION_HEADER) {
            // The unchecked casts hold because onCreateViewHolder built this holder for the same
            // view type.
            onBindSectionHeaderViewHolder((H) holder, place[0]);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, place[0]);
        } else {
            onBindItemViewHolder((VH) holder, place[0], place[1]);
        }
    }

    /**
     * Returns {section, index in section}; the index is -1 for the header and the section's item
     * count for the footer.
     */
    private int[] locate(int position) {
        int sections = getSectionCount();
        int start = 0;
        for (int s = 0; s < sections; s++) {
            int size = 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
            if (position < start + size) {
                // With slot sizes 4 and 1: position 0 gives {0,-1} (header), 1 gives {0,0}, 3
                // gives {0,2} (footer, since the count is 2), and 4 gives {1,-1}.
                return new int[]{s, position - start - 1};
            }
            start += size;
        }
        // Reached for a position at or beyond the total; start then equals getItemCount.
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
