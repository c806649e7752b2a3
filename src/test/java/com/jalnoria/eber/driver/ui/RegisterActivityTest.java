package com.jalnoria.eber.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.queencar.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etRegisterFirstName)).setText("Lina");
        ShadowDialog.reset();

        activity.findViewById(R.id.btnRegister).performClick();

        assertEquals(activity.getString(R.string.msg_enter_lname), ShadowToast.getTextOfLatestToast());
        // no request was started: the progress dialog every call opens is not shown
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
