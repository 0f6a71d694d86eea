/*
 * Builds Gson-backed Retrofit clients, each with its base URL taken from string resources: one for
 * the API server and one for the main server. Method declares the popup ad request, whose JSON
 * reply becomes a PopupAd.
 */
package jp.co.fenvelin.android.gussurin.networks;

import android.content.Context;

import jp.co.fenvelin.android.gussurin.R;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class KaradanoteApi {

    public static Retrofit newApiInstance(Context context) {
        String baseUrl = context.getString(R.string.karadanote_apiserver_url);
        // Retrofit rejects a base URL whose path doesn't end in "/", so the resource value must
        // end with one.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Retrofit newPopupAdInstance(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.karadanote_server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * An implementation comes from retrofit.create(Method.class); getCampaign sends from, uid and
     * event as query parameters on the relative path.
     */
    public interface Method {
        @GET("app/PopupAdvertisement/advertisement.php")
        Call<PopupAd> getCampaign(
                @Query("from") String from,
                @Query("uid") String uid,
                @Query("event") int event
        );
    }
}
