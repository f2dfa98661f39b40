/*
 * Shows the school portal's remarks page in a WebView for the user and student passed in the
 * intent extras "userid", "usertype" and "studentid". onCreate enables JavaScript, DOM storage and
 * file access, turns off the cache, builds the page URL from those extras and loads it. It then
 * attaches myWebClient so later navigations stay inside this view while the progress bar follows
 * each page load. A long Snackbar describes the page as a group chat.
 */
package com.lanvenia.www.carmelcollege;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class NewRemark extends AppCompatActivity {

    WebView wb;
    String _usertype;
    String _userId;
    String _studentid;
    Bundle b;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b=getIntent().getExtras();
        setContentView(R.layout.activity_new_remark);
        getSupportActionBar().setElevation(0);

        wb=(WebView)findViewById(R.id.webView);

        _userId=b.getString("userid");
        _usertype=b.getString("usertype");
        _studentid=b.getString("studentid");

        progressBar=(ProgressBar)findViewById(R.id.progressBar);

        WebSettings myWebSettings=wb.getSettings();
        myWebSettings.setJavaScriptEnabled(true);
        myWebSettings.setAllowFileAccess(true);
        myWebSettings.setPluginState(WebSettings.PluginState.ON);
        wb.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        // LOAD_NO_CACHE makes every load fetch from the network, so remarks added by others appear
        // on each visit.
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        myWebSettings.setDomStorageEnabled(true);
        myWebSettings.setEnableSmoothTransition(true);
        // The user id forms the last path segment, and the user type and student id go in the
        // query string, appended as they are.
        wb.loadUrl("https://school-portal.example//Mobile/Remarks/"+_userId+"?&userType="+_usertype+"&StudentId="+_studentid);

        wb.setWebViewClient(new myWebClient());
        wb.setWebChromeClient(new WebChromeClient());

        Snackbar.make(findViewById(R.id.rml),"This group chat allows you to communicate with your Subject Staffs, Parents and Principal. ",Snackbar.LENGTH_LONG).show();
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
     * Ties the progress bar to page loads: it is shown when a page starts and hidden when it
     * finishes.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
        /**
         * Loads every link inside this same WebView and returns true to mark the navigation as
         * handled, so no external browser opens.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        /**
         * Load errors only produce a toast; the page is not retried.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(),"Check network, Please try again",Toast.LENGTH_SHORT).show();
        }
    }

}
