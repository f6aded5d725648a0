/*
 * Shows a web page or, when the caller sets a flag, a PDF inside a WebView, with a title in the
 * header bar. recuperaDati reads the title, URL and PDF flag from the launching intent's extras,
 * so it runs before the header and the WebView are set up. MyWebViewClient keeps every link inside
 * the view and shows the progress bar while each page loads. The Back key walks back through the
 * WebView history before it leaves the activity.
 */
package com.norrarel.segen;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class StoreOnlineActivity extends FragmentActivity {

    private WebView webView;
    private Boolean checkPdf;
    private String url, title;

    private HeaderBar actionBar;

    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_store_view);

        // Must come first: settaHeaderbar reads title, and the loading step below reads url and
        // checkPdf.
        recuperaDati();


        settaHeaderbar(findViewById(android.R.id.content));

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Tints the loading spinner with the theme colour.
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorThemeVerde), PorterDuff.Mode.MULTIPLY);

        webView = (WebView) findViewById(R.id.storeWebView);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        // AppCache files are kept in the app's own cache directory.
        webView.getSettings().setAppCachePath(cacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if(checkPdf) {

            // Zoom is turned on only for PDFs, which are shown inside an embedded viewer page.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);

            //il PDF viene mostrato tramite il visualizzatore di Google Docs
            final String pdf = "<body style=\"padding:0;margin:0;\"><iframe src=\"http://docs.google.com/gview?url=" + Uri.encode(url) + "&embedded=true&wmode=opaque\"" +
                    "style=\"width:100%; height:100%;\" scrolling=\"no\"" +
                    "frameborder=\"0\" allowfullscreen></iframe></body>";
            // Uri.encode escapes the PDF URL, so its own ? and & stay inside the viewer's url
            // parameter. The wrapper page is loaded as inline data with no base URL.
            webView.loadDataWithBaseURL(null, pdf, "text/html", "UTF-8", null);
        }else
            webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }


    public void recuperaDati() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString(MainActivity.TITLE_WEB);
            url = extras.getString(MainActivity.URL_WEB);
            // getBoolean returns false when the key is missing, so the page is then loaded
            // directly.
            checkPdf = extras.getBoolean(MainActivity.CHECK_PDF);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null)
            actionBar.setDatas();
    }

    public void settaHeaderbar(View view) {
        //Setto tutti gli elementi dell'headerbar impostando una classe
        actionBar = new HeaderBar(view, this, this, title);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens in this same view; returning true tells the WebView that the load
            // has already been handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Hidden again once each page finishes, after onPageStarted made it visible.
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
