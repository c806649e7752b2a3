/*
 * Drives the permission helper built by HelperFactory inside a Robolectric activity, through its
 * dialog's continue and back buttons and the system-result callback. A request with a missing
 * permission shows a dialog and calls back nothing until the driver answers. Granting the camera
 * enables continue, and its click reports granted. A later request with everything granted answers
 * at once, with no dialog. Pressing back while the permission is still missing reports denied.
 */
package com.jalnoria.eber.driver.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.queencar.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApplication does not compile yet
public class PermissionHelperTest {

    /**
     * Records each callback in the order it fires, so a test can compare the whole sequence as one
     * string.
     */
    private final List<String> answers = new ArrayList<>();

    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted(PermissionAdapter permissionAdapter) {
            answers.add("granted");
        }

        @Override
        public void onPermissionDenied(PermissionAdapter permissionAdapter) {
            answers.add("denied");
        }
    };

    @Test
    public void aMissingRequiredPermissionIsAskedUntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 3 is the one the helper answers to in onRequestPermissionsResult.
        PermissionHelper helper = HelperFactory.createPermissionHelper(activity, 3);

        helper.request(callback);
        // The dialog is shown through the main looper, so the looper is idled before the test
        // looks the dialog up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View continueButton = dialog.findViewById(R.id.permissions_dialog_continue);
        assertTrue(answers.isEmpty());
        // Continue stays disabled while the required camera permission is missing, and no callback
        // has fired yet.
        assertFalse(continueButton.isEnabled());

        // The driver grants the camera at the system prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is handled, so the call returns true, because its request code 3 matches the
        // one given to the factory. The shadow grant above makes the helper's own permission check
        // agree with this result.
        assertTrue(helper.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED}));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the dialog refresh, and with the camera now granted, continue becomes
        // enabled.
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();
        assertEquals("[granted]", answers.toString());

        // Once granted, a new request answers at once.
        ShadowDialog.reset();
        helper.request(callback);
        // With nothing missing, the request shows no dialog and calls back granted before
        // returning, with no looper idle needed.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[granted, granted]", answers.toString());
    }

    @Test
    public void goingBackWithoutTheRequiredPermissionIsADenial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = HelperFactory.createPermissionHelper(activity, 3);

        helper.request(callback);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.permissions_dialog_back).performClick();

        assertEquals("[denied]", answers.toString());
        // A result with request code 1, not the helper's 3, is not handled and returns false.
        assertFalse(helper.onRequestPermissionsResult(1, new String[0], new int[0]));
    }
}
