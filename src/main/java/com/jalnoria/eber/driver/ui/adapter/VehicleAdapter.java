/*
 * Lists the driver's vehicles, each row showing name and model, plate number, a not-approved
 * label, a select checkbox and an edit area. setVehicles copies the given list in and refreshes
 * all rows. Checkbox and edit-area taps carry the row position as a tag, and the handlers look up
 * that vehicle and report its id to VehicleActionListener. The handler always leaves the checkbox
 * cleared, so the checked state the driver sees comes from the vehicle model on the next bind.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.models.Vehicle;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.List;

public final class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
        public VehicleAdapter(Context context, boolean isOnTrip, VehicleActionListener listener) {

                super();
                this.context = context;
                this.isOnTrip = isOnTrip;
                this.listener = listener;
                // The adapter owns this list. setVehicles copies the elements in, so later changes
                // to the caller's list do not show until setVehicles is called again.
                this.vehicles = new ArrayList<>();
        }

        private final Context context;
        private final boolean isOnTrip;
        private final VehicleActionListener listener;
        private final ArrayList<Vehicle> vehicles;

        @Override
        public void onBindViewHolder(VehicleViewHolder holder, int position) {
                Vehicle vehicle = this.vehicles.get(position);
                // Name and model are joined by one space, for example name "X" and model "Y" give
                // "X Y".
                holder.getVehicleNameView().setText(String.format("%s %s", vehicle.getVehicleName(), vehicle.getVehicleModel()));
                holder.getPlateNoView().setText(vehicle.getPlateNo());
                View notApprovedView = holder.getNotApprovedView();
                int visibility;
                if (vehicle.isApproved()) {
                        visibility = View.GONE;
                } else {
                        visibility = View.VISIBLE;
                }

                notApprovedView.setVisibility(visibility);
                // onClick reads this position to find the vehicle.
                holder.getEditLayout().setTag(position);
                holder.getEditLayout().setOnClickListener(this);
                // The listener is detached so that setChecked during binding does not fire
                // onCheckedChanged.
                holder.getSelectCheckBox().setOnCheckedChangeListener(null);
                // An unapproved vehicle is never shown as checked, even when it is marked
                // selected.
                holder.getSelectCheckBox().setChecked(vehicle.isApproved() && vehicle.isSelected());
                holder.getSelectCheckBox().setTag(position);
                holder.getSelectCheckBox().setVisibility(View.VISIBLE);
                holder.getSelectCheckBox().setOnCheckedChangeListener(this);
        }

        @Override
        public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_list, parent, false);
                return new VehicleViewHolder(view);
        }

        @Override
        public int getItemCount() {
                return this.vehicles.size();
        }

        /**
         * The list must not be null, because addAll on null throws.
         */
        public final void setVehicles(List<Vehicle> list) {

                this.vehicles.clear();
                this.vehicles.addAll(list);
                this.notifyDataSetChanged();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ignores views without an Integer tag. The size check drops stale positions after
                // the list has shrunk.
                Object tag = buttonView != null ? buttonView.getTag() : null;
                if (tag instanceof Integer) {
                        if (this.vehicles.size() > (Integer) tag) {
                                // The box is cleared without firing this method again. The
                                // listener is attached again after the checks.
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(false);
                                Vehicle vehicle = this.vehicles.get((Integer) tag);
                                // Approval is checked before the trip. Example: an unapproved
                                // vehicle during a trip shows only the not-approved message.
                                if (!vehicle.isApproved()) {
                                        AppUtils.showToast(this.context.getString(R.string.message_vehicle_not_approved), this.context);
                                } else if (this.isOnTrip) {
                                        AppUtils.showToast("You are on trip", this.context);
                                } else {
                                        // Only the id is reported and the checked state is not
                                        // passed. Unchecking an approved vehicle outside a trip is
                                        // reported the same way.
                                        this.listener.onVehicleChecked(vehicle.getId());
                                }
                                buttonView.setOnCheckedChangeListener(this);
                        }
                }
        }

        @Override
        public void onClick(View view) {

                // Uses the same tag lookup as the checkbox but has no approval or trip checks, so
                // the edit area works in every state.
                Object tag = view != null ? view.getTag() : null;
                if (tag instanceof Integer) {
                        if (this.vehicles.size() > (Integer) tag) {
                                Vehicle vehicle = this.vehicles.get((Integer) tag);
                                this.listener.onVehicleClicked(vehicle.getId());
                        }
                }
        }


        public static final class VehicleViewHolder extends RecyclerView.ViewHolder {
                public VehicleViewHolder(View itemView) {

                        super(itemView);
                        View view = itemView.findViewById(R.id.tvVehicleListName);
                        this.vehicleNameView = (TextView) view;
                        view = itemView.findViewById(R.id.tvVehicleListPlateNo);
                        this.plateNoView = (TextView) view;
                        view = itemView.findViewById(R.id.cbSelectVehicle);
                        this.selectCheckBox = (CheckBox) view;
                        view = itemView.findViewById(R.id.llEditVehicle);
                        this.editLayout = view;
                        view = itemView.findViewById(R.id.tvNotApprovedMsg);
                        this.notApprovedView = view;
                }

                public final CheckBox getSelectCheckBox() {
                        return this.selectCheckBox;
                }

                public final View getEditLayout() {
                        return this.editLayout;
                }

                public final View getNotApprovedView() {
                        return this.notApprovedView;
                }

                public final TextView getVehicleNameView() {
                        return this.vehicleNameView;
                }

                public final TextView getPlateNoView() {
                        return this.plateNoView;
                }

                private final TextView vehicleNameView;
                private final TextView plateNoView;
                private final CheckBox selectCheckBox;
                private final View editLayout;
                private final View notApprovedView;
        }


        /**
         * Both callbacks receive the id of the vehicle at the tapped position.
         */
        public interface VehicleActionListener {
                void onVehicleChecked(String vehicleId);

                void onVehicleClicked(String vehicleId);
        }

}
