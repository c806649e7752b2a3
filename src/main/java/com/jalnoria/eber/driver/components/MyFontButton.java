package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button in the app's button font.
 */
public class MyFontButton extends AppCompatButton {

    public MyFontButton(Context context) {
        super(context);
        applyFont();
    }

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /** The app's sans-serif-medium font, keeping the bold/italic style the layout asked for. */
    private void applyFont() {
        // This runs after super has applied the layout's textStyle, so getTypeface already carries
        // it. A null typeface counts as NORMAL.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(Typeface.create("sans-serif-medium", style));
    }
}
