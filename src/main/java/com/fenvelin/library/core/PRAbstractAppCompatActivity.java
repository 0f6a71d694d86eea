package com.fenvelin.library.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity抽象クラス
 */
public abstract class PRAbstractAppCompatActivity extends AppCompatActivity {

    /**
     * スクリーン名を返す。
     */
    protected abstract String getScreenName();

}
