/*
 * Runs a four-digit SMS code entry with a resend countdown. showSent opens the dialog, resets the
 * field, disables resend and clears the listener. startTimer must follow it to attach a listener
 * and start the countdown. Typing the fourth digit reports the code, the countdown shows mm:ss on
 * the resend button until it re-enables, and dismiss stops any running timer.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.queencar.driver.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OtpDialog extends BaseDialog {
    Button cancelButton, resendButton;
    TextView messageView, labelView;
    EditText codeInput;

    /**
     * Set by startTimer and cleared by showSent. While it is null, codes and resend taps reach no
     * one, though Cancel still dismisses.
     */
    private OtpListener listener;
    private CountDownTimer timer;

    public interface OtpListener{
        void onResend();

        void onCodeEntered(String code);

        void onCancel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_text_input;
    }

    void updateTimerText(long millisUntilFinished){
        // Formats minutes within the hour and seconds within the minute, zero-padded with US
        // digits. For example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so the text is
        // "02:05".
        resendButton.setText(String.format(Locale.US, "%1$02d:%2$02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                )
        );
    }

    public void startTimer(OtpListener listener, int seconds){
        this.listener = listener;
        // onTick fires about once a second. Passing 60 seconds gives a 60000 ms run that ends in
        // onFinish.
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimerText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                enableResend();
                // Cleared so that dismiss does not try to cancel a timer that has already
                // finished.
                timer = null;
            }
        };
        timer.start();
    }

    public void showError(String errorText){
        // Clearing the field fires afterTextChanged with an empty string, which does not trigger a
        // callback.
        codeInput.setText("");
        codeInput.setError(errorText);
    }

    @Override
    protected void initViews() {
        labelView = findViewById(R.id.tvDialogLabel);
        messageView = findViewById(R.id.tvDialogMessage);
        cancelButton = findViewById(R.id.btnClose);
        resendButton = findViewById(R.id.btnPositive);
        codeInput = findViewById(R.id.etInputValue);

        InputFilter[] FilterArray = new InputFilter[1];
        // The filter caps input at four characters. The watcher reports whenever the trimmed text
        // reaches exactly four, so deleting and retyping a digit reports the code again.
        FilterArray[0] = new InputFilter.LengthFilter(4);
        codeInput.setFilters(FilterArray);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setPadding(0, 0, 0, 20);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString().trim();
                if(code.length() == 4){
                    if(listener != null){
                        listener.onCodeEntered(s.toString().trim());
                    }
                }
            }
        });

        labelView.setText(getContext().getString(R.string.auth_hint_otp_code));
        cancelButton.setText(getContext().getString(R.string.text_cancel));
        cancelButton.setOnClickListener((v) -> {
            if(listener != null){
                listener.onCancel();
            }
            dismiss();
        });
        resendButton.setOnClickListener((v) -> {
            if(listener != null) {
                listener.onResend();
            }
        });
    }

    public OtpDialog(Context context) {
        super(context);
    }

    public void showSent(String phone) {
        // Shown first so that onCreate binds the views before they are touched below.
        super.show();
        listener = null;
        resendButton.setTextColor(getContext().getResources().getColor(R.color.color_text_grey));
        codeInput.setError(null);
        codeInput.setText("");
        codeInput.requestFocus();
        // Stays disabled until the countdown's onFinish calls enableResend.
        resendButton.setEnabled(false);
        messageView.setText(String.format("Sms was sent to your phone: \n%s", phone));
    }

    void enableResend(){
        codeInput.setError(null);
        resendButton.setTextColor(getContext().getResources().getColor(R.color.color_text_contrast));
        resendButton.setEnabled(true);
        resendButton.setText(getContext().getString(R.string.msg_resend_code));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
