/*
 * Lets the user pick a week of the given year or the year before, listing weeks from
 * WeekDataProvider in a WeekAdapter. Tapping a week only records it. The positive button then
 * passes it to onWeekSelected, or shows a toast if nothing is selected. The year arrows switch
 * between the two allowed years and reset the selection; other clicks go to YesNoDialog.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.WeekDataProvider;
import com.jalnoria.eber.driver.models.datamodels.WeekData;
import com.jalnoria.eber.driver.ui.adapter.WeekAdapter;
import com.queencar.driver.R;

import java.util.ArrayList;

public abstract class WeekPickerDialog extends YesNoDialog {

    private RecyclerView weeksRecycler;
    private TextView yearView;
    private ImageView previousYearButton, nextYearButton;
    private WeekAdapter weekAdapter;
    private ArrayList<WeekData> weeks = new ArrayList<>();
    private WeekDataProvider weekHelper = new WeekDataProvider();
    private WeekData selectedWeek;
    /**
     * year is the upper bound fixed by the constructor. currentYear is the year on screen and
     * moves only between year - 1 and year.
     */
    private int year, currentYear;

    public WeekPickerDialog(Context context, int year){
        super(context, context.getString(R.string.text_select_week), null, context.getString(R.string.text_ok), context.getString(R.string.text_cancel));
        // bindViews comes next, so the adapter receives this list.
        this.weeks = weekHelper.getWeeksOfYear(year);
        // Views can be bound here because BaseDialog set the content view during super().
        bindViews();
        this.year = year;
        currentYear = this.year;
        this.yearView.setText("" + year);
    }

    private void loadWeeks(int year) {
        // The cleared list is the adapter's list. getWeeksOfYear refills and returns that same
        // list, so the adapter sees the new weeks.
        weeks.clear();
        selectedWeek = null;
        yearView.setText("" + year);
        this.weeks = weekHelper.getWeeksOfYear(year);
        weekAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        yearView = findViewById(R.id.tvDialogYear);
        previousYearButton = findViewById(R.id.ivPreviousYear);
        nextYearButton = findViewById(R.id.ivNextYear);
        weeksRecycler = findViewById(R.id.rcvDialogWeeks);
        setupAdapter();
        previousYearButton.setOnClickListener(this);
        nextYearButton.setOnClickListener(this);
    }

    private void setupAdapter() {
        // The anonymous override stores the tapped week, and onConfirm reads it.
        weekAdapter = new WeekAdapter(weeks, getContext()) {
            @Override
            public void onWeekSelected(WeekData week) {
                selectedWeek = week;
            }
        };
        weeksRecycler.setAdapter(weekAdapter);
        weekAdapter.notifyDataSetChanged();
    }

    private void nextYear() {
        // Starting at year Y, next is ignored. After one previous step to Y - 1, next returns to
        // Y.
        if (currentYear == year) return;
        loadWeeks(++currentYear);
    }

    private void previousYear() {
        // From Y, previous moves to Y - 1, and a second tap is ignored.
        if (currentYear == year - 1) return;
        loadWeeks(--currentYear);
    }

    public abstract void onWeekSelected(WeekData week);

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_week_input;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNextYear:
                nextYear();
                break;
            case R.id.ivPreviousYear:
                previousYear();
                break;
            default:
                // The positive and close buttons fall through to YesNoDialog's routing.
                super.onClick(v);
        }

    }

    @Override
    public void onConfirm() {
        // The dialog stays open in both cases. Closing it after a valid pick is up to the
        // subclass.
        if (selectedWeek != null) {
            onWeekSelected(selectedWeek);
        } else {
            AppUtils.showToast("Please select week", getContext());
        }
    }
}
