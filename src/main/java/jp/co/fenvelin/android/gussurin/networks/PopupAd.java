/*
 * Gson fills these fields from same-named JSON keys in the popup ad reply.
 */
package jp.co.fenvelin.android.gussurin.networks;

public class PopupAd {

    public String text;

    public String title;

    public String url;

    public String code;
}
