/*
 * Wraps a private SharedPreferences file holding campaign state: a configured flag and a
 * CampaignData object stored as JSON under one key. Every write helper opens a fresh editor and
 * calls commit(), which writes synchronously, so the value is stored when the call returns.
 * getCampaignData and setCampaignData convert between the object and its JSON with a new Gson each
 * time.
 */
package jp.co.fenvelin.android.gussurin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import jp.co.fenvelin.android.gussurin.models.CampaignData;

public class CampaignPref {

    private Context context;
    private SharedPreferences pref;

    /**
     * The file name is used exactly as written, and renaming it would leave previously saved
     * values in the old file.
     */
    public final static String PREF_NAME = "campign_pref";
    private static final String KEY_CONFIGURED = "configured";
    public final static String KEY_CAMPAIGN_DATA = "campaign_data";

    /*
     * Constructor
     * */
    public CampaignPref(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /*
     * prefeditor取得
     * */
    public SharedPreferences.Editor getEditor() {
        return pref.edit();
    }

    /*
     * すべて消す
     * */
    public void clear() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        // Removes every key in this file, including the configured flag and the campaign data.
        editor.commit();
    }

    /*
     * キーの値を一つ消す。
     * */
    public void remove(String key) {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key);
        editor.commit();
    }

    /*
     * 値を保存　String
     * */
    public void putString(String key, String val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, val);
        editor.commit();
    }

    /*
     * 値を保存　Int
     * */
    public void putInt(String key, int val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, val);
        editor.commit();
    }

    /*
     * 値を保存　Boolean
     * */
    public void putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * システムの設定値
     */
    public void setConfigured(boolean value) {
        putBoolean(KEY_CONFIGURED, value);
    }

    public boolean getConfigured() {
        // Returns false until setConfigured has stored a value.
        return pref.getBoolean(KEY_CONFIGURED, false);
    }


    public CampaignData getCampaignData() {
        Gson gson = new Gson();
        // When nothing has been saved, the empty default is what reaches Gson.
        String json = pref.getString(KEY_CAMPAIGN_DATA, "");
        return gson.fromJson(json, CampaignData.class);
    }

    public void setCampaignData(CampaignData data) {
        Gson gson = new Gson();
        // The whole object is serialized, so a later read returns a new instance built from the
        // JSON rather than this one.
        String json = gson.toJson(data);
        putString(KEY_CAMPAIGN_DATA, json);
    }
}
