/*
 * Adds a positive button beside MessageDialog's close button and routes taps to the abstract
 * onConfirm and onClose. The negative text becomes MessageDialog's button text. The positive text
 * and the hidden flag are stored until initViews applies them.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.queencar.driver.R;

public abstract class YesNoDialog extends MessageDialog {

    protected Button positiveButton;
    protected View dividerView;
    protected final String positiveText;
    /**
     * Remembered so that a hide request made before the views exist is applied by initViews.
     */
    private boolean hidden = false;

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_yes_no;
    }

    public YesNoDialog setPositiveButtonHidden(boolean hidden){
        this.hidden = hidden;
        // Before initialization the views are null, so only the flag is stored.
        if(dividerView != null && positiveButton != null){
            int visible = hidden ? View.GONE : View.VISIBLE;
            dividerView.setVisibility(visible);
            positiveButton.setVisibility(visible);
        }
        return this;
    }

    @Override
    protected void initViews() {
        // MessageDialog binds the title, message and close button first; the positive button is
        // added afterwards.
        super.initViews();
        positiveButton = findViewById(R.id.btnPositive);
        dividerView = findViewById(R.id.dividerYN);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);
        setPositiveButtonHidden(hidden);
    }

    public abstract void onConfirm();

    public YesNoDialog(Context context, String title, String message, String positiveText, String negativeText){
        super(context, title, message, negativeText);
        // Assigned after super(), but read only in initViews on first show, so the label is set by
        // then.
        this.positiveText = positiveText;
    }

    public YesNoDialog(Context context, String message, String positiveText, String negativeText){
        super(context, null, message, negativeText);
        this.positiveText = positiveText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnPositive:
                onConfirm();
                break;
            case R.id.btnClose:
                onClose();
                break;
            default:
        }
    }
}
