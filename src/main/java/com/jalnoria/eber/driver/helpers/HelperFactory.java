package com.jalnoria.eber.driver.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jalnoria.eber.driver.models.datamodels.PermissionEntity;
import com.queencar.driver.R;

/**
 * Makes the permission helpers. The request code of a general helper also names the permissions
 * it asks for, the same code on every screen.
 */
public final class HelperFactory {

    /** The microphone, for calls. */
    public static final int CALL = 1;
    /** The location, while driving; the background location is offered too. */
    public static final int LOCATION = 2;
    /** The camera, for pictures of the driver and the documents. */
    public static final int CAMERA = 3;
    /** Every permission the app uses, offered once on the first start, none required. */
    public static final int ALL = 8;

    private HelperFactory() {
    }

    /**
     * A request code other than the four constants gives a helper with no permissions.
     */
    public static PermissionHelper createPermissionHelper(Activity activity, int requestCode) {
        PermissionHelper helper = new PermissionHelper(activity, requestCode,
                activity.getString(R.string.text_permissions_title));
        switch (requestCode) {
            case CALL:
                // The dedicated screens mark their permission as required. ALL marks every
                // permission optional, so the first start never blocks.
                helper.addPermission(microphone(activity, true));
                break;
            case LOCATION:
                helper.addPermission(location(activity, true));
                // This comes after the foreground location because Android grants background
                // location only to an app that already holds foreground location.
                addBackgroundLocation(helper, activity);
                break;
            case CAMERA:
                helper.addPermission(camera(activity, true));
                break;
            case ALL:
                helper.addPermission(location(activity, false));
                addBackgroundLocation(helper, activity);
                helper.addPermission(camera(activity, false));
                helper.addPermission(microphone(activity, false));
                helper.addPermission(phone(activity, false));
                // POST_NOTIFICATIONS exists only from Android 13. Earlier versions show
                // notifications without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    helper.addPermission(new PermissionEntity(
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            android.R.drawable.ic_popup_reminder,
                            activity.getString(R.string.text_permission_notification),
                            activity.getString(R.string.text_permission_notification_description),
                            false));
                }
                break;
        }
        return helper;
    }

    /**
     * The phone state and call log, which the flash call needs to see the incoming call. Required
     * unless an SMS can verify the number instead.
     */
    public static PermissionHelper createFlashCallHelper(Activity activity, int requestCode, boolean useSmsFallback) {
        PermissionHelper helper = new PermissionHelper(activity, requestCode,
                activity.getString(R.string.text_permissions_title));
        // With the SMS fallback the phone permission is optional, because a refusal still leaves a
        // way to verify.
        helper.addPermission(phone(activity, !useSmsFallback));
        return helper;
    }

    /**
     * The SMS code arrives through the SMS Retriever, which needs no permission, so this helper
     * always grants.
     */
    public static PermissionHelper createSmsHelper(Activity activity, int requestCode) {
        // No permission is added, so there is nothing to ask for.
        return new PermissionHelper(activity, requestCode,
                activity.getString(R.string.text_permissions_title));
    }

    public static boolean canDrawOverlays(Context context) {
        // This is read fresh on every call, because the user can change it in the settings while
        // the app runs.
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user lets the app draw over other apps; the return comes
     * to onActivityResult with the request code.
     */
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // The settings screen does not report the choice through the result code, so on return the
        // caller checks canDrawOverlays.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fine and coarse are asked together. That lets the user of Android 12 and later grant only
     * the approximate location.
     */
    private static PermissionEntity location(Context context, boolean isRequired) {
        return new PermissionEntity(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                android.R.drawable.ic_menu_mylocation,
                context.getString(R.string.text_permission_location),
                context.getString(R.string.text_permission_location_description),
                isRequired);
    }

    /**
     * Android 10 and later ask for the background location on its own, and never require it.
     */
    private static void addBackgroundLocation(PermissionHelper helper, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            helper.addPermission(new PermissionEntity(
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    android.R.drawable.ic_menu_mylocation,
                    context.getString(R.string.text_permission_background_location),
                    context.getString(R.string.text_permission_background_location_description),
                    false));
        }
    }

    private static PermissionEntity camera(Context context, boolean isRequired) {
        return new PermissionEntity(
                new String[]{Manifest.permission.CAMERA},
                android.R.drawable.ic_menu_camera,
                context.getString(R.string.text_permission_camera),
                context.getString(R.string.text_permission_camera_description),
                isRequired);
    }

    private static PermissionEntity microphone(Context context, boolean isRequired) {
        return new PermissionEntity(
                new String[]{Manifest.permission.RECORD_AUDIO},
                android.R.drawable.ic_btn_speak_now,
                context.getString(R.string.text_permission_microphone),
                context.getString(R.string.text_permission_microphone_description),
                isRequired);
    }

    private static PermissionEntity phone(Context context, boolean isRequired) {
        // Both permissions are shown to the user as one entry.
        return new PermissionEntity(
                new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CALL_LOG},
                android.R.drawable.ic_menu_call,
                context.getString(R.string.text_permission_phone),
                context.getString(R.string.text_permission_phone_description),
                isRequired);
    }
}
