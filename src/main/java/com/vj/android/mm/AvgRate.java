/*
 * Shows the web portal in a WebView with JavaScript, DOM storage, app cache and cookies turned on,
 * and signs the user in automatically. The nested MyBrowser client shows a progress dialog from
 * each page start until the new page is first visible, keeps http and https links inside the view
 * and hands other schemes to other apps. When the portal root finishes loading, it fills the first
 * two inputs with the stored user name and password and clicks the login button, once until
 * another page finishes. Every other page gets its top header and left sidebar hidden.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class AvgRate extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MarketManagerUtils.welcomeMsgShown = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avg_rate);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        mWebView.getSettings().setDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setSavePassword(true);
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setWebChromeClient(new WebChromeClient(){
                                        });

                // The activity is passed as the context because ProgressDialog needs an activity
                // window to show in.
                mWebView.setWebViewClient(new MyBrowser(AvgRate.this));
        mWebView.loadUrl("https://portal.example");
    }

    @Override
    public void onBackPressed() {
        // Sending the task to the background instead of finishing keeps this activity and its
        // loaded page alive for when the user returns.
        moveTaskToBack(true);
    }

    private class MyBrowser extends WebViewClient{

        ProgressDialog progressDialog ;
        Context context;
        /**
         * Set once the login script is injected and cleared when any other page finishes, so a
         * repeat finish of the root page does not inject it again.
         */
        boolean loginSubmitted;

        public MyBrowser(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.context = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The previous dialog is dismissed first so consecutive page starts leave only one
            // dialog showing.
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = ProgressDialog.show(context, null, "Please Wait...Page is Loading...");
            progressDialog.setCancelable(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if(progressDialog!=null) progressDialog.dismiss();
            super.onPageCommitVisible(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web links are loaded inside this WebView and other schemes open in their app;
            // returning true stops the default handling.
            String scheme = Uri.parse(url).getScheme();
            // For example, tel: or mailto: links go to an external app, while a URL with no scheme
            // is treated like a web link.
            if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (ActivityNotFoundException e) {
                    // No app handles it; load it here as before.
                }
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the root address with a trailing slash, compared without regard to case,
            // triggers the login script.
            if (url.equalsIgnoreCase("https://portal.example/")) {
                if (loginSubmitted) return;
                loginSubmitted = true;
                // Fill in the login form and submit it; values are quoted as JS string literals
                String username = JSONObject.quote(MarketManagerUtils.UserName);
                // JSONObject.quote wraps each value in double quotes and escapes quotes and
                // backslashes, so a password such as ab"c becomes "ab\"c" and cannot end the
                // script string early.
                String password = JSONObject.quote(MarketManagerUtils.Password);
                view.loadUrl("javascript:{" +
                        "ins=document.getElementsByTagName('input');" +
                        "ins[0].value=" + username + ";" +
                        "ins[1].value=" + password + ";" +
                        "document.getElementById('btnLogin').click();};");
            }else {
                loginSubmitted = false;
                view.loadUrl("javascript:(function() { " +
                        "document.getElementById('topHeader').style.display='none';" +
                        "document.getElementById('leftSidebar').style.display='none';" +
                        "})()");
            }
        }
    }
}
