/*
 * Lists language names from the language_name resource array, one row per entry in array order,
 * reusing the city-name row layout. The adapter holds no selection state, so a row's position is
 * its index in that array.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.queencar.driver.R;

public class LanguageAdapter
        extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private TypedArray languageNames;

    /**
     * @param context activity context
     */
    public LanguageAdapter(Context context) {
        languageNames = context.getResources()
                .obtainTypedArray(R.array.language_name);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        // Position maps straight to the array index, since there is no header or filtering.
        holder.nameText.setText(languageNames.getString(position));
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so adding a name to the resource adds a row with no
        // code change.
        return languageNames.length();
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city_name, parent, false);
        return new LanguageViewHolder(view);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView nameText;

        LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvItemCityName);
        }
    }
}
