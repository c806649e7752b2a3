/*
 * Renders a driver's documents as cards with a thumbnail, a title, and an optional expiry date, ID
 * number and option marker. onBindViewHolder reads one Document and sets each optional line to
 * visible or gone from that document's flags, so a recycled row does not keep the previous
 * document's lines. Dates are converted from the server format to the display format through the
 * shared ResponseChecker formats.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.ui.DocumentActivity;
import com.queencar.driver.R;

import java.text.ParseException;
import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private ArrayList<Document> documents;
    private Context context;

    /**
     * @param documents document list
     */
    public DocumentAdapter(Context context, ArrayList<Document> documents) {
        this.documents = documents;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        Document document = documents.get(position);
        // Appends the picture path to a fixed storage base URL and resizes the image to 200 by
        // 200; the document icon stands in while loading and on error.
        Glide.with(context)
                .load("https://storage.example/public/" + document.getDocumentPicture())
                .dontAnimate()
                .error(R.drawable.new_ic_document)
                .override(200, 200)
                .placeholder(R.drawable.new_ic_document)
                .into(holder.imageView);

        // Shows the expiry line only when the document requires an expiry date; the label is built
        // first, so an empty or unparsable date still shows the bare label.
        if (document.isIsExpiredDate()) {
            holder.expireDateText.setVisibility(View.VISIBLE);
            String expireDate = context.getResources().getString(R.string.text_expire_date);
            try {
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    // Parses the date with the server format and reprints it with the display
                    // format; a ParseException is logged and the label alone is shown.
                    expireDate = expireDate
                            + " " + ResponseChecker.getInstance().displayDateFormat.format(
                            ResponseChecker.getInstance().serverDateFormat.parse(document.getExpiredDate()));
                }
            } catch (ParseException e) {
                ErrorLogger.logException(DocumentActivity.class.getSimpleName(), e);
            }
            holder.expireDateText.setText(expireDate);
        } else {
            holder.expireDateText.setVisibility(View.GONE);
        }

        // Shows the ID line, the label followed by the unique code, only when the document
        // requires one.
        if (document.isIsUniqueCode()) {
            holder.idNumberText.setVisibility(View.VISIBLE);
            String idNumber = context.getResources().getString(R.string.text_id_number)
                    + " " + document.getUniqueCode();
            holder.idNumberText.setText(idNumber);
        } else {
            holder.idNumberText.setVisibility(View.GONE);
        }
        holder.titleText.setText(document.getName());
        // Only an option value of 1 shows the option marker; every other value hides it.
        if (document.getOption() == 1) {
            holder.optionText.setVisibility(View.VISIBLE);
        } else {
            holder.optionText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    /**
     * Document view holder for viewing document
     */
    protected class DocumentViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        MyFontTextView titleText, idNumberText, expireDateText, optionText;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivDocumentImage);
            titleText = itemView.findViewById(R.id.tvDocumentTittle);
            idNumberText = itemView.findViewById(R.id.tvIdNumber);
            expireDateText = itemView.findViewById(R.id.tvExpireDate);
            optionText = itemView.findViewById(R.id.tvOption);
        }
    }
}
