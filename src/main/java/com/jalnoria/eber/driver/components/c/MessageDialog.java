/*
 * Shows a message with an optional title and one close button, whose tap goes to the abstract
 * onClose. The constructors only store the texts. initViews, run on first show, applies them, so
 * changing the fields before then changes what appears.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.queencar.driver.R;

public abstract class MessageDialog extends BaseDialog implements View.OnClickListener {
    protected String message, title, buttonText;
    protected Button closeButton;
    protected TextView messageView, labelView;

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_message;
    }

    @Override
    protected void initViews() {
        labelView = findViewById(R.id.tvDialogLabel);
        messageView = findViewById(R.id.tvDialogMessage);
        closeButton = findViewById(R.id.btnClose);

        // A null button text falls back to the text_ok string resource.
        if(buttonText == null){
            closeButton.setText(getContext().getResources().getText(R.string.text_ok));
        }else{
            closeButton.setText(buttonText);
        }
        closeButton.setOnClickListener(this);

        // A null title hides the label entirely rather than showing it empty.
        if(title == null){
            labelView.setVisibility(View.GONE);
        }else{
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(title);
        }

        messageView.setText(message);
    }

    public MessageDialog(Context context, String title, String message, String buttonText){
        super(context);

        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    public abstract void onClose();

    /**
     * Message-only variant: no title and the default button text, so the label ends up hidden.
     */
    public MessageDialog(Context context, String message){
        super(context);

        this.title = null;
        this.message = message;
        this.buttonText = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnClose:
                onClose();
                break;
            default:
        }
    }
}
