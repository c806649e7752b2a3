/*
 * Lists countries with their phone code and name in a RecyclerView and narrows them by a typed
 * prefix of the name. getFilter builds one CountryFilter, which copies the countries list at that
 * moment. performFiltering runs on the filter's worker thread against that copy. publishResults
 * runs on the UI thread, replaces the adapter's countries field and redraws. getCountries returns
 * the list currently shown, so after a filter run it is the filtered list.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.queencar.driver.R;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder>
        implements Filterable {
    /**
     * Points to the list in view; filtering reassigns it, so callers that index by adapter
     * position must use getCountries rather than the list they passed in.
     */
    private ArrayList<Country> countries;
    private Filter filter;

    /**
     * Create a country adapter
     *
     * @param countries country list
     */
    public CountryAdapter(ArrayList<Country> countries) {
        this.countries = countries;
    }

    /**
     * @return get list of country
     */
    public ArrayList<Country> getCountries() {
        return countries;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // Code and name are read from the same position of the current list, so both columns
        // describe one country.
        holder.codeText.setText(countries.get(position).getCountryphonecode());
        holder.nameText.setText(countries.get(position).getCountryname());
    }

    @Override
    public Filter getFilter() {
        // Built once; its snapshot reflects only the countries held at this first call.
        if (filter == null) {
            filter = new CountryFilter(countries);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country_code, parent, false);
        return new CountryViewHolder(view);
    }

    /**
     * Country view holder for showing country
     */
    protected class CountryViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView codeText, nameText;

        public CountryViewHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.tvCountryCodeDigit);
            nameText = itemView.findViewById(R.id.tvCountryName);
        }
    }

    /**
     * Search filter for country
     */
    private class CountryFilter extends Filter {
        private ArrayList<Country> sourceCountries = new ArrayList<>();

        /**
         * filter for country
         *
         * @param source source country list
         */
        public CountryFilter(ArrayList<Country> source) {
            synchronized (this) {
                sourceCountries.addAll(source);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String typedText = charSequence.toString();

            FilterResults filterResults = new FilterResults();
            if (typedText != null && typedText.length() > 0) {
                ArrayList<Country> tempList = new ArrayList<>();
                // search content in country list
                for (Country country : sourceCountries) {
                    // Compares the upper-cased name and query, so "ar" matches "Argentina" and
                    // "ARMENIA" but not "Qatar"; matching is by prefix only.
                    if (country.getCountryname().toUpperCase().startsWith(typedText.toUpperCase())) {
                        tempList.add(country);
                    }
                }

                // Each search builds a new list, so the snapshot itself is never changed by a
                // search.
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                synchronized (this) {
                    // An empty query returns the snapshot itself, which then becomes the adapter's
                    // list.
                    filterResults.values = sourceCountries;
                    filterResults.count = sourceCountries.size();
                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence,
                                      FilterResults filterResults) {
            if (filterResults.count != 0) {
                countries = (ArrayList<Country>) filterResults.values;
                notifyDataSetChanged();
            }
        }

    }
}
