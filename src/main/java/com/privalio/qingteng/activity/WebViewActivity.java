/*
 * Displays a web page in a WebView under the router path /jump/h5, with the title and address
 * taken from the TITLE and URL extras. A runnable that reposts itself raises the progress bar to
 * 90 percent while the page loads. The bar is hidden when the page finishes or reports full
 * progress. http and https links stay in the view, and any other scheme is handed to the system as
 * a view intent.
 */
package com.privalio.qingteng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseActivity;

@Route(path = "/jump/h5")
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Shared by the runnable's steps; it starts at 0 and is only ever raised here.
     */
    private int progress;
    // Advances the progress bar up to 90% until the page reports completion
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops reposting at 90, which takes 18 steps of 5 posted 10 ms apart, roughly 180 ms.
            if (progress >= 90) {
                return;
            }
            progress += 5;
            progressBar.setProgress(progress);
            // Reposting itself on handler drives the next step.
            handler.postDelayed(progressRunnable, 10);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("TITLE");
        String url = getIntent().getStringExtra("URL");
        headView.getTitleView().setText(title);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.pb_progress);

        WebSettings webSettings = webView.getSettings();
        // A fixed 100 percent text zoom keeps page text from following the system font scale;
        // JavaScript is on and the built-in zoom controls are off.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        // Progress ticking starts before the first page load is requested.
        handler.post(progressRunnable);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Web links load in this same view; other schemes go to the system as
                    // ACTION_VIEW. Returning true tells the WebView not to load the URL itself.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Whichever comes first, full progress here or onPageFinished, hides the bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(url);
    }
}
