/*
 * Shows cities as name rows in a RecyclerView and narrows them by a typed prefix. The adapter
 * reads from its cities field. The filter keeps its own copy of the list, taken when getFilter is
 * first called, and matches against that copy on the filter's worker thread. On the UI thread,
 * publishing swaps the adapter's cities field for the result and redraws.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.City;
import com.queencar.driver.R;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder>
        implements Filterable {

    /**
     * Holds the list currently in view; a filter run can point it at a new result list or at the
     * filter's copy, so it need not be the list passed to the constructor.
     */
    private ArrayList<City> cities;
    private Filter filter;

    /**
     * Create a city adapter
     *
     * @param cities city list
     */
    public CityAdapter(ArrayList<City> cities) {
        this.cities = cities;
    }

    /**
     * @return get list of city
     */
    public ArrayList<City> getCities() {
        return cities;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        // Reads from the current, possibly filtered, list, so a position maps to the city shown
        // rather than to the original list.
        holder.nameText.setText(cities.get(position).getCityname());
    }

    @Override
    public Filter getFilter() {
        // Created lazily once, so the copy of the source list reflects whatever cities holds at
        // this first call; later calls reuse the same filter.
        if (filter == null) {
            filter = new CityFilter(cities);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city_name_code, parent, false);
        return new CityViewHolder(view);
    }



    protected class CityViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView nameText;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvItemCountryName);

            itemView.findViewById(R.id.viewDiveCity);
        }
    }

    private class CityFilter extends Filter {
        /**
         * Fixed snapshot to search; it is never refreshed, so cities added to the adapter
         * afterwards are not searchable.
         */
        private ArrayList<City> sourceCities = new ArrayList<>();

        /**
         * filter for city
         *
         * @param source source city list
         */
        public CityFilter(ArrayList<City> source) {
            synchronized (this) {
                sourceCities.addAll(source);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String typedText = charSequence.toString();

            FilterResults filterResults = new FilterResults();
            if (typedText != null && typedText.length() > 0) {
                ArrayList<City> tempList = new ArrayList<>();
                // search content in city list
                for (City city : sourceCities) {
                    // Case-insensitive prefix match on the city name: typing "ba" keeps "Bangkok"
                    // but not "Aruba".
                    if (city.getCityname().toUpperCase().startsWith(typedText.toUpperCase())) {
                        tempList.add(city);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                synchronized (this) {
                    // An empty query hands back the whole snapshot, which then becomes the
                    // adapter's list.
                    filterResults.values = sourceCities;
                    filterResults.count = sourceCities.size();
                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence,
                                      FilterResults filterResults) {
            if (filterResults.count != 0) {
                cities = (ArrayList<City>) filterResults.values;
                notifyDataSetChanged();
            }
        }

    }
}
