/*
 * Shows an external fee portal page inside a WebView. onCreate turns on JavaScript, DOM storage,
 * form-data saving, zoom controls and wide-viewport layout, then loads the portal login URL.
 * myWebClient keeps each followed link inside this WebView. It shows the progress bar while a page
 * loads and hides it when the page finishes. A load error shows only a network toast.
 */
package com.lanvenia.www.carmelcollege;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Fees extends AppCompatActivity {
    private WebView myvebView;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);
        myvebView=(WebView)findViewById(R.id.webView);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        WebSettings myWebSettings = myvebView.getSettings();
        myWebSettings.setJavaScriptEnabled(true);
        myWebSettings.setAllowFileAccess(false);
        myWebSettings.setPluginState(WebSettings.PluginState.ON);
        myvebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myvebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myvebView.getSettings().setSupportZoom(true);
        myvebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebSettings.setDomStorageEnabled(true);
        myWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        myWebSettings.setUseWideViewPort(true);
        myWebSettings.setSaveFormData(true);
        myWebSettings.setSupportZoom(true);
        myWebSettings.setSavePassword(false);
        myWebSettings.setEnableSmoothTransition(true);
        myWebSettings.setBuiltInZoomControls(true);
        myvebView.loadUrl("https://parentportal.example/Login.php?orgid=128");
        // The client installed here receives the page callbacks that drive the progress bar and
        // link handling.
        myvebView.setWebViewClient(new myWebClient());
        myvebView.setWebChromeClient(new WebChromeClient());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * An inner class so it can reach the activity's progressBar.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Fires on every page start, redirects included, so the bar shows again on each
            // navigation.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each clicked URL in this same WebView and returns true, so the system never
            // hands the link to an outside browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(),"Check network, Please try again",Toast.LENGTH_SHORT).show();

        }

    }


}
