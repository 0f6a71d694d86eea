/*
 * Shows a web page without a header inside a fragment, loading the URL passed to createNewInstance
 * through the fragment arguments. Its listener makes the fragment's root view visible once a page
 * starts loading. When the theme's webMode flag is true, it answers a redirect by stepping back
 * through the page history or, with no history left, popping the fragment back stack.
 */
package com.fenvelin.library.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fenvelin.library.R;
import com.fenvelin.library.util.Util;
import com.fenvelin.library.view.PRWebView;

/**
 * ヘッダーのないWebView
 */
public class PRNoHeaderWebFragment extends Fragment {

    private static final String ARGS_URL = "url";

    public static PRNoHeaderWebFragment createNewInstance(final String url) {
        final Bundle bundle = new Bundle();
        bundle.putString(ARGS_URL, url);
        final PRNoHeaderWebFragment fragment = new PRNoHeaderWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Only missing arguments are rejected; arguments without the url key pass this check.
        if (getArguments() == null) {
            throw new IllegalArgumentException("please set url!");
        }

        // Inflated with no parent, so the root's own layout attributes are not applied here.
        final View view = inflater.inflate(R.layout.fragment_no_header_web, null);
        final PRWebView webView = view.findViewById(R.id.webview);
        webView.loadUrl(getArguments().getString(ARGS_URL));

        webView.setListener(new PRWebView.Listener() {
            @Override
            public void onPageStartedLogic(final WebView v, final String url, final Bitmap favicon) {
                // 読み込み開始時にフラグメントのビューを表示する
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinishedLogic(final WebView v, final String url) {

            }

            @Override
            public void onRedirect(final String url, final boolean isMarket) {
                if (PRNoHeaderWebFragment.this.getResources().getBoolean(Util.getResourseIdFromTheme(PRNoHeaderWebFragment.this.getActivity(), R.attr.webMode))) {
                    back(webView);
                }
            }
        });
        return view;
    }

    private void back(WebView webView) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no page left to go back to, pops the top entry of the activity's fragment back
            // stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
