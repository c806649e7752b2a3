package com.jalnoria.eber.driver.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Static adapters that the binding classes call for their EditText attributes.
 */
public final class BindingAdapters {

    private BindingAdapters() {
    }

    /**
     * Tells the listener the whole number the field holds after each edit. Text that is not a
     * whole number, such as an empty field or a code with dashes, is not reported.
     */
    public static void amountWatcher(EditText editText, final OnValueChangedListener listener) {
        // Each call adds one more watcher and none is removed here, so binding the same field
        // twice reports every value twice.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int value;
                try {
                    // Surrounding spaces are trimmed away. An empty field, a lone "-", "12-34" or
                    // a number beyond int range such as "3000000000" makes parseInt throw, and
                    // then the listener is not called.
                    value = Integer.parseInt(s.toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                listener.onValueChanged(value);
            }
        });
    }

    /**
     * Places the cursor. The position can arrive before the text it was computed for, so it is
     * kept within the current text.
     */
    public static void setSelection(EditText editText, int position) {
        // For example, position 10 in a four-character text becomes 4.
        editText.setSelection(Math.min(position, editText.length()));
    }
}
