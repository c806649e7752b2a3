/*
 * Shows a full-screen list of permissions from a PermissionAdapter and forwards back and continue
 * taps to abstract handlers. The layout is inflated in onCreate rather than the constructor. Each
 * show refreshes the adapter's enabled states and enables Continue only when allRequiredEnabled
 * returns true.
 */
package com.jalnoria.eber.driver.components.c;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.queencar.driver.R;

public abstract class PermissionsDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private View backButton;
    private RecyclerView recyclerView;
    private Button continueButton;
    private PermissionAdapter adapter;
    private String title;
    private Activity context;

    public PermissionsDialog(Activity context, PermissionAdapter adapter, String title){
        // Uses a full-screen, title-less light platform theme. The layout params below also
        // stretch the window to its parent in both directions.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        setup(context,adapter, title);
    }

    public abstract void onBackClick();

    public abstract void onContinueClick();

    private void setup(Activity context, PermissionAdapter adapter, String title){
        this.context = context;
        this.title = title;
        this.adapter = adapter;
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Posted to the RecyclerView's queue so it runs after pending layout. It needs the views bound
     * in onCreate, which show provides by calling it after super.show().
     */
    public void updateContinueState() {
        recyclerView.post(() -> {
            adapter.updateEnabledStates(context);
            continueButton.setEnabled(adapter.allRequiredEnabled());
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.permissions_dialog_back:
                onBackClick();
                break;
            case R.id.permissions_dialog_continue:
                onContinueClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissions_list);
        titleView = findViewById(R.id.permissions_dialog_title);
        backButton = findViewById(R.id.permissions_dialog_back);
        recyclerView = findViewById(R.id.permissions_dialog_rv);
        continueButton = findViewById(R.id.permissions_dialog_continue);
        if(title != null){
            titleView.setText(title);
        }
        recyclerView.setAdapter(adapter);
        // Back is shown only when the adapter has required entries.
        backButton.setVisibility(adapter.hasRequired() ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // On the first call, super.show triggers onCreate, so the views exist by the time
        // updateContinueState runs.
        updateContinueState();
    }
}
