/*
 * Keeps two parallel arrays of app names and package names, and builds a list that pairs them by
 * index.
 */
package com.fenvelin.library.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 自社アプリ紹介用データ
 */
public class ApplicationFactory {

    // アプリ名
    public static final String[] APP_NAMES = new String[]{
            "妊娠なう",
            "陣痛きたかも",
            "にんぷ体重",
            "妊娠なうマネー",
            "妊娠したかも",
            "ステップ離乳食",
            "ラブ育ノート",
            "授乳ノート",
            "ママひろば",
            "ぐっすリンベビー",
    };

    /**
     * Entry i belongs to APP_NAMES[i], so both arrays must keep the same order.
     */
    public static final String[] APP_PACKAGES = new String[]{
            "jp.co.fenvelin.android.ninshin",
            "jp.co.fenvelin.android.jintsu",
            "jp.co.fenvelin.WeightNote",
            "jp.co.fenvelin.android.ninshin_money",
            "jp.co.fenvelin.android.ninshin_shitakamo",
            "jp.co.fenvelin.android.stepbabyfood",
            "jp.co.fenvelin.android.love_iku_note",
            "jp.co.fenvelin.android.babynote",
            "jp.co.fenvelin.android.mamahiroba",
            "jp.co.fenvelin.android.gussurinbaby",
    };

    // 自社アプリ紹介用データ
    public static List<MyCompanyApplication> createApplicationList() {
        // Each call returns a new list.
        List<MyCompanyApplication> list = new ArrayList<MyCompanyApplication>();
        // The loop is bounded by APP_NAMES. Extra packages are ignored, and a shorter package
        // array would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < APP_NAMES.length; i++) {
            list.add(new MyCompanyApplication(APP_NAMES[i], APP_PACKAGES[i]));
        }
        return list;
    }
}
