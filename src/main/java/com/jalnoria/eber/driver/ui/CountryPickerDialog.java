package com.jalnoria.eber.driver.ui;

import android.content.Context;

import com.jalnoria.eber.driver.components.ItemPickerDialog;
import com.jalnoria.eber.driver.models.datamodels.Country;

import java.util.ArrayList;

/**
 * Country picker for ProfileActivity. Choosing a country writes back into the owning activity
 * rather than returning a result.
 */
class CountryPickerDialog extends ItemPickerDialog {
    final ProfileActivity.CountryDialogLauncher owner;

    CountryPickerDialog(ProfileActivity.CountryDialogLauncher owner, Context context, ArrayList<Country> arrayList) {
        super(context, arrayList);
        this.owner = owner;
    }

    @Override // com.jalnoria.eber.driver.components.ItemPickerDialog
    public void onCountrySelected(int i, ArrayList<Country> arrayList) {
        ProfileActivity profileActivity = this.owner.activity;
        // The phone code is stored before the handler runs, so the handler already sees the new
        // code.
        profileActivity.countryPhoneCode = arrayList.get(i).getCountryphonecode();
        this.owner.activity.countryHandler.onCountrySelected(arrayList.get(i));
        dismiss();
    }
}
