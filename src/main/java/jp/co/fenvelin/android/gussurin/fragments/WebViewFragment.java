/*
 * Hosts a PRWebView that loads the URL and data passed in the fragment arguments. Redirects
 * reported by the web view and clickBack both go through goBack, which steps back in the page
 * history while it can. Once the history is empty, goBack tells an attached host callback and pops
 * the fragment back stack.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fenvelin.library.view.PRWebView;

import jp.co.fenvelin.android.gussurin.R;

public class WebViewFragment extends Fragment implements PRWebView.Listener {

    private WebFragmentCallback mCallback;
    PRWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry args_url and data before the view is created; a null
        // getArguments() throws here.
        String url = getArguments().getString("args_url");
        View view = inflater.inflate(R.layout.fragment_square, null);
        webView = view.findViewById(R.id.webview);
        webView.setListener(this);
        webView.setmData(getArguments().getString("data"));
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * PRWebViewからリダイレクトが起きた場合に呼ばれる
     * */
    @Override
    public void onRedirect(String url, boolean override) {
        // The override flag is ignored, so every redirect steps back.
        goBack();
    }

    public void clickBack(View v) {
        goBack();
    }

    private void goBack() {
        // When there is no history to go back to, both exits run in order, the callback and then
        // the pop, each skipped if absent.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (mCallback != null) {
                mCallback.onBackClicked();
            }
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onPageFinishedLogic(WebView view, String url) {

    }

    @Override
    public void onPageStartedLogic(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the web view whatever the request code.
        webView.showImage(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback leaves mCallback null, and goBack then only
        // pops the back stack.
        if (!(context instanceof WebFragmentCallback)) {
            return;
        }
        mCallback = (WebFragmentCallback) context;
    }

    public interface WebFragmentCallback {
        void onBackClicked();
    }

}
