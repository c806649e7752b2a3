/*
 * Shows weeks as rows of start and end dates and highlights the selected one. A subclass supplies
 * onWeekSelected. A tap first calls onWeekSelected with the row's WeekData, then marks only that
 * position as selected and rebinds every row. The list is kept by reference, so the isSelected
 * flags are written into the caller's WeekData objects.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.WeekData;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.queencar.driver.R;

import java.util.ArrayList;

public abstract class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder> {
    private ArrayList<WeekData> weekDates;
    private Context context;
    private ResponseChecker responseChecker;

    public WeekAdapter(ArrayList<WeekData> weekDatesList, Context context) {
        // The caller's list is stored itself, not copied. selectWeek changes its elements.
        this.weekDates = weekDatesList;
        this.context = context;
        responseChecker = ResponseChecker.getInstance();
    }

    @Override

    public void onBindViewHolder( WeekViewHolder holder, final int position) {
        // getListWeekDate must hold at least two entries: index 0 is the start date and index 1 is
        // the end date. Both are formatted with the shared dateFormat.
        final WeekData weekData = this.weekDates.get(position);
        holder.startDateView.setText
                (this.responseChecker.dateFormat.format
                       (weekData.getListWeekDate().get(0)));

        holder.endDateView.setText(this.responseChecker.dateFormat.format
                (weekData.getListWeekDate().get(1)));

        if (weekData.isSelected) {
            // API 23 and later use the themed getColor. Older versions go through ContextCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.weekMainLayout
                        .setBackgroundColor(context.getResources()
                        .getColor(R.color.color_panel_light
                        , this.context.getTheme()));
            } else {
                holder.weekMainLayout
                        .setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_panel_light));

            }
        } else {
            // Unselected rows are set back to transparent so a recycled row does not keep an old
            // highlight.
            holder.weekMainLayout.setBackgroundColor
                    (Color.TRANSPARENT);
        }
        holder.weekMainLayout.setOnClickListener
                (new View.OnClickListener() {
               @Override
               public void onClick( View view) {
            // onWeekSelected runs before the flags are updated, so inside it the isSelected values
            // still show the previous selection.
            onWeekSelected(weekData);
            selectWeek(position);
              }
                });

    }

    @Override
    public int getItemCount() {
        return this.weekDates.size();
    }

    @Override

    public  WeekViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week_list,
                parent, false);

        return new WeekViewHolder(view);
    }

    public class WeekViewHolder extends RecyclerView.ViewHolder {
        private MyFontTextView startDateView;
        private MyFontTextView endDateView;
        private LinearLayout weekMainLayout;

        public WeekViewHolder(View itemView) {
            super(itemView);
            startDateView = itemView.findViewById(R.id.tvWeekStartDate);
            endDateView = itemView.findViewById(R.id.tvWeekEndDate);
            weekMainLayout = itemView.findViewById(R.id.llWeekMain);
        }


    }

    public abstract void onWeekSelected(WeekData weekData);

    /**
     * Example: with three weeks and selectPosition 1, the flags become false, true, false. The
     * full refresh then redraws every highlight.
     */
    private void selectWeek(int selectPosition) {
        for (int i = 0; i < weekDates.size(); i++) {
            this.weekDates.get(i).isSelected = i == selectPosition;
        }
        notifyDataSetChanged();
    }

}
