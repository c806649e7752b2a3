/*
 * Adds a text field to YesNoDialog's buttons. The typed text goes to onInputSubmitted from either
 * the positive button or the keyboard's Done action.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.queencar.driver.R;

public abstract class TextInputDialog extends YesNoDialog implements TextView.OnEditorActionListener {

    private EditText inputField;

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_text_input;
    }

    public void setInputType(int inputType) {
        inputField.setInputType(inputType);
    }

    public TextInputDialog(Context context, String title, String buttonText, String positiveText, String hint){
        // Arguments map onto YesNoDialog as follows: hint becomes the message, buttonText labels
        // the positive button, and positiveText labels the close button.
        super(context, title, hint, buttonText, positiveText);
        // Works in the constructor because BaseDialog already set the content view. setInputType
        // depends on this binding.
        inputField = findViewById(R.id.etInputValue);
        inputField.setOnEditorActionListener(this);
        inputField.requestFocus();
    }

    public abstract void onInputSubmitted(String input);

    @Override
    public void onConfirm() {
        // Submitting does not dismiss the dialog, so the subclass decides when to close it.
        onInputSubmitted(inputField.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnClose:
                onClose();
                break;
            case R.id.btnPositive:
                onConfirm();
                break;
            default:
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.etInputValue && actionId == EditorInfo.IME_ACTION_DONE) {
            onConfirm();
            // Returning true consumes Done; other actions keep their default handling.
            return true;
        }
        return false;
    }
}
