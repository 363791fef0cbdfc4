package net.calvevio.android.extra;

import android.os.Bundle;
import android.webkit.WebView;

import base.BaseActivity;

import normeno.keyboard.classic.R;

/** Shows the asset page named by the extra "filename" under the extra "title". */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        setScreenTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("filename"));
    }
}
