package com.jalnoria.eber.driver.helpers;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.queencar.driver.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers the screens share: toasts, the two progress dialogs, device checks, and the
 * text formats for days, counts, distances and units.
 */
public final class AppUtils {

    /** Sent (local broadcast) when the running trip's distance or time changed. */
    public static final String ACTION_TRIP_INFO_UPDATE = "eber.provider.TRIP_INFO_UPDATE";

    /**
     * Two independent static slots; each show/hide pair touches only its own dialog. A dialog
     * keeps the context it was built with until it is hidden.
     */
    private static Dialog progressDialog;
    private static Dialog customProgressDialog;
    /** Application context kept from the last call that brought one, for refreshTripInfo. */
    private static Context appContext;

    private AppUtils() {
    }

    /**
     * Only the application context is stored, so no activity is held here.
     */
    private static void keepAppContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
    }

    // ------------------------------------------------------------------ dialogs and toasts

    /** Shows the modal progress dialog; a second call while it shows does nothing. */
    public static void showProgressDialog(Context context) {
        keepAppContext(context);
        // Shows are not counted: one hide closes the dialog however many shows came before.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = newProgressDialog(context, true);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window of a finished activity is already gone.
                ErrorLogger.log("AppUtils", e);
            }
        }
        // Cleared even when not showing, so the next show builds a new dialog on the new context.
        progressDialog = null;
    }

    /** The undimmed, borderless spinner used over full-screen lists. */
    public static void showCustomProgressDialog(Context context) {
        keepAppContext(context);
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            return;
        }
        customProgressDialog = newProgressDialog(context, false);
        customProgressDialog.show();
    }

    public static void hideCustomProgressDialog() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            try {
                customProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                ErrorLogger.log("AppUtils", e);
            }
        }
        customProgressDialog = null;
    }

    private static Dialog newProgressDialog(Context context, boolean dim) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // Back does not close it; only hideProgressDialog or hideCustomProgressDialog does.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent window, so only the spinner is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!dim) {
                // Dim 0 leaves the screen behind at full brightness.
                window.setDimAmount(0);
            }
        }
        return dialog;
    }

    /** Short toast; an empty message shows nothing. */
    public static void showToast(String message, Context context) {
        keepAppContext(context);
        // A null context shows nothing as well.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the text of a server error code: the string resource error_code_&lt;code&gt;, or a
     * general message carrying the code when the app has no text for it.
     */
    public static void showErrorToast(int errorCode, Context context) {
        if (context == null) {
            return;
        }
        showToast(getErrorMessage(errorCode, context), context);
    }

    static String getErrorMessage(int errorCode, Context context) {
        // getIdentifier returns 0 when there is no such string. For example, code 12 looks up
        // error_code_12; without it, the general text with 12 is shown.
        int id = context.getResources().getIdentifier("error_code_" + errorCode, "string",
                context.getPackageName());
        return id != 0 ? context.getString(id) : context.getString(R.string.text_error_code, errorCode);
    }

    /** Logs a message that has no screen to show it on. */
    public static void storeMessage(String message, Context context) {
        keepAppContext(context);
        // String.valueOf logs a null message as "null".
        ErrorLogger.logMessage("AppUtils", String.valueOf(message));
    }

    // ------------------------------------------------------------------ checks

    public static boolean isInternetConnected(Context context) {
        keepAppContext(context);
        // Unlike showToast, a null context throws here.
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsEnabled(Context context) {
        keepAppContext(context);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** True while one of this app's activities is in the foreground. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name, so only the app's main process counts.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /** Null, empty or blank. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Digits only, and a dialable number together with its country code. */
    public static boolean isValidPhoneNumber(String phone, String countryCode) {
        // Digits only, so "+", spaces or dashes fail; the prefix belongs in countryCode.
        if (isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            return false;
        }
        // A null country code is treated as empty.
        return PhoneNumberUtils.isGlobalPhoneNumber((countryCode == null ? "" : countryCode.trim()) + phone);
    }

    /** From Android 7 file:// URIs may not leave the app, so camera files go through FileProvider. */
    public static boolean isFileProviderRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    // ------------------------------------------------------------------ formatting

    /** The address as one trimmed line; null gives "". */
    public static String formatAddress(String address) {
        if (address == null) {
            return "";
        }
        // For example, "12 Main St\n  Springfield " becomes "12 Main St, Springfield".
        return address.replaceAll("\\s*\\n\\s*", ", ").trim();
    }

    /** A badge count: up to 99 as is, above that "99+". */
    public static String formatCount(int count) {
        // For example, 150 gives "99+" and 7 gives "7", in locale digits.
        return count > 99 ? toLocalizedNumber(99) + "+" : toLocalizedNumber(count);
    }

    /** The number written with the digits of the current locale. */
    public static String toLocalizedNumber(int number) {
        // The locale's digits are used, so an Arabic locale writes Arabic-Indic digits.
        return String.format(Locale.getDefault(), "%d", number);
    }

    /** Day of the month with its English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st. */
    public static String getDayWithSuffix(int day) {
        String suffix;
        // The 11 to 13 check comes before the last-digit switch: 11 gives 11th, not 11st, and 112
        // gives 112th.
        if (day % 100 >= 11 && day % 100 <= 13) {
            suffix = "th";
        } else {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
            }
        }
        return day + suffix;
    }

    /** The ordinal day followed by the space that separates it from the month text its caller appends. */
    public static String formatDay(int day) {
        return getDayWithSuffix(day) + " ";
    }

    /** A number with two decimals at most and no trailing zeros, e.g. 4.5 for a rate of 4.50. */
    public static String formatDecimal(double value) {
        // US symbols keep the separator a "." whatever the device locale. For example, 3.0 gives
        // "3" and 4.50 gives "4.5".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * The distance a base price covers, appended to that price: "/2 km", "/2.5 km"; nothing when
     * the base price covers no distance.
     */
    public static String formatDistance(double distance, String unit) {
        // Zero or a negative distance gives "".
        if (distance <= 0) {
            return "";
        }
        // Going through String.valueOf keeps 2.5 as 2.5 instead of its binary expansion.
        // toPlainString turns 10.0, stripped to 1E+1, back into "10".
        return "/" + new BigDecimal(String.valueOf(distance)).stripTrailingZeros().toPlainString() + " " + unit;
    }

    /** A city's unit 1 is kilometres; any other value is miles. */
    public static String getDistanceUnit(Context context, int unit) {
        return context.getString(unit == 1 ? R.string.unit_km : R.string.unit_mile);
    }

    // ------------------------------------------------------------------ other

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; at least 1 keeps createBitmap from
        // throwing.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void openFacebookPage(Context context) {
        openPage(context, context.getString(R.string.facebook_page_url));
    }

    public static void openInstagramPage(Context context) {
        openPage(context, context.getString(R.string.instagram_page_url));
    }

    private static void openPage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            ErrorLogger.log("AppUtils", e);
        }
    }

    /** Tells the trip screen (local broadcast {@link #ACTION_TRIP_INFO_UPDATE}) to redraw distance and time. */
    public static void refreshTripInfo() {
        // Nothing is sent until some helper call has stored a context.
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_TRIP_INFO_UPDATE));
        }
    }
}
