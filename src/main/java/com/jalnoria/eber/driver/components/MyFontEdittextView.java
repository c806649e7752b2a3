package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input field in the app's body font.
 */
public class MyFontEdittextView extends AppCompatEditText {

    public MyFontEdittextView(Context context) {
        super(context);
        applyFont();
    }

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyFontEdittextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /** The app's sans-serif font, keeping the bold/italic style the layout asked for. */
    private void applyFont() {
        // This runs after super has applied the layout's textStyle, so getTypeface already carries
        // it. A null typeface counts as NORMAL.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(Typeface.create("sans-serif", style));
    }
}
