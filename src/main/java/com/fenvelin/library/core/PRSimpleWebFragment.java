/*
 * Shows one URL in a PRWebView with a page-loading indicator and back navigation.
 * createNewInstance stores the URL in the arguments, and onCreateView loads it and shows pr_right
 * while a page loads. The left button and, in web mode, redirects go through back(), which steps
 * through the WebView's history first and pops this fragment only when that history is exhausted.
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

public class PRSimpleWebFragment extends Fragment {
    private static final String ARGS_URL = "url";
    private static final String ARGS_STYLE = "style";

    public static PRSimpleWebFragment createNewInstance(String url) {
        Bundle args = new Bundle();
        args.putString(ARGS_URL, url);

        PRSimpleWebFragment fragment = new PRSimpleWebFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment, which then gets
     * its URL back from the saved arguments.
     */
    public PRSimpleWebFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creating the fragment with the constructor alone leaves no arguments, so the view
        // refuses to build.
        if (getArguments() == null)  throw new IllegalArgumentException("please set url!");

        View view = inflater.inflate(R.layout.fragment_simple_web, null);
        PRWebView webView = view.findViewById(R.id.webview);
        webView.loadUrl(getArguments().getString(ARGS_URL));

        webView.setListener(new PRWebView.Listener() {
            @Override
            public void onPageStartedLogic(WebView webView, String url, Bitmap favicon) {
                view.findViewById(R.id.pr_right).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinishedLogic(WebView webView, String url) {
                // pr_right shows while a page loads.
                view.findViewById(R.id.pr_right).setVisibility(View.GONE);
            }

            @Override
            public void onRedirect(String url, boolean isMarket) {
                // 大元のページ移動
                boolean isWebMode = getResources().getBoolean(Util.getResourseIdFromTheme(getActivity(), R.attr.webMode));
                // The webMode flag comes from a boolean resource referenced by the activity theme;
                // only when it is true does a redirect trigger back.
                if (isWebMode) {
                    back(webView);
                }
            }
        });

        // リスナーを登録
        view.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(webView);
            }
        });

        return view;
    }

    /**
     * Takes the WebView as a parameter because it is a local of onCreateView, not a field.
     */
    private void back(WebView webView) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

}
