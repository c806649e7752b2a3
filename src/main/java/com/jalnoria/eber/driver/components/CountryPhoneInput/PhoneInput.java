/*
 * Compound view that pairs a country-code label with a phone-number field, both inflated from a
 * layout into this view. Every constructor runs init, which looks up the two child views and shows
 * a placeholder string in the code label. The code setter and getter translate between that
 * placeholder and an empty code, so callers never read the placeholder text back. The other
 * methods forward listeners, filters, errors, focus and enabled state to the two children.
 */
package com.jalnoria.eber.driver.components.CountryPhoneInput;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.queencar.driver.R;

public class PhoneInput extends LinearLayout {
    TextView countryCodeView;
    EditText phoneEditText;
    String defaultCountryCode;

    public PhoneInput(Context context) {
        super(context);
        init(context, null);
    }

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhoneInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PhoneInput(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void clearPhoneText() {
        phoneEditText.getText().clear();
    }

    protected void init(Context context, AttributeSet attrs) {
        PhoneInput.inflate(getContext(), R.layout.new_country_phone_input, this);
        // The placeholder shown when no code is set; getCountryCodeText and setCountryCodeText
        // both compare against it.
        defaultCountryCode = getResources().getString(R.string.empty_country_code);
        countryCodeView = findViewById(R.id.tvCountryCode);
        phoneEditText = findViewById(R.id.etPhoneNumber);
        // Starts with the placeholder, since an empty string maps to it.
        setCountryCodeText("");
    }

    public void addPhoneTextWatcher(TextWatcher textWatcher) {
        phoneEditText.addTextChangedListener(textWatcher);
    }

    public void requestPhoneFocus() {
        phoneEditText.requestFocus();
    }

    public String getCountryCodeText() {
        String text = countryCodeView.getText().toString();
        // Compared before trimming, so the label must hold exactly the placeholder to read back as
        // empty. Any other text, such as " +91 ", is returned trimmed as "+91".
        if (text.equals(defaultCountryCode)) {
            return "";
        }
        return text.trim();
    }

    public String getPhoneText() {
        return phoneEditText.getText().toString().trim();
    }

    public void setCountryCodeEnabled(boolean enabled) {
        countryCodeView.setEnabled(enabled);
    }

    public void setCountryCodeOnClickListener(View.OnClickListener listener) {
        countryCodeView.setOnClickListener(listener);
    }

    public void setCountryCodeText(String text) {
        // Blank input, including whitespace only, shows the placeholder instead; any other text is
        // shown untrimmed.
        if (text.trim().isEmpty()) {
            countryCodeView.setText(defaultCountryCode);
        } else {
            countryCodeView.setText(text);
        }
    }

    public void setPhoneEnabled(boolean enabled) {
        phoneEditText.setEnabled(enabled);
    }

    public void setPhoneError(String errorText) {
        phoneEditText.setError(errorText);
    }

    public void setPhoneFilters(InputFilter[] lengthFilter) {
        // Replaces every existing filter on the field with the given array.
        phoneEditText.setFilters(lengthFilter);
    }

    public void setPhoneOnEditorActionListener(TextView.OnEditorActionListener listener) {
        phoneEditText.setOnEditorActionListener(listener);
    }

    public void setPhoneText(String text) {
        phoneEditText.setText(text);
    }
}
