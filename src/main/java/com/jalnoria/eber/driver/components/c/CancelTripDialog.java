/*
 * Passes the typed reason, or a cancel action, to a CancelListener. Without a listener, either
 * button just dismisses the dialog. The fee row and the remaining-cancellations row come from
 * protected fields, and updateViews applies them once views exist.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.queencar.driver.R;

/**
 * Confirms a trip cancellation with the reason the driver types, optionally showing a fee and how
 * many cancellations remain.
 */
public class CancelTripDialog extends BaseDialog {
    protected int
            chargeType = 1,
            cancellationLimit = 0,
            cancellationsMade = 0;
    protected View limitContainer, chargeContainer;
    protected TextView countView, chargeView;
    protected double chargeAmount = 0;
    protected String currency = "";
    protected String reason = "";
    protected CancelListener listener;

    /**
     * When a listener is attached the dialog stays open, and closing it is left to the listener.
     */
    private void notifyReason(String reason){
        if(listener != null){
            listener.onConfirmed(reason);
        }else{
            if(isShowing()){
                dismiss();
            }
        }
    }

    private void notifyCancel(){
        if(listener != null){
            listener.onCancelled();
        }else{
            if(isShowing()){
                dismiss();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_cancle_trip_reason;
    }

    /**
     * Can be called before showing: the counts are stored and initViews applies them. After
     * initialization the rows refresh at once.
     */
    public CancelTripDialog setCancellationCounts(int limit, int made){
        cancellationLimit = limit;
        cancellationsMade = made;
        if(isInitialized()){
            updateViews();
        }
        return this;
    }

    public interface CancelListener{
        void onConfirmed(String reason);
        void onCancelled();
    }

    public CancelTripDialog(Context context) {
        super(context);
    }

    public CancelTripDialog setListener(CancelListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    protected void initViews() {
        limitContainer = findViewById(R.id.llCancellationLimitContainer);
        chargeContainer = findViewById(R.id.llCancelCharge);
        chargeView = findViewById(R.id.tvCancelCharge);
        countView = findViewById(R.id.tvAllowedCancellationsCount);

        EditText reasonInput = findViewById(R.id.etCancelReason);
        findViewById(R.id.btnIamSure).setOnClickListener((v) -> {
            // The text is passed on unchanged, so an empty reason still reaches the listener.
            reason = reasonInput.getText().toString();
            notifyReason(reason);
        });

        findViewById(R.id.btnCancel).setOnClickListener((v) -> notifyCancel());
        updateViews();
    }

    protected void updateViews() {
        // The fee row shows only when both conditions hold; an amount of 5 with chargeType 1 keeps
        // it hidden. The text is the currency followed by the double's default string, so "$" and
        // 5.0 give "$5.0".
        if(chargeAmount > 0 && chargeType == 4){
            chargeView.setText(String.format("%s%s", currency,
                    chargeAmount));
            chargeContainer.setVisibility(View.VISIBLE);
        }else{
            chargeContainer.setVisibility(View.GONE);
        }
        // A limit of 0 or less hides the counter.
        if(cancellationLimit > 0){
            int diff = cancellationLimit - cancellationsMade;
            limitContainer.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(diff));
            // Fewer than 2 remaining turns the count red. A limit of 3 with 2 made shows 1 in red,
            // while a limit of 5 with 1 made shows 4 in the contrast color.
            countView.setTextColor(getContext().getResources().getColor(diff < 2 ? R.color.color_red : R.color.color_text_contrast ));
        }else{
            limitContainer.setVisibility(View.GONE);
        }
    }
}
