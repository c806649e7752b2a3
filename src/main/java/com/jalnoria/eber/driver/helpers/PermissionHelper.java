package com.jalnoria.eber.driver.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.jalnoria.eber.driver.components.c.PermissionsDialog;
import com.jalnoria.eber.driver.models.datamodels.PermissionEntity;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks for one group of permissions through the permissions dialog, where each entry is granted
 * by tapping its toggle, and tells the callback the outcome. The activity passes its permission
 * and activity results on. Made by HelperFactory, which decides the entries.
 */
public class PermissionHelper implements PermissionAdapter.PermissionListener {

    private final Activity activity;
    private final int requestCode;
    private final String title;
    private final PermissionAdapter adapter;
    /**
     * Permissions refused at a system prompt of this helper. Once the system stops showing the
     * prompt for one of them, its toggle opens the app's settings instead.
     */
    private final Set<String> refusedPermissions = new HashSet<>();
    private PermissionsDialog dialog;
    private PermissionCallback callback;

    PermissionHelper(Activity activity, int requestCode, String title) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.title = title;
        adapter = new PermissionAdapter(activity, this);
    }

    void addPermission(PermissionEntity permission) {
        adapter.addPermission(permission);
    }

    /**
     * Shows the dialog when a required permission is missing or an optional one has not been
     * offered yet in this process; otherwise answers at once: granted when every required
     * permission is granted. A request while the dialog is open only replaces the callback.
     */
    public void request(PermissionCallback callback) {
        // Stored before the showing check: the open dialog's back and continue read this field, so
        // they answer the latest caller.
        this.callback = callback;
        // Grants may have changed outside the app since the last request, and both the immediate
        // answer and the continue state depend on fresh states.
        adapter.updateEnabledStates(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.updateContinueState();
            return;
        }
        // Nothing to show, so the caller gets its answer without any dialog.
        if (!adapter.collectNewPermissions()) {
            if (adapter.allRequiredEnabled()) {
                callback.onPermissionGranted(adapter);
            } else {
                callback.onPermissionDenied(adapter);
            }
            return;
        }
        dialog = new PermissionsDialog(activity, adapter, title) {
            @Override
            public void onBackClick() {
                dismiss();
                PermissionHelper.this.callback.onPermissionDenied(adapter);
            }

            @Override
            public void onContinueClick() {
                // Continue is enabled only when every required permission is granted.
                dismiss();
                PermissionHelper.this.callback.onPermissionGranted(adapter);
            }
        };
        // Not cancelable, so the dialog ends only through back or continue, and each of those
        // reports to the callback.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onPermissionToggled(PermissionEntity permissionEntity) {
        // An entry already granted needs no prompt.
        if (permissionEntity.isEnabled) {
            return;
        }
        // shouldShowRequestPermissionRationale is false both before the first ask and once the
        // system stops prompting. The refused set tells those apart, so settings open only when
        // every permission of the entry was refused here and none would still be prompted.
        for (String permission : permissionEntity.permissions) {
            if (!refusedPermissions.contains(permission)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // The whole entry is asked for, not only the permission found.
                ActivityCompat.requestPermissions(activity, permissionEntity.permissions, requestCode);
                return;
            }
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The same request code lets onActivityResult recognise the return from settings.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return whether the result was this helper's
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Another helper's or screen's result is left for it to handle.
        if (requestCode != this.requestCode) {
            return false;
        }
        // permissions and grantResults run in parallel; an interrupted request gives empty arrays
        // and records nothing.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refusedPermissions.add(permissions[i]);
            }
        }
        // Without an open dialog, the result only records refusals.
        if (dialog != null && dialog.isShowing()) {
            dialog.updateContinueState();
        }
        return true;
    }

    /**
     * The return from the app's settings screen, where permissions may have been changed.
     *
     * @return whether the result was this helper's
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        // resultCode and data are not looked at; only the current grants matter.
        if (dialog != null && dialog.isShowing()) {
            dialog.updateContinueState();
        }
        return true;
    }

    public interface PermissionCallback {
        void onPermissionGranted(PermissionAdapter permissionAdapter);

        void onPermissionDenied(PermissionAdapter permissionAdapter);
    }
}
