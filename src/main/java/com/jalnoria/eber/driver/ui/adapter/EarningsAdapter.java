/*
 * Renders per-trip earnings as rows showing the trip number, payment mode, total and the
 * provider's share. Number formats come from the shared ResponseChecker singleton, fetched once in
 * the constructor. The context is kept only to look up the cash and card labels.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.queencar.driver.R;

import java.util.List;

public class EarningsAdapter extends RecyclerView.Adapter<EarningsAdapter.EarningViewHolder> {

    private List<TripsEarning> earnings;
    private Context context;
    private ResponseChecker responseChecker;

    public EarningsAdapter(Context context, List<TripsEarning> earnings) {
        this.earnings = earnings;
        this.context = context;
        responseChecker = ResponseChecker.getInstance();
    }

    @Override
    public void onBindViewHolder(@NonNull EarningViewHolder holder, int position) {
        TripsEarning earning = earnings.get(position);
        holder.tripNoView.setText(String.valueOf(earning.getUniqueId()));
        // The total uses the checker's amountFormat while the provider fees use decimalFormat, so
        // the two columns can be formatted differently.
        holder.totalView.setText(responseChecker.amountFormat.format(earning.getTotal()));
        holder.profitView.setText(responseChecker.decimalFormat.format(earning.getProviderServiceFees()));
        // Payment mode 1 shows the cash label; every other value, including 0 or any unknown code,
        // shows the card label.
        holder.paymentModeView.setText(
                earning.getPaymentMode() == 1 ? context.getResources().getString(R.string.text_cash)
                        : context.getResources()
                                .getString(R.string.text_card));
    }

    @Override
    public int getItemCount() {
        return earnings.size();
    }

    @NonNull
    @Override
    public EarningViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_earning, parent, false);
        return new EarningViewHolder(view);
    }

    protected class EarningViewHolder extends RecyclerView.ViewHolder {
        TextView tripNoView;
        TextView paymentModeView;
        TextView totalView;
        TextView profitView;

        /**
         * Views are looked up once per holder here, so each bind only sets text on them.
         */
        public EarningViewHolder(@NonNull View itemView) {
            super(itemView);
            tripNoView = itemView.findViewById(R.id.tvTripNo);
            paymentModeView = itemView.findViewById(R.id.tvPaymentMode);
            totalView = itemView.findViewById(R.id.tvTotal);
            profitView = itemView.findViewById(R.id.tvProfit);
        }
    }
}
