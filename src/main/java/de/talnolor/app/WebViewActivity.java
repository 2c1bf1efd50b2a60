/*
 * In-app browser that loads the URL passed as intent data into a WebView after WebContentUtils
 * checks it, closing with a toast when the URL is missing or invalid. The toolbar shows the
 * intent's "title" extra, or the page title when no title was given, and a progress bar follows
 * loading through a chrome client listener. A location service stays bound from onCreate to
 * onDestroy, and the external link handler from onStart to onStop. Back navigation walks the page
 * history before leaving.
 */
package de.talnolor.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import de.talnolor.common.R;
import de.talnolor.positioning.LocationServiceFactory;
import de.talnolor.ui.utils.DarkModeUtilsKt;
import de.talnolor.utils.AppUtils;
import de.talnolor.utils.UiUtils;
import de.talnolor.utils.ViewUtils;
import de.talnolor.utils.WebContentUtils;

import talnolor.BaseActivity;
import talnolor.ExternalLinkHandler;
import talnolor.TalnolorWebChromeClient;
import talnolor.TalnolorWebViewClient;

public class WebViewActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;

    public WebView webView;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public TalnolorWebChromeClient webChromeClient;
    /**
     * Token from bind() in onCreate, handed back to release() in onDestroy.
     */
    public int locationBinding;
    /**
     * Shared with the chrome client; bound in onStart and its serviceConnection unbound in onStop.
     */
    public final ExternalLinkHandler serviceHelper = new ExternalLinkHandler();

    @Override
    public final void onBackPressed() {
        // Steps back through the page history first; the activity closes only when no earlier page
        // remains.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.haf_activity_webview);

        progressBar = findViewById(R.id.progress_webview);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.haf_action_clear);
        toolbar.setNavigationContentDescription(R.string.haf_descr_close_action);

        // An empty or missing "title" extra leaves the toolbar's default title, which
        // onTitleReceived may later replace with the page title.
        String title = null;
        if (getIntent() != null) {
            String customTitle = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(customTitle)) {
                title = customTitle;
            }
        }
        if (title != null && toolbar != null) {
            toolbar.setTitle(title);
        }
        getDelegate().setSupportActionBar(toolbar);

        webView = findViewById(R.id.webview);

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new TalnolorWebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        // JavaScript and multiple windows are enabled, and compatibility mode lets the WebView
        // load some insecure content inside secure pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();

            // A valid URI with a resolvable target is loaded; a valid URI without a target, an
            // invalid URI or a missing intent shows a toast and finishes. finish() only schedules
            // closing, so the setup below still runs.
            if (WebContentUtils.isUriValid(this, data)) {
                String targetUrl = WebContentUtils.getTargetUrl(data);
                if (targetUrl != null) {
                    webView.loadUrl(targetUrl);
                } else {
                    UiUtils.showToast(WebViewActivity.this, R.string.haf_error_url_invalid);
                    WebViewActivity.this.finish();
                }
            } else {
                UiUtils.showToast(WebViewActivity.this, R.string.haf_error_url_invalid);
                WebViewActivity.this.finish();
            }
        } else {
            UiUtils.showToast(WebViewActivity.this, R.string.haf_error_url_missing);
            WebViewActivity.this.finish();
        }
        locationBinding = LocationServiceFactory.getLocationService(this).bind();

        AppUtils.configureRotation(this);

        TalnolorWebChromeClient.Listener chromeClientListener = new TalnolorWebChromeClient.Listener() {
            @Override
            public void onProgressChanged(int progress) {
                // At 0 the bar is indeterminate, at 100 it is hidden; for example, 40 shows a
                // determinate bar at 40.
                if (progressBar != null) {
                    ViewUtils.setVisible(progressBar, progress != 100);
                    progressBar.setIndeterminate(progress == 0);
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onTitleReceived(String title) {
                // The intent is read again on each call, so page titles replace the toolbar title
                // only while no non-empty "title" extra exists.
                String customTitle = getIntent() == null
                        || TextUtils.isEmpty(getIntent().getStringExtra("title"))
                        ? null
                        : getIntent().getStringExtra("title");
                if (customTitle == null && toolbar != null) {
                    toolbar.setTitle(title);
                }
            }
        };

        ExternalLinkHandler finalServiceHelper = serviceHelper;
        webChromeClient = new TalnolorWebChromeClient(this, finalServiceHelper, chromeClientListener);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocationServiceFactory.getLocationService(this).release(locationBinding);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's close icon reports as the home item, so it closes the activity instead of
        // going back in the page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        DarkModeUtilsKt.setDarkmodeIfAvailable();
    }

    @Override
    public final void onStart() {
        super.onStart();
        serviceHelper.bind(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        unbindService(serviceHelper.serviceConnection);
    }
}
