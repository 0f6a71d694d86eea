/*
 * Web page screen built on PRWebActivity. After the base setup it blocks HTTP content inside HTTPS
 * pages and restyles the footer's left text with 8 dp padding and 16 dp text.
 */
package jp.co.fenvelin.android.gussurin.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.fenvelin.library.activity.PRWebActivity;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;

public class MyWebActivity extends PRWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pages loaded over HTTPS may not load HTTP content.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 左側のテキストのpaddingと文字サイズをdp単位で設定する
        TextView footerLeftTextView = findViewById(R.id.pr_left);
        // setPadding takes pixels, so the 8 dp is converted first, while setTextSize is given its
        // unit directly.
        int padding = (int) CommonUtils.convertDp2Px(8, this);
        footerLeftTextView.setPadding(padding, 0, padding, 0);
        footerLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }
}
