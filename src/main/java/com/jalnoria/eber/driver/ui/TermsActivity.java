/*
 * Shows the server's privacy page in a web view under a full-screen toolbar. The base URL is the
 * shared remote config loader's current URL, or a fixed fallback when no config has been loaded,
 * with the privacy path added to it. A progress dialog is shown when each page starts loading and
 * hidden when it finishes.
 */
package com.jalnoria.eber.driver.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.queencar.driver.R;

public class TermsActivity extends AppBaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setupFullScreenToolbar();
        setToolbarTitle(getResources().getString(R.string.title_terms_condition));
        webView = findViewById(R.id.webViewTerms);
        setUpWebView();
    }


    @Override
    public void onNavigationClick() {
        // The toolbar's navigation icon acts like the back button.
        onBackPressed();
    }

    /**
     * Sets up the web view and loads the privacy page of the server.
     */

    private void setUpWebView() {
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The dialog is shown and hidden per page, so a redirect shows and hides it again for the
        // next page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppUtils.hideCustomProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppUtils.showCustomProgressDialog(TermsActivity.this);
            }
        });

        String urlSetting = MyApplication.getAppComponent().getRemoteConfigLoader().getValue() == null ? "https://portal.example/" : MyApplication.getAppComponent().getRemoteConfigLoader().getValue().getUrl();
        // Adds a slash only when one is missing, so "base" and "base/" both end up as
        // "base/privacy".
        if (urlSetting.charAt(urlSetting.length() - 1) != '/') {
            urlSetting = urlSetting + "/";
        }
        urlSetting = urlSetting + "privacy";
        webView.loadUrl(urlSetting);

    }


    @Override
    public void onClick(View view) {

    }

}
