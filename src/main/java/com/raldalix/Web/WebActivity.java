/*
 * Shows one web page in a WebView, taking its address from the launching intent's EXTRA_URL. Links
 * clicked in the page load in the same view, the toolbar title follows the page title, and a
 * progress bar stays visible until loading reaches 100. Back steps through the page history before
 * leaving the screen, and the WebView is destroyed with the activity.
 */
package com.raldalix.Web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 通用网页界面：打开 extra "WebActivity-URL" 给出的网址，页内链接留在本界面
 */
public class WebActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "WebActivity-URL";

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_web);

        final TextView titleView = (TextView) findViewById(AppResources.IdResources.toolbar_title);
        final ProgressBar progress = (ProgressBar) findViewById(AppResources.IdResources.progress_loading);
        findViewById(AppResources.IdResources.id_back).setOnClickListener(v -> onBackPressed());

        webView = (WebView) findViewById(AppResources.IdResources.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps each followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar hides only at 100, and any lower value shows it again, as when a new
                // link starts loading.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without the extra the view stays blank; no default page is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while the history has one; only at the first page does
        // the activity close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
