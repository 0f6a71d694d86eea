/*
 * Shows a web page in a themed screen whose header holds a title, a left button and a loading
 * indicator. The launching Intent supplies the theme, title, extra data, URL and font. The
 * activity registers itself as the web view's listener, showing the indicator while a page loads
 * and stepping back on redirects. Going back from the left button, the hardware back key or a
 * redirect goes through back(), which walks the page history before closing the screen.
 */
package com.fenvelin.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvelin.library.R;
import com.fenvelin.library.util.Util;
import com.fenvelin.library.view.PRWebView;

public class PRWebActivity extends Activity implements PRWebView.Listener {

    public static final String INTENT_URL = "url";
    public static final String INTENT_DATA = "data";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_THEME = "theme";
    public static final String INTENT_FONT = "font";

    protected PRWebView webView = null;
    protected String title = "";
    private TextView titleView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme comes from the Intent, defaulting to R.style.PRWebActivity, and is applied
        // before setContentView so the layout is inflated with it.
        super.onCreate(savedInstanceState);

        // テーマ
        setTheme(getIntent().getIntExtra(INTENT_THEME, R.style.PRWebActivity));

        // 基本レイアウトで起動
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.pr_web);

        titleView = findViewById(R.id.pr_title);

        TextView leftButton = findViewById(R.id.pr_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean resource that the theme's webLeftType attribute points to picks the
                // action: true closes the screen at once, false steps back through the page
                // history first.
                if (PRWebActivity.this.getResources().getBoolean(Util.getResourseIdFromTheme(PRWebActivity.this, R.attr.webLeftType))) {
                    finish();
                } else {
                    back();
                }
            }
        });

        // リスナーをセット
        webView.setListener(this);

        // With no title extra the title field stays empty and the header keeps the text from its
        // layout.
        String title = getIntent().getStringExtra(PRWebActivity.INTENT_TITLE);
        if (title != null) {
            titleView.setText(title);
            this.title = title;
        }

        // The data extra is handed to the web view before the URL is loaded.
        webView.setmData(getIntent().getStringExtra(PRWebActivity.INTENT_DATA));

        webView.loadUrl(getIntent().getStringExtra(PRWebActivity.INTENT_URL));

        String fontName = getIntent().getStringExtra(PRWebActivity.INTENT_FONT);
        if (fontName != null) {
            titleView.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
            leftButton.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        webView.showImage(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The key-down is consumed and the step back happens on the other action, so one press
            // of the back key moves back a single time.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            } else {
                back();
                return true;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    // WebViewListener
    @Override
    public void onPageStartedLogic(WebView view, String url, Bitmap favicon) {
        // ローディング中は必ず出す
        findViewById(R.id.pr_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinishedLogic(WebView view, String url) {
        // ローディングが終わったら消す
        findViewById(R.id.pr_right).setVisibility(View.GONE);
    }

    @Override
    public void onRedirect(String url, boolean isMarket) {
        // Steps back only when the boolean resource behind the theme's webMode attribute is true;
        // otherwise the redirect gets no handling here.
        if (PRWebActivity.this.getResources().getBoolean(Util.getResourseIdFromTheme(PRWebActivity.this, R.attr.webMode))) {
            back();
        }
    }

    /**
     * 左ボタンクリックの処理
     */
    protected void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * タイトルを設定
     *
     * @param title 設定する文字
     */
    public void setTitle(String title) {
        titleView.setText(title);
        this.title = title;
    }
}
