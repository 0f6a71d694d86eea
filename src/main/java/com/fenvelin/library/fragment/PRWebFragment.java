/*
 * Hosts a PRWebView with a title bar, back and forward buttons, and pull-to-refresh, configured
 * from the argument bundle built by newInstance. onCreateView reads the arguments, inflates the
 * layout under a theme wrapper, wires the buttons, back key and refresh, then loads the URL. The
 * web view calls back into the page-start, page-finish and redirect hooks, which toggle a loading
 * indicator, stop the refresh spinner and update the button states. themeContext is set in
 * onCreateView and reused by onRedirect, so redirects are expected only after the view exists.
 */
package com.fenvelin.library.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvelin.library.R;
import com.fenvelin.library.util.Util;
import com.fenvelin.library.view.PRWebView;

public class PRWebFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PRWebView.Listener {
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_URL = "url";
    public static final String INTENT_FONT = "font";
    public static final String INTENT_STYLE = "style";
    public static final String INTENT_DATA = "data";
    private Context themeContext;
    private View view = null;
    private PRWebView webView = null;
    private String title = null;
    private String url = null;
    private String font = null;
    private int style = R.style.PRWebActivity;
    private String data = null;
    private SwipeRefreshLayout swipelayout;

    /**
     * Each value is stored under its INTENT_ key, and onCreateView reads them back. A null string
     * or a style of 0 leaves that field at its default.
     */
    public static PRWebFragment newInstance(final String title, final String url, final String font, final int style, final String data) {
        final Bundle args = new Bundle();
        args.putString(INTENT_TITLE, title);
        args.putString(INTENT_URL, url);
        args.putString(INTENT_FONT, font);
        args.putInt(INTENT_STYLE, style);
        args.putString(INTENT_DATA, data);

        final PRWebFragment fragment = new PRWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ライフサイクル View処理
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // データ設定
        final Bundle args = this.getArguments();
        if (args != null) {
            // getInt gives 0 for a missing key, so 0 keeps the default PRWebActivity style.
            if (args.getInt(this.INTENT_STYLE) != 0) {
                this.style = args.getInt(this.INTENT_STYLE);
            }
            if (args.getString(this.INTENT_TITLE) != null) {
                this.title = args.getString(this.INTENT_TITLE);
            }
            if (args.getString(this.INTENT_URL) != null) {
                this.url = args.getString(this.INTENT_URL);
            }
            if (args.getString(this.INTENT_FONT) != null) {
                this.font = args.getString(this.INTENT_FONT);
            }
            if (args.getString(this.INTENT_DATA) != null) {
                this.data = args.getString(this.INTENT_DATA);
            }
        }


        // スタイル
        themeContext = new ContextThemeWrapper(this.getActivity(), this.style);
        // Inflating through the wrapper applies the chosen style to the layout. The null root
        // means no container layout params are applied.
        this.view = LayoutInflater.from(themeContext).inflate(R.layout.fragment_web, null);

        // 表示
        this.webView = this.view.findViewById(R.id.pr_web);
        if (this.data != null) {
            webView.setmData(this.data);
        }
        webView.setListener(this);

        // 戻る
        View back = this.view.findViewById(R.id.pr_back);
        // The on-screen back button only moves within web history. Unlike the hardware back key,
        // it never leaves the fragment.
        back.setOnClickListener(view -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        // 進む
        View forward = this.view.findViewById(R.id.pr_forward);
        forward.setOnClickListener(view -> {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        });

        // タイトル
        if (this.title != null) {
            final TextView titleLabel = this.view.findViewById(R.id.pr_title);
            titleLabel.setText(title);
        }

        // URL
        webView.loadUrl(url);

        // リソース
        if (this.font != null) {
            ((TextView) this.view.findViewById(R.id.pr_title)).setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), this.font));
            ((TextView) this.view.findViewById(R.id.pr_left)).setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), this.font));
        }

        // Back処理
        this.view.setFocusableInTouchMode(true);
        // The root view must hold focus to receive the key events handled below.
        this.view.requestFocus();
        this.view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The key down is consumed and back() runs on the following event, so one press
                // navigates only once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                back();
                return true;
            }
            return false;
        });

        // 更新
        this.swipelayout = this.view.findViewById(R.id.swipelayout);
        swipelayout.setColorSchemeResources(R.color.pr_pink, R.color.pr_green);
        swipelayout.setOnRefreshListener(this);


        // 最後にリターン
        return this.view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the web view, whatever its request code.
        webView.showImage(requestCode, resultCode, data);
    }

    // 戻る
    private void back() {
        // When there is no page history left, the fragment's back-stack entry is popped instead.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // 履歴
            this.getFragmentManager().popBackStack();
        }
    }

    // 更新
    @Override
    public void onRefresh() {
        webView.reload();
    }

    // 読み込み開始
    @Override
    public void onPageStartedLogic(WebView view, String url, Bitmap favicon) {
        // pr_right serves as the loading indicator and is visible only between page start and page
        // finish.
        this.view.findViewById(R.id.pr_right).setVisibility(View.VISIBLE);
    }

    // 完了
    @Override
    public void onPageFinishedLogic(WebView view, String url) {
        this.view.findViewById(R.id.pr_right).setVisibility(View.GONE);
        // Clears the spinner for any finished load, including ones not started by a pull.
        swipelayout.setRefreshing(false);
        updateHeader();
    }

    // 遷移ルール
    @Override
    public void onRedirect(String url, boolean isMarket) {
        // Resolves the theme's webMode attribute to a boolean resource. When it is true, a
        // redirect leaves the page the same way the back key does.
        if (getResources().getBoolean(Util.getResourseIdFromTheme(themeContext, R.attr.webMode))) {
            back();
        }
    }

    // ヘッダー更新
    private void updateHeader() {
        // The buttons are re-enabled from the history state after each finished page.
        view.findViewById(R.id.pr_back).setEnabled(webView.canGoBack());
        view.findViewById(R.id.pr_forward).setEnabled(webView.canGoForward());
    }
}
