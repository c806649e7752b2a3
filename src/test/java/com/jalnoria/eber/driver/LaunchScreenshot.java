/*
 * Plays out a launch step by step. After the first screen is built, each step advances the main
 * looper's clock and real time by 100 ms, then builds any activity the app started, so the screen
 * held in current moves on with the app. Once the settle time is up, the texts of the screen it
 * reached, any open dialog and the last toast are printed. One or two PNGs are then drawn from its
 * views.
 */
package com.jalnoria.eber.driver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: builds the launcher activity, lets the main looper and the
 * background work (network replies from the backend stand-in) settle, follows the activities the
 * app starts, then prints the texts on the screen it reached and writes a PNG screenshot of it to
 * the path in the system property "app.screenshot". Run by {@link AppLauncher}; no *Test suffix,
 * so surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreenshot {
    /** By name: the launcher compiles with the rest of the app. */
    static final String LAUNCHER = "com.jalnoria.eber.driver.ui.SplashScreenActivity";
    /**
     * Settle time in ms, from "app.settle.millis", 8000 by default: 80 steps of STEP_MILLIS.
     */
    static final long SETTLE_MILLIS = Long.getLong("app.settle.millis", 8000);
    static final long STEP_MILLIS = 100;

    /**
     * The screen the app is on, replaced each time a started activity is followed.
     */
    private ActivityController<? extends Activity> current;

    @Test
    public void launchAndCapture() throws Exception {
        // Built through to visible, so its views are laid out and can be drawn.
        current = Robolectric.buildActivity(Class.forName(LAUNCHER).asSubclass(Activity.class)).setup().visible();
        for (long waited = 0; waited < SETTLE_MILLIS; waited += STEP_MILLIS) {
            // the fake clock moves for the app's timers, the real one for the background threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            Thread.sleep(STEP_MILLIS);
            followStartedActivities();
        }
        // A final idle runs anything posted during the last step.
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = current.get();
        System.out.println("Screen reached: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog with a window is reported and drawn; otherwise it is cleared, so
        // no dialog screenshot is written.
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        } else {
            dialog = null;
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("Toast: " + toast);
        String path = System.getProperty("app.screenshot", "target/screenshots/app.png");
        writeScreenshot(root, null, path);
        if (dialog != null) {
            // With the default path this writes target/screenshots/app-dialog.png; replace changes
            // every ".png" in the path.
            writeScreenshot(root, dialog.getWindow().getDecorView(), path.replace(".png", "-dialog.png"));
        }
    }

    /** Launches the activities the app started, one after the other, as the system would. */
    private void followStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Drains every intent started so far, including ones started by screens built in this
        // loop.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            // An intent without a component, such as one meant for another app, is only printed.
            if (component == null) {
                System.out.println("Started outside the app: " + next);
                continue;
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("No activity class " + component.getClassName());
                continue;
            }
            // Follows the system's order: the old screen pauses, the new one is created and shown,
            // then the old one stops and is destroyed only if it finished.
            ActivityController<? extends Activity> previous = current;
            previous.pause();
            current = Robolectric.buildActivity(type, next).setup().visible();
            previous.stop();
            if (previous.get().isFinishing()) previous.destroy();
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, so texts print in layout order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void writeScreenshot(View root, View dialog, String path) throws IOException {
        // A root not laid out falls back to 720x1280, the pixels of the configured 360x640 dp at
        // xhdpi's scale of 2.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            if (dialog.getWidth() == 0) {
                // A dialog not yet laid out is measured to at most 9/10 of the width, 648 px of
                // 720.
                dialog.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
            }
            // Alpha 153 of 255 dims the screen behind the dialog to about 60% black.
            canvas.drawColor(Color.argb(153, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 648 px dialog on a 720 px screen starts 36 px from the left.
            canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        File file = new File(path);
        // Creates the folders on the path; a bare file name has no parent and needs none.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }
}
