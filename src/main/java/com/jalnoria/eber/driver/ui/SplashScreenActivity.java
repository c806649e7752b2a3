/*
 * Acts as the startup screen that decides where the driver goes next. On start it subscribes a
 * callback to the shared remote config loader and asks it to fetch, either right away when online
 * or later from onInternetStateChanged. When a config state arrives, the callback compares the
 * configured version code with a fixed build number and either shows an update dialog or asks the
 * server for a blacklist of apps and checks it against the installed packages. Any match shows a
 * blocking dialog whose button finishes the activity; otherwise the stored session token picks the
 * main drawer screen or the main screen. onStop removes the subscription, so config results only
 * reach this screen between onStart and onStop.
 */
package com.jalnoria.eber.driver.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.components.c.YesNoDialog;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.models.responsemodels.black_list.BlackList;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.country.RemoteConfigLoader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppBaseActivity {
    /**
     * Dialog listing the blacklisted apps and its inflated content view; both are set only in
     * showBadAppsDialog.
     */
    private AlertDialog alertDialog;
    private View rateDialogView;
    /**
     * Comma-separated display names of installed blacklisted apps; it is built only while still
     * null, so a later blacklist response in the same activity shows the names from the first one.
     */
    private String badAppNames;
    /**
     * Recreated on each blacklist check; badAppPackages first holds the package name and the name
     * of every blacklist entry, then only those that equal an installed package name.
     */
    private List<String> badAppPackages, installedPackages;
    /**
     * Guards only the fetch in onInternetStateChanged; onStart fetches whenever both connectivity
     * checks pass, whatever this flag holds.
     */
    boolean appUpdateChecked = false;
    /**
     * A null state is ignored and onError does nothing, so the splash screen stays as it is until
     * a usable state arrives.
     */
    Subscriber<RemoteConfigLoader.State> versionCheckCallback = new Subscriber<RemoteConfigLoader.State>() {

        @Override
        public void onStateChanged(RemoteConfigLoader.State state, String errorMsg) {
            if (state != null) {
                // A required update takes precedence: the blacklist request is made only when no
                // update is needed, and the dialog's not-now path opens the next screen without
                // it.
                if (isUpdateRequired(state.getAppSettings().getAndroidProviderAppVersionCode())) {
                    showUpdateDialog(state.getAppSettings().isAndroidProviderAppForceUpdate());
                } else {
                    checkBlackListedApps();
                }
            }
        }

        @Override
        public void onError(String errorMsg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is switched on each time this activity is created.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        setContentView(R.layout.activity_splash_screen);
        setupToolbar(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for connectivity and provider status callbacks; the connectivity
        // one is how onInternetStateChanged gets called here.
        setConnectivityListener(this);
        setProviderStatusListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unsubscribe in onStop, so the callback cannot open dialogs or screens
        // while the activity is stopped.
        MyApplication.getAppComponent().getRemoteConfigLoader().subscribe(versionCheckCallback);
        // checkInternet already shows the no-internet dialog when offline; if the fetch
        // is skipped here, onInternetStateChanged does it once the connection returns.
        if (checkInternet() && isNetworkAvailable()) {
            MyApplication.getAppComponent().getRemoteConfigLoader().fetchRemoteConfig();
            // Stops onInternetStateChanged from requesting the same fetch again when connectivity
            // changes.
            appUpdateChecked = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getAppComponent().getRemoteConfigLoader().unsubscribe(versionCheckCallback);
    }


    @Override
    public void onNavigationClick() {

    }


    /**
     * For a forced update the cancel button reads as exit and closes the whole task; for an
     * optional one it lets the driver continue. Confirming always opens the store listing for this
     * package and closes the task.
     */
    private void showUpdateDialog(boolean isForced) {
        String cancelText = getResources().getString(isForced ? R.string.text_exit_caps : R.string.text_not_now);
        new YesNoDialog(this, getResources().getString(R.string.text_update_app), getResources().getString(R.string.meg_update_app),
                getResources().getString(R.string.text_update), cancelText) {
            @Override
            public void onClose() {
                dismiss();
                if (isForced) {
                    finishAffinity();
                } else {
                    // A non-empty session token means a signed-in driver, who goes to the drawer
                    // screen; anyone else goes to the main screen. The blacklist handler applies
                    // the same rule.
                    if (!TextUtils.isEmpty(preferenceHelper.getSessionToken())) {
                        openMainDrawerActivity();
                    } else {
                        openMainActivity();
                    }
                }
            }

            @Override
            public void onConfirm() {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The store app's URI is tried first; if no activity handles it,
                    // ActivityNotFoundException leads to the web page for the same package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dismiss();
                // finishAffinity closes this activity and those below it in the task, so the app
                // has to be launched again after the store opens.
                finishAffinity();
            }
        }.show();
    }

    /**
     * Returns true when the version from the config is newer than this build.
     *
     * @param appVersionFromConfig version code from the config
     */
    private boolean isUpdateRequired(String appVersionFromConfig) {
        // The config value is read as a float: "1000176" returns true, "1000175" returns false,
        // and a non-numeric or empty string throws NumberFormatException, returns false and so
        // skips the update dialog.
        try {
            float versionFromConfig = Float.valueOf(appVersionFromConfig);
            // version code of this build
            return versionFromConfig > 1000175f;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Besides reporting the state, it shows or dismisses the no-internet dialog, so each call
     * changes what is on screen.
     */
    private boolean checkInternet() {
        if (AppUtils.isInternetConnected(this)) {
            dismissNoInternetDialog();
            return true;
        } else {
            showNoInternetDialog();
            return false;
        }
    }

    /**
     * Loads the black list and shows a dialog if any listed app is installed.
     */
    private void checkBlackListedApps() {
        JSONObject jsonObject = new JSONObject();
        // Both lists are made new on each call, so entries from an earlier response do not carry
        // over.
        badAppPackages = new ArrayList<>();
        installedPackages = new ArrayList<>();
        ApiClient.getRetrofit().create(ApiService.class).getBlackList(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<BlackList>() {
            @Override
            public void onResponse(Call<BlackList> blackListResponse, Response<BlackList> response) {
                // Installed applications are read only when the response arrives, just before they
                // are compared with the blacklist.
                List<ApplicationInfo> packs = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                if (response.body() != null) {
                    // Each blacklist entry adds two candidates, its package name and its name, so
                    // a match on either one counts.
                    for (int i = 0; i < response.body().getDataClasses().size(); i++) {
                        badAppPackages.add(response.body().getDataClasses().get(i).getPackage_name());
                        badAppPackages.add(response.body().getDataClasses().get(i).getName());
                    }
                    for (ApplicationInfo packageInfo : packs) {
                        installedPackages.add(packageInfo.packageName);
                    }
                    // retainAll keeps only candidates that equal some installed package name; e.g.
                    // candidates [a.b, App, c.d] with installed [a.b, x.y] leave [a.b].
                    badAppPackages.retainAll(installedPackages);
                    if (badAppPackages.size() > 0) {
                        if (badAppNames == null) {
                            for (int i = 0; i < badAppPackages.size(); i++) {
                                // Each remaining match is mapped back to every entry whose package
                                // name or name equals it, and that entry's name is appended with a
                                // comma and a space.
                                for (int j = 0; j < response.body().getDataClasses().size(); j++) {
                                    if (badAppPackages.get(i).equals(response.body().getDataClasses().get(j).getPackage_name())
                                            || badAppPackages.get(i).equals(response.body().getDataClasses().get(j).getName())) {
                                        badAppNames += response.body().getDataClasses().get(j).getName() + ", ";
                                    }
                                }
                            }
                            // the concatenation above starts from null
                            badAppNames = badAppNames.replaceFirst("^null", "");
                            // Removes the final comma and space, e.g. "Foo, Bar, " becomes "Foo,
                            // Bar".
                            badAppNames = badAppNames.substring(0, badAppNames.length() - 2);
                        }
                        showBadAppsDialog(badAppNames);
                    } else {
                        if (!TextUtils.isEmpty(preferenceHelper.getSessionToken())) {
                            openMainDrawerActivity();
                        } else {
                            openMainActivity();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(preferenceHelper.getSessionToken())) {
                        openMainDrawerActivity();
                    } else {
                        openMainActivity();
                    }
                }
            }

            @Override
            public void onFailure(Call<BlackList> blackListResponse, Throwable t) {
                // On a network failure only the error message is shown and no screen is opened
                // from here.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Uses the platform connectivity service and returns false when the service or an active
     * network is missing; onStart calls it only after checkInternet has passed.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onInternetStateChanged(boolean isInternetOn) {
        super.onInternetStateChanged(isInternetOn);
        // Covers an offline onStart: the fetch runs once the connection returns, if no fetch has
        // been requested yet.
        if (isInternetOn && !this.appUpdateChecked) {
            MyApplication.getAppComponent().getRemoteConfigLoader().fetchRemoteConfig();
            this.appUpdateChecked = true;
        }
    }

    /**
     * Shows a custom dialog with the given names at 90% of the visible window width; its close
     * button finishes this activity, so the driver cannot get past the splash screen.
     */
    public void showBadAppsDialog(String badApps) {
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        rateDialogView = LayoutInflater.from(this).inflate(R.layout.rate_dialoge2, viewGroup, false);
        builder.setView(rateDialogView);
        alertDialog = builder.create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        // E.g. a visible frame 1080 pixels wide gives a dialog 972 pixels wide.
        layoutParams.width = (int) (displayRectangle.width() * 0.9f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.dimAmount = 0.6f;
        TextView text = rateDialogView.findViewById(R.id.tvBadApp);
        text.setText(badApps);
        Button btnClose = rateDialogView.findViewById(R.id.btnAlertDialogClose);
        btnClose.setOnClickListener(v -> finish());


        alertDialog.show();
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Making the dialog non-cancelable keeps back presses and outside taps from dismissing it,
        // which leaves the close button as the only way out.
        alertDialog.setCancelable(false);
    }
}
