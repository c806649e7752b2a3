/*
 * Shared base for the driver app's screens. It applies the saved or device language before the
 * context is attached, styles the status bar and caps the font scale in onCreate, and wires a
 * custom toolbar. Every toolbar helper depends on views found in setupToolbar, so that method must
 * run before them. Each activity registers a broadcast receiver in onCreate and unregisters it in
 * onDestroy; the receiver turns connectivity broadcasts and provider approval, decline and
 * new-trip broadcasts into calls on listeners that subclasses supply through the two setters.
 * Approval and decline lead to goOnline or goOffline, which store the status in preferences and
 * reopen the drawer screen, while logout posts the provider id and session token and clears the
 * session only on a successful response.
 */
package com.jalnoria.eber.driver;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.c.YesNoDialog;
import com.jalnoria.eber.driver.helpers.ActivityTransitions;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.LocaleContextWrapper;
import com.jalnoria.eber.driver.helpers.MapHelper;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.listeners.ProviderStatusListener;
import com.jalnoria.eber.driver.listeners.ConnectivityListener;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.ui.MainActivity;
import com.jalnoria.eber.driver.ui.NotificationDetailsActivity;
import com.jalnoria.eber.driver.ui.RegisterActivity;
import com.jalnoria.eber.driver.ui.SignInActivity.SignInActivity;
import com.jalnoria.eber.driver.ui.SplashScreenActivity;
import com.jalnoria.eber.driver.ui.addVehicleDetailActivity.AddVehicleDetailActivity;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AppBaseActivity
    extends AppCompatActivity
    implements View.OnClickListener, ConnectivityListener, ProviderStatusListener {
    /**
     * Simple name of the runtime subclass, not of this base class, so each screen logs under its
     * own name.
     */
    public String logTag = getClass().getSimpleName();
    public TextView titleText;
    public ResponseChecker responseChecker;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    public PreferenceHelper preferenceHelper;
    private MyFontButton actionButton;
    private ImageView iconView;
    /**
     * Both dialogs are rebuilt on every show call; noInternetDialog is reset to null once it is
     * dismissed, so a later outage creates a fresh one.
     */
    private YesNoDialog noInternetDialog, exitDialog;
    /**
     * The receiver forwards its callbacks to these fields. They stay null, and the matching
     * broadcasts are ignored, until a subclass calls setConnectivityListener or
     * setProviderStatusListener, even though this class implements both interfaces itself.
     */
    private ConnectivityListener connectivityListener;
    private ProviderStatusListener providerStatusListener;


    /**
     * One receiver per activity instance, registered in onCreate and unregistered in onDestroy; as
     * an inner class it reads the listener fields and preferenceHelper of its activity.
     */
    private NetworkEventReceiver networkReceiver = new NetworkEventReceiver();

    /**
     * Starts the activities as a single back stack: this activity's declared parents, then the
     * given home screen with CLEAR_TOP and NEW_TASK, then the notification details on top, with
     * the id in the messageId extra. Pressing back from the details therefore lands on the home
     * screen rather than leaving the app.
     */
    private void startNotificationActivity(String messageId, Class<?> pendingRequestsClass) {
        ErrorLogger.logMessage(AppBaseActivity.class.getSimpleName(), "startNotificationActivity: " + messageId);
        Intent mainActivityIntent = new Intent(this, pendingRequestsClass);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent notificationActivityIntent = new Intent(this, NotificationDetailsActivity.class);
        notificationActivityIntent.putExtra("messageId", messageId);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create( this);
        taskStackBuilder.addParentStack(this);
        taskStackBuilder.addNextIntent(mainActivityIntent);
        taskStackBuilder.addNextIntent(notificationActivityIntent);
        taskStackBuilder.startActivities();
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    /**
     * isDarkMode true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark status bar icons;
     * false clears only that bit and keeps the other visibility flags. onCreate passes true when
     * the map helper reports that night mode is off.
     */
    private void setStatusBarDarkMode(boolean isDarkMode) {
        Window window = getWindow();
        // The translucent status flag has to be cleared for setStatusBarColor below to take
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_activity_bg));

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int systemUiFlags = window.getDecorView().getSystemUiVisibility();
            if (isDarkMode) {
                systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiFlags &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            decorView.setSystemUiVisibility(systemUiFlags);
        }

        // Vendor-specific path: the layout params class, its flag field and the setExtraFlags
        // method are all looked up by name. Where they do not exist the reflection throws, the
        // exception is printed, and only the standard flags set above apply.
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            //只需要状态栏字体颜色改为黑色,则darkModeFlag值不变,
            // 如果要还原回来状态栏字体默认颜色呢?才去掉darkModeFlag值,再次执行extraFlagField
            extraFlagField.invoke(window, isDarkMode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the messageId extra of the launching intent, or null when there are no extras or no
     * such key. A non-null value makes the open methods route through the notification back stack.
     */
    private String getMessageIdFromIntent() {
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getString("messageId");
        } else {
            return null;
        }
    }

    /*
     *apply transparent status bar
     */
    private void applyTransparentStatusBar() {
        Window window = getWindow();
        // LAYOUT_FULLSCREEN lets content draw under the status bar, so the toolbar is padded down
        // by the status bar height to keep its contents visible. toolbar must already be assigned,
        // which setupFullScreenToolbar ensures by calling setupToolbar first.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        window.getDecorView().setSystemUiVisibility(
            window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }


    }

    /**
     * The dialog is created on this activity, but confirming finishes every activity in the task
     * affinity of the activity passed in; closing only dismisses it.
     */
    protected void showExitDialog(Activity activity) {
        exitDialog = new YesNoDialog(
            this,
            getString(R.string.text_exit_caps),
            getString(R.string.msg_are_you_sure),
            getString(R.string.text_yes),
            getString(R.string.text_no)) {
            @Override
            public void onClose() {
                exitDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                exitDialog.dismiss();
                activity.finishAffinity();
            }
        };
        exitDialog.show();
    }

    /**
     * Empty default, so subclasses that register this activity as a click listener override it
     * only when they need to.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Limit font size changing of UI.
     */
    public void limitFontScale(Configuration configuration) {

        // Only scales above 1 are capped, so a smaller user font setting is kept. Example:
        // fontScale 1.3 on a density 2.0 display becomes 1.0 with scaledDensity 2.0, so sp sizes
        // render like dp. The configuration passed in is modified in place.
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }

    }

    /**
     * Set toolbar icon and its listner.
     *
     * @param icon     Toolbar's icon.
     * @param listener Listener for toolbar icon.
     */
    public void setToolbarIcon(Drawable icon, View.OnClickListener listener) {
        // iconView is found in setupToolbar, so calling this earlier dereferences null.
        iconView.setImageDrawable(icon);
        iconView.setOnClickListener(listener);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * @param fragment         a {@link Fragment} that you want to show on the screen.
     * @param addToBackStack   {@code true} if you want add in back stack.
     * @param isAnimate        {@code true} if you want apply animation.
     * @param fragmentTag_back Tag associated with the fragment.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack,
                             boolean isAnimate, String fragmentTag_back) {
        // One tag names both the back stack entry and the fragment, and the new fragment replaces
        // whatever contain_frame holds. The commit runs at once and does not throw after the
        // activity's state has been saved, though that state may then be lost.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isAnimate) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentTag_back);
        }
        fragmentTransaction.replace(R.id.contain_frame, fragment, fragmentTag_back);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * Set listner implemented by activity which need to perform
     *
     * @param listner associated with activity
     */
    public void setProviderStatusListener(ProviderStatusListener listner) {
        // Replaces any earlier listener; with null, approval and decline broadcasts are no longer
        // forwarded.
        this.providerStatusListener = listner;
    }

    /**
     * Set listner implemented by activity which need to perform
     *
     * @param listner associated with activity
     */
    public void setConnectivityListener(ConnectivityListener listner) {
        // Replaces any earlier listener; with null, connectivity broadcasts are dropped and no
        // longer drive the no-internet dialog.
        this.connectivityListener = listner;
    }

    /**
     * @param flag    By setting flag,we can identify about add or update vehicle detail.
     * @param carType id of the vehicle.
     */
    public void openAddVehicle(boolean flag, String carType) {
        // is_add_vehicle carries the add-versus-update flag and vehicle_id carries the carType
        // argument for the vehicle detail screen.
        Intent intentAddDocument = new Intent(this, AddVehicleDetailActivity.class);
        intentAddDocument.putExtra("is_add_vehicle", flag);
        intentAddDocument.putExtra("vehicle_id", carType);
        startActivity(intentAddDocument);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onProviderApproved() {
        // Reached when this activity is itself the registered provider listener and the approval
        // broadcast arrives.
        goOnline();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // This runs before onCreate, so the preferenceHelper field is not yet assigned and the
        // singleton is fetched from the incoming context.
        String languageCode = PreferenceHelper.getInstance(context).getLanguageCode();
        String deviceLanguageCode = Locale.getDefault().getLanguage();

        TypedArray languages = context.getResources().obtainTypedArray(R.array.language_code);
        // With no saved choice, the device language is used if the language_code array lists it,
        // otherwise English. Example: device fr with fr listed gives fr; device xx, not listed,
        // ends as en from the mismatching iterations. An empty array leaves the code null.
        if (languageCode == null) {
            for (int i = 0; i < languages.length(); i++) {
                if (TextUtils.equals(languages.getString(i), deviceLanguageCode)) {
                    languageCode = deviceLanguageCode;
                    break;
                } else {
                    languageCode = "en";
                }
            }
        }

        // Wrapping the base context makes every resource lookup of this activity use the chosen
        // locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(context, languageCode));
    }

    /**
     * Set toolbar icon listner and hide toolbar title.
     *
     * @param icon     Toolbar's icon.
     * @param listener Listener for toolbar icon.
     */
    public void setToolbarIconOnly(Drawable icon, View.OnClickListener listener) {
        // Unlike setToolbarIcon, this also hides the action button.
        actionButton.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(icon);
        iconView.setOnClickListener(listener);
    }

    protected void sendMailToAdmin(String mailId) {
        // Builds a mailto link from the admin address plus a localized subject and body, and
        // restricts it to one mail app's package. If no activity resolves it, a toast says the app
        // is missing instead of a chooser opening.
        Uri uri = Uri.parse("mailto:" + mailId + "?subject=" + getString(R.string.text_request_to_admin) + "&body=" + getString(R.string.text_hello_sir));
        Intent Email = new Intent(Intent.ACTION_VIEW, uri);
        Email.setPackage("com.google.android.gm");
        if (Email.resolveActivity(getPackageManager()) != null) {
            startActivity(Email);
        } else {
            /*
             *  This device does not have Gmail app.
             */
            AppUtils.showToast(getResources()
                .getString(R.string.msg_google_mail_app_not_installed), this);
        }
    }

    public void setToolbarTitle(String title) {
        // Showing the title hides the icon and the action button, so the three are used one at a
        // time; all are found in setupToolbar.
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

    }

    @Override
    public void onInternetStateChanged(boolean isConnected) {
        // Driven by the receiver only when this activity has been set as the connectivity
        // listener.
        if (isConnected) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onProviderDeclined() {
        // Mirrors onProviderApproved for the decline broadcast.
        goOffline();
    }

    /**
     * This method is used for setting up a toolbar.
     *
     * @param isHome : true to show back arrow, false to hide back arrow
     */
    protected void setupToolbar(boolean isHome) {
        // myToolbar must exist in the subclass layout, so this runs after setContentView. With
        // isHome false, the title, up arrow and custom view are switched off; in both cases the
        // separate home icon is hidden and up is shown exactly when isHome is true.
        toolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (isHome) {
            actionBar.setHomeAsUpIndicator(R.drawable.new_arrow_status_bar_back);
        } else {
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }
        // Every setToolbar helper uses these three lookups, so none of those helpers may be called
        // before this method.
        titleText = toolbar.findViewById(R.id.tvToolbarTitle);
        iconView = toolbar.findViewById(R.id.ivToolbarIcon);
        actionButton = toolbar.findViewById(R.id.btnToolBar);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(isHome);
        }
        // Navigation clicks go to the subclass's onNavigationClick instead of the default up
        // handling.
        toolbar.setNavigationOnClickListener(v -> onNavigationClick());
    }

    protected void dismissNoInternetDialog() {
        try {
            // Any exception from isShowing or dismiss is printed rather than thrown; the field is
            // cleared only after a dismiss succeeds.
            if (noInternetDialog != null && noInternetDialog.isShowing()) {
                noInternetDialog.dismiss();
                noInternetDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets title text style and title icon style
     *
     * @param isTranslucentBackground : true if activity has translucent background, otherwise false.
     */
    public void setToolbarStyle(boolean isTranslucentBackground) {
        // Translucent screens get a shadowed back icon and a radius 6 title shadow so the title
        // stays readable over content; otherwise radius 0 removes the shadow and a contrast colour
        // is used.
        if (isTranslucentBackground) {
            toolbar.setNavigationIcon(R.drawable.new_ic_back_shadow);
            titleText.setTextColor(getResources().getColor(R.color.color_text_in_button));
            titleText.setShadowLayer(6, 0, 0, getResources().getColor(R.color.color_shadow));
        } else {
            int textColor = getResources().getColor(R.color.color_text_contrast);
            toolbar.setNavigationIcon(R.drawable.new_arrow_status_bar_back);
            titleText.setTextColor(textColor);
            titleText.setShadowLayer(0, 0, 0, getResources().getColor(R.color.color_shadow));
        }
    }

    protected String getNotificationId() {
        // A fixed value, the same on every call for every subclass that does not override it.
        return String.valueOf(1000175);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; a missing resource gives id
        // 0, and the method then returns 0, which means no padding.
        int resourceId = getResources()
            .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void openMainActivity() {
        // With a pending notification message, the main screen opens beneath the details screen.
        // Otherwise the main screen starts alone and finishAffinity closes this task's activities,
        // so back does not return here.
        String messageId = getMessageIdFromIntent();
        if (messageId != null) {
            startNotificationActivity(messageId, MainActivity.class);
        } else {
            Intent openMainActivity =
                new Intent(this, MainActivity.class);
            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openMainActivity);
            finishAffinity();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    protected void openMainDrawerActivity() {
        // Same routing as openMainActivity, except that without a message id this activity is left
        // running instead of being finished.
        String messageId = getMessageIdFromIntent();
        if (messageId != null) {
            startNotificationActivity(messageId, MainDrawerActivity.class);
        } else {
            Intent openMainActivity =
                new Intent(this, MainDrawerActivity.class);
            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openMainActivity);
            overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        }
    }

    protected void openRegisterActivity() {
        Intent openSignUpActivity =
            new Intent(this, RegisterActivity.class);
        startActivity(openSignUpActivity);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    protected void openSignInActivity() {
        // ActivityTransitions applies the fade animations when it starts the sign-in screen.
        Intent openSignUpActivity = new Intent(this, SignInActivity.class);
        ActivityTransitions.startWithAnimation(this, openSignUpActivity,
            R.anim.fade_in, R.anim.fade_out);
    }

    public void goOnline() {
        // Stores online status 1 in preferences and reopens the drawer screen.
        preferenceHelper.setOnlineStatus(1);
        openMainDrawerActivity();
    }

    /**
     * Clears the online flag that goOnline sets (active and online status are one value).
     */
    public void goOffline() {
        // Writes 0 to both the active status and the online status before reopening the drawer
        // screen.
        preferenceHelper.setActiveStatus(0);
        preferenceHelper.setOnlineStatus(0);
        openMainDrawerActivity();
    }

    /**
     * Called from the toolbar navigation listener set in setupToolbar; each subclass decides what
     * that click does.
     */
    public abstract void onNavigationClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Day mode asks for dark status bar icons and night mode for light ones.
        boolean isLight = !MapHelper.isNightMode(this);
        setStatusBarDarkMode(isLight);
        // preferenceHelper has to be set before the receiver is registered, because the receiver's
        // new-trip branch reads it.
        preferenceHelper = PreferenceHelper.getInstance(this);
        responseChecker = ResponseChecker.getInstance();
        responseChecker.attachActivity(this);
        limitFontScale(getResources().getConfiguration());
        // PROVIDERS_CHANGED_ACTION is registered, but the receiver has no branch for it, so those
        // broadcasts do nothing. The three eber.provider actions are defined by the app.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction("eber.provider.PROVIDER_DECLINE");
        filter.addAction("eber.provider.PROVIDER_APPROVED");
        filter.addAction("eber.provider.PROVIDER_HAVE_NEW_TRIP");
        // From Android 13 an export flag is required; RECEIVER_NOT_EXPORTED blocks broadcasts from
        // other apps but still delivers system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }

    }

    public void showKeyboard() {
        // toggleSoftInput runs only when the keyboard is already reported visible; when it is
        // hidden, nothing happens.
        if (KeyboardVisibilityEvent.isKeyboardVisible(this)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; each activity instance unregisters its own
        // receiver.
        unregisterReceiver(networkReceiver);
        super.onDestroy();

    }

    /**
     * The session is cleared only after a valid server response. On failure the progress dialog
     * started here is hidden and the error is shown.
     */
    public void logoutProvider() {
        // Shown first; both server callbacks hide it.
        AppUtils.showProgressDialog(this);

        JSONObject jsonObject = new JSONObject();
        try {
            // The logout body carries the stored provider id and session token.
            jsonObject.put("provider_id", preferenceHelper.getProviderId());
            jsonObject.put("token", preferenceHelper.getSessionToken());

            ApiClient.getRetrofit()
                .create(ApiService.class)
                .logout(ApiClient.toJsonBody(jsonObject))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call,
                                           Response<IsSuccessResponse> response) {
                        AppUtils.hideProgressDialog();
                        // When the checker rejects the response, only the dialog is hidden here.
                        if (responseChecker.isSuccessful(response)) {
                            if (response.body() != null) {
                                AppUtils.showToast(response.body().getMessage(), AppBaseActivity.this);
                            }
                            // The session and app-wide component resources are released before
                            // openMainActivity, which, with no messageId extra, also finishes this
                            // task's activities.
                            preferenceHelper.clearSession();
                            MyApplication.getAppComponent().releaseResources();

                            openMainActivity();

                        }

                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppUtils.hideProgressDialog();
                        AppUtils.showToast(t.getLocalizedMessage(), AppBaseActivity.this);
                        ErrorLogger.logException(AppBaseActivity.class.getSimpleName(), t);

                    }
                });

        } catch (JSONException e) {
            // A JSON error is only logged, and the request is never sent.
            ErrorLogger.logException("MainDrawerActivity", e);
        }

    }

    /**
     * Sets full screen width for toolbar
     */
    public void setToolbarFullWidth() {
        // Match-parent width and wrap-content height, built as RelativeLayout params for the
        // toolbar.
        ViewGroup.LayoutParams params = new RelativeLayout
            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.setLayoutParams(params);
    }

    /**
     * Sets fixed width for toolbar
     */
    public void setToolbarNarrowWidth() {
        // A fixed width of 60 dp, converted to pixels for this display.
        int px = (int) AppUtils.dpToPx(this, 60);
        ViewGroup.LayoutParams params = new RelativeLayout
            .LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.setLayoutParams(params);
    }

    protected void setupFullScreenToolbar() {
        // Order matters: setupToolbar assigns toolbar before applyTransparentStatusBar pads it.
        setupToolbar(true);
        applyTransparentStatusBar();
    }

    protected void showNoInternetDialog() {
        // A dialog that is already visible is kept rather than stacked; otherwise a new one
        // replaces the field.
        if (noInternetDialog != null && noInternetDialog.isShowing() && !isFinishing()) {
            return;
        }
        noInternetDialog = new YesNoDialog(
            this,
            getString(R.string.msg_internet_enable),
            getString(R.string.text_yes),
            getString(R.string.text_no)) {
            @Override
            public void onClose() {
                // Declining closes every activity in the task affinity.
                dismissNoInternetDialog();
                finishAffinity();
            }

            @Override
            public void onConfirm() {
                // Opens the system settings screen with request code 2; the dialog is not
                // dismissed here.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 2);
            }
        };
        // Skipped while the activity is finishing, since its window is going away.
        if (!isFinishing()) {
            noInternetDialog.show();
        }
    }

    public void openSplashScreen() {
        // Starts the splash screen on top without finishing this activity and without intent
        // flags.
        Intent splashIntent = new Intent(this, SplashScreenActivity.class);
        startActivity(splashIntent);
    }

    public class NetworkEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each action is first mapped to an id and then dispatched in a second switch;
            // unlisted actions, such as provider changes, keep -1 and match no case in either
            // switch.
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                int ACTION_ID = -1;
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        ACTION_ID = 0;
                        break;
                    case "eber.provider.PROVIDER_APPROVED":
                        ACTION_ID = 1;
                        break;
                    case "eber.provider.PROVIDER_DECLINE":
                        ACTION_ID = 2;
                        break;
                    case "eber.provider.PROVIDER_HAVE_NEW_TRIP":
                        ACTION_ID = 3;
                        break;
                }
                switch (ACTION_ID) {
                    case 0:
                        if (connectivityListener != null) {
                            // The connectivity state is read again through AppUtils rather than
                            // from the intent extras.
                            connectivityListener.onInternetStateChanged(AppUtils.isInternetConnected(context));
                        }
                        break;
                    case 1:
                        if (providerStatusListener != null) {
                            providerStatusListener.onProviderApproved();
                        }
                        break;
                    case 2:
                        if (providerStatusListener != null) {
                            providerStatusListener.onProviderDeclined();
                        }
                        break;
                    case 3:
                        // A new-trip broadcast is ignored while a trip is in progress. Otherwise
                        // whether the app was in the background is saved in preferences, and the
                        // drawer screen is started with NEW_TASK and CLEAR_TOP, which clears any
                        // activities above an existing drawer instance.
                        if (!preferenceHelper.isTripInProgress()) {
                            if (!AppUtils.isAppInForeground(context)) {
                                preferenceHelper.setOpenedFromBackground(true);
                            } else {
                                preferenceHelper.setOpenedFromBackground(false);
                            }
                            Intent launchIntent = new Intent(context, MainDrawerActivity.class);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(launchIntent);
                        }
                        break;

                }
            }
        }
    }


}
