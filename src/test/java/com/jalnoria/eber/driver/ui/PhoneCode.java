package com.jalnoria.eber.driver.ui;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.jalnoria.eber.driver.components.c.OtpDialog;
import com.jalnoria.eber.driver.components.c.PermissionsDialog;
import com.queencar.driver.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The phone check as a driver answers it, for the tests' waits. */
final class PhoneCode {
    private PhoneCode() {
    }

    /**
     * Passes the phone permission offered over (Continue), and once the code dialog counts down (the
     * code is sent) types the code the stand-in sent to the phone into it. The dialogs are looked for
     * among all shown, as Play services' missing-services notice from the SMS reader may come over them.
     */
    static void answer(BackendServer backend, String phone) {
        // Iterates over a copy, since a click may show or dismiss dialogs while the list is
        // walked.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog instanceof PermissionsDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.permissions_dialog_continue).performClick();
            } else if (dialog instanceof OtpDialog && dialog.isShowing()
                    && ((TextView) dialog.findViewById(R.id.btnPositive)).getText().toString().matches("\\d\\d:\\d\\d")) {
                EditText input = dialog.findViewById(R.id.etInputValue);
                String code = backend.lastVerificationCode(phone);
                // The code is only typed when the field differs, so a poll calling this every
                // round does not retype it or check it again.
                if (!code.equals(input.getText().toString())) {
                    input.setText(code);
                }
            }
        }
    }
}
