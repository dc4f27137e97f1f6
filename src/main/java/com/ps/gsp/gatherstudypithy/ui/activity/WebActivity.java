/*
 * Shows a web page inside the app. The address arrives in the starting intent under
 * Constant.WEB_URL, and the bar title tracks the page's own title. The back area in the bar closes
 * the screen.
 */
package com.ps.gsp.gatherstudypithy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;

/**
 * 网页：加载 Constant.WEB_URL 传入的地址，标题取网页标题
 */
public class WebActivity extends NoActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        RelativeLayout back_rl = findViewById(R.id.common_bar_back);
        // Final so the anonymous WebChromeClient below can capture it and update it when a title
        // arrives.
        final TextView title_tv = findViewById(R.id.common_bar_title);
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        // Scripts are off by default in WebView, so pages that build their content with script
        // would stay blank without this.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        // Called whenever the loaded page reports its title, including after in-page navigation,
        // so the bar follows the current page.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                title_tv.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(Constant.WEB_URL));
    }
}
