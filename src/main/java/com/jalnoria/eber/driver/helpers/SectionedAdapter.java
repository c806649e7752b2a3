package com.jalnoria.eber.driver.helpers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over sections: each section is one header row (view type -2) followed by
 * its item rows (view type -1). Subclasses give the counts and bind the two kinds of row.
 */
public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    /**
     * @param index            the row's position within its section
     * @param absolutePosition the row's adapter position, headers included
     */
    public abstract void onBindItemViewHolder(VH holder, int section, int index, int absolutePosition);

    /**
     * Each section adds its header plus its items, so sections of 2 and 3 items give 1+2 + 1+3 = 7
     * rows. A section with 0 items still shows its header.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getItemCount(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return findIndex(position) < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Both lookups walk the sections from the first one, so binding a row costs time in
        // proportion to the number of sections.
        int section = findSection(position);
        int index = findIndex(position);
        if (index < 0) {
            onBindHeaderViewHolder(holder, section);
        } else {
            onBindItemViewHolder(holder, section, index, position);
        }
    }

    /**
     * Sums each section's span of rows until one contains the position. With spans 3 and 4,
     * position 4 is in section 1. Returns -1 past the last row.
     */
    private int findSection(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + 1 + getItemCount(section);
            if (position < end) {
                return section;
            }
            start = end;
        }
        return -1;
    }

    /**
     * The row's index within its section, or -1 for the section's header.
     */
    private int findIndex(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + 1 + getItemCount(section);
            if (position < end) {
                // Subtracts the section start and its header. Position 4 with start 3 gives 4-3-1
                // = 0, and the header at 3 gives -1.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }
}
