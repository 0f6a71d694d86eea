/*
 * Drives a present button that fetches a JSON list of promoted entries, shows it in a pop-up list
 * and tracks which entries the user has already opened. show fetches the list on a background
 * thread, then posts back to the calling thread to wire up the button, list and badge. The badge
 * count comes from countNew, which asks isNew about each item. Tapping a row records its id
 * through click, recounts the badge and opens the entry through showAd. The clicked IDs live as
 * one comma-joined string in a private shared-preferences file, which isNew reads and click
 * extends.
 */
package jp.co.fenvelin.android.gussurin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenvelin.library.core.PRAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.fragments.WebViewFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentButton {

    public interface LoadListener {
        void loaded(Bitmap bitmap);
    }

    public static final String PREF = "present_button.pref";
    public static final String KEY = "clicked_ids";

    /**
     * An id counts as new unless it appears among the stored comma-separated IDs; a null context
     * yields false, so no mark is shown.
     */
    public static boolean isNew(Context context, String id) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String clicked = pref.getString(KEY, "");
        // 保存済みIDはカンマ区切り
        return !Arrays.asList(clicked.split(",")).contains(id);
    }

    /**
     * Appends the id to the stored list, adding a comma only when something is already stored, so
     * "a" becomes "a,b". An id clicked twice is appended twice; isNew only tests membership, so
     * its result does not change. commit writes synchronously on the calling thread.
     */
    public static void click(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String clicked = pref.getString(KEY, "");
        if (!clicked.equals(""))
            clicked += ",";

        clicked += id;

        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY, clicked);
        edit.commit();
    }

    /**
     * Downloads and decodes an image on a new thread and hands the result to the listener on the
     * thread that called load. The listener receives null when the response is not 200, when
     * decoding fails, or when one of the caught exceptions occurs.
     */
    public static void load(final String urlString, final LoadListener listener) {
        // The no-argument Handler binds to the calling thread's Looper, so load and show must be
        // called from a thread that has one.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.connect();

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    }

                    conn.disconnect();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A final copy is needed so the anonymous Runnable can capture the result.
                final Bitmap image = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.loaded(image);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the present list JSON off the calling thread. Nothing is shown when the request
     * fails, the status is not 200 or the body is empty, so the button keeps whatever visibility
     * it had.
     */
    public static void show(final Fragment fragment, final View view) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL api = new URL("https://ads.example/uploads/app_ads/sleepbaby/sleepbaby_ad_400.json");
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(api.openConnection());
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();

                    JSONObject json = null;
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        StringBuilder sb = new StringBuilder();
                        while((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        // An empty body leaves json null, and the early return below then skips
                        // all UI setup.
                        if (sb.toString().length() != 0) {
                            json = new JSONObject(sb.toString());
                        }
                    }

                    conn.disconnect();

                    if (json == null) {
                        return;
                    }

                    // The response's "text" field holds the array as a string, so it is parsed a
                    // second time; a parse failure lands in the JSONException catch.
                    final JSONArray items = new JSONArray(json.getString("text"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // View lookups run inside the posted Runnable because views may only
                            // be touched on the thread that owns them.
                            final View button = view.findViewById(R.id.present_button);
                            final TextView mark = view.findViewById(R.id.new_mark);
                            final View list = view.findViewById(R.id.balloon_back);
                            final ListView present_list = view.findViewById(R.id.present_list);

                            button.setVisibility(View.VISIBLE);

                            final PresentAdapter adapter = new PresentAdapter(fragment.getContext(), items);
                            present_list.setAdapter(adapter);
                            present_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The adapter is read back from the parent, so this listener
                                    // works with whatever adapter the list currently holds.
                                    PresentAdapter.Item item = (PresentAdapter.Item) parent.getAdapter().getItem(position);
                                    click(fragment.getContext(), item.id);
                                    countNew(fragment.getActivity(), (PresentAdapter) parent.getAdapter(), mark);
                                    // The row's own mark is hidden directly because the adapter is
                                    // not notified of the change, so getView would not rebind that
                                    // row.
                                    view.findViewById(R.id.new_mark).setVisibility(View.INVISIBLE);

                                    showAd(fragment, item);
                                }
                            });

                            // Sets the initial badge count before any row has been tapped.
                            countNew(fragment.getActivity(), adapter, mark);

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Shows the list overlay, and tapping the overlay itself hides
                                    // it again. The overlay's listener is reassigned on every
                                    // button tap.
                                    list.setVisibility(View.VISIBLE);
                                    list.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            list.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    PRAnalytics.getInstance().log("ユーザー操作", "プレゼント一覧", "");
                                }
                            });
                        }
                    });
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static final String TAG_WEB = "web";
    /**
     * Entries whose openExternalBrowser is exactly "1" open in an outside app through an
     * ACTION_VIEW intent. Any other value, including an absent one, opens a WebViewFragment
     * layered over the activity's content view and added to the back stack, so Back removes it.
     * Either way the choice is logged with the entry URL.
     */
    private static void showAd(Fragment fragment, PresentAdapter.Item item) {
        if (item.openExternalBrowser != null && item.openExternalBrowser.equals("1")) {
            Uri uri = Uri.parse(item.url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            fragment.startActivity(intent);
        } else {
            Bundle args = new Bundle();
            args.putString("args_url", item.url);
            Fragment fr = new WebViewFragment();
            fr.setArguments(args);
            fragment.getFragmentManager().beginTransaction().add(android.R.id.content, fr, TAG_WEB).addToBackStack(null).commit();
        }
        PRAnalytics.getInstance().log("ユーザー操作", String.format("プレゼント選択_url_%s", item.url), "");
    }

    /**
     * Counts the items that isNew reports as unclicked. With five items of which two were clicked,
     * the badge shows 3; with a count of zero, the badge is hidden.
     */
    private static void countNew(Activity activity, PresentAdapter adapter, TextView mark) {
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            PresentAdapter.Item item = (PresentAdapter.Item) adapter.getItem(i);
            if (isNew(activity, item.id)) {
                count++;
            }
        }

        if (count != 0) {
            mark.setVisibility(View.VISIBLE);
            mark.setText(String.valueOf(count));
        } else {
            mark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The null check lets callers pass a view that has no list overlay.
     */
    public static void closeList(View view) {
        View list = view.findViewById(R.id.balloon_back);
        if (list != null) {
            list.setVisibility(View.INVISIBLE);
        }
    }
}
