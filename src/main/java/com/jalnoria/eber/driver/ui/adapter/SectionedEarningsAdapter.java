/*
 * Shows earnings grouped into sections, each an inner list of EarningData, on top of
 * SectionedAdapter, which places a header before each section's items. Headers take their text
 * from the first entry of their section, and item rows show a title and a price.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.helpers.SectionedAdapter;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.queencar.driver.R;

import java.util.ArrayList;

public class SectionedEarningsAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
    private ArrayList<ArrayList<EarningData>> sections;

    /**
     * The nested lists are kept as passed, so section and item counts follow later changes to
     * them.
     */
    public SectionedEarningsAdapter(ArrayList<ArrayList<EarningData>> sections) {
        this.sections = sections;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getItemCount(int sectionIndex) {
        return sections.get(sectionIndex).size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int sectionIndex) {
        EarningHeaderViewHolder headerViewHolder = (EarningHeaderViewHolder) viewHolder;
        // The header is read from the section's first item, so every section needs at least one
        // entry.
        headerViewHolder.headerView.setText(sections.get(sectionIndex).get(0).getTitleMain());

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int sectionIndex, int index, int absolutePosition) {
        EarningItemViewHolder itemViewHolder = (EarningItemViewHolder) viewHolder;
        itemViewHolder.nameView.setText(sections.get(sectionIndex).get(index).getTitle());
        itemViewHolder.priceView.setText(sections.get(sectionIndex).get(index).getPrice());
        // Item names are in all caps only in the last section; with three sections, only index 2
        // gets caps. Other sections set it back to false, so recycled rows lose it.
        itemViewHolder.nameView.setAllCaps(sections.size() - 1 == sectionIndex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // VIEW_TYPE_HEADER and VIEW_TYPE_ITEM come from SectionedAdapter; any other view type
        // returns null.
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_earning_header, viewGroup, false);
                return new EarningHeaderViewHolder(view);
            }

            case VIEW_TYPE_ITEM: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_earning_item, viewGroup, false);
                return new EarningItemViewHolder(view);
            }

            default:break;
        }
        return null;
    }

    protected class EarningHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;
        public EarningHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.tvEarningHeader);
        }
    }

    protected class EarningItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;

        public EarningItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            priceView = itemView.findViewById(R.id.tvPrice);
        }
    }
}
