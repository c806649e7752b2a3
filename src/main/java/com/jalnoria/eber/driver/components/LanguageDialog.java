/*
 * Dialog that lists languages vertically and reports the tapped one to the subclass through
 * onLanguageSelected. The constructor builds the view, loads two parallel resource arrays of
 * language codes and names, and attaches the list adapter. onCreate runs after construction, when
 * the dialog is first created, and adds the tap listener. A tapped row's position indexes both
 * arrays, so the adapter's rows and the two arrays must share order and length.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.listeners.ItemClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.ui.adapter.LanguageAdapter;
import com.queencar.driver.R;

public abstract class LanguageDialog extends Dialog {
    private Context context;
    private LanguageAdapter adapter;
    private RecyclerView recyclerView;
    private MyFontTextView tvCountryDialogTitle;
    private TypedArray languageCodes, languageNames;

    /**
     * Called with the name and code at the tapped row's position; subclasses decide what selecting
     * a language does.
     */
    public abstract void onLanguageSelected(String languageName, String languageCode);

    public LanguageDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        languageCodes = context.getResources().obtainTypedArray(R.array.language_code);
        languageNames = context.getResources().obtainTypedArray(R.array.language_name);
        recyclerView = findViewById(R.id.rcvCountryCode);
        tvCountryDialogTitle = findViewById(R.id.tvCountryDialogTitle);
        tvCountryDialogTitle.setText(context.getResources().getString(R.string.text_change_language));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LanguageAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        );
        // Kept for onCreate, which builds the touch listener after the constructor has returned.
        this.context = context;
        // Makes the dialog window span the full width of the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onLanguageSelected(languageNames.getString(position),
                                languageCodes.getString(position));
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
    }
}
