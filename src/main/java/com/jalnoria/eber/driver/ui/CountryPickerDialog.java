/*
 * A country picker: when the item at index i is chosen, it hands that Country to the owning
 * ProfileActivity's country selector and closes. The index must lie inside the list, or get
 * throws.
 */
package com.jalnoria.eber.driver.ui;

import android.content.Context;

import com.jalnoria.eber.driver.components.ItemPickerDialog;
import com.jalnoria.eber.driver.models.datamodels.Country;

import java.util.ArrayList;

class CountryPickerDialog extends ItemPickerDialog {
    final ProfileActivity owner;

    CountryPickerDialog(ProfileActivity owner, Context context, ArrayList<Country> arrayList) {
        super(context, arrayList);
        this.owner = owner;
    }

    @Override // com.jalnoria.eber.driver.components.ItemPickerDialog
    public void onCountrySelected(int i, ArrayList<Country> arrayList) {
        this.owner.countrySelector.applyCountry(arrayList.get(i));
        dismiss();
    }
}
