/*
 * Shows the provider's vehicles and service types in two RecyclerViews whose adapters come from a
 * VehicleSelectionPresenter. onCreate looks up the views and builds the presenter from stored
 * session values and the last known location. The presenter calls back to show or hide the add
 * button, the vehicle list and the service types title. The presenter must exist before onStart,
 * which subscribes its observers and starts loading. onStop unsubscribes them, so store updates
 * reach the screen only while it is started.
 */
package com.jalnoria.eber.driver.ui.selectVehicleActivity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.queencar.driver.R;

public final class SelectVehicleActivity extends AppBaseActivity {

    private RecyclerView vehicleRecycler;
    private MyFontButton addVehicleButton;
    private RecyclerView typeRecycler;
    private VehicleSelectionPresenter presenter;
    private View serviceTypesTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle);
        setupFullScreenToolbar();
        setToolbarTitle(this.getString(R.string.text_manage_vehicles));
        serviceTypesTitle = findViewById(R.id.serviceTypesTitle);
        vehicleRecycler = findViewById(R.id.rcvSelectVehicle);
        typeRecycler = findViewById(R.id.rcvSelectTypes);
        addVehicleButton = findViewById(R.id.btnAddVehicle);
        // Each view is null-checked, since findViewById returns null when the layout has no such
        // id.
        if (addVehicleButton != null) {
            addVehicleButton.setVisibility(View.GONE);
            // The button starts hidden; onVehicleCountChanged decides when it becomes visible.
            addVehicleButton.setOnClickListener(__ -> openAddVehicle(true, null));
            addVehicleButton.setVisibility(View.GONE);
        }

        // When the stored user type is 1, the add button stays hidden whatever the vehicle count.
        boolean isOwner = PreferenceHelper.getInstance(getBaseContext()).getUserType() == 1;

        // These values are read once here; the presenter keeps them for every later request.
        String providerId = preferenceHelper.getProviderId();
        String token = preferenceHelper.getSessionToken();
        String googleServerKey = preferenceHelper.getGoogleServerKey();
        double latitude = preferenceHelper.getLastLatitude();
        double longitude = preferenceHelper.getLastLongitude();
        presenter = new VehicleSelectionPresenter(providerId, token, googleServerKey, latitude, longitude, this, new VehicleSelectionPresenter.VehicleSelectionListener() {
            @Override
            public void onVehicleCountChanged(int count) {

                if (addVehicleButton != null) {
                    // Add is shown only while there are fewer than two vehicles, e.g. 1 shows it
                    // and 2 hides it.
                    addVehicleButton.setVisibility(count < 2 && !isOwner ? View.VISIBLE : View.GONE);
                }
                if (vehicleRecycler != null) {
                    // The vehicle list is hidden when the count is zero or less.
                    vehicleRecycler.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onVehicleChosen(String vehicleId) {

                // A tapped vehicle reuses openAddVehicle, passing false and its id rather than
                // true and null as the add button does.
                openAddVehicle(false, vehicleId);
            }

            @Override
            public void onTypeCountChanged(int count) {

                if (serviceTypesTitle != null) {
                    serviceTypesTitle.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
        if (vehicleRecycler != null) {

            vehicleRecycler.setAdapter(presenter.getVehicleAdapter());
        }
        if (typeRecycler != null) {

            typeRecycler.setAdapter(presenter.getServiceTypeAdapter());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Subscribing before fetching means the results of these loads have observers waiting.
        presenter.registerObservers();

        presenter.fetchVehicleTypes();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This also hides any open progress dialog, so none outlives the started state.
        presenter.unregisterObservers();
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide animation for leaving the screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }
}
