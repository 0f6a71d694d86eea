/*
 * Base fragment that reports a screen view on every view creation: the final onCreateView sends
 * getScreenName() through the PRAnalytics instance, which createInstance must already have set,
 * then returns what onCreateViewLogic builds, by default no view.
 */
package com.fenvelin.library.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class PRAbstractFragment extends Fragment {

    protected abstract int getScreenId();

    protected abstract String getScreenName();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PRAnalytics.getInstance().googleAnalytics(getScreenName());
        return onCreateViewLogic(inflater, container, savedInstanceState);
    }

    protected View onCreateViewLogic(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }
}
