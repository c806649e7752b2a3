/*
 * Makes YesNoDialog callback-driven: each button runs its optional ConfirmListener and then
 * dismisses the dialog. Title and message can be replaced fluently before or after showing.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;

public class ConfirmDialog extends YesNoDialog {

    public interface ConfirmListener{
        void onAction();
    }

    protected ConfirmListener positiveListener = null, negativeListener = null;

    public ConfirmDialog setNegativeListener(ConfirmListener l){
        negativeListener = l;
        return this;
    }

    public ConfirmDialog setTitleText(String text){
        this.title = text;
        // Before initialization only the field changes, and MessageDialog.initViews displays it
        // later. Afterwards the label is updated directly.
        if(isInitialized())labelView.setText(text);
        return this;
    }

    public ConfirmDialog setPositiveListener(ConfirmListener l){
        positiveListener = l;
        return this;
    }

    public ConfirmDialog setMessageText(String text){
        this.message = text;
        if(isInitialized())messageView.setText(text);
        return this;
    }

    @Override
    public void onClose() {
        // A null listener still closes the dialog. The listener runs first, while the dialog is
        // still showing.
        if(negativeListener != null){
            negativeListener.onAction();
        }
        if(isShowing()){
            dismiss();
        }
    }

    public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText) {
        super(context, title, message, positiveText, negativeText);
    }

    @Override
    public void onConfirm() {
        if(positiveListener != null){
            positiveListener.onAction();
        }
        if(isShowing()){
            dismiss();
        }
    }
}
