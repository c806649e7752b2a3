/*
 * Lists permission groups as rows with an icon, title, description and a toggle, and reports
 * toggle taps to a PermissionListener. Entries are added one at a time with addPermission, and
 * updateEnabledStates then re-checks every entry against the system's granted state and redraws
 * the list. allRequiredEnabled, hasRequired and collectNewPermissions read the same entries so the
 * caller can decide whether to keep asking. collectNewPermissions also records requested
 * permissions in a static list shared by all instances.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.PermissionEntity;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private final Context context;
    private final PermissionListener listener;
    private final List<PermissionEntity> permissions = new ArrayList<>();
    /**
     * Static, so permissions recorded here persist across adapter instances for as long as the
     * class stays loaded.
     */
    static ArrayList<String> selectedPermissions = new ArrayList<String>();

    public PermissionAdapter(Context context, PermissionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateEnabledStates(Context context) {
        for (PermissionEntity permission : this.permissions) {
            // An entry counts as enabled only when every permission in its array is granted.
            permission.isEnabled = hasPermissions(context, permission.permissions);
        }
        notifyDataSetChanged();
    }

    public void addPermission(PermissionEntity permission) {
        permissions.add(permission);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        final PermissionEntity permission = permissions.get(position);

        holder.iconView.setImageResource(permission.ic_res_id);
        holder.enabledIconView.setVisibility(permission.isEnabled ? View.VISIBLE : View.GONE);
        holder.titleView.setText(permission.title);
        holder.descriptionView.setText(permission.description);
        // The entry's permission array is stored as the toggle's tag, and the click handlers find
        // the entry again by comparing that same array object with ==, not by its contents.
        holder.toggleButton.setTag(permission.permissions);
        holder.toggleButton.setChecked(permission.isEnabled);
        holder.toggleButton.setOnClickListener(this);
        // Toggles of granted entries are disabled, so only entries still missing a permission can
        // be tapped.
        holder.toggleButton.setEnabled(!permission.isEnabled);
    }

    /**
     * Returns true for an empty list, or when no entry is both required and not enabled.
     */
    public boolean allRequiredEnabled() {
        for (PermissionEntity entity : permissions) {
            if (entity.isRequired && !entity.isEnabled) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops at the first permission that is not granted; an empty array yields true.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * False when the list is empty or no entry is marked required.
     */
    public boolean hasRequired() {
        for (PermissionEntity permission : permissions) {
            if (permission.isRequired) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when a required permission is still missing, or when a disabled entry
     * has permissions that were not collected before; those are then remembered.
     */
    public boolean collectNewPermissions() {
        // Only the first disabled entry that is either required or has uncollected permissions
        // decides the result; disabled entries with nothing new are skipped.
        boolean isUpdated = false;
        ArrayList<String> permissions = new ArrayList<String>();
        for (PermissionEntity permission : this.permissions) {
            if (!permission.isEnabled) {
                // A missing required permission returns true at once without recording anything in
                // selectedPermissions.
                if (permission.isRequired) {
                    isUpdated = true;
                    break;
                }
                // Example: for an entry holding {A, B} with A already in selectedPermissions, only
                // B lands in the local list, B is recorded and true is returned; a second call
                // finds nothing new in that entry and moves on to the next disabled one.
                for (String s : permission.permissions) {
                    boolean isMatched = false;
                    for (String selectPermission : selectedPermissions) {
                        if (s.equals(selectPermission)) {
                            isMatched = true;
                            break;
                        }
                    }
                    if (!isMatched) {
                        permissions.add(s);
                    }
                }
                // The local list is non-empty only just before the break, so it never carries
                // values from one entry to the next.
                if (!permissions.isEmpty()) {
                    isUpdated = true;
                    selectedPermissions.addAll(permissions);
                    break;
                }
            }
        }
        return isUpdated;
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        for (PermissionEntity permission : permissions) {
            if (permission.permissions == compoundButton.getTag()) {
                listener.onPermissionToggled(permission);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CompoundButton) {
            for (PermissionEntity permission : permissions) {
                if (permission.permissions == v.getTag()) {
                    ((CompoundButton) v).setChecked(permission.isEnabled);
                    listener.onPermissionToggled(permission);
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.new_item_permission, parent, false);
        return new PermissionViewHolder(view);
    }

    class PermissionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final ImageView enabledIconView;
        public final TextView titleView;
        public final TextView descriptionView;
        public final ToggleButton toggleButton;

        public PermissionViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.permissionIcon);
            enabledIconView = itemView.findViewById(R.id.permissionEnabledIcon);
            titleView = itemView.findViewById(R.id.permissionTitle);
            descriptionView = itemView.findViewById(R.id.permissionDescription);
            toggleButton = itemView.findViewById(R.id.permissionToggle);
        }
    }

    public interface PermissionListener {
        void onPermissionToggled(PermissionEntity permissionEntity);
    }
}
