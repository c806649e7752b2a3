/*
 * Landing screen for a driver who is not signed in. It routes to sign-in, registration, help and
 * the language dialog, and on every start and resume it checks the installed apps against a
 * blacklist from the server. checkBlackListedApps fetches the list, keeps only the entries that
 * match installed package names, and passes the result to showBadAppDialog. That method either
 * shows a dialog the driver cannot cancel, whose button finishes the activity, or leaves no
 * bad-app dialog on screen. blackListedAppNames is built on the first match and reused by later
 * checks. Permission and activity results are forwarded to permissionHelper, which onCreate
 * creates before onStart first uses it.
 */
package com.jalnoria.eber.driver.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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
import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.HelperFactory;
import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.models.responsemodels.black_list.BlackList;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppBaseActivity {

    private LanguageDialog languageDialog;
    private Button signInButton, registerButton;

    private PermissionHelper permissionHelper;
    /**
     * The single bad-app dialog. showBadAppDialog dismisses it before replacing it, so checks from
     * both onStart and onResume do not stack dialogs.
     */
    private AlertDialog badAppDialog;
    /**
     * Installed package names and blacklist strings, recreated for each check; after retainAll,
     * blackListedPackages holds only the blacklist strings that are installed.
     */
    private List<String> installedPackages;
    private List<String> blackListedPackages;
    /**
     * Comma-separated names of matched blacklisted apps. It is null until the first check that
     * finds a match, which computes it; later checks reuse it as is.
     */
    private String blackListedAppNames;
    private View badAppView;

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Help opens ContactUsActivity with a slide-in-from-the-right
        // transition, and the other cases delegate to helper methods.
        switch (v.getId()) {
            case R.id.tvSingIn:
                openSignInActivity();
                break;
            case R.id.tvRegister:
                openRegisterActivity();
                break;
            case R.id.tvChangeLanguage:
                showLanguageDialog();
                break;
            case R.id.btnNeedHelp:
                Intent i = new Intent(this, ContactUsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(false);

        signInButton = findViewById(R.id.tvSingIn);
        signInButton.setOnClickListener(this);

        registerButton = findViewById(R.id.tvRegister);
        registerButton.setOnClickListener(this);

        findViewById(R.id.btnNeedHelp).setOnClickListener(this);
        findViewById(R.id.tvChangeLanguage).setOnClickListener(this);

        // Runs before the lists and the permission helper are set up. If Play services cannot be
        // fixed, it calls finish(), but the rest of onCreate still runs.
        checkPlayServices();

        blackListedPackages = new ArrayList<>();
        installedPackages = new ArrayList<>();

        // HelperFactory.ALL is passed as the permission set. The helper must exist before onStart,
        // where requestPermissionsOnce uses it.
        permissionHelper = HelperFactory.createPermissionHelper(this, HelperFactory.ALL);
    }

    @Override
    public void onNavigationClick() {
        // On First Activity We Are not Needed a Navigation
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the permission helper, whatever its request code.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onFace(View view) {
        AppUtils.openFacebookPage(this);
    }

    public void onInsta(View view) {
        AppUtils.openInstagramPage(this);
    }

    /**
     * Loads the blacklist and shows a blocking dialog when a listed app is installed.
     */
    private void checkBlackListedApps() {


        // The request body is an empty JSON object, so the blacklist request carries no
        // parameters.
        JSONObject objects = new JSONObject();


        // Fresh lists for each call, so entries from an earlier check are not counted again.
        installedPackages = new ArrayList<>();
        blackListedPackages = new ArrayList<>();

        Call<BlackList> call = ApiClient.getRetrofit().create(ApiService.class).getBlackList(
                ApiClient.toJsonBody(objects));

        call.enqueue(new Callback<BlackList>() {
            @Override
            public void onResponse(Call<BlackList> call, Response<BlackList> response) {
                // Only packageName is read from each installed application.
                List<ApplicationInfo> packagelist = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                if (response.body() != null) {
                    // Each blacklist entry adds two strings, its package name and its display
                    // name, so 3 entries yield 6 strings to match.
                    for (int i = 0; i < response.body().getDataClasses().size(); i++) {
                        blackListedPackages.add(response.body().getDataClasses().get(i).getPackage_name());
                        blackListedPackages.add(response.body().getDataClasses().get(i).getName());
                    }
                } else {
                    // With no body the check counts as no match, and showBadAppDialog with false
                    // leaves no bad-app dialog on screen.
                    showBadAppDialog(blackListedAppNames, false);
                    return;
                }

                for (ApplicationInfo packageInfo : packagelist) {
                    // Checking bad app
                    installedPackages.add(packageInfo.packageName);
                }
                // Keeps only the strings equal to an installed package name, so a display name
                // survives only if it equals one. For example, [com.a, A, com.b, B] with only
                // com.a installed leaves [com.a].
                blackListedPackages.retainAll(installedPackages);

                // Checking for match bad app's
                if (blackListedPackages.size() > 0) {
                    // Names are built only on the first matching check. Later checks reuse the
                    // stored string even if the set of installed apps has changed.
                    if (blackListedAppNames == null) {
                        for (int i = 0; i < blackListedPackages.size(); i++) {
                            // Maps each surviving string back to the entries it came from; a
                            // string that matches several entries adds each of their names.
                            for (int j = 0; j < response.body().getDataClasses().size(); j++) {
                                if (blackListedPackages.get(i).equals(response.body().getDataClasses().get(j).getPackage_name())
                                        || blackListedPackages.get(i).equals(response.body().getDataClasses().get(j).getName())) {
                                    // Each match, on the package name or on the display name,
                                    // appends "Name, ". For example, matches "Foo" and
                                    // "Bar" give "nullFoo, Bar, ", because the field starts as
                                    // null.
                                    blackListedAppNames = blackListedAppNames + response.body().getDataClasses().get(j).getName() + ", ";
                                }
                            }
                        }
                        // Drops the "null" prefix left by concatenating onto the initial null value
                        blackListedAppNames = blackListedAppNames.replaceFirst("^null", "");
                        // Strips the trailing comma and space, so "Foo, Bar, " becomes "Foo, Bar".
                        // At least one ", " was appended, because each surviving string came from
                        // some entry.
                        blackListedAppNames = blackListedAppNames.substring(0, blackListedAppNames.length() - 2);
                    }
                    // With canFinish true the dialog lists the names, and its close button
                    // finishes the activity.
                    showBadAppDialog(blackListedAppNames, true);
                }
                // If not match then
                else {
                    showBadAppDialog(blackListedAppNames, false);
                }
            }

            @Override
            public void onFailure(Call<BlackList> call, Throwable t) {
                // A failed call only shows a toast and leaves any dialog from an earlier check as
                // it was.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setProviderStatusListener(this);
        // The blacklist is checked here as well as in onStart, so returning from the background
        // runs the check again.
        checkBlackListedApps();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permissions are requested before the blacklist check that follows on every start.
        requestPermissionsOnce();
        checkBlackListedApps();
    }

    /**
     * Checks that Google Play services are available on this device.
     */
    private void checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS is handled. A resolvable one shows Google's error dialog
        // with request code 12; otherwise the device is logged as unsupported and the activity
        // closes.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(
                        this, resultCode,
                        12).show();
            } else {
                ErrorLogger.logMessage("Google Play Service", "This device is not supported.");
                finish();
            }
        }
    }

    /**
     * Requests the permissions once, on the first start.
     */
    private void requestPermissionsOnce() {
        // The flag is saved before the request is made, so the request is not repeated on a later
        // start even if this one is interrupted.
        if (!preferenceHelper.isPermissionRequested()) {
            preferenceHelper.setPermissionRequested(true);
            // Both callbacks are empty, so the outcome of the request does not change this screen.
            permissionHelper.request(new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted(PermissionAdapter model) {

                }

                @Override
                public void onPermissionDenied(PermissionAdapter model) {

                }
            });
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Used to display Change language dialog
     */
    private void showLanguageDialog() {
        // Prevents a second language dialog while one is already showing.
        if ((languageDialog != null) && languageDialog.isShowing()) {
            return;
        }
        languageDialog = new LanguageDialog(this) {
            @Override
            public void onLanguageSelected(String language, String languageCode) {
                // Only a different code causes a restart: the code is saved, every activity in the
                // task finishes and the splash screen opens. Picking the current language just
                // closes the dialog.
                if (!TextUtils.equals(preferenceHelper.getLanguageCode(), languageCode)) {
                    preferenceHelper.putLanguageCode(languageCode);
                    finishAffinity();
                    openSplashScreen();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }



    /**
     * Inflates a new dialog from rate_dialoge2 on each call. With canFinish true it shows msg in a
     * transparent-backed dialog 90% of the visible window width, and its close button finishes the
     * activity. With false it only clears an earlier dialog, because the new one is dismissed
     * without being shown.
     */
    public void showBadAppDialog(String msg, boolean canFinish) {
        Rect r = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        badAppView = LayoutInflater.from(this).inflate(R.layout.rate_dialoge2, viewGroup, false);
        builder.setView(badAppView);
        // The dialog of an earlier check goes before its reference is replaced.
        if (badAppDialog != null) {
            badAppDialog.dismiss();
        }
        badAppDialog = builder.create();
        if (canFinish) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(badAppDialog.getWindow().getAttributes());
            // Width comes from the visible display frame; for example, a frame 1080 pixels wide
            // gives a 972-pixel dialog.
            layoutParams.width = (int) (r.width() * 0.9f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.dimAmount = 0.60f;
            TextView bad_app_tv = badAppView.findViewById(R.id.tvBadApp);
            bad_app_tv.setText(msg);
            Button btnAlertDialogClose = badAppView.findViewById(R.id.btnAlertDialogClose);
            btnAlertDialogClose.setOnClickListener(v -> {
                finish();
            });
            badAppDialog.show();
            badAppDialog.getWindow().setAttributes(layoutParams);
            badAppDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            badAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With cancelable off, neither back nor an outside touch dismisses the dialog; only
            // the close button does, by finishing the activity.
            badAppDialog.setCancelable(false);
        } else {
            badAppDialog.dismiss();
        }
    }
}
