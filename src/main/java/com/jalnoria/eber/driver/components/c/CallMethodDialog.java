/*
 * Offers two call options and forwards each button tap to an abstract handler that a subclass
 * implements. The dialog does not dismiss itself on a tap.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.queencar.driver.R;

public abstract class CallMethodDialog extends BaseDialog implements View.OnClickListener {

    protected Button phoneButton, twilioButton;

    public CallMethodDialog(Context context){
        super(context);
        // Overrides the non-cancelable default set by BaseDialog, so the back key can cancel this
        // dialog.
        setCancelable(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_call_method;
    }

    @Override
    protected void initViews() {
        phoneButton = findViewById(R.id.btnPhone);
        twilioButton = findViewById(R.id.btnTwilio);
        phoneButton.setOnClickListener(this);
        twilioButton.setOnClickListener(this);
    }

    public abstract void onPhoneClick();

    public abstract void onTwilioClick();

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id picks the handler. Any other id is
        // ignored.
        switch (v.getId()){
            case R.id.btnPhone:
                onPhoneClick();
                break;
            case R.id.btnTwilio:
                onTwilioClick();
                break;
            default:
        }
    }
}
