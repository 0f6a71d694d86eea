/*
 * Pairs a display name with a package name for one entry of
 * ApplicationFactory.createApplicationList; both are set once and only read.
 */
package com.fenvelin.library.util;

/**
 * 自社アプリ1件(ApplicationFactory.createApplicationList)
 */
public class MyCompanyApplication {
    private String name;
    private String packageName;

    public MyCompanyApplication(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
