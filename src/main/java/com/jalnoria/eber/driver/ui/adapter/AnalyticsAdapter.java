/*
 * Shows a list of Analytic entries as RecyclerView rows, each row pairing an entry's title with
 * its value. The adapter keeps the caller's list rather than a copy, so later changes the caller
 * makes to it appear only after the RecyclerView is told through the usual notify calls.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.queencar.driver.R;

import java.util.ArrayList;

public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.AnalyticViewHolder> {

    private ArrayList<Analytic> analytics;

    public AnalyticsAdapter(ArrayList<Analytic> analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onBindViewHolder(@NonNull AnalyticViewHolder holder, int position) {
        // Rows map one to one onto list indices, so the position is used directly as the list
        // index.
        holder.nameView.setText(analytics.get(position).getTitle());
        holder.valueView.setText(analytics.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return analytics.size();
    }

    @NonNull
    @Override
    public AnalyticViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_analitic_item, parent, false);
        return new AnalyticViewHolder(view);
    }

    protected class AnalyticViewHolder extends RecyclerView.ViewHolder {
        TextView valueView;
        TextView nameView;

        public AnalyticViewHolder(View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.tvAnalyticValue);
            nameView = itemView.findViewById(R.id.tvAnalyticName);
        }
    }
}
