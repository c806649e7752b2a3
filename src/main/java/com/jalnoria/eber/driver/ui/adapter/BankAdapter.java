/*
 * Binds each bank model to an item_banks row through the quick-adapter base class, which inflates
 * the layout and calls convert for every visible position.
 */
package com.jalnoria.eber.driver.ui.adapter;

import com.jalnoria.eber.driver.models.BankModel;
import com.queencar.driver.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public final class BankAdapter extends BaseQuickAdapter<BankModel, BaseViewHolder> {

    public BankAdapter(List<BankModel> data) {
        super(R.layout.item_banks, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, @NotNull BankModel item) {
        // Shows only the bank name and account number; any other fields of the model do not appear
        // in the row.
        helper.setText(R.id.txtBankName, item.getName());
        helper.setText(R.id.txtBankNumber, item.getAccount_number());

    }

}
