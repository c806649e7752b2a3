/*
 * Builds the navigation drawer list. Position 0 is a profile header and each later position is a
 * menu row taken from two parallel resource arrays of titles and icons. Values come from the
 * PreferenceHelper session: the header shows the name, completed trips, rating and profile
 * picture, and row 1 appends the wallet balance to its title. The row at hiddenPosition collapses
 * to zero height when isJordanAccount is true.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.res.TypedArray;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.PictureLoader;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Titles and icons are read at the same index, so both arrays must list the menu items in the
     * same order.
     */
    private TypedArray titles;
    private TypedArray icons;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private MainDrawerActivity activity;

    private final PictureLoader profileImageHelper;
    /**
     * Adapter position of the menu row that isJordanAccount can hide, counting the header as
     * position 0.
     */
    private int hiddenPosition;
    private PreferenceHelper userSession;
    private ArrayList<String> customItems = new ArrayList<>();

    /**
     * Create navigation drawer adapter
     *
     * @param activity MainDrawerActivity
     */
    public DrawerAdapter(MainDrawerActivity activity, int hiddenPosition) {
        titles = activity.getResources()
                .obtainTypedArray(R.array.drawer_menu_item);
        icons = activity.getResources()
                .obtainTypedArray(R.array.drawer_menu_icons);

        this.activity = activity;
        this.hiddenPosition = hiddenPosition;
        profileImageHelper = new PictureLoader(activity);
        userSession = PreferenceHelper.getInstance(activity);
    }

    public Boolean isJordanAccount() {
        // True only for provider type 0 with the country phone code "+962".
        return userSession.getProviderType() == 0 && userSession.getCountryPhoneCode().equals("+962");
    }

    private void hideItem(DrawerMenuViewHolder holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Zero height plus GONE takes the row out of the layout; showItem must undo both because
        // holders are reused across positions.
        params.height = 0;
        holder.itemView.setVisibility(View.GONE);
        holder.itemView.setLayoutParams(params);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private void showItem(DrawerMenuViewHolder holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setLayoutParams(params);
    }

    public void hideWarning(String item) {
        customItems.remove(item);
    }

    public void showWarning(String item) {
        customItems.add(item);
    }

    @Override
    public int getItemCount() {
        // Adds one position for the header, so a five-title array gives six rows.
        return titles.length() + 1;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return ITEM_VIEW_TYPE_HEADER;
        }
        return ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DrawerMenuViewHolder) {
            DrawerMenuViewHolder drawerMenuViewHolder = (DrawerMenuViewHolder) holder;
            // Menu rows are shifted by one for the header: position 1 reads title and icon index
            // 0, and a missing icon falls back to dot_icon.
            drawerMenuViewHolder.titleText.setText(titles.getString(position - 1));
            drawerMenuViewHolder.iconView.setImageResource(icons.getResourceId(position - 1, R.drawable.dot_icon));

            if (position == 1) {
                // An empty wallet amount counts as 0. Zero or more picks the green font and
                // anything below zero the red, so "-12.5" shows in red.
                String upOrDown = (Double.valueOf(userSession.getWalletAmount().isEmpty() ? "0" : userSession.getWalletAmount()) >= 0.0)
                        ? "<font color='#578E12'><b> " : "<font color='#E64143'><b> ";
                String balance = upOrDown + userSession.getWalletAmount() + " " + userSession.getWalletCurrencyCode() + "</b></font> ";

                // Appends the balance markup to the plain title and parses the whole string as
                // HTML, giving the title followed by the bold amount and currency code.
                drawerMenuViewHolder.titleText.setText(Html.fromHtml(drawerMenuViewHolder.titleText.getText() + balance));

            }

            // Any row that is not hidden is explicitly shown, so a recycled holder that was hidden
            // gets its height back.
            if (position == hiddenPosition && isJordanAccount()) {
                hideItem(drawerMenuViewHolder);
            } else {
                showItem(drawerMenuViewHolder);
            }
        } else {
            DrawerHeaderViewHolder drawerHeaderViewHolder = (DrawerHeaderViewHolder) holder;
            drawerHeaderViewHolder.nameText.setText(String.format("%s %s", userSession.getFirstName(), userSession.getLastName()));
            drawerHeaderViewHolder.completedTripsText.setText(activity.getString(R.string.completed_trips) + " " +
                    userSession.getCompletedTrips()
            );
            ErrorLogger.log("PROFILE_IMAGE", userSession.getProfilePicture());

            // Binds the picture loader to this header's views before loading, so the image lands
            // in the current header.
            profileImageHelper.bindViews(drawerHeaderViewHolder.profileImage,
                    drawerHeaderViewHolder.gradientView, drawerHeaderViewHolder.placeholderView
            );
            profileImageHelper.loadImage(userSession.getProfilePicture());

            drawerHeaderViewHolder.rateText.setText(userSession.getRate());

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Uses the menu layout for view type 1 and the header layout for view type 0, matching
        // getItemViewType.
        if (viewType == ITEM_VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_item_drawer, parent, false);
            viewHolder = new DrawerMenuViewHolder(view);
        } else if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_layout_drawer_header, parent, false);
            viewHolder = new DrawerHeaderViewHolder(view);

        }
        return viewHolder;
    }

    protected class DrawerMenuViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView titleText;
        ImageView iconView;

        public DrawerMenuViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvDrawerItemTitle);
            iconView = itemView.findViewById(R.id.ivDrawerItemIcon);

        }
    }

    protected class DrawerHeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;
        MyFontTextView nameText, rateText, completedTripsText;
        View gradientView, placeholderView;

        public DrawerHeaderViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.ivDrawerProfileImage);
            nameText = itemView.findViewById(R.id.tvDrawerFirstName);
            rateText = itemView.findViewById(R.id.tvProviderRate);
            gradientView = itemView.findViewById(R.id.gradient);
            placeholderView = itemView.findViewById(R.id.placeholder);
            completedTripsText = itemView.findViewById(R.id.tvCompletedTrip);
        }

    }
}
