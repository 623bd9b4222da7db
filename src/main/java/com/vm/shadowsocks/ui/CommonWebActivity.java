/*
 * Opens the address from the starting intent's WEB_URL extra in a WebView, under a toolbar whose
 * title comes from WEB_TITLE and whose back button finishes the activity.
 */
package com.vm.shadowsocks.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.utils.StatusBarUtil;

/**
 * A page with a title, such as the privacy policy and the terms.
 */
public class CommonWebActivity extends AppCompatActivity {

    /**
     * Extra keys a caller puts on the intent; both are read once, in onCreate.
     */
    public static final String WEB_TITLE = "web_title";
    public static final String WEB_URL = "web_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        StatusBarUtil.setDefaultStateBar(this);
        findViewById(R.id.id_layout_return_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.textview_toolbar_title)).setText(getIntent().getStringExtra(WEB_TITLE));
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra(WEB_URL));
    }
}
