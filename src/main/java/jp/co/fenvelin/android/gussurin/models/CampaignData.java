/*
 * Plain holder for a current code, a click URL and a HashMap from String to Integer. The
 * constructor starts both strings empty and the map empty, so the getters return non-null values
 * until a setter stores null.
 */
package jp.co.fenvelin.android.gussurin.models;

import java.util.HashMap;

public class CampaignData {
    private String current_code;
    private String currentClickUrl;
    private HashMap<String, Integer> hashMapHist;

    public CampaignData() {
        current_code = "";
        currentClickUrl = "";
        hashMapHist = new HashMap<>();
    }

    public String getCurrent_code() {
        return current_code;
    }

    public void setCurrent_code(String current_code) {
        this.current_code = current_code;
    }

    public String getCurrentClickUrl() {
        return currentClickUrl;
    }

    public void setCurrentClickUrl(String currentClickUrl) {
        this.currentClickUrl = currentClickUrl;
    }

    public HashMap<String, Integer> getHashMapHist() {
        return hashMapHist;
    }

    /**
     * Keeps the given map itself, so later changes the caller makes to it show through
     * getHashMapHist.
     */
    public void setHashMapHist(HashMap<String, Integer> hashMapHist) {
        this.hashMapHist = hashMapHist;
    }
}
