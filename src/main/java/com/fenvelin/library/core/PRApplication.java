package com.fenvelin.library.core;

/**
 * アプリケーション共通インターフェース
 * The library's screens cast the application to this type (PRTextAdvertiseDialog asks it for
 * the app name it sends to the ad server).
 */
public interface PRApplication {
    String getAppNameForAd();
}
