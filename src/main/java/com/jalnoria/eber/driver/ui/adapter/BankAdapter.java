package com.jalnoria.eber.driver.ui.adapter;

import com.jalnoria.eber.driver.models.BankModel;
import com.queencar.driver.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Binds each BankModel into an R.layout.item_banks row; the data list is handed straight to the
 * superclass.
 */
public final class BankAdapter extends c.b.a.c.a.a_2<BankModel, c.b.a.c.a.b_2> {

    public BankAdapter(List<BankModel> data) {
        super(R.layout.item_banks, data);
    }

    @Override
    protected void a(@NotNull c.b.a.c.a.b_2 helper, @NotNull BankModel item) {
        // Shows the bank name and account number as the model returns them, with no formatting.
        helper.a(R.id.txtBankName, item.getName());
        helper.a(R.id.txtBankNumber, item.getAccount_number());

    }

}
