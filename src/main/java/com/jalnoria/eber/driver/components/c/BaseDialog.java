/*
 * Gives subclasses a title-less, full-width dialog with a transparent background that cannot be
 * cancelled unless a subclass allows it. The layout is inflated in the constructor, but initViews
 * waits for onCreate on first show, and isInitialized turns true only after it.
 */
package com.jalnoria.eber.driver.components.c;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    private boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    protected abstract int getLayoutId();
    protected abstract void initViews();

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This runs before any subclass constructor body, so getLayoutId must not read subclass
        // fields. In return, subclass constructors can already call findViewById.
        setContentView(getLayoutId());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initialized = true;
    }
}
