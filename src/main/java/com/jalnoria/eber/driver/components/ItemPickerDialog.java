/*
 * Builds a full-width dialog with no title, holding a searchable list of countries. One
 * CountryAdapter is shared by the row-tap listener and the search watcher. Each text change is
 * handed to the adapter's filter. A tap passes its position together with the adapter's list at
 * that moment to the abstract onCountrySelected, so the index and the list come from the same
 * source. The dialog takes no action on a selection itself; the subclass decides what a tap does,
 * including whether to dismiss.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.listeners.ItemClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.ui.adapter.CountryAdapter;
import com.queencar.driver.R;

import java.util.ArrayList;

/**
 * Dialog that lists countries with their phone codes and narrows the list as the user types a
 * name; subclasses receive the tapped row through onCountrySelected.
 */
public abstract class ItemPickerDialog extends Dialog {

    /**
     * Called with the tapped row's index in the list shown at that moment, which is the filtered
     * list once the user has searched.
     */
    public abstract void onCountrySelected(int index, ArrayList<Country> countries);

    public ItemPickerDialog(Context context, ArrayList<Country> countries) {
        super(context);
        // The framework requires window features to be requested before content is set, so this
        // call has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_code);
        TextView titleView = findViewById(R.id.tvCountryDialogTitle);
        titleView.setText(context.getString(R.string.text_select_country));
        // Declared final so that both anonymous listeners below can share this one adapter.
        final CountryAdapter adapter = new CountryAdapter(countries);
        RecyclerView recyclerView = findViewById(R.id.rcvCountryCode);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        );
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The list is read from the adapter at tap time rather than taken from the
                        // constructor argument. A position in the shown rows would point at the
                        // wrong country in the unfiltered list.
                        onCountrySelected(position, adapter.getCountries());
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
        EditText searchView = findViewById(R.id.etCountrySearch);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is passed on each change, not only the edited part.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Widening the window after setContentView makes the dialog span the screen width. The
        // height is kept as the theme set it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
}
