package com.fenvelin.library.core;

import com.fenvelin.library.util.ApplicationFactory;

/**
 * システム定数
 */
public class PRSystemConsts {
    /**
     * The company's own apps, whose install state PRWebView sends in its InstallStatus header.
     */
    public static final String[] INSTALL_MY_APP_LIST = ApplicationFactory.APP_PACKAGES;
}
