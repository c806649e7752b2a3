/*
 * Applies a chosen country to a PhoneInput by storing its minimum and maximum phone lengths,
 * showing its dialing code and capping the phone field at the maximum. Until applyCountry runs,
 * the limits are 4 and 20.
 */
package com.jalnoria.eber.driver.components.CountryPhoneInput;

import android.text.InputFilter;

import com.jalnoria.eber.driver.models.datamodels.Country;

public class CountryPhoneController {

    private PhoneInput phoneInput;
    private int minLength = 4;
    private int maxLength = 20;

    public CountryPhoneController(PhoneInput phoneInput) {
        this.phoneInput = phoneInput;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void applyCountry(Country country) {
        maxLength = country.getPhoneNumberLength();
        minLength = country.getPhoneNumberMinLength();
        country.getCountryname();
        phoneInput.setCountryCodeText(country.getCountryphonecode());
        // Reads the code back through the view, which trims it and maps the placeholder to empty.
        // If that differs from the country's code, the typed number is cleared and the code is set
        // again.
        if (!phoneInput.getCountryCodeText().equalsIgnoreCase(country.getCountryphonecode())) {
            phoneInput.clearPhoneText();
            phoneInput.setCountryCodeText(country.getCountryphonecode());
        }
        InputFilter[] lengthFilter = new InputFilter[]{new InputFilter.LengthFilter(getMaxLength())};
        phoneInput.setPhoneFilters(lengthFilter);
    }

    public int getMinLength() {
        return minLength;
    }
}
