/*
 * Shows the service types a driver can switch on or off in a RecyclerView, each row with its city
 * prices and a checkbox. Three inputs feed it: the global type list, a map of type id to on/off
 * state, and the city data. Each setter rebuilds displayTypes through sortTypes and then refreshes
 * the list. Checkbox taps go to onCheckedChanged, which clears the box and then either refuses the
 * change with a toast or passes the type id and the requested state to ServiceTypeToggleListener.
 * A row shows its real checked state again only when it is bound anew, for example after
 * setSelectedTypes.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnoria.eber.driver.provider.citytype.CityTypeState;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.models.ServiceType;
import com.jalnoria.eber.driver.models.datamodels.CityDetail;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ServiceTypeAdapter extends RecyclerView.Adapter<ServiceTypeAdapter.ServiceTypeViewHolder> implements CompoundButton.OnCheckedChangeListener
{
    /**
     * isOnTrip is fixed for the life of the adapter. Rows use item_type_list until setLayoutRes
     * replaces it.
     */
    public ServiceTypeAdapter(Context context, boolean isOnTrip, ServiceTypeAdapter.ServiceTypeToggleListener listener)
    {
        super();
        this.context = context;
        this.isOnTrip = isOnTrip;
        this.listener = listener;
        this.layoutRes = R.layout.item_type_list;
        this.responseChecker = ResponseChecker.getInstance();
        this.selectedTypes = new HashMap<>();
        this.globalTypes = new ArrayList<>();
        this.displayTypes = new ArrayList<>();
    }

    /**
     * Null until setCityData is called. While it is null, findCityType finds nothing, so every row
     * shows "--" prices and the unavailable label.
     */
    private CityTypeState cityData;

    private final Context context;
    private final boolean isOnTrip;

    private final ServiceTypeAdapter.ServiceTypeToggleListener listener;
    private int layoutRes;

    /**
     * Its keys decide which types are listed at all, and a TRUE value marks a type as selected.
     * setSelectedTypes keeps the caller's map itself rather than a copy.
     */
    private Map<String, Boolean> selectedTypes;

    private List<ServiceType> globalTypes;

    /**
     * Rebuilt by sortTypes. Indexes here are the adapter positions that are stored as checkbox
     * tags.
     */
    private final List<ServiceType> displayTypes;
    private final ResponseChecker responseChecker;

    /**
     * Scans the city's types in order and returns the first one whose typeid matches. It returns
     * null when there is no city data, no type list, or no match.
     */
    private final CityType findCityType(String typeId) {
        CityTypeState cityData = this.cityData;
        if (cityData != null) {
            List<CityType> cityTypes = cityData.getCityTypes();
            if (cityTypes != null) {
                Iterator<CityType> iterator = cityTypes.iterator();

                while (iterator.hasNext()) {
                    CityType cityType = iterator.next();
                    if (TextUtils.equals(typeId, cityType.getTypeid())) {
                        return cityType;
                    }
                }
            }
        }

        return null;
    }

    /**
     * False when the id is missing from the map or mapped to FALSE or null.
     */
    private final boolean isTypeAllowed(String typeId) {
        return this.selectedTypes.containsKey(typeId) && Boolean.TRUE.equals(this.selectedTypes.get(typeId));
    }

    private final String getCurrencySymbol() {
        CityTypeState cityData = this.cityData;
        if (cityData != null) {
            String currency = cityData.getCurrency();
            if (currency != null) {
                return currency;
            }
        }
        // With no currency the symbol is empty, so the price text starts with the single space
        // from the format string.
        return "";
    }

    private final String getDistanceUnit() {
        CityTypeState cityData = this.cityData;
        CityDetail cityDetail;
        int unit;
        if (cityData != null && (cityDetail = cityData.getCityDetail()) != null) {
            unit = cityDetail.getUnit();
        } else {
            // Falls back to unit code 1 when there is no city detail, and lets AppUtils turn the
            // code into display text.
            unit = 1;
        }

        return AppUtils.getDistanceUnit(this.context, unit);
    }

    /**
     * Collects the business-enabled global types whose id is a key of selectedTypes, comparing
     * every key against every global type. Types that are not business are never listed, even when
     * they are selected.
     */
    private final void sortTypes() {
        this.displayTypes.clear();
        Iterator<String> keyIterator = this.selectedTypes.keySet().iterator();

        while (keyIterator.hasNext()) {
            String typeId = keyIterator.next();
            Iterator<ServiceType> typeIterator = this.globalTypes.iterator();

            while (typeIterator.hasNext()) {
                ServiceType type = typeIterator.next();
                if (type.isBusiness() && TextUtils.equals(type.getId(), typeId)) {
                    this.displayTypes.add(type);
                }
            }
        }

        // Types available in the city come first, then selected ones, then by name.
        Collections.sort(this.displayTypes, new Comparator<ServiceType>() {
            @Override
            public final int compare(ServiceType o1, ServiceType o2) {
                CityType cityType1 = findCityType(o1.getId());
                int hasCityType1;
                if (cityType1 != null) {
                    hasCityType1 = 1;
                } else {
                    hasCityType1 = 0;
                }

                int hasCityType2;
                CityType cityType2 = findCityType(o2.getId());
                if (cityType2 != null) {
                    hasCityType2 = 1;
                } else {
                    hasCityType2 = 0;
                }

                boolean selected1 = selectedTypes.containsKey(o1.getId()) && Boolean.TRUE.equals(selectedTypes.get(o1.getId()));
                boolean selected2 = false;
                if (selectedTypes.containsKey(o2.getId())) {
                    if (Boolean.TRUE.equals(selectedTypes.get(o2.getId()))) {
                        selected2 = true;
                    }
                }

                // Example: o1 exists in the city and o2 does not, so 0 - 1 = -1 and o1 sorts
                // first.
                int cityTypeOrder = hasCityType2 - hasCityType1;
                // If both are equally present in the city and only o2 is selected, the result is 1
                // - 0 = 1, so o2 comes first. Otherwise names are compared with case-sensitive
                // String.compareTo.
                return cityTypeOrder != 0 ? cityTypeOrder : (selected1 != selected2 ? (selected2 ? 1 : 0) - (selected1 ? 1 : 0) : o1.getTypeName().compareTo(o2.getTypeName()));
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the adapter position set in onBindViewHolder. Any other tag is ignored, and a
        // position past the end of the list is dropped.
        Object tag = buttonView != null ? buttonView.getTag() : null;
        if (tag instanceof Integer) {
            if (this.displayTypes.size() <= (Integer) tag) {
                return;
            }

            // The listener is detached so that clearing the box does not call this method again.
            // It is attached again at the end.
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(false);
            ServiceType serviceType = this.displayTypes.get((Integer) tag);
            CityType cityType = this.findCityType(serviceType.getId());

            // A type with no city entry gets the 503 message toast and is never reported to the
            // listener.
            if (cityType == null) {
                AppUtils.showToast(this.context.getString(R.string.http_error_503), this.context);
            } else
            {
                if (cityType.getIsBusiness() && serviceType.isBusiness()) {
                    if (!this.isOnTrip) {
                        // Example: if countSelectedTypes is 1 and the driver unchecks, the change
                        // is refused and the box is set back to the type's stored state. Checking
                        // a box is always passed on.
                        if (this.countSelectedTypes() <= 1 && !isChecked) {
                            AppUtils.showToast(this.context.getString(R.string.select_1_more_types), this.context);
                            boolean allowed = this.isTypeAllowed(serviceType.getId());
                            buttonView.setChecked(allowed);

                        } else {
                            this.listener.onTypeToggled(serviceType.getId(), isChecked);
                        }
                    } else {
                        AppUtils.showToast("You are on trip", this.context);
                    }

                } else {
                    AppUtils.showToast("no business of this service", this.context);
                }
            }

            buttonView.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public ServiceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        return new ServiceTypeAdapter.ServiceTypeViewHolder(view);
    }

    /**
     * Matches the type name "economy" in any letter case. onBindViewHolder uses it to disable the
     * checkbox of a selected economy row.
     */
    public final boolean isEconomy(ServiceType type) {
        return "economy".equalsIgnoreCase(type.getTypeName());
    }

    /**
     * Keeps the caller's list itself. sortTypes reads from it again on later setter calls.
     */
    public final void setGlobalTypes(List<ServiceType> globalTypes) {
        this.globalTypes = globalTypes;
        this.sortTypes();
        this.notifyDataSetChanged();
    }

    /**
     * Returns a new list, so the caller cannot reorder or shrink displayTypes. The ServiceType
     * elements are shared.
     */
    public final List<ServiceType> getDisplayTypes() {
        ArrayList<ServiceType> list = new ArrayList<>();
        list.addAll(this.displayTypes);
        return list;
    }

    public final void setSelectedTypes(Map<String, Boolean> allowedTypeIdState) {
        this.selectedTypes = allowedTypeIdState;
        this.sortTypes();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.displayTypes.size();
    }

    /**
     * Counts listed rows that are both selected and present in the city. A selected type that is
     * not listed does not count.
     */
    public final int countSelectedTypes() {
        Iterator<ServiceType> iterator = this.displayTypes.iterator();
        int count = 0;

        while (iterator.hasNext()) {
            ServiceType type = iterator.next();
            if (this.isTypeAllowed(type.getId()) && this.findCityType(type.getId()) != null) {
                ++count;
            }
        }

        return count;
    }

    @Override
    public void onBindViewHolder(ServiceTypeAdapter.ServiceTypeViewHolder holder, int position) {
        ServiceType serviceType = this.displayTypes.get(position);
        // The placeholder is set first so a recycled row does not keep the previous type's image
        // while loading or when there is no URL.
        holder.getVehicleImage().setImageResource(R.drawable.new_ic_car_contrast);
        boolean hasImage;
        // getTypeImageUrl must not be null. An empty value skips loading and keeps the
        // placeholder.
        if (serviceType.getTypeImageUrl().length() > 0) {
            hasImage = true;
        } else {
            hasImage = false;
        }

        if (hasImage) {
            // Loads the type's image path under a fixed asset base, scaled to 100x100. On failure
            // ServiceTypeImageListener puts the placeholder back.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this.context)
                    .load("https://assets.example/type-images/" + serviceType.getTypeImageUrl()).override(100, 100);
            requestBuilder.listener(new ServiceTypeImageListener(holder));
            requestBuilder.into(holder.getVehicleImage());
        }

        holder.getTypeNameView().setText(serviceType.getTypeName());
        CityType cityType = this.findCityType(serviceType.getId());
        // The listener is detached so that setChecked during binding does not fire
        // onCheckedChanged.
        holder.getSelectCheckBox().setOnCheckedChangeListener(null);
        // A row counts as selected only when the type has a city entry and is TRUE in the map.
        boolean isSelected = cityType != null && this.isTypeAllowed(serviceType.getId());
        String distanceUnit = this.getDistanceUnit();
        // Each price reads "<currency> <formatted price>" followed by a suffix. Here the suffix is
        // the AppUtils distance text for the base distance, and it is "--" when the type is not in
        // the city.
        holder.getBasePriceView().setText
                (cityType == null ? "--" :
                        String.format("%s %s%s", this.getCurrencySymbol(), this.responseChecker.priceFormat.format(cityType.getBasePrice()), AppUtils.formatDistance(cityType.getBasePriceDistance(), distanceUnit)));
        // Per-distance price, for example "<currency> <price>/<unit>".
        holder.getDistancePriceView().setText(cityType == null ? "--" :
                String.format("%s %s%s%s", this.getCurrencySymbol(), this.responseChecker.priceFormat.format(cityType.getPricePerUnitDistance()), "/", distanceUnit));
        holder.getTimePriceView().setText(cityType == null ? "--" :
                String.format("%s %s%s", this.getCurrencySymbol(), this.responseChecker.priceFormat.format(cityType.getPriceForTotalTime()), this.context.getResources().getString(R.string.text_unit_per_min)));
        holder.getWaitingPriceView().setText(cityType == null ? "--" :
                String.format("%s %s%s", this.getCurrencySymbol(), this.responseChecker.priceFormat.format(cityType.getPriceForWaitingTime()), this.context.getResources().getString(R.string.text_unit_per_min)));
        View view = holder.getUnavailableView();
        int visibility;
        if (cityType == null) {
            // The unavailable label shows only when the type has no
            // city entry.
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        view.setVisibility(visibility);
        view = holder.itemView;
        float alpha;
        // Example: a selected type stays fully opaque even during a trip. An unselected type is
        // dimmed to 0.5 when it is missing from the city or the driver is on a trip.
        if (!isSelected && (cityType == null || this.isOnTrip)) {
            alpha = 0.5F;
        } else {
            alpha = 1.0F;
        }

        view.setAlpha(alpha);
        holder.getSelectCheckBox().setChecked(isSelected);
        view = holder.getBusinessOffView();
        // The business-off label is hidden only when the city type and the service type are both
        // business-enabled.
        if (cityType != null && cityType.getIsBusiness() && serviceType.isBusiness()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }

        view.setVisibility(visibility);
        // onCheckedChanged reads this position to find the row's type.
        holder.getSelectCheckBox().setTag(position);
        // The checkbox is hidden for types missing from the city and during a trip.
        holder.getSelectCheckBox().setVisibility(cityType != null && !this.isOnTrip ? View.VISIBLE : View.GONE);
        view = holder.getSelectCheckBox();
        // Only a selected economy row gets a disabled checkbox. All other rows are enabled.
        boolean enabled = isSelected && this.isEconomy(serviceType) ? false : true;
        view.setEnabled(enabled);
        holder.getSelectCheckBox().setOnCheckedChangeListener(this);
    }

    public final void setCityData(CityTypeState cityTypes) {
        this.cityData = cityTypes;
        this.sortTypes();
        this.notifyDataSetChanged();
    }
    /**
     * Only view holders created after this call use the new layout. That layout must contain the
     * same view ids and view types as the holder expects.
     */
    public final void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        this.notifyDataSetChanged();
    }

    /**
     * Looks up and casts each row view once per holder. The layout must provide these ids with
     * matching view types, or binding fails.
     */
    public static final class ServiceTypeViewHolder extends RecyclerView.ViewHolder {
        public ServiceTypeViewHolder(View itemView) {

            super(itemView);
            View view = itemView.findViewById(R.id.tvCarType);
            this.typeNameView = (TextView) view;
            view = itemView.findViewById(R.id.tvUnavailable);
            this.unavailableView = (TextView) view;
            view = itemView.findViewById(R.id.tvCarBasePrice);
            this.basePriceView = (TextView) view;
            view = itemView.findViewById(R.id.tvCarDistancePrice);
            this.distancePriceView = (TextView) view;
            view = itemView.findViewById(R.id.tvCarTimePrice);
            this.timePriceView = (TextView) view;
            view = itemView.findViewById(R.id.tvCarWaitingTimePrice);
            this.waitingPriceView = (TextView) view;
            view = itemView.findViewById(R.id.ivCarVehicleList);
            this.vehicleImage = (ImageView) view;
            view = itemView.findViewById(R.id.cbSelectType);
            this.selectCheckBox = (CheckBox) view;
            itemView.findViewById(R.id.item_type_container);
            view = itemView.findViewById(R.id.tvBusinessOff);
            this.businessOffView = view;
        }

        public final CheckBox getSelectCheckBox() {
            return this.selectCheckBox;
        }

        public final ImageView getVehicleImage() {
            return this.vehicleImage;
        }

        public final View getBusinessOffView() {
            return this.businessOffView;
        }

        public final TextView getBasePriceView() {
            return this.basePriceView;
        }

        public final TextView getDistancePriceView() {
            return this.distancePriceView;
        }

        public final TextView getTimePriceView() {
            return this.timePriceView;
        }

        public final TextView getTypeNameView() {
            return this.typeNameView;
        }

        public final TextView getWaitingPriceView() {
            return this.waitingPriceView;
        }

        public final TextView getUnavailableView() {
            return this.unavailableView;
        }

        private final TextView typeNameView;

        private final TextView unavailableView;

        private final TextView basePriceView;

        private final TextView distancePriceView;

        private final TextView timePriceView;

        private final TextView waitingPriceView;

        private final ImageView vehicleImage;

        private final CheckBox selectCheckBox;

        private final View businessOffView;
    }

    /**
     * Receives the type id and the state the driver asked for. The adapter does not update
     * selectedTypes itself.
     */
    public interface ServiceTypeToggleListener {
        void onTypeToggled(String typeId, boolean typeSelected);
    }
}
